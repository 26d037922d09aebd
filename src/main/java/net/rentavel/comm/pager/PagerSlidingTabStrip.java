/*
 * A horizontally scrolling tab strip bound to a ViewPager. setViewPager installs a listener and
 * builds one tab per adapter page: an image tab if the adapter implements IconProvider, otherwise
 * a text tab with the page title. onDraw paints a full-width underline, an indicator that slides
 * between tabs as the pager scrolls, and optional dividers. The inner listener records the scroll
 * position and offset that onDraw reads, keeps the current tab scrolled into view, and restyles
 * the tabs on selection. When the animation attribute is on, text tabs fade and scale between the
 * normal and selected sizes during a drag.
 */
package net.rentavel.comm.pager;

import app.util.AndroidUtil;
import app.util.StringUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import net.rentavel.comm.R;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * When the pager's adapter implements this, every tab becomes an image button showing the
	 * drawable resource id returned for its page.
	 */
	public interface IconProvider {
		int getIconRes(int position);
	}

	/**
	 * Installed on the pager by setViewPager. It shares currentPosition, positionOffset,
	 * lastSelectedPosition, selectedView and animating with the enclosing strip, which onDraw and
	 * updateTabStyles read.
	 */
	private class TabPageListener implements ViewPager.OnPageChangeListener {
		// 恢复单个tab文字样式
		private void updateTabView(View tabView) {
			// Icon tabs are skipped, since only text tabs carry text styling.
			if (!(tabView instanceof TextView)) {
				return;
			}
			// Selection is judged by identity with selectedView, which only the drag animation
			// sets, not by index.
			boolean isSelected = (tabView == selectedView);
			TextView tabTextView = (TextView) tabView;
			tabTextView
					.setTextColor(isSelected ? selectedTextColor : textColor);
			tabTextView.setTypeface(typeface, isSelected ? Typeface.BOLD : Typeface.NORMAL);
			tabTextView.setAlpha(1);
			tabTextView.setScaleX(1);
			tabTextView.setScaleY(1);
		}

		private void resetTabViews() {
			animating = false;
			// This clears animating, so onPageScrolled stops animating until the next drag starts.
			// The text size set by updateTabStyles is kept; only alpha and scale return to 1.
			for (int i = 0; i < tabsContainer.getChildCount(); i++) {
				View currentTab = tabsContainer.getChildAt(i);
				if (currentTab == null) {
					break;
				}
				updateTabView(currentTab);
			}
		}

		private void animateTab(View tabView, float scale, float alpha,
				boolean isBold) {
			if (tabView == null || !(tabView instanceof TextView)) {
				return;
			}
			TextView tabTextView = (TextView) tabView;
			// Both the outgoing and the incoming tab get the selected colour. Only alpha, scale
			// and the bold flag tell them apart.
			tabTextView.setTextColor(selectedTextColor);
			tabTextView.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
			tabTextView.setAlpha(alpha);
			tabTextView.setScaleX(scale);
			tabTextView.setScaleY(scale);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// position is the left page of the pair being shown and positionOffset is the fraction
			// scrolled towards the next page. onDraw reads both to place the indicator.
			currentPosition = position;
			PagerSlidingTabStrip.this.positionOffset = positionOffset;

			View selectedTab = tabsContainer.getChildAt(position);
			if (selectedTab != null) {
				// The strip scrolls by the same fraction of the current tab's width, so the tabs
				// follow the drag.
				scrollToPosition(PagerSlidingTabStrip.this, position,
						(int) (positionOffset * selectedTab.getWidth()));
			}

			if (showAnimation && animating) {
				// position equal to the selected page means the drag moves towards the next page
				// on the right. With textSize 30, selectedTextSize 40 and offset 0.25, the
				// selected tab gets scale (40-10*0.25)/40 = 0.9375 and alpha 0.8875. The next tab
				// gets scale (30+2.5)/30 ≈ 1.083 and alpha 0.6625.
				if (lastSelectedPosition == position) {
					float newTextAlpha = 0.55f + 0.45f * positionOffset;
					float oldTextAlpha = 1-0.45f*positionOffset;
					if (selectedTab != null) {
						float scale = (selectedTextSize - (selectedTextSize - textSize)
								* positionOffset)
								/ (float) selectedTextSize;
						// Each scale is relative to the tab's own text size. At offset 1 the
						// selected tab shrinks to 30/40 of its size and the next tab grows to
						// 40/30 of its size, so they swap visual sizes. Bold moves to the incoming
						// tab past the halfway point.
						animateTab(selectedTab, scale, oldTextAlpha, positionOffset <= 0.5f);
						selectedView = selectedTab;
					}
					View newTab = tabsContainer.getChildAt(position + 1);
					if (newTab != null) {
						float scale = (textSize + (selectedTextSize - textSize)
								* positionOffset)
								/ (float) textSize;
						animateTab(newTab, scale, newTextAlpha, positionOffset > 0.5f);
					}
				} else {
					// Otherwise position is the page to the left of the selected one and the drag
					// moves towards it. Progress is 1 - offset, so offset 0.75 animates exactly
					// like 0.25 in the forward case.
					float newTextAlpha = 0.55f + 0.45f * (1 - positionOffset);
					float oldTextAlpha = 1-0.45f*(1 - positionOffset);
					View newTab = tabsContainer
							.getChildAt(lastSelectedPosition);
					if (newTab != null) {
						float scale = (selectedTextSize - (selectedTextSize - textSize)
								* (1 - positionOffset))
								/ (float) selectedTextSize;
						animateTab(newTab, scale, oldTextAlpha,
								positionOffset >= 0.5f);
						selectedView = newTab;
					}
					if (selectedTab != null) {
						float scale = (textSize + (selectedTextSize - textSize)
								* (1 - positionOffset))
								/ (float) textSize;
						animateTab(selectedTab, scale, newTextAlpha,
								positionOffset < 0.5f);
					}
				}
			}

			// Redraw so onDraw moves the indicator to the new offset.
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// At idle, snap the scroll to the current page with no offset. A drag start enables
			// the animation. Settling resets every text tab to plain styling, which ends the
			// per-frame animation.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToPosition(PagerSlidingTabStrip.this, viewPager.getCurrentItem(), 0);
			} else if (showAnimation) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					animating = true;
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					resetTabViews();
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The selected index drives both updateTabStyles and the animation direction. Leftover
			// scale and alpha are reset before the final selected styling is applied.
			lastSelectedPosition = position;
			if (showAnimation) {
				resetTabViews();
			}
			restyleTabs(PagerSlidingTabStrip.this);
		}
	}

	/**
	 * A null typeface makes setTypeface pick the default family in the requested style.
	 */
	private static final Typeface typeface = null;

	/**
	 * Non-null only when hasDivider was set at construction. hasDivider has no setter, and onDraw
	 * uses this paint only when hasDivider is true.
	 */
	private final Paint dividerPaint;
	private final Paint paint;
	/**
	 * The tab treated as selected by resetTabViews. Only the drag animation assigns it, so it
	 * stays null before the first animated drag.
	 */
	private View selectedView;
	private final TabPageListener pageListener = new TabPageListener();
	private final LinearLayout.LayoutParams tabLayoutParams;
	private final LinearLayout tabsContainer;
	private ViewPager viewPager;
	private int tabCount;
	/**
	 * The tab index that onDraw starts the indicator from. It is updated on every scroll callback,
	 * after layout, and on state restore.
	 */
	private int currentPosition = 0;
	private int lastSelectedPosition = 0;
	private float positionOffset = 0;
	private Locale locale;
	private int indicatorColor = 0xFF666666;
	private int selectedTextColor;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private boolean shouldExpand = false;
	private boolean hasDivider = false;
	private boolean allCaps = true;
	/**
	 * These defaults are in dp or sp until the constructor converts them to pixels. textHeight is
	 * used as raw pixels for the vertical scaling pivot.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPaddingLeftRight = 24;
	private int textSize = 12;
	private int textColor = 0xFF666666;
	private int selectedTextSize = 12;
	private boolean selectedBold = false; // 选项卡被选中时的字体是否加粗
	/**
	 * The last scroll x that was applied, so scrollToChild skips repeated scrollTo calls.
	 */
	private int lastScrollX = 0;
	private int tabBackground = R.color.transparent;
	private boolean bold = false; // 是否加粗
	/**
	 * A fixed indicator width in pixels. Zero means the indicator spans the tab but is capped at
	 * 70dp.
	 */
	private int tabWidth = 0;
	/**
	 * Zero width with weight 1 makes all tabs share the width equally when shouldExpand is set.
	 */
	private final LinearLayout.LayoutParams expandedLayoutParams;
	private boolean alignBottom = false; // 文字在文字tab中间位置还是底部
	private boolean showAnimation = false; // 选中文字显示动画
	private float textHeight = 36;
	private boolean animating = false;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the tab container to at least the strip's width, which the
		// expand weights need. Without setWillNotDraw(false), a ViewGroup skips onDraw.
		setFillViewport(true);
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Defaults are converted before the attributes are read, so the attribute fallbacks are
		// already in pixels. For example, a scrollOffset of 52dp at density 2 becomes 104px.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		scrollOffset = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPaddingLeftRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
		int dividerWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, textSize, dm);

		// 读取自定义属性
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.PagerSlidingTabStrip);

		indicatorColor = ta.getColor(
				R.styleable.PagerSlidingTabStrip_pstIndicatorColor,
				indicatorColor);
		textSize = ta.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstTextSize, textSize);
		textColor = ta.getColor(
				R.styleable.PagerSlidingTabStrip_pstTextColor, textColor);
		// The selected size defaults to the resolved textSize. With no attribute the two sizes are
		// equal and every animation scale stays 1.
		selectedTextSize = ta.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstSelectedTabTextSize,
				textSize);
		// The selected text colour defaults to the indicator colour.
		selectedTextColor = ta.getColor(
				R.styleable.PagerSlidingTabStrip_pstSelectedTabTextColor,
				indicatorColor);
		underlineColor = ta.getColor(
				R.styleable.PagerSlidingTabStrip_pstUnderlineColor,
				underlineColor);
		dividerColor = ta.getColor(
				R.styleable.PagerSlidingTabStrip_pstDividerColor, dividerColor);
		indicatorHeight = ta.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstIndicatorHeight,
				indicatorHeight);
		underlineHeight = ta.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstUnderlineHeight,
				underlineHeight);
		dividerPadding = ta.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstDividerPadding,
				dividerPadding);
		tabPaddingLeftRight = ta.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstTabPaddingLeftRight,
				tabPaddingLeftRight);
		tabBackground = ta.getResourceId(
				R.styleable.PagerSlidingTabStrip_pstTabBackground,
				tabBackground);
		shouldExpand = ta.getBoolean(
				R.styleable.PagerSlidingTabStrip_pstShouldExpand,
				shouldExpand);
		hasDivider = ta.getBoolean(
				R.styleable.PagerSlidingTabStrip_pstHasDivider, hasDivider);
		scrollOffset = ta.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstScrollOffset, scrollOffset);
		allCaps = ta
				.getBoolean(R.styleable.PagerSlidingTabStrip_pstTextAllCaps,
						allCaps);
		alignBottom = ta.getBoolean(
				R.styleable.PagerSlidingTabStrip_pstAlignBottom, alignBottom);
		showAnimation = ta.getBoolean(
				R.styleable.PagerSlidingTabStrip_pstShowAnimation,
				showAnimation);
		textHeight = ta.getDimension(
				R.styleable.PagerSlidingTabStrip_pstTextHeight, textHeight);
		ta.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		if (hasDivider) {
			dividerPaint = new Paint();
			dividerPaint.setAntiAlias(true);
			dividerPaint.setStrokeWidth(dividerWidth);
		} else {
			dividerPaint = null;
		}

		// One LayoutParams instance is shared by every non-expanded tab.
		tabLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		expandedLayoutParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f);

		// The locale comes from the current configuration and is used when allCaps upper-cases
		// titles.
		if (locale == null) {
			locale = getResources().getConfiguration().locale;
		}
	}

	// 修整所有文字选项样式
	private void updateTabStyles() {
		// This touches only the first tabCount children, so it is a no-op before setViewPager
		// builds tabs. Setters called earlier just store values. The tab at lastSelectedPosition
		// gets the selected colour and size, and it is bold only if selectedBold is set. With
		// allCaps, the displayed text is overwritten with its upper-case form on every call.
		int unselectedStyle = bold ? Typeface.BOLD : Typeface.NORMAL;
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			v.setBackgroundResource(tabBackground);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tab.setTypeface(typeface, unselectedStyle);
				tab.setTextColor(textColor);

				if (allCaps) {
					tab.setText(tab.getText().toString().toUpperCase(locale));
				}

				if (i == lastSelectedPosition) {
					tab.setTextColor(selectedTextColor);
					if (selectedBold) {
						tab.setTypeface(typeface, Typeface.BOLD);
					} else {
						tab.setTypeface(typeface, unselectedStyle);
					}
					invalidate();
					tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
				}
			}
		}
	}

	static void scrollToPosition(PagerSlidingTabStrip p, int position,
			int offset) {
		// These static helpers let the inner listener reach the private scrollToChild and
		// updateTabStyles.
		p.scrollToChild(position, offset);
	}

	static void restyleTabs(PagerSlidingTabStrip p) {
		p.updateTabStyles();
	}

	private void addIconTab(final int position, int resId) {
		ImageButton imButton = new ImageButton(getContext());
		imButton.setImageResource(resId);
		addTab(position, imButton);
	}

	private void addTab(final int index, View tabView) {
		tabView.setFocusable(true);
		// The captured index maps each tab to its page, so a tap selects that page. The tab is
		// inserted at the same index in the container.
		StringUtils.setOnClick(tabView, v -> onTabClicked(index, v));
		tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
		tabsContainer
				.addView(tabView,
						index,
						shouldExpand ? expandedLayoutParams
								: tabLayoutParams);
	}

	// 每个tab的文字选项
	private void addTextTab(int position, String title) {
		TextView textTab = new TextView(getContext());
		textTab.setText(title);
		textTab.setGravity(alignBottom ? Gravity.CENTER
				| Gravity.BOTTOM : Gravity.CENTER);
		textTab.setSingleLine();
		addTab(position, textTab);
		// With animation on, the tab gets a fixed width. The width is the title measured on a
		// paint at the selected size with fake bold, plus 5dp, so scaling and bolding never change
		// the layout. The pivot at the horizontal centre and at textHeight sets the point the text
		// scales around.
		if (showAnimation) {
			TextView selectedTab = new TextView(getContext());
			selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
			TextPaint tp = selectedTab.getPaint();
			tp.setFakeBoldText(true);
			float textWidth = AndroidUtil.measureTextWidth(tp, title) + AndroidUtil.dpToPx(5);
			textTab.setWidth((int) textWidth);
			textTab.setPivotX(textWidth/2);
			textTab.setPivotY(textHeight);
		}
	}

	// tab被点击
	private void onTabClicked(int index, View v) {
		// Changing the page fires the pager listener callbacks, which restyle the tabs and move
		// the indicator.
		viewPager.setCurrentItem(index);
	}

	private void populateTabs() {
		// Tabs are rebuilt from scratch each time. A null adapter gives zero tabs.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		tabCount = adapter == null ? 0 :adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			if (viewPager.getAdapter() instanceof IconProvider) {
				addIconTab(i, ((IconProvider) viewPager.getAdapter())
						.getIconRes(i));
			} else {
				// A null page title becomes the text "null" through String.valueOf.
				addTextTab(i, String.valueOf(viewPager.getAdapter()
						.getPageTitle(i)));
			}
		}
		updateTabStyles();

		// A tab's getLeft is not known before layout. This one-shot listener removes itself, then
		// scrolls to the pager's current page once the tabs are measured.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressWarnings("deprecation")
					public void onGlobalLayout() {
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						currentPosition = viewPager.getCurrentItem();
						scrollToPosition(PagerSlidingTabStrip.this,
								currentPosition, 0);
					}
				});

	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		// The target is the tab's left edge plus the drag offset, moved back by scrollOffset
		// except at the very start, so the first tab stays flush. For example, a tab with left
		// 600, offset 0 and scrollOffset 104 gives 496; position 0 with offset 0 gives 0. position
		// must be below tabCount.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;

		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}

		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	public int getDividerColor() {
		return dividerColor;
	}

	public int getDividerPadding() {
		return dividerPadding;
	}

	public int getIndicatorColor() {
		return indicatorColor;
	}

	public int getIndicatorHeight() {
		return indicatorHeight;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public int getSelectedTextColor() {
		return selectedTextColor;
	}

	public int getSelectedTextSize() {
		return selectedTextSize;
	}

	public boolean getShouldExpand() {
		return shouldExpand;
	}

	public int getTabBackground() {
		return tabBackground;
	}

	public int getTabPaddingLeftRight() {
		return tabPaddingLeftRight;
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Sizes returned by these getters are in pixels.
	 */
	public int getTextSize() {
		return textSize;
	}

	public int getUnderlineColor() {
		return underlineColor;
	}

	public int getUnderlineHeight() {
		return underlineHeight;
	}

	/**
	 * 渲染整个控件，包括下划线，指示线等
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In the layout editor only the base drawing runs.
		if (isInEditMode()) {
			return;
		}
		// 空视图状态表示没有数据，退出
		if (tabCount == 0) {
			return;
		}

		final int height = getHeight();
		// 绘制下划线
		paint.setColor(underlineColor);
		// The underline spans the container's width, so it covers the whole scrollable content,
		// not just the visible part.
		canvas.drawRect(0, height - underlineHeight,
				tabsContainer.getWidth(), height, paint);
		
		// 绘制指示线
		paint.setColor(indicatorColor);
		
		// The indicator is interpolated towards the next tab. For example, a current tab spanning
		// 0..200, a next tab spanning 200..360 and offset 0.5 give 100..280.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// 如果有 positionOffset 值，渐变到下一个选项卡
		if (positionOffset > 0 && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();
			lineLeft = (positionOffset * nextTabLeft + (1.0f - positionOffset)
					* lineLeft);
			lineRight = (positionOffset * nextTabRight + (1.0f - positionOffset)
					* lineRight);
		}
		// A fixed tabWidth centres the indicator. A span of 180 with tabWidth 60 trims 60 from
		// each side. A span narrower than tabWidth gives a negative trim, which widens the line.
		if (tabWidth > 0) {
			float minus = (lineRight - lineLeft - tabWidth) / 2;
			lineLeft += minus;
			lineRight -= minus;
		}else{
			float maxWidth = AndroidUtil.dpToPx(70);
			if(lineRight - lineLeft > maxWidth){
				float minus = (lineRight - lineLeft - maxWidth) / 2;
				lineLeft += minus;
				lineRight -= minus;
			}
		}
		// A corner radius of half the height gives rounded ends. The float drawRoundRect overload
		// needs API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			canvas.drawRoundRect(lineLeft, height - indicatorHeight,
					lineRight, height, indicatorHeight / 2.0f, indicatorHeight / 2.0f, paint);
		} else {
			canvas.drawRect(lineLeft, height - indicatorHeight,
					lineRight, height, paint);
		}

		// 绘制每个选项卡间的分割线
		if (hasDivider) {
			dividerPaint.setColor(dividerColor);
			for (int i = 0; i < tabCount - 1; i++) {
				View tab = tabsContainer.getChildAt(i);
				canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(),
						height - dividerPadding, dividerPaint);
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state produced by onSaveInstanceState. Only currentPosition is
		// restored, and a layout pass is requested.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.currentPosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.currentPosition = currentPosition;
		return savedState;
	}

	/**
	 * 判断下面方法中的参数是传入布尔变量还是资源ID，
	 * 如是传入ID，需要通过getResources()来获取
	 */
	public void setAllCaps(boolean allCaps) {
		// The value is only stored. It takes effect on the next updateTabStyles, for example from
		// populateTabs or a style setter.
		this.allCaps = allCaps;
	}

	/**
	 * 设置是否加粗字体
	 */
	public void setBold(boolean bold) {
		// The value is only stored, with no restyle, like setAllCaps.
		this.bold = bold;
	}

	/**
	 * 设置每个选项卡间分割线的颜色
	 */
	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * 设置每个选项卡间分割线的颜色
	 */
	public void setDividerColorResource(int dividerColorResId) {
		// Resolves the colour resource id to a colour value through Resources.getColor.
		this.dividerColor = getResources().getColor(dividerColorResId);
		invalidate();
	}

	public void setDividerPadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
		invalidate();
	}

	/**
	 * 设置指示线颜色
	 */
	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * 设置指示线颜色
	 */
	public void setIndicatorColorResource(int resId) {
		this.indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	/**
	 * 设置指示线的高度
	 */
	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	/**
	 * 设置滚动选项卡时左起始位置的偏移量
	 */
	public void setScrollOffset(int scrollOffsetPx) {
		this.scrollOffset = scrollOffsetPx;
		invalidate();
	}

	public void setSelectedBold(boolean selectedBold) {
		// The value is only stored. It applies on the next updateTabStyles.
		this.selectedBold = selectedBold;
	}

	/**
	 * 设置选项卡被选中时的文字颜色
	 */
	public void setSelectedTextColor(int textColor) {
		this.selectedTextColor = textColor;
		// Restyles the existing tabs immediately. It does nothing while there are no tabs.
		updateTabStyles();
	}

	/**
	 * 设置选项卡被选中时的文字颜色
	 */
	public void setSelectedTextColorResource(int resId) {
		this.selectedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/**
	 * 设置选项卡被选中时的文字大小
	 */
	public void setSelectedTextSize(int textSizePx) {
		this.selectedTextSize = textSizePx;
		updateTabStyles();
	}

	/**
	 * 设置是否等间距拉伸
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Rebuilds the tabs, because layout params are chosen only when a tab is added.
		populateTabs();
	}

	/**
	 * 设置选项卡背景样式
	 */
	public void setTabBackground(int resId) {
		this.tabBackground = resId;
		updateTabStyles();
	}

	/**
	 * 设置选项卡左右内边距
	 */
	public void setTabPaddingLeftRight(int paddingPx) {
		this.tabPaddingLeftRight = paddingPx;
		updateTabStyles();
	}

	// 设置指示线的宽度
	public void setTabWidth(int tabWidth) {
		// The value is only stored. onDraw reads it on the next redraw.
		this.tabWidth = tabWidth;
	}

	/**
	 * 设置选项卡文字颜色
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	/**
	 * 设置选项卡文字颜色
	 */
	public void setTextColorResource(int resId) {
		this.textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/**
	 * 设置选项卡文字大小
	 */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	/**
	 * 设置下划线的颜色，显示在整个标签的下面
	 */
	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	/**
	 * 设置下划线的颜色，显示在整个标签的下面
	 */
	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	/**
	 * 设置下划线的高度，显示在整个标签的底部
	 */
	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		// The current item is read before the adapter check, so the pager must be non-null. A
		// pager without an adapter throws.
		lastSelectedPosition = viewPager.getCurrentItem();
		if (pager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		
		// setOnPageChangeListener replaces the pager's single primary listener. Listeners added
		// with addOnPageChangeListener still receive events.
		pager.setOnPageChangeListener(pageListener);
		populateTabs();
	}

	/**
	 * Saves currentPosition after the superclass state. writeToParcel and the Parcel constructor
	 * must keep the same order.
	 */
	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		/**
		 * 选中tab position
		 */
		int currentPosition;

		private SavedState(Parcel in) {
			super(in);
			currentPosition = in.readInt();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPosition);
		}
	}

}
