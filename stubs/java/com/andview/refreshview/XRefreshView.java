// Stand-in for the XRefreshView library (not served): wraps its ListView; a pull down at the top refreshes, reaching the last row loads more.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout implements AbsListView.OnScrollListener {

    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    /** A pull must move down more than this many dp to refresh. */
    private static final int PULL_DP = 20;

    private AbsListView list;
    private SimpleXRefreshListener listener;
    private boolean autoRefresh;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean loadComplete;
    private boolean loading;
    private boolean refreshing;
    private int pinnedTime;
    private float downY;
    private boolean pulled;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                list = (AbsListView) getChildAt(i);
                list.setOnScrollListener(this);
            }
        }
    }

    /** The listener is called once now if auto refresh is on (callers set the listener last). */
    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
        if (autoRefresh) {
            refreshing = true;
            listener.onRefresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = PULL_DP * getResources().getDisplayMetrics().density;
                // Only a flag is set here, and no header view follows the finger as it does in
                // XRefreshView. onRefresh fires on release, once the drag has passed 20 dp with
                // the list at its top.
                if (ev.getY() - downY > slop && atTop()) {
                    pulled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulled && pullRefreshEnable && !refreshing && listener != null) {
                    refreshing = true;
                    listener.onRefresh();
                }
                pulled = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean atTop() {
        return list == null || list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && pullLoadEnable && !loadComplete && !loading && listener != null) {
            loading = true;
            listener.onLoadMore(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void stopRefresh() {
        refreshing = false;
        loading = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        loading = false;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Kept but never read in this stub. The library keeps its refresh header in view for this time
     * after a refresh stops.
     */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }
}
