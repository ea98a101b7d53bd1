/*
 * Adds load-more paging to pull-to-refresh. On layout it finds its first list child and becomes
 * that list's scroll listener. On each scroll it checks whether the list's end is fully shown, and
 * calls onLoad on the step where that first becomes true, unless a load or refresh is running. The
 * caller ends a load with setLoading(false).
 */
package com.dratevio.jietiwuyou.helpers;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 下拉刷新，列表滑到底部时加载下一页（OnLoadListener.onLoad）
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private AbsListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;
    /**
     * 上一次检查时是否已在底部；只在滑到底部的那一刻加载一次
     */
    private boolean mWasAtEnd;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Searched only until found. After that this layout stays the list's scroll listener.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof AbsListView) {
                    mListView = (AbsListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    /**
     * 加载完成后传 false
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = isAtEnd(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (atEnd && !mWasAtEnd && !isLoading && !isRefreshing() && mOnLoadListener != null) {
            // Marked loading before the callback, so scrolling during the load cannot start a
            // second one.
            isLoading = true;
            mOnLoadListener.onLoad();
        }
        // Remembering the last result means staying at the end loads nothing more; the user must
        // scroll away and back.
        mWasAtEnd = atEnd;
    }

    /**
     * 列表已经往上滑过，并且最后一行完整露出
     */
    private boolean isAtEnd(AbsListView view, int first, int visible, int total) {
        // With first 10, visible 5 and total 16, row 15 is not yet shown, so the list is not at
        // the end.
        if (total == 0 || visible == 0 || first + visible < total) {
            return false;
        }
        View firstChild = view.getChildAt(0);
        View lastChild = view.getChildAt(view.getChildCount() - 1);
        // Scrolled means a row above is hidden or the first row sits above the top padding. A
        // short list that fits without scrolling therefore never triggers a load.
        boolean scrolled = first > 0 || firstChild.getTop() < view.getPaddingTop();
        return scrolled && lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
