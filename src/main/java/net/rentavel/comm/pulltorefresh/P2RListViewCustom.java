/*
 * Extends the library's pull-to-refresh ListView with the animated indicator from
 * AnimationLoadingLayout. It forwards each change of its own vertical scroll offset to an optional
 * PullPositionListener, which P2RListView installs through setOnPullListener.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class P2RListViewCustom extends PullToRefreshListView {
    /**
     * Null until set; onScrollChanged skips the callback while it is null.
     */
    public P2RListView.PullPositionListener onPullListener;

    public P2RListViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new AnimationLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (null != onPullListener) {
            onPullListener.onPositionChanged(t);
        }
    }
    public void setOnPullListener(P2RListView.PullPositionListener listener) {
        onPullListener = listener;
    }
}
