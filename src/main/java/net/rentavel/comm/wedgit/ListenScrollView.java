package net.rentavel.comm.wedgit;

import android.content.Context;
import android.util.AttributeSet;

import net.rentavel.comm.pulltorefresh.RefreshableScrollView;

/**
 * The ScrollView that reports each new vertical scroll position: RefreshableScrollView under the
 * name the detail screen uses.
 */
public class ListenScrollView extends RefreshableScrollView {

    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
