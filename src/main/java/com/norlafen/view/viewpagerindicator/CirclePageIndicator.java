/*
 * Draws a row of dots for a ViewPager and registers itself as that pager's page-change listener.
 * setViewPager binds the pager, and setCurrentItem needs it bound first. Pager events are
 * forwarded to the listener given to setOnPageChangeListener. onPageSelected moves the filled dot.
 * Width depends on the adapter's page count at measure time, so notifyDataSetChanged must be
 * called after the count changes.
 */
package com.norlafen.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the pager's adapter, centred; the current page's dot is filled
 * with the fill colour, the others with the page colour.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPager;
    /**
     * Receives every pager event, since the pager's own listener slot is taken by this view.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled dot; a value outside 0..count-1 leaves every dot unfilled.
     */
    private int mCurrentPage;
    private float mRadius;
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp radius; example: density 2.0 gives 6 pixels.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        mPagePaint.setColor(Color.GRAY);
        mFillPaint.setColor(Color.WHITE);
    }

    public void setPageColor(int pageColor) {
        mPagePaint.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mFillPaint.setColor(fillColor);
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a cell four radii wide. Example: 5 pages at radius 6 with no padding ask
        // for 120 pixels; resolveSize lets the parent's limits win.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * mRadius * 4);
        // One diameter plus one pixel, plus vertical padding.
        int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dots are 4 radii apart, centre to centre.
        float step = mRadius * 4;
        // The row is centred on the whole width. Example: width 200, 5 dots, step 24: the centres
        // span 96, so the first is at 52 and the last at 148.
        float startX = (getWidth() - step * (count - 1)) / 2f;
        // Vertically centred inside the padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, y, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // ViewPager's setOnPageChangeListener holds a single listener, so binding replaces any
        // listener set on the pager before.
        mViewPager.setOnPageChangeListener(this);
        // A new pager can have a different page count, so the width is measured again.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            // The pager must be bound first; otherwise this call throws.
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // The dot moves at once rather than waiting for onPageSelected.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count sets the width, so a new measure is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dot is updated before the outside listener is told.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
