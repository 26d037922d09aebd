/*
 * A ViewPager made vertical in two ways: a page transformer moves each page along y instead of x,
 * and each touch has its x and y swapped. setData and setLooper both go through reset, which
 * builds a new adapter, selects the first real item and restarts the auto-scroll timer. Page
 * positions map to item indices through itemIndex. When a swipe settles on a wrap copy, the pager
 * jumps to the matching real page without animation. The auto-scroll is one posted runnable that
 * each reschedule and detach cancels.
 */
package net.rentavel.comm.wedgit;

import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical twin of LooperViewPager: one page per JSON item, swiped up and down. While looping with
 * more than one item, the pages are [copy of last, item 0 .. item n-1, copy of first], and a swipe
 * past either end wraps around. Listeners always get the item index.
 */
public class LooperViewPagerVertical extends ViewPager {
    /**
     * The wait between automatic advances, in milliseconds.
     */
    private static final int AUTO_SCROLL_DELAY = 5000;

    private int itemLayout;
    /**
     * It starts as an empty list, so the size checks work before setData is called.
     */
    private List<JSONObject> items = new ArrayList<>();
    private ItemBinder binder;
    private OnPagerClickListener clickListener;
    private OnPagerChangeListener changeListener;
    private boolean looping = true;
    private boolean autoScroll = true;
    /**
     * A single runnable instance is needed so removeCallbacks can find and cancel the one that was
     * posted.
     */
    private final Runnable autoScrollTask = this::scrollToNext;

    public LooperViewPagerVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages are laid out side by side; the transformer stacks them vertically instead.
        setPageTransformer(true, (page, position) -> {
            // The X shift cancels ViewPager's own sideways offset, and the Y shift places the page
            // that many heights away. For example, the page at position 1 sits one full height
            // below.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (changeListener != null) {
                    changeListener.onPageChange(itemIndex(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // An example with 3 items, on pages 0 to 4: settling on page 0 jumps to page 3,
                // and settling on page 4 jumps to page 1. The jump selects a new page, so the
                // change listener hears the same item index a second time.
                if (state == SCROLL_STATE_IDLE && hasWrapPages()) {
                    if (getCurrentItem() == 0) {
                        setCurrentItem(items.size(), false);
                    } else if (getCurrentItem() == items.size() + 1) {
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void setData(int itemLayout, List<JSONObject> items, ItemBinder binder) {
        this.itemLayout = itemLayout;
        // The list is kept as given, not copied, and must not be null, because its size is read
        // everywhere.
        this.items = items;
        this.binder = binder;
        reset();
    }

    public void setOnPagerClickListener(OnPagerClickListener listener) {
        clickListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Turns the advance to the next page every five seconds on or off.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Any pending advance is cancelled first. Turning auto-scroll off stops the next advance,
        // and turning it on restarts the full five-second wait.
        scheduleAutoScroll();
    }

    /**
     * Turns the wrap-around at the ends on or off.
     */
    public void setLooper(boolean looping) {
        this.looping = looping;
        // The page count depends on looping, so the adapter is rebuilt and the first item is
        // selected again.
        reset();
    }

    private boolean hasWrapPages() {
        return looping && items.size() > 1;
    }

    private int itemIndex(int position) {
        if (!hasWrapPages()) {
            return position;
        }
        // An example with 3 items: position 0 gives (0-1+3)%3 = 2, the last item. Position 1 gives
        // item 0, and position 4 gives item 0 as well.
        return (position - 1 + items.size()) % items.size();
    }

    private void reset() {
        setAdapter(new PageAdapter());
        // In the wrap layout, position 1 is item 0, because position 0 is the copy of the last
        // item.
        setCurrentItem(hasWrapPages() ? 1 : 0, false);
        scheduleAutoScroll();
    }

    private void scheduleAutoScroll() {
        removeCallbacks(autoScrollTask);
        // With fewer than two items nothing is posted, so a single page never moves on its own.
        if (autoScroll && items.size() > 1) {
            postDelayed(autoScrollTask, AUTO_SCROLL_DELAY);
        }
    }

    private void scrollToNext() {
        int next = getCurrentItem() + 1;
        // In the wrap layout, moving on from the real last page lands on the copy of the first,
        // and the idle handler then jumps to page 1. Only without looping does this go back to
        // page 0, sliding across every page.
        setCurrentItem(next < getAdapter().getCount() ? next : 0);
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // This drops the pending advance, so it does not run after the view leaves the window.
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * ViewPager reads horizontal drags: the touch's x and y are swapped (scaled to the view) so a
     * vertical drag turns the pages.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // An example with a 1080-wide, 1920-high view: a touch at y=960 becomes x=540. The touch
        // is scaled so a full-height drag counts as a full-width drag.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The swap is done in place on the same event object, so swapping again restores the
        // original coordinates. The event then goes on to the child pages with its real position
        // when it is not intercepted.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    public interface ItemBinder {
        void bind(View view, JSONObject item);
    }

    public interface OnPagerClickListener {
        void onItemClick(int position);
    }

    public interface OnPagerChangeListener {
        void onPageChange(int position);
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With wrap pages, there are n+2 pages: a copy of the last item, the n items, and a
            // copy of the first.
            return hasWrapPages() ? items.size() + 2 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The item index is worked out once and captured, so a tap on a wrap copy reports the
            // same index as the real page.
            int index = itemIndex(position);
            View view = LayoutInflater.from(getContext()).inflate(itemLayout, container, false);
            // itemLayout and binder are only set by setData. Before it is called, items is empty
            // and no page is ever built.
            binder.bind(view, items.get(index));
            StringUtils.setOnClick(view, v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(index);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
