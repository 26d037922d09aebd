/*
 * A ScrollView that reports each new vertical offset to one ScrollChangeListener. Its static
 * helpers take any View and act only on a P2RScrollViewCustom: they end its refresh, attach a
 * pull-down refresh listener, or attach a scroll listener to the inner scroll view. Other views
 * are ignored without error, so callers can pass a view found by id without checking its type.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class RefreshableScrollView extends ScrollView {
    /**
     * Holds one listener only; setOnScrollListener replaces the previous one, and null stops the
     * reports.
     */
    private ScrollChangeListener scrollListener;

    public interface ScrollChangeListener {
        void onScrolled(int t);
    }

    public interface ScrollRefreshListener {
        void onRefresh();
    }

    public RefreshableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 指定结束刷新操作
     */
    public static void completeRefresh(View scrollView) {
        if (!(scrollView instanceof P2RScrollViewCustom)) {
            return;
        }

        ((P2RScrollViewCustom) scrollView).onRefreshComplete();
    }

    /**
     * 指定可刷新的 ScrollView 并设置刷新监听
     */
    public static void setRefreshListener(View scrollView, ScrollRefreshListener listener) {
        // Same type check as completeRefresh. Only onPullDownToRefresh forwards to the listener;
        // onPullUpToRefresh does nothing.
        if (!(scrollView instanceof P2RScrollViewCustom)) {
            return;
        }

        ((P2RScrollViewCustom) scrollView).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RefreshableScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshableScrollView> refreshView) {

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RefreshableScrollView> refreshView) {
                listener.onRefresh();
            }
        });
    }

    /**
     * 指定可刷新的 ScrollView 并设置滚动监听
     */
    public static void setScrollListener(View scrollView, ScrollChangeListener listener) {
        // The listener goes to the inner RefreshableScrollView, so the offset it receives is the
        // content's scroll position.
        if (!(scrollView instanceof P2RScrollViewCustom)) {
            return;
        }

        ((P2RScrollViewCustom) scrollView).getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) {
            scrollListener.onScrolled(t);
        }
    }

    public void setOnScrollListener(ScrollChangeListener listener) {
        scrollListener = listener;
    }
}
