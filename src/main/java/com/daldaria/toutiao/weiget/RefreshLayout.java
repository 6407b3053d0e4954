/*
 * Adds load-more to pull-to-refresh for its ListView child. Touches record an upward drag, and
 * when the last row is showing, no load is running and the drag reaches the touch slop, a footer
 * is added and the listener's onLoad runs. The check runs on finger up and on every list scroll.
 * The owner must call setLoading(false) when its load ends; until then no second load starts.
 */
package com.daldaria.toutiao.weiget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.daldaria.toutiao.R;

/**
 * 下拉刷新，上拉到底部时加载更多（加载时列表底部显示listview_footer）
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private final int touchSlop;
    private final View footer;
    private ListView listView;
    private OnLoadListener onLoadListener;
    private boolean isLoading;
    private float yDown;
    private float yLast;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Found on the first layout, which also makes this the list's scroll listener; with
        // several ListView children the last one is kept.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    listView.setOnScrollListener(this);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen y, so the list scrolling under the finger doesn't change the measured
                // drag.
                yDown = event.getRawY();
                yLast = yDown;
                break;
            case MotionEvent.ACTION_MOVE:
                yLast = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canLoad()) {
                    loadData();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 到了底部、不在加载中、并且是上拉操作
     */
    private boolean canLoad() {
        // An upward drag makes yDown larger: down at 300 and up at 100 is 200 px, past the slop.
        return isBottom() && !isLoading && yDown - yLast >= touchSlop;
    }

    private boolean isBottom() {
        return listView != null && listView.getAdapter() != null && listView.getCount() > 0
                && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
    }

    private void loadData() {
        if (onLoadListener != null) {
            // The flag is set before the callback so scroll events during onLoad find a load
            // running.
            setLoading(true);
            onLoadListener.onLoad();
        }
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (listView == null) {
            return;
        }
        if (isLoading) {
            listView.addFooterView(footer);
        } else {
            listView.removeFooterView(footer);
            // Clearing the drag keeps onScroll from starting a new load right after the footer
            // goes.
            yDown = 0;
            yLast = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        onLoadListener = loadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoad()) {
            loadData();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
