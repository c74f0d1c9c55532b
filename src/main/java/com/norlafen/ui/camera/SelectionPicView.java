/*
 * Draws a crop overlay. Once a rectangle is set, the area outside it is shaded with translucent
 * gray and a frame bitmap is drawn at the rectangle's top-left corner, at its own size and not
 * scaled to the rectangle. The constructor prepares both paints and loads a default frame bitmap
 * from resources. setCutPicBitmap can replace that bitmap, and setRect supplies the rectangle and
 * schedules a redraw.
 */
package com.norlafen.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norlafen.R;

/**
 * 图片裁剪，选择框
 * 
 */
public class SelectionPicView extends View
{
	private Bitmap mCutPicBitmap = null;
	private Paint mLinePaint = null;
	/**
	 * Gray fill at alpha 180 of 255, so the picture under the shaded bands stays partly visible.
	 */
	private Paint mAreaPaint = null;

	private Rect mRect = null;


	public SelectionPicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// 实线矩形
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 设置为空心矩形
		mLinePaint.setStyle(Paint.Style.STROKE);
		//边框宽度
		mLinePaint.setStrokeWidth(5.0f);
		//alpha
		mLinePaint.setAlpha(255);

		// 灰色背景
		mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAreaPaint.setColor(Color.GRAY);
		mAreaPaint.setStyle(Paint.Style.FILL);
		mAreaPaint.setAlpha(180);

		mCutPicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camrea_bg);
	}

	private void lg(String msg) {
		Log.d("SelectionPicView", msg);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Until setRect is called there is no selection, so nothing is drawn at all.
		if (mRect == null) {
			return;
		}

		int pWidth = getWidth();
		int pHeight = getHeight();
		lg("pWidth = " + pWidth + ", pHeight = " + pHeight);

		// The top and bottom bands span the full width, while the left and right bands cover only
		// mRect.top to mRect.bottom, so no spot is shaded twice. For a 1080-wide view and a rect
		// of (100, 200, 980, 900), the left band is x 0..100 by y 200..900.
		if (mCutPicBitmap != null) {

			lg("mRect = " + mRect.toString());

			// 顶部灰色区域
			canvas.drawRect(0, 0, pWidth, mRect.top, mAreaPaint);
			// 底部灰色区域
			canvas.drawRect(0, mRect.bottom, pWidth, pHeight, mAreaPaint);
			// 左侧灰色区域
			canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom, mAreaPaint);
			// 右侧灰色区域
			canvas.drawRect(mRect.right, mRect.top, pWidth, mRect.bottom, mAreaPaint);

			// 绘制位图
			canvas.drawBitmap(mCutPicBitmap, mRect.left, mRect.top, mLinePaint);
		}
	}

	public void setCutPicBitmap(Bitmap bitmap) {
		mCutPicBitmap = bitmap;
	}

	public void setRect(Rect rect) {
		// The caller's Rect object is kept, not copied, so changing it later alters the next draw;
		// postInvalidate may be called from any thread.
		this.mRect = rect;

		postInvalidate();
	}

}
