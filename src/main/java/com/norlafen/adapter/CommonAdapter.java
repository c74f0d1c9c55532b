package com.norlafen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows come from an ImageViewBuilder. updateDatas and addData do not refresh
 * the view: callers call notifyDataSetChanged.
 */
public class CommonAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    private ImageViewBuilder<T> mBuilder;
    private List<T> mDatas = new ArrayList<T>();

    public CommonAdapter(LayoutInflater inflater, ImageViewBuilder<T> builder) {
        mInflater = inflater;
        mBuilder = builder;
    }

    /**
     * Replaces the items; null leaves the adapter empty.
     */
    public void updateDatas(List<T> datas) {
        mDatas = new ArrayList<T>();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /**
     * Appends the items.
     */
    public void addData(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = mBuilder.onCreateView(mInflater, position, item);
        }
        mBuilder.onUpdateView(view, position, item);
        return view;
    }
}
