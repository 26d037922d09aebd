/*
 * A one-line TextView whose startMarquee scrolls the text sideways without end; a marquee only
 * runs while the view is focused or selected.
 */
package net.rentavel.comm.wedgit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls sideways without needing the focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startMarquee() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 means the scroll repeats forever.
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }
}
