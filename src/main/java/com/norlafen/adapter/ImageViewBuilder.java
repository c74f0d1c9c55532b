package com.norlafen.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Makes and fills the rows of a CommonAdapter.
 */
public abstract class ImageViewBuilder<T> {

    /**
     * Inflates a new row for the item.
     */
    public abstract View onCreateView(LayoutInflater inflater, int position, T data);

    /**
     * Fills a row, new or reused, with the item.
     */
    public abstract void onUpdateView(View view, int position, T data);

    /**
     * Shows the image at url through the shared image loader; an empty url is ignored.
     */
    public void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
