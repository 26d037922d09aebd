/*
 * Displays a banner of images that swipes horizontally, advances by itself and shows dot
 * indicators and optional titles. For more than one image, setData builds the pages as [copy of
 * last, images 1..n, copy of first]. Whenever the pager sits on a copy, the code jumps without
 * animation to the real page with the same image, so the loop looks endless. A background thread
 * counts down once a second and asks ScrollHandler to move to the next page. The fields
 * currentPage, autoPlayCountdown, scrolling and looping are shared between that thread and the
 * handler. onPageSelected maps adapter positions to realPosition, which drives the dots, titles,
 * click callbacks and the optional per-image height animation.
 */
package net.rentavel.comm.wedgit;

import app.util.AndroidUtil;
import app.util.ImageHelper;
import app.util.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.ppgv.RoundMask;

/**
 * Acts as its own page-change listener, registered in setData, and as the Runnable of the
 * auto-play thread.
 */
public class LooperViewPager extends LinearLayout implements
        ViewPager.OnPageChangeListener, Runnable {

    private OnPagerClickListener clickListener;
    private final Context context;
    /**
     * Cleared on detach so onAttachedToWindow can start a fresh thread; while it is non-null no
     * further thread is started.
     */
    private Thread autoPlayThread;
    /**
     * Shared by reference with PageAdapter; after setData with n images it holds n + 2 views when
     * the first and last URLs are non-empty.
     */
    private List<View> pageViews;
    private LinearLayout dotLayout;
    private RelativeLayout contentLayout;
    private ImageView[] dots;
    private ViewPager viewPager;
    private PageAdapter adapter;
    private List<String> urls;
    /**
     * Pixel height for each real image, indexed by realPosition; set only by the array overloads
     * of setLooperViewPagerHeight, which also install the height transformer.
     */
    private int[] itemHeights;

    // 包含点击的的这一页实际上的索引，从1开始计数
    private volatile int currentPage;
    // 用于轮播
    private volatile int autoPlayCountdown = 6;
    // 包含点击的的这一页上一级的ITEM的索引，从0开始计数
    private int realPosition = 0;
    // 是否开启轮播
    private volatile boolean looping = true, scrolling;
    // 屏幕宽度
    private int screenWidth;

    // 缩放方式
    private ScaleType scaleType = ScaleType.FIT_XY;
    private String[] titles;
    private TextView titleView;

    /** 圆角矩形 */
    private int cornerRadius = 0;

    /** 指示点图案 0:|||..... 1: |||... */
    private int indicatorStyle = 0;
    private final int dotPadding = AndroidUtil.dpToPx(6.5f);
    /**
     * Created with the looper of the constructing thread; the auto-play thread only sends it
     * messages, so pager moves happen on that looper's thread.
     */
    private final Handler handler = new ScrollHandler(this);

    public LooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The constructor already builds the layout and an empty pager and starts the auto-play
        // thread; setData later replaces the pager.
        initAdapter();
    }

    /**
     * Reflection sets ViewPager's declared field "mScroller" to a FixedSpeedScroller. Any failure is only
     * printed, and the pager keeps its default scroll speed.
     */
    private static void setSlowScroller(ViewPager pager) {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(
                    pager.getContext(), new LinearInterpolator());
            // FixedSpeedScroller uses these 300 ms for every scroll, including animated
            // setCurrentItem calls, whatever duration ViewPager asks for.
            mScroller.setDuration(300);
            mField.set(pager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDots() {
        // Style 1 gives the dot row an 8 dp bottom margin, but only when the row sits in a
        // RelativeLayout.
        if (indicatorStyle == 1) {
            ViewGroup.LayoutParams lp = dotLayout.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) lp;
                lp2.bottomMargin = AndroidUtil.dpToPx(8.0f);
                dotLayout.setLayoutParams(lp2);
            }
        }
        dotLayout.removeAllViews();
        // One dot per real image, leaving out the two copies; for example, 5 pages give 3 dots.
        dots = new ImageView[pageViews.size() - 2];
        for (int i = 0; i < pageViews.size() - 2; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (indicatorStyle == 1) {
                dot.setBackgroundResource(R.drawable.looper_dot_1);
                // These margins are raw pixels, unlike the dp-based dotPadding.
                lp.setMargins(2, 0, 2, 0);
            } else {
                dot.setBackgroundResource(R.drawable.looper_dot);
                lp.setMargins(10, 0, 10, 0);
            }

            dot.setLayoutParams(lp);
            dots[i] = dot;
            // The first dot starts selected, matching currentPage 1, which setData sets without
            // notifying the listener.
            setDotSelected(dots[i], i == 0);
            dotLayout.addView(dots[i]);
        }
    }

    private void initView() {
        screenWidth = AndroidUtil.getScreenWidth();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.loop_viewpage, this);
        }
        titleView = findViewById(R.id.video_page_text);
        contentLayout = findViewById(R.id.view_pager_content);
        dotLayout = findViewById(R.id.viewGroup);

        // Each call makes a new ViewPager and page list; setData calls this again through
        // initAdapter, and a new adapter is bound to the new list.
        viewPager = new ViewPager(context);
        pageViews = new ArrayList<>();
        contentLayout.addView(viewPager);
        // The auto-play thread is created once per instance. Later initView calls never start a
        // second one; only a new attach after a detach does.
        if (autoPlayThread == null) {
            autoPlayThread = new Thread(this);
            autoPlayThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-play restarts only if no thread is held and looping is still enabled.
        if (autoPlayThread == null && looping) {
            autoPlayThread = new Thread(this);
            autoPlayThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the auto-play thread, so a closed screen is not held; a new attach starts another.
        if (autoPlayThread != null) {
            autoPlayThread.interrupt();
            autoPlayThread = null;
        }
    }

    /**
     * 只有一张图片时的点击
     * @param v 被点击的视图
     */
    private void onSingleImageClick(View v) {
        // A lone image always reports index 0.
        if (clickListener != null) {
            clickListener.onItemClick(0);
            return;
        }
    }

    /**
     * 设置view的高度的过渡动画
     *
     * @param page
     */
    private void adjustHeightOnScroll(View page, float position) {
        // Starts from the selected image's height, so itemHeights needs an entry for every real
        // image; position is the transformer offset, 0 when the page is centred.
        int height = itemHeights[realPosition];

        if (position == 0) {
            // 滑动结束
            setLooperViewPagerHeight(height);
            return;
        }

        // 当前页
        int cp = viewPager.getCurrentItem();
        View view = pageViews.get(cp);
        // The transformer runs for each attached page; only the current item's page drives the
        // height, so other pages do not also set it.
        if (page != view) {
            return;
        }

        // 目标页
        int to;
        // A positive offset means the current page moves right and the previous image comes in; a
        // negative offset means the next one. Both wrap around the ends of itemHeights.
        if (position > 0) {
            to = realPosition - 1;
            if (to < 0) {
                to = itemHeights.length - 1;
            }
        } else {
            to = realPosition + 1;
            if (to >= itemHeights.length) {
                to = 0;
            }
        }
        // Linear blend between the two heights. For example, with heights {600, 400}, realPosition
        // 0 and position -0.5: to = 1, d = 200, and the result is 600 - 100 = 500 px.
        int d = height - itemHeights[to];
        setLooperViewPagerHeight(height - (int) (d * Math.abs(position)));
    }

    private void setDotSelected(ImageView iv, boolean selected) {

        // Style 1 relies only on the drawable's selected state; style 0 also widens the selected
        // dot with dotPadding on both sides.
        if (indicatorStyle == 1) {
            iv.setSelected(selected);
        } else {
            if (selected) {
                iv.setSelected(true);
                iv.setPadding(dotPadding, 0, dotPadding, 0);
            } else {
                iv.setSelected(false);
                iv.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param view          视图对象
     * @param path          网络地址或本地资源名
     * @param defaultResource 加载中图片
     */
    private void loadImage(ImageView view, String path, int defaultResource) {
        if (view == null) {
            return;
        }
        if (path == null) {
            return;
        }

        // Paths starting with http go through ImageHelper. A defaultResource of -1 means no
        // placeholder, and a non-zero cornerRadius from setRoundMask selects the rounded loaders.
        if (path.startsWith("http")) {

            if (cornerRadius == 0) {
                // 加载普通网络图片

                if (defaultResource == -1) {
                    ImageHelper.loadImage(context,view, path);
                } else {
                    ImageHelper.loadPlaceholder(context,view, path,defaultResource);
                }
            } else {

                if (defaultResource == -1) {
                    ImageHelper.loadRoundUrl(context,view, path, cornerRadius);
                } else {
                    ImageHelper.loadRoundUrl(context,view, path, cornerRadius,defaultResource);
                }
            }

        } else {
            // 加载本地资源图片
            int rid = StringUtils.getDrawableResId(path);
            if (rid != 0)
                view.setImageResource(rid);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Settling resumes the countdown, dragging pauses it and resets it to 5 seconds, and the
        // idle state changes nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_SETTLING:
                scrolling = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // 重置自动播放时间
                scrolling = false;
                autoPlayCountdown = 5;

                if (viewPager.getAdapter() == null) {
                    return;
                }
                // When a drag starts on a copy page, the pager jumps without animation to the real
                // page with the same image. For example, with 3 images (5 pages), item 4 becomes
                // item 1 and item 0 becomes item 3.
                if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(1, false);
                } else if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2, false);
                }
        }
    }

    /**
     * Called from the constructor and from setData as well; each call rebuilds the views through
     * initView and starts an empty urls list.
     */
    public void initAdapter() {
        initView();
        urls = new ArrayList<>();
        adapter = new PageAdapter(pageViews);
        viewPager.setAdapter(adapter);
    }

    public void setImages(List<String> imageUrls) {
        setImagesWithPlaceholder(imageUrls, -1);
    }

    /**
     * 设置图片链接，标题和占位图。
     *
     * @param imageUrls      图片链接
     * @param placeholderRes 占位图
     */
    public void setImagesWithPlaceholder(List<String> imageUrls, int placeholderRes) {
        setData(imageUrls, null, false, placeholderRes);
    }

    /**
     * 设置数据。可以包含标题和占位图。也可以单独设置。
     *
     * @param imageUrls
     *          图片链接
     * @param titles
     *          标题
     * @param isHasTitle
     *          是否包含标题
     * @param placeholderRes
     *          占位图
     */
    public void setData(List<String> imageUrls, List<String> titles, boolean isHasTitle, int placeholderRes) {
        // Empty lists are rejected without touching the current content; a null imageUrls, or null
        // titles while isHasTitle is true, throws.
        if (imageUrls.isEmpty() || (isHasTitle && titles.isEmpty())) {
            return;
        }
        urls.clear();
        pageViews.clear();
        // The adapter shares pageViews, so it is notified right after the list is emptied and
        // before the old pager is removed from contentLayout.
        adapter.notifyDataSetChanged();

        contentLayout.removeAllViews();
        int size = imageUrls.size();

        // A single image is shown as a plain ImageView in place of the pager, with no dots; urls
        // then has size 1, so the auto-play thread never advances it.
        if (size == 1) {
            ImageView view = new ImageView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            view.setScaleType(scaleType);
            loadImage(view, imageUrls.get(0), placeholderRes);
            StringUtils.setOnClick(view, v -> LooperViewPager.this.onSingleImageClick(v));
            contentLayout.addView(view);
            dotLayout.removeAllViews();

            if (isHasTitle && !titles.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
                this.titles = new String[1];
                this.titles[0] = titles.get(0);
                titleView.setText(this.titles[0]);
            } else {
                titleView.setVisibility(View.GONE);
            }
            urls.addAll(imageUrls);
            return;
        }

        // Replaces the pager and the page list; scrolling stays false until the end, so the
        // auto-play thread does not move a half-built pager.
        initAdapter();
        scrolling = false;
        autoPlayCountdown = 5;
        urls.addAll(imageUrls);

        // 前一页的最后一张
        if (!TextUtils.isEmpty(urls.get(urls.size() - 1))) {
            // 最后一页
            ImageView view = new ImageView(context);
            view.setScaleType(scaleType);
            loadImage(view, urls.get(urls.size() - 1), placeholderRes);
            pageViews.add(view);
        }

        // The pages come out as [copy of last, images, copy of first], so a, b, c give c, a, b, c,
        // a. An empty URL in the middle still gets a blank page, which keeps positions aligned
        // with urls.
        for (int i = 0; i < urls.size(); i++) {
            ImageView view = new ImageView(context);
            if (urls.get(i) != null && !urls.get(i).equals("")) {
                view.setScaleType(scaleType);
                loadImage(view, imageUrls.get(i), placeholderRes);
            }
            pageViews.add(view);
        }
        // 后一页第一张
        if (!TextUtils.isEmpty(urls.get(0))) {
            // 第一页
            ImageView view = new ImageView(context);
            view.setScaleType(scaleType);
            loadImage(view, urls.get(0), placeholderRes);
            pageViews.add(view);
        }

        // Titles are copied into an array that onPageSelected reads with the same 0-based index as
        // the images.
        if (isHasTitle) {
            titleView.setVisibility(View.VISIBLE);
            if (!titles.isEmpty()) {
                this.titles = new String[titles.size()];
                for (int i = 0; i < titles.size(); i++) {
                    this.titles[i] = titles.get(i);
                }
                titleView.setText(this.titles[0]);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        // The pager starts on the first real image. The change listener is added only afterwards,
        // so this move does not reach onPageSelected.
        currentPage = 1;
        viewPager.setCurrentItem(currentPage);
        initDots();

        if (isHasTitle && !titles.isEmpty() && this.titles.length > 0) {
            String title = this.titles[0];
            if (TextUtils.isEmpty(title)) {
                title = " ";
            }
            titleView.setText(title);
        }
        // Registered on the pager created by this call's initAdapter, so each pager gets the
        // listener once.
        viewPager.addOnPageChangeListener(this);
        setSlowScroller(viewPager);
        // Auto-play resumes here, and the countdown of 5 set above starts ticking.
        scrolling = true;
    }

    /**
     * 指定图片和每张图的宽高比，设置LooperViewPager尺寸，滑动时高度随之渐变。
     * @param imagesUris 图片Uri
     * @param ratios 图片尺寸宽高比
     */
    public void setImages(List<String> imagesUris, float[] ratios) {
        // Loads the images first, then sets each height to screen width divided by that image's
        // width-to-height ratio; for example, 1080 / 1.5 = 720 px.
        setImages(imagesUris);

        if (ratios == null || ratios.length == 0) {
            return;
        }


        int[] heights = new int[ratios.length];
        int width = AndroidUtil.getScreenWidth();
        for (int i = 0; i < ratios.length; i++) {
            //TODO 强制类型转换可能引起问题
            heights[i] = (int) (width / ratios[i]);
        }

        setLooperViewPagerHeight(heights);
    }

    @Override
    public void run() {
        // Ticks once a second. While scrolling, the countdown drops by one; when it reaches 0 with
        // more than one image, the next adapter index is posted and the countdown returns to 5.
        while (looping) {
            try {
                // 进行循环滚动
                if (scrolling && urls.size() > 1 && autoPlayCountdown == 0) {
                    // After the trailing copy the index wraps to 0. ScrollHandler sees the pager
                    // on that copy, jumps to item 1 and animates to item 2; for c, a, b, c, a that
                    // is 4, then 1, then 2.
                    if (currentPage == pageViews.size() - 1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    // The message's what value is not read; ScrollHandler uses currentPage
                    // directly.
                    handler.sendEmptyMessage(currentPage);
                    // 重置自动播放时间
                    autoPlayCountdown = 5;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt from onDetachedFromWindow ends the thread.
                    break;
                }
                if (scrolling) {
                    autoPlayCountdown--;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Maps the adapter position to a 0-based image index: the trailing copy (n + 1) is image
        // 0, the leading copy (0) is image n - 1, and any other position p is image p - 1.
        if (position > this.urls.size()) {
            realPosition = 0;
        } else if (position < 1) {
            realPosition = this.urls.size() - 1;
        } else {
            realPosition = position - 1;
        }

        if (pageViews.size() < 2) {
            return;
        }

        // Copy pages light the dot of the image they duplicate.
        if (position == pageViews.size() - 1) {
            for (int i = 0; i < dots.length; i++) {
                setDotSelected(dots[i], i == 0);
            }
        } else if (position == 0) {
            for (int i = 0; i < dots.length; i++) {
                setDotSelected(dots[i], i == dots.length - 1);
            }
        } else {
            for (int i = 0; i < dots.length; i++) {
                setDotSelected(dots[i], position - 1 == i);
            }
        }
        // Keeps the auto-play thread's index in step with manual swipes.
        currentPage = position;

        // Copy pages show the title of the image they duplicate, with the same mapping as the
        // dots.
        if (titleView.getVisibility() == View.VISIBLE && titles.length > 0
                && viewPager.getAdapter() != null) {
            if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                titleView.setText(this.titles[0]);
            } else if (viewPager.getCurrentItem() == 0) {
                titleView.setText(this.titles[this.titles.length - 1]);
            } else {
                titleView.setText(this.titles[position - 1]);
            }
        }
    }

    /**
     * 启动或停止自动轮播线程
     *
     * @param looping false的时候停止轮播，自动轮播线程随之结束
     */
    public void setLooper(boolean looping) {
        // The thread checks looping once per loop, so it ends within about a second. Setting true
        // again does not start a new thread while autoPlayThread is still set; only a detach and a
        // re-attach do.
        this.looping = looping;
    }

    /**
     * 设置广告栏的目标高度（dp）
     *
     * @param newHeight 目标高度
     */
    public void setLooperViewPagerHeight(float newHeight) {
        // Converts dp to px and delegates to the int overload.
        setLooperViewPagerHeight(AndroidUtil.dpToPx(newHeight));
    }

    /**
     * 设置广告栏的目标高度（px）
     *
     * @param newHeight 目标高度
     */
    public void setLooperViewPagerHeight(int newHeight) {
        // 设置滚动的布局容器高度
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, newHeight));
        // 上面的容器高度无法让外部布局重绘，必须同时设置本控件的高度
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // This view must already have layout params, as it does once placed in a parent; the
        // content width is fixed to the screenWidth read in initView.
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = newHeight;
        this.setLayoutParams(lp);
    }

    /**
     * 根据每个图片的高度设置广告栏的高度，滑动时高度随之渐变。
     *
     * @param newHeights 图片实际高度
     */
    public void setLooperViewPagerHeight(int[] newHeights) {
        if (newHeights == null || newHeights.length == 0) {
            return;
        }

        // The first image's height applies at once; the transformer then blends between entries
        // while swiping.
        setLooperViewPagerHeight(newHeights[0]);
        this.itemHeights = newHeights;
        // The transformer goes on the current pager only. A later setData creates a new pager
        // without it, so heights must be set after setData.
        viewPager.setPageTransformer(false, (p, offset) -> {
            LooperViewPager.this.adjustHeightOnScroll(p, offset);
        });
    }

    /**
     * 设置不同尺寸的图片
     *
     * @param sizes 每个广告图片的实际尺寸，图片宽高排列并一对一致。如果某个图片展示宽高无效则高等于全屏宽。
     */
    public void setLooperViewPagerHeight(int[][] sizes) {

        if (sizes == null || sizes.length == 0) {
            return;
        }

        int sw = AndroidUtil.getScreenWidth();
        // Each entry is {width, height}. Invalid or square sizes keep the screen width as height,
        // and others scale it in integer math; for example, 1080 * 500 / 750 = 720 px.
        int[] nh = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            nh[i] = sw;
            if (sizes[i] == null || sizes[i].length < 2) { continue; }
            if (sizes[i][0] <= 0 || sizes[i][1] <= 0) { continue; }
            if (sizes[i][0] == sizes[i][1]) { continue; }
            nh[i] = sw * sizes[i][1] / sizes[i][0];
        }

        setLooperViewPagerHeight(nh);
    }

    /**
     * 按宽高比设置广告栏高度
     *
     * @param ratio 屏幕宽度与广告栏高度之比
     */
    public void setLooperViewPagerScale(int ratio) {
        // ratio must be non-zero, e.g. 1080 / 3 = 360 px.
        setLooperViewPagerHeight(this.screenWidth / ratio);
    }

    public void setOnPagerClickListener(OnPagerClickListener listener) {
        clickListener = listener;
    }

    /**
     * 设置指示器的位置
     *
     * @param position 0,1,2代表左中右
     */
    public void setPointPosition(int position) {
        // Any value other than 0 or 1 puts the dots on the right.
        if (position == 0) {
            dotLayout.setGravity(Gravity.LEFT);
        } else if (position == 1) {
            dotLayout.setGravity(Gravity.CENTER);
        } else {
            dotLayout.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * 设置ImageView的缩放模式
     *
     * @param type 缩放模式
     */
    public void setScaleType(ScaleType type) {
        // Only views built by later setData calls use the new type.
        this.scaleType = type;
    }

    /**
     * 设置轮播图的图片支持圆角矩形
     *
     * @param bgColorRes   遮罩层背景颜色
     * @param cornerRadius 圆角半径,0表示不切圆角
     */
    public void setRoundMask(int bgColorRes, int cornerRadius) {
        // The radius is kept even when no mask is shown, and only images loaded afterwards by
        // loadImage are rounded, so it takes effect when called before setData.
        this.cornerRadius = cornerRadius;
        if (bgColorRes == 0 || cornerRadius == 0) {
            return;
        }

        // The mask overlay is shown only when both a colour and a radius are given.
        RoundMask mask = findViewById(R.id.round_mask);
        mask.updateStyle(bgColorRes, cornerRadius);
        mask.setVisibility(View.VISIBLE);
    }

    /**
     * 点击监听接口
     */
    public interface OnPagerClickListener {
        void onItemClick(int position);
    }

    /**
     * 定时轮播图片，由自动轮播线程发送消息驱动
     */
    private static class ScrollHandler extends Handler {
        final LooperViewPager looperPager;

        private ScrollHandler(LooperViewPager looperPager) {
            this.looperPager = StringUtils.checkNotNull(looperPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (looperPager.viewPager.getAdapter() == null) {
                    return;
                }
                // If the pager sits on a copy, it first jumps to the matching real page without
                // animation, then targets the page after it, so the animated move always starts
                // from a real page.
                if (looperPager.viewPager.getCurrentItem() == looperPager.viewPager.getAdapter().getCount() - 1) {
                    // 如果到最后一页，重置位置为第二张图
                    looperPager.viewPager.setCurrentItem(1, false);
                    looperPager.currentPage = 2;
                } else if (looperPager.viewPager.getCurrentItem() == 0) {
                    // 如果到第一页，重置位置为最后一张图，再前进到末尾的副本
                    looperPager.viewPager.setCurrentItem(looperPager.viewPager.getAdapter().getCount() - 2, false);
                    looperPager.currentPage = looperPager.viewPager.getAdapter().getCount() - 1;
                }
                // Animated move, taking the 300 ms set by setSlowScroller.
                looperPager.viewPager.setCurrentItem(looperPager.currentPage);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * 适配器，无限循环
     */
    public class PageAdapter extends PagerAdapter {
        /**
         * The same list object as the banner's pageViews, so changes there show after
         * notifyDataSetChanged.
         */
        private final List<View> pageViews;

        public PageAdapter(List<View> pageViews) {
            super();
            this.pageViews = pageViews;
        }

        private void onPageItemClick(View v) {
            if (LooperViewPager.this.urls == null ||
                    LooperViewPager.this.urls.size() == 0 ) {
                // urls为空的时候没有内容或空内容，这里兼容一下，免得因为这个出错
                return;
            }

            // Reports realPosition, the 0-based image index, so a tap on a copy page reports the
            // image it duplicates.
            if (clickListener != null)
                clickListener.onItemClick(realPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews and is added again when the position
            // is instantiated again.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The click handler is set again each time the page is instantiated.
            StringUtils.setOnClick(pageViews.get(position), v -> PageAdapter.this.onPageItemClick(v));
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, so identity comparison is enough.
            return view == object;
        }

    }

    /**
     * Ignores any requested duration and always uses mDuration, which is 10 ms unless setDuration
     * changes it.
     */
    private static class FixedSpeedScroller extends Scroller {

        private int mDuration = 10;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int time) {
            mDuration = time;
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

}
