/*
 * Adapts the pull-to-refresh base to a vertical RefreshableScrollView, uses AnimationLoadingLayout
 * as the indicator, and decides from the scroll position when a pull may begin at either end.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class P2RScrollViewCustom extends PullToRefreshBase<RefreshableScrollView> {
    public P2RScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RefreshableScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new RefreshableScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View scrollViewChild = scrollView.getChildAt(0);
        if (null != scrollViewChild) {
            // The view is at the bottom once the scroll offset covers the child's extra height.
            // Example: a 2000 px child inside an 800 px view allows a pull from the end from
            // scrollY 1200 on.
            return scrollView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }

        // With no child, a pull from the end never starts.
        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new AnimationLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
    }
}
