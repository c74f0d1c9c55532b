// Stand-in for the pull-to-refresh library's list: a ListView that fills the layout and reports
// pulls from its top and its bottom.
package com.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Pull-to-refresh around a ListView. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = mRefreshableView;
        return list.getCount() == 0 || list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = mRefreshableView;
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getCount() == 0 || list.getLastVisiblePosition() == list.getCount() - 1
                && last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
