/*
 * A composite view that inflates a layout holding a tab strip, a line view and a ViewPager, and
 * styles the strip from XML attributes. The constructor reads the attributes and inflates the
 * layout. setup must then be called to attach the fragments and titles from a TabDataProvider and
 * bind the strip to the pager. Page selections are forwarded to the provider. onPageChanged and
 * notifySelected send the current page to it again on demand.
 */
package net.rentavel.comm.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import net.rentavel.comm.R;

import tabs.TabDataProvider;

public class Pager extends LinearLayout {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TabDataProvider listener;

	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Pager);
		int textSize = (int) ta.getDimension(R.styleable.Pager_textSize, 0);
		int textColor = ta.getColor(R.styleable.Pager_textColor, 0);
		int selectedColor = ta.getColor(R.styleable.Pager_selectedColor, 0);
		// Read as a resource id, not a colour value, because it is later passed to
		// setBackgroundResource and setUnderlineColorResource.
		int underlineColor = ta.getResourceId(R.styleable.Pager_underlineColor, 0);
		int layout = ta.getResourceId(R.styleable.Pager_layout, 0);
		int selectedTextSize = (int) ta.getDimension(R.styleable.Pager_selectedTextSize, 0);
		boolean bold = ta.getBoolean(R.styleable.Pager_bold, false);
		boolean selectedBold = ta.getBoolean(R.styleable.Pager_selectedBold, false);
		int tabWidth = ta.getDimensionPixelSize(R.styleable.Pager_tabWidth, 0);
		// Also a resource id, because setIndicatorColorResource resolves it later.
		int indicatorColor = ta.getResourceId(R.styleable.Pager_indicatorColor, 0);
		ta.recycle();
		
		// Zero means no layout attribute was given, so the default layout is used. A custom layout
		// needs views with ids tabs and vPager. The line view is only touched when an underline
		// colour is set.
		if (layout == 0) {
			layout = R.layout.pager;
		}
		LayoutInflater.from(context).inflate(layout, this, true);
		tabStrip = findViewById(R.id.tabs);
		// Each style is applied only when its attribute was given (a non-zero value), so the strip
		// keeps its own defaults otherwise. The strip has no tabs yet at this point, so these
		// setters only store values until setup runs.
		if (textSize > 0) {
			tabStrip.setTextSize(textSize);
		}
		// With only textSize set, the selected size falls back to it. For example, textSize 40px
		// and no selectedTextSize gives both sizes 40px, so selection changes no size.
		if (selectedTextSize > 0) {
			tabStrip.setSelectedTextSize(selectedTextSize);
		} else if (textSize > 0) {
			tabStrip.setSelectedTextSize(textSize);
		}
		if (textColor != 0) {
			tabStrip.setTextColor(textColor);
		}
		if (selectedColor != 0) {
			tabStrip.setSelectedTextColor(selectedColor);
		}
		tabStrip.setBold(bold);
		tabStrip.setSelectedBold(selectedBold);
		if (indicatorColor != 0) {
			tabStrip.setIndicatorColorResource(indicatorColor);
		}
		if (tabWidth > 0) {
			tabStrip.setTabWidth(tabWidth);
		}

		View line = findViewById(R.id.line);
		if (underlineColor != 0) {
			line.setBackgroundResource(underlineColor);
			tabStrip.setUnderlineColorResource(underlineColor);
		}
		
		viewPager = findViewById(R.id.vPager);
	}

	public void setup(FragmentManager fm, final TabDataProvider listener) {
		this.listener = listener;
		String[] titles = listener.getTitles();
		viewPager.setAdapter(new PhotoPagerAdapter(this, fm, listener
				.getFragments(), titles));
		// An offscreen limit equal to the page count keeps every page's fragment alive on both
		// sides of the current one.
		viewPager.setOffscreenPageLimit(titles.length);
		// Added through addOnPageChangeListener, so it runs alongside the listener that the strip
		// installs with setOnPageChangeListener.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
		});
		// This must come after setAdapter, because setViewPager throws IllegalStateException when
		// the pager has no adapter.
		tabStrip.setViewPager(viewPager);
	}

	/**
	 * Re-notifies only when the given position is the page currently shown. For example, a call
	 * with 2 while page 0 is shown does nothing.
	 */
	public void onPageChanged(final int position) {
		if(position == viewPager.getCurrentItem()){
			notifySelected();
		}
	}
	
	public void notifySelected() {
		// listener is null until setup runs, so calls made before setup do nothing.
		if (listener != null) {
			listener.onPageSelected(viewPager.getCurrentItem());
		}
	}
	
	public int getCurrentItem(){
		// Any exception from reading the pager yields 0, the same as the first page.
		try{
			return viewPager.getCurrentItem();
		}catch(Exception e){
			return 0;
		}
	}
	
}
