/*
 * Forwards each change of the horizontal scroll offset to one listener, if one is set. The
 * vertical values are dropped.
 */
package net.rentavel.comm.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each new horizontal scroll position.
 */
public class HorizontalScrollViewWithListener extends HorizontalScrollView {
    private OnScrollListener listener;

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        // Passing null removes the listener, and scrolling then reports to no one.
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Only the new left offset l is passed on; t, oldl and oldt are not.
            listener.onScroll(l);
        }
    }

    public interface OnScrollListener {
        void onScroll(int x);
    }
}
