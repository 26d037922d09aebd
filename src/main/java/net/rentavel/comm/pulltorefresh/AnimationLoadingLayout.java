/*
 * Supplies the pull indicator that P2RListViewCustom and P2RScrollViewCustom create. It shows the
 * loading drawable and, when that drawable is frame-animated, starts the animation as soon as a
 * pull moves the layout. The other state hooks are empty, so the image stays the same through the
 * pull, release and refreshing states.
 */
package net.rentavel.comm.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import net.rentavel.comm.R;

@SuppressLint("ViewConstructor")
public class AnimationLoadingLayout extends LoadingLayout {
    private AnimationDrawable animationDrawable;

    public AnimationLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // Runs after the superclass constructor, so this image replaces whatever the base class
        // placed on mHeaderImage.
        mHeaderImage.setImageResource(R.drawable.loading);
        Drawable imgDrawable = mHeaderImage.getDrawable();

        if (imgDrawable instanceof AnimationDrawable) {
            animationDrawable = ((AnimationDrawable) imgDrawable);
        }

    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // Called on each pull movement. AnimationDrawable.start has no effect while the animation
        // is already running, so repeated calls do not restart it.
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

    @Override
    protected void refreshingImpl() {
        // Do Nothing
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void resetImpl() {
        // Makes mHeaderImage visible again and clears any view animation on it.
        if (null != mHeaderImage) {
            mHeaderImage.setVisibility(View.VISIBLE);
            mHeaderImage.clearAnimation();
        }
    }
}
