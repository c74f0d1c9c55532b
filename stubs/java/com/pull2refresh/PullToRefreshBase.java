// Stand-in for the pull-to-refresh library's base view: a layout around one scrolling view that
// reports a drag down from its start or up from its end as a refresh.
package com.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/** Holds the refreshable view; a pull is ACTION_DOWN, moves, then ACTION_UP past the threshold. */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private final int mThreshold;
    private OnRefreshListener<T> mListener;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mStartReady;
    private boolean mEndReady;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the first item is fully shown (or there is none). */
    protected abstract boolean isReadyForPullStart();

    /** True when the last item is fully shown (or there is none). */
    protected abstract boolean isReadyForPullEnd();

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    /** Where the last pull came from. */
    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    /** Ends the refresh; until then further pulls are ignored. */
    public void onRefreshComplete() {
        mRefreshing = false;
    }

    /** Watches every touch on its way to the child; the drag is measured from down to up. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mStartReady = isReadyForPullStart();
            mEndReady = isReadyForPullEnd();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing && mListener != null) {
            float dy = ev.getY() - mDownY;
            if (dy > mThreshold && mStartReady) {
                refresh(Mode.PULL_FROM_START);
            } else if (dy < -mThreshold && mEndReady) {
                refresh(Mode.PULL_FROM_END);
            }
        }
        return handled;
    }

    private void refresh(Mode mode) {
        mCurrentMode = mode;
        mRefreshing = true;
        mListener.onRefresh(this);
    }
}
