/*
 * A LinearLayout that reserves room for the system status bar. The constructor reads the platform
 * "status_bar_height" dimension once; it uses 0 when StatusBarUtil reports no support, when the
 * API level is below KitKat, or when the resource is missing. It also reads the use_type
 * attribute. With use_type 0 the view is exactly that tall, and with use_type 1 it measures
 * normally but pushes its children down by that height as top padding.
 */
package net.rentavel.comm.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.rentavel.comm.R;

import statusbar.StatusBarUtil;

public class StatusBarHeightView extends LinearLayout {
	private int statusBarHeight;
	private int useType;

	public StatusBarHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyStatusBarHeight(attrs);
	}

	private void applyStatusBarHeight(AttributeSet attrs) {
		if (StatusBarUtil.isSupported()) {
			int resourceId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				statusBarHeight = resourceId > 0 ? getResources()
						.getDimensionPixelSize(resourceId) : 0;
			else
				statusBarHeight = 0;
		} else
			statusBarHeight = 0;

		// Without attributes, useType stays 0, so the view takes the fixed-height mode.
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.StatusBarHeightView);
			useType = typedArray.getInt(R.styleable.StatusBarHeightView_use_type, 0);
			typedArray.recycle();
		}
		// use_type 1: 以状态栏高度作为顶部内边距
		if (useType == 1)
			setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(),
					getPaddingBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Mode 0 ignores the height spec and the children, so they are not measured here; the
		// width still follows the parent's spec.
		if (useType == 0) {
			int width = getDefaultSize(getSuggestedMinimumWidth(),
					widthMeasureSpec);
			setMeasuredDimension(width, statusBarHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
