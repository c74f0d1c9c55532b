/*
 * Shows round avatars in ImageViews. A cached bitmap is used when present. Otherwise a placeholder
 * circle with the name's first character is drawn at once, and if a url is given, Universal Image
 * Loader fetches the picture and CircleDisplayer makes it round. Both kinds of result go into one
 * LRU cache keyed by picUrl + name, and the view's bind_data tag carries that key from a load to
 * its cache entry. The loader is a singleton whose paints and sizes are computed once from the
 * first context's resources.
 */
package com.norlafen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.norlafen.R;

public class CircleHeadLoader {

    private ImageLoader imgloader = ImageLoader.getInstance();
    private DisplayImageOptions imageOption;
    private Context mContext;

    /**
     * String concatenation turns a null url or name into the text "null", so null and "" give
     * different keys.
     */
    private LruCache<String, Bitmap> lruCache = null;
    private Paint headNamePaint;
    /**
     * Baseline y for the initial letter, computed in initialize so the text sits vertically
     * centered in the circle.
     */
    private int headNameY;
    private int headRadius;
    private Paint headCirclePaint;
    private int strokeWidth;

    // 单例
    private static CircleHeadLoader instance;
    private CircleHeadLoader(Context context) {

        mContext = context;

        // 程序可申请的最大内存 --1/8，按KB计算
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Capacity is in KB, matching sizeOf. With a 64 MB heap limit, maxMemory is 65536 KB and
        // the cache holds up to 8192 KB of bitmaps.
        lruCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };

        initialize();
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static CircleHeadLoader getInstance(Context context) {
        if (instance == null){
            instance = new CircleHeadLoader(context);
        }
        return instance;
    }

    // 初始化
    private void initialize() {

        // 图片加载配置
        imageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleDisplayer())
                .build();

        // 图片半径
        headRadius = mContext.getResources().getDimensionPixelSize(
                R.dimen.image_head_name_size) / 2;
        // 列表头像名称画笔
        headNamePaint = new Paint();
        // 消除锯齿
        headNamePaint.setAntiAlias(true);
        // 头像名称绘制在中间
        headNamePaint.setTextAlign(Paint.Align.CENTER);
        // 头像名称颜色
        headNamePaint.setColor(Color.GRAY);
        // 头像名称字体大小
        headNamePaint.setTextSize(PhoneUtils.dip2px(mContext, 20));
        // 头像名称字体风格
        headNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 外圆圈的宽度
        strokeWidth = PhoneUtils.dip2px(mContext, 1);
        headCirclePaint = new Paint();
        // 消除锯齿
        headCirclePaint.setAntiAlias(true);
        // 外层圆圈颜色
        headCirclePaint.setColor(Color.parseColor("#b4b4b4"));
        // 设置外层圆圈的宽度
        headCirclePaint.setStrokeWidth(strokeWidth);
        // 实心还是空心
        headCirclePaint.setStyle(Paint.Style.STROKE);

        // 计算文字高度
        Paint.FontMetrics fm = headNamePaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // The baseline sits half the text height below the center, lifted by the descent. With
        // radius 40, ascent -22 and descent 6, textHeight is 28 and headNameY is 40 + 14 - 6 = 48.
        headNameY = (int) (headRadius + (textHeight >> 1) - fm.descent);
    }

    /**
     * 加载用户头像
     *
     * @param imgView
     * @param picUrl 图片URL
     * @param name 如果URL为空，取名字的首字母显示。
     */
    public void loadHeadPicture(ImageView imgView, String picUrl, String name) {
        // The cache is checked first, so a known picture shows without a network load.
        Bitmap defBitmap = lruCache.get(picUrl + name);
        // A reused view may still be loading an earlier url, which would then cover this picture.
        imgloader.cancelDisplayTask(imgView);
        if (defBitmap != null) {
            imgView.setImageBitmap(defBitmap);
        } else {// 获取不到，设置默认图片
            // The placeholder replaces whatever picture the view showed before, while any network
            // load runs.
            drawCircleTitle(imgView, picUrl, name);// 让名字显示

            // 如果有地址，再进行网络图片加载
            if (TextUtils.isEmpty(picUrl))
                return;

            // The tag must be set before displayImage, so that CircleDisplayer stores the round
            // result under the same key looked up above.
            imgView.setTag(R.id.bind_data, picUrl + name);
            imgloader.displayImage(picUrl, imgView, imageOption);
        }
    }

    /**
     * 画圆圈和名字
     *
     * @param imgView
     * @param picUrl
     * @param name
     */
    private void drawCircleTitle(ImageView imgView, String picUrl, String name) {
        String surName;
        if (TextUtils.isEmpty(name)) {
            surName = "";
        } else {
            surName = String.valueOf(name.charAt(0));
        }
        Bitmap nameBtp = drawText(mContext, surName);
        imgView.setImageBitmap(nameBtp);

        // Only a name-only placeholder is cached. With a url, the cache entry comes from
        // CircleDisplayer once the picture arrives. With an empty name, the bitmap holds just the
        // circle and is not cached.
        if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(picUrl)) {// 有名字，无地址
            // 存进缓存
            lruCache.put(picUrl + name, nameBtp);
        }
    }

    /**
     * 画圆圈
     *
     * @param context
     * @param str
     * @return
     */
    private Bitmap drawText(Context context, String str) {
        // The bitmap side is the diameter, twice headRadius.
        int w = headRadius << 1;

        Bitmap output = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        // The circle's radius is reduced by half the stroke width so the stroke stays inside the
        // bitmap: with radius 40 and stroke 2, the ring spans 38 to 40 from the center.
        Canvas canvas = new Canvas(output);
        // 画外层圆圈
        canvas.drawCircle(headRadius, headRadius, headRadius
                - (strokeWidth >> 1), headCirclePaint);
        // 绘制字符串
        canvas.drawText(str, headRadius, headNameY, headNamePaint);
        return output;
    }

    /**
     * An inner, non-static class so it can reach the outer lruCache. As imageOption's displayer,
     * it runs for each load started by loadHeadPicture.
     */
    class CircleDisplayer implements BitmapDisplayer {
        @Override
        public void display(final Bitmap bitmap, final ImageAware imageAware,
                            LoadedFrom loadedFrom) {
            // 加载图片
            if (bitmap != null) {
                Bitmap circleBmp = PhoneUtils.convertCicleHeadPicture(bitmap);
                imageAware.setImageBitmap(circleBmp);

                // The cast holds for loads started by loadHeadPicture, which always pass an
                // ImageView.
                ImageView imgView = (ImageView) imageAware.getWrappedView();
                Object key = imgView.getTag(R.id.bind_data);
                // A view without the tag still gets the round picture, but nothing is cached.
                if (key != null) {
                    lruCache.put(key.toString(), circleBmp);
                }
            }
        }
    }

}
