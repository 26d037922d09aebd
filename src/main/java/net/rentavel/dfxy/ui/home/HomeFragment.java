/*
 * Builds the home tab: it requests the index/index endpoint and fills a banner, an order ticker, a
 * bill ticker, an announcement marquee, a category grid and a moments list from the JSON reply,
 * hiding each section whose data is empty. onViewCreated wires views and listeners and starts the
 * first load through onTabVisible, and pull-to-refresh runs the same load again. onHomeLoaded
 * either binds the data or shows the failure state, and in both cases ends the refresh. Two daemon
 * timers drive the tickers by posting scroll steps to the UI thread, and onDestroy cancels them.
 * Scrolling the content fades the header and picks the status bar icon style.
 */
package net.rentavel.dfxy.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.AppConfig;
import app.AppHelper;

import net.RequestParams;

import app.mine.MineFragment;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.pulltorefresh.RefreshableScrollView;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.comm.wedgit.HorizontalScrollViewWithListener;
import net.rentavel.comm.wedgit.LooperViewPager;
import net.rentavel.comm.wedgit.MarqueeTextView;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.HomeActivity;
import net.rentavel.dfxy.ui.mine.BillActivity;

import org.json.JSONObject;

import app.util.AndroidUtil;
import app.util.JsonUtil;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home tab of HomeActivity; reaches the host activity only through instanceof checks, so its host
 * calls do nothing under any other activity.
 */
public class HomeFragment extends HomeActivity.BaseTabFragment {

    private View rootView;

    /**
     * Scrollable body, kept GONE until a load succeeds, and the view the refresh and scroll
     * listeners are attached to.
     */
    private View contentView;
    private Context context;
    private LooperViewPager bannerPager;

    private Timer orderTimer;
    /**
     * Runs on the timer thread, so the scroll work is posted to the view to run on the UI thread.
     * Because the order list holds two copies, position orderCount / 2 shows the same rows as
     * position 0. With 3 orders, orderCount is 6: ticks move pos to 1, 2 and 3 in 30dp steps, and
     * the next tick jumps back to 0 without animation and slides to 1.
     */
    private final TimerTask orderScrollTask = new TimerTask() {
        @Override
        public void run() {
            orderScroll.post(() -> {
                if (orderScrollPos >= orderCount / 2) {
                    orderScrollPos = 0;
                    orderScroll.scrollTo(0, 0); //滚动到起始位置
                }
                orderScrollPos++;
                orderScroll.smoothScrollTo(0, orderScrollPos * AndroidUtil.dpToPx(30));
            });
        }
    };
    /**
     * Index of the order row the ticker last scrolled to; reset to 0 on wrap-around.
     */
    private int orderScrollPos;
    /**
     * Size of the doubled order list, so half of it is the real number of orders.
     */
    private int orderCount;
    private MarqueeTextView noticeView;
    private ScrollView orderScroll;
    private ScrollView billScroll;
    private Timer billTimer;
    /**
     * Same wrap-around scheme as orderScrollTask, with 70dp steps over the doubled bill list.
     */
    private final TimerTask billScrollTask = new TimerTask() {
        @Override
        public void run() {
            billScroll.post(() -> {
                if (billScrollPos >= billCount / 2) {
                    billScrollPos = 0;
                    billScroll.scrollTo(0, 0); //滚动到起始位置
                }
                billScrollPos++;
                billScroll.smoothScrollTo(0, billScrollPos * AndroidUtil.dpToPx(70));
            });
        }
    };
    private int billScrollPos;
    private int billCount;
    private TextView titleText;
    private ImageView topIcon;

    /**
     * Set by updateHeaderAlpha from the scroll offset and read by updateStatusBarStyle; true while
     * the header is still mostly transparent.
     */
    private boolean isStatusBarDark = true;

    /**
     * Becomes true after the first successful bind; until then each onTabVisible call dismisses
     * the popup first.
     */
    private boolean dataLoaded = false;
    /**
     * True when the reply's userType is 1; together with needsCertification it decides whether
     * openPublish shows the certification dialog.
     */
    private boolean isEnterprise = false;
    /**
     * Set only for non-enterprise users, from whether the reply title contains a fixed marker
     * text.
     */
    private boolean needsCertification = false;

    /**
     * When the flag is false, setDarkStatusIcons is called; when it is true, setLightStatusIcons.
     */
    private void updateStatusBarStyle() {
        if (!isStatusBarDark) setDarkStatusIcons();//显示深色
        else setLightStatusIcons();
    }
    /**
     * Layout inflated by the base fragment before onViewCreated runs.
     */
    @Override protected int getLayoutId() { return R.layout.home_fragment; }
    @SuppressLint("ClickableViewAccessibility")
    @Override public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        context = getContext();
        final HomeFragment fragment = this;
        rootView = root;
        // Content, banner and notice start hidden so nothing half-filled shows before data
        // arrives.
        contentView = root.findViewById(R.id.home_content);
        contentView.setVisibility(View.GONE);
        bannerPager = root.findViewById(R.id.home_banner);
        // Half of the screen width minus 20dp, so the banner keeps a 2:1 ratio; on a 1080px screen
        // where 20dp is 60px, that gives 510px.
        final int bannerHeight = (AndroidUtil.getScreenWidth() - AndroidUtil.dpToPx(20)) / 2;
        bannerPager.setLooperViewPagerHeight(bannerHeight);
        bannerPager.setPointPosition(1);
        bannerPager.setRoundMask(R.color.app_top_bg, BaseFragment.CORNER_RADIUS);
        bannerPager.setVisibility(View.GONE);
        noticeView = rootView.findViewById(R.id.home_notice_marauee);
        noticeView.setVisibility(View.GONE);

        dismissPopup();
        // Starts the first load; the reply arrives through the callback after the remaining views
        // are wired.
        onTabVisible();

        bindClickListener(root.findViewById(R.id.my_comp_entry), fragment::onTopEntryClick);
        bindClickListener(root.findViewById(R.id.home_news_more), fragment::openNewsList);
        bindClickListener(root.findViewById(R.id.home_moments_more), fragment::openMomentsList);

        // Pull-to-refresh reruns the full load, which ends the refresh itself in onHomeLoaded.
        RefreshableScrollView.setRefreshListener(contentView, new RefreshableScrollView.ScrollRefreshListener() {
            @Override
            public void onRefresh() {
                fragment.onTabVisible();
            }
        });

        final View topView = root.findViewById(R.id.tabtop);
        titleText = topView.findViewById(R.id.title);
        topIcon = topView.findViewById(R.id.top_icon);
        final int topScrolledBgColor = getResources().getColor(R.color.app_bg);
        final int topOriginBgColor = getResources().getColor(R.color.app_top_bg);
        final int topTextOriginColor = getResources().getColor(R.color.app_text);
        updateStatusBarStyle();
        // Each scroll offset of the content restyles the header through updateHeaderAlpha.
        RefreshableScrollView.setScrollListener(contentView, y -> {
           fragment.updateHeaderAlpha(topView, topOriginBgColor, topTextOriginColor, topScrolledBgColor, y);
        });
        orderScroll = rootView.findViewById(R.id.home_scroller);
        // Returning true consumes every touch, so only the timer moves the order ticker.
        orderScroll.setOnTouchListener((v, event) -> true);
    }
    @Override
    public void onTabVisible() {
        // Only the first load, before any data is bound, clears the popup here.
        if (!dataLoaded) {
            dismissPopup();
        }
        updateStatusBarStyle();
        //加载首页信息
        final RequestParams params = new RequestParams();
        params.putInt("newcat", 1);
        final HomeFragment fragment = this;
        // The request helper's callback hands back code, message and JSON; code 0 with a non-null
        // JSON counts as success.
        requestJsonWithRetry("index/index", params, (code, msg, json) ->
                fragment.onHomeLoaded(code, msg, json));
    }
    private void onHomeLoaded(int code, String msg, JSONObject json) {
        hideLoading();
        if (code == 0 && json != null) {
            dismissPopup();
            bindHomeData(json);
            setLightStatusIcons();
            topIcon.setVisibility(View.VISIBLE);
        } else {
            // The second argument is the fallback message used when the server gives none.
            showErrorToast(msg, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
            contentView.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            // Failure hides the content and notice and shows the failure view instead.
            showFailure();
            topIcon.setVisibility(View.GONE);
        }
        //停止刷新
        RefreshableScrollView.completeRefresh(contentView);
    }

    /**
     * Fills every section from one reply. Each list section is hidden when its list is empty, and
     * the content view is shown only at the end.
     */
    private void bindHomeData(JSONObject json) {
        dataLoaded = true;
        final String title = JsonUtil.getString(json, "title");
        if (!StringUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        final int type = JsonUtil.getInt(json, "userType");
        // The user type is also stored in AppConfig for use outside this fragment.
        AppConfig.setUserType(type);
        isEnterprise = type == 1;
        if (!isEnterprise) needsCertification = title.contains("待认证");
        final int notice = JsonUtil.getInt(json, "notice");
        // The notice count is saved locally and pushed to the host's badge.
        AppHelper.saveNoticeCount(context, notice);
        setUnreadDot(notice);
        final List<JSONObject> order = JsonUtil.getObjectList(json, "order"),
                bills = JsonUtil.getObjectList(json, "bills");
        final String announcement = JsonUtil.getString(json, "annc");
        final List<JSONObject> categories = JsonUtil.getObjectList(json, "devcat");
        final List<JSONObject> moments = JsonUtil.getObjectList(json, "moments");
        // Banner binding is skipped when the slides match the last bound ones.
        setBannerData(JsonUtil.getObjectList(json, "slide"));
        // #初始化-跟进接单
        final View orderHeader = rootView.findViewById(R.id.order_header);
        if (order.isEmpty()) {
            orderHeader.setVisibility(View.GONE);
        } else {
            // Two copies of the orders let the ticker wrap around without a visible jump; see
            // orderScrollTask.
            final List<JSONObject> scrollorder = new ArrayList<>();
            scrollorder.addAll(order);
            scrollorder.addAll(order);
            bindOrders(orderHeader, scrollorder);
            orderHeader.setVisibility(View.VISIBLE);
        }
        // #付款账单
        billScroll = rootView.findViewById(R.id.sl6);
        if (bills.isEmpty()) {
            billScroll.setVisibility(View.GONE);
        } else {
            // Same doubling as the orders, for the bill ticker.
            final List<JSONObject> scrollBills = new ArrayList<>();
            scrollBills.addAll(bills);
            scrollBills.addAll(bills);
            bindBills(scrollBills);
            billScroll.setVisibility(View.VISIBLE);
        }
        // #公告
        if (StringUtils.isEmpty(announcement)) {
            noticeView.setVisibility(View.GONE);
        } else {
            noticeView.setText(announcement);
            // The marquee is restarted on each load that carries an announcement.
            noticeView.startMarquee();
            noticeView.setVisibility(View.VISIBLE);
        }
        final View devheader = rootView.findViewById(R.id.dnewscat);
        if (categories.isEmpty()) {
            devheader.setVisibility(View.GONE);
        } else {
            bindCategories(devheader, categories);
            devheader.setVisibility(View.VISIBLE);
        }
        final View moment = rootView.findViewById(R.id.moments);
        if (moments.isEmpty()) {
            moment.setVisibility(View.GONE);
        } else {
            bindMoments(moment, moments);
            moment.setVisibility(View.VISIBLE);
        }
        fillExtraData(json);
        contentView.setVisibility(View.VISIBLE);
    }
    private String bannerJson;
    /**
     * Compares the serialized slide list with the last one bound, so a refresh with unchanged
     * slides keeps the pager as it is. The click listener maps the pager position back to its
     * slide.
     */
    private void setBannerData(List<JSONObject> banner) {
        if (banner == null || banner.isEmpty()) {
            bannerPager.setVisibility(View.GONE);
            // so the next banners are bound and shown again, even the same ones
            bannerJson = null;
        } else {
            final String cur = JsonUtil.listToString(banner);
            if (cur.equals(bannerJson)) return;
            bannerJson = cur;
            final List<String> images = new ArrayList<>();
            for (JSONObject json : banner)
                images.add(JsonUtil.getString(json, "pic"));
            bannerPager.setImages(images);
            bannerPager.setOnPagerClickListener(pos -> openBannerUrl(banner, pos));
            bannerPager.setVisibility(View.VISIBLE);
        }
    }
    private void fillExtraData(JSONObject data) {}
    /**
     * Lays icons out as columns of two: pageCnt = (size + 1) / 2, so 5 icons give 3 columns and
     * the last holds one. Each column is width wide and height * 2 + space tall; columns after the
     * first get a left margin of space, and the lower image a top margin of space. A placeholder
     * of 0 or less sets no background. clickAction, when given, gets the icon's index in the list.
     */
    private void buildIconGrid(LinearLayout layout, List<String> icons, int width, int height, int space, int placeholder, BaseActivity.IntAction clickAction) {
        // Old columns are removed first, so rebinding on refresh doesn't stack duplicates.
        layout.removeAllViews();
        //构造图标为2个一组进行显示的格式
        final int size = icons.size();
        final int pageCnt = (size + 1) / 2;
        for (int i = 0; i < pageCnt; i++) {
            final LinearLayout parent = new LinearLayout(context);
            LinearLayout.LayoutParams pparam = new LinearLayout.LayoutParams(
                    width,
                    height * 2 + space);
            if (i > 0) pparam.leftMargin = space;
            parent.setLayoutParams(pparam);
            parent.setOrientation(LinearLayout.VERTICAL);
            layout.addView(parent);
            for (int j = 0; j < 2; j++) {
                final int pos = i * 2 + j;
                if (pos >= size) break;
                final String url = icons.get(pos);
                final ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams iparam = new LinearLayout.LayoutParams(
                        width,
                        height);
                if (j > 0) iparam.topMargin = space;
                iv.setLayoutParams(iparam);
                if (placeholder > 0) iv.setBackgroundResource(placeholder);
                loadPlaceholder(iv, url);
                if (clickAction != null)
                    bindClickListener(iv, v -> clickAction.onIndex(pos));
                parent.addView(iv);
            }
        }
    }

    /**
     * pos is the banner pager's index into the slide list; a null slide or an empty url does
     * nothing, otherwise the url opens in WebActivity with the slide title.
     */
    private void openBannerUrl(List banners, int pos) {
        final JSONObject json = (JSONObject) banners.get(pos);
        if (json == null) return;
        final String link = JsonUtil.getString(json, "url");
        if (StringUtils.isEmpty(link)) return;
        final String title = JsonUtil.getString(json, "title");
        WebActivity.startWithNameAndUrl(context, title, link);
    }

    private void onTopEntryClick(View v) {
        // Delegates the top entry click to the host activity.
        invokeHostAction();
    }
    private void openNewsList(View v) {
        startActivity(new Intent(context, NewsListActivity.class));
    }
    /**
     * Always true, so the mirrored scroll view ignores all touches and moves only by
     * syncScrollPosition.
     */
    private static boolean consumeTouchEvent(View v, MotionEvent e) { return true; }

    private void openMomentsList(View v) {
        startActivity(new Intent(context, MomentsListActivity.class));
    }
    /**
     * Three bands of scrollY. At 0 or below, the header is opaque in the original colors. Up to
     * 510, the header uses the scrolled color with alpha scrollY / 2 (0 to 255), and the title's
     * gray rises with alpha but never below 0x45/0x45/0x53. Above 510, it is fully opaque.
     * Example: scrollY 100 gives alpha 50 and title color (69, 69, 83); scrollY 300 gives alpha
     * 150, title (150, 150, 150), and the flag false because 300 is not below 255.
     */
    private void updateHeaderAlpha(View header, int originBgColor, int originTextColor,
                                   int scrolledBgColor, int scrollY) {
        if (scrollY <= 0) {
            header.setBackgroundColor(originBgColor);
            header.getBackground().setAlpha(255);
            titleText.setTextColor(originTextColor);
            topIcon.setImageResource(R.mipmap.lightbtn);
            isStatusBarDark = true;
        } else if (scrollY <= 510) {
            header.setBackgroundColor(scrolledBgColor);
            final int alpha = scrollY / 2;
            header.getBackground().setAlpha(alpha);
            titleText.setTextColor(Color.argb(255, Math.max(alpha, 0x45),
                    Math.max(alpha, 0x45), Math.max(alpha, 0x53)));
            isStatusBarDark = scrollY < 255;
            topIcon.setImageResource(isStatusBarDark ? R.mipmap.lightbtn : R.mipmap.lbn2);
        } else {
            header.setBackgroundColor(scrolledBgColor);
            header.getBackground().setAlpha(255);
            titleText.setTextColor(originBgColor);
            topIcon.setImageResource(R.mipmap.lbn2);
            isStatusBarDark = false;
        }
        // Applies the icon style chosen above for this offset.
        updateStatusBarStyle();
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // Both the tasks and their timers are cancelled so no scroll is posted after the fragment
        // is gone.
        orderScrollTask.cancel();
        if (orderTimer != null) orderTimer.cancel();
        billScrollTask.cancel();
        if (billTimer != null) billTimer.cancel();
    }

    private void bindMoments(View header, List<JSONObject> moment) {
        final LinearLayout parent = header.findViewById(R.id.moments_container);
        final HomeFragment fragment = this;
        renderItems(parent, R.layout.farm_circl_item, moment, (view, data) ->
            fragment.bindMomentItem(view, data));
    }
    /**
     * The moment id is captured for the click, which opens MomentActivity with it as the "id"
     * extra.
     */
    private void bindMomentItem(View view, JSONObject data) {
        final String id = JsonUtil.getString(data, "id");
        view.findViewById(R.id.layout).setBackgroundResource(R.drawable.radius_oval_15);
        loadImageWithPlaceholder(view.findViewById(R.id.img), JsonUtil.getString(data, "cover"),
                BaseFragment.CORNER_RADIUS);
        ((TextView) view.findViewById(R.id.circle_content)).setText(
                JsonUtil.getString(data, "content"));
        loadImage(view.findViewById(R.id.avatar), JsonUtil.getString(data, "avatar"));
        ((TextView) view.findViewById(R.id.circle_company)).setText(
                JsonUtil.getString(data, "idname"));
        ((TextView) view.findViewById(R.id.praise_num)).setText(
                JsonUtil.getString(data, "likes"));
        // The title row is hidden and the company row shown for this home-list use of the shared
        // item layout.
        view.findViewById(R.id.moment_title).setVisibility(View.GONE);
        view.findViewById(R.id.company).setVisibility(View.VISIBLE);
        bindClickListener(view, v -> openMoment(id, v));
    }
    private void openMoment(String id, View v) {
        startActivity(new Intent(context, MomentActivity.class).putExtra("id", id));
    }

    private void bindOrders(View orderHeader, List<JSONObject> order) {
        final LinearLayout parent = orderHeader.findViewById(R.id.ord_parent);
        renderItems(parent, R.layout.home_order_item, order, (view, data) ->
            bindOrderItem(view, data));
        // orderCount is the doubled size the ticker wraps on. The null check means the ticker
        // starts only after orderScroll has been assigned in onViewCreated.
        orderCount = order.size();
        if (orderScroll != null && orderCount > 0) startOrderScroll();
    }
    private static void bindOrderItem(View view, JSONObject data) {
        ((TextView) view.findViewById(R.id.state)).setText(JsonUtil.getString(data, "status"));
        ((TextView) view.findViewById(R.id.order_title)).setText(JsonUtil.getString(data, "title"));
        ((TextView) view.findViewById(R.id.time)).setText(JsonUtil.getString(data, "time"));
    }
    /**
     * The null check schedules the task only once; later reloads just change orderCount, which the
     * running task reads. The ticker starts after 100ms and steps every 3s.
     */
    private void startOrderScroll() {
        try {
            if (orderTimer == null) {
                orderTimer = new Timer(true);
                orderTimer.schedule(orderScrollTask, 100, 3000);
            }
        } catch (Exception e) {
        }
    }
    private void bindBills(List<JSONObject> bills) {
        final LinearLayout parent = billScroll.findViewById(R.id.billsline);
        final HomeFragment fragment = this;
        renderItems(parent, R.layout.homebill_line, bills, (view, data) ->
                fragment.bindBillItem(view, data));
        billCount = bills.size();
        // billCount above 2 means at least two real bills, so a single bill is never scrolled.
        if (billScroll != null && billCount > 2) startBillScroll();
    }
    private void bindBillItem(View view, JSONObject data) {
        ((TextView) view.findViewById(R.id.total)).setText(JsonUtil.getString(data, "total"));
        ((TextView) view.findViewById(R.id.month)).setText(JsonUtil.getString(data, "month"));
        ((TextView) view.findViewById(R.id.bill_company)).setText(JsonUtil.getString(data, "company"));
        final String uid = JsonUtil.getString(data, "uid");
        // The bill's uid travels as the "UID" extra to BillActivity.
        bindClickListener(view.findViewById(R.id.payment_bill), v -> openBill(uid, v));
    }
    private void openBill(String uid, View v)  {
        final Intent in = new Intent(getContext(), BillActivity.class);
        in.putExtra("UID", uid);
        startActivity(in);
    }
    /**
     * Scheduled once, like startOrderScroll, with the same 100ms delay and 3s period.
     */
    private void startBillScroll() {
        try {
            if (billTimer == null) {
                billTimer = new Timer(true);
                billTimer.schedule(billScrollTask, 100, 3000);
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindCategories(View header, List<JSONObject> categories) {
        final LinearLayout parent = header.findViewById(R.id.devlinear);
        final int width = AndroidUtil.dpToPx(140);
        final int height = AndroidUtil.dpToPx(100);
        final int space = AndroidUtil.dpToPx(5);
        final int placeholder = -1;

        final List<String> icons = new ArrayList<>();
        for (JSONObject json : categories)
            icons.add(JsonUtil.getString(json, "ico"));
        final HomeFragment fragment = this;
        buildIconGrid(parent, icons, width, height, space, placeholder, pos ->
                fragment.openCategoryItem(categories, pos));
        //两个item作为一个分组进行显示
        final HorizontalScrollView mirrorScroll = header.findViewById(
                R.id.syncdeventser);
        // Number of categories that fit without the mirror; it is also the scale divisor.
        final int show = 4;
        if (categories.size() > show) {
            try {
                final int cw = AndroidUtil.getScreenWidth() - AndroidUtil.dpToPx(20);
                final int pageCnt = (categories.size() + 1) / 2;

                ViewGroup.LayoutParams lparam = mirrorScroll.getLayoutParams();
                // Mirror width is a quarter of the screen width minus 20dp, rounded.
                lparam.width = divideRounded(cw, show);
                mirrorScroll.setLayoutParams(lparam);

                final View devLayout = header.findViewById(R.id.devlayout);
                lparam = devLayout.getLayoutParams();
                // Full pixel width of the grid: 7 categories give 4 columns, so 4 * 140dp + 3 *
                // 5dp before the divide by 4.
                final int widths = width * pageCnt + space * (pageCnt - 1);
                lparam.width = divideRounded(widths, show);
                devLayout.setLayoutParams(lparam);

                final HorizontalScrollViewWithListener devParentScrolls = header.findViewById(R.id.syncdeventlayout);
                // Every scroll of the main strip moves the mirror to a quarter of its offset, so
                // both stay in proportion.
                devParentScrolls.setOnScrollListener(x -> fragment.syncScrollPosition(mirrorScroll, show, x));
                mirrorScroll.setOnTouchListener((v, event) -> consumeTouchEvent(v, event));
                mirrorScroll.setVisibility(View.VISIBLE);
                // Success returns early so the hide below applies only to short lists or a failed
                // setup.
                return;
            } catch (Exception e) {
                // 忽略异常情况
            }
        }
        mirrorScroll.setVisibility(View.GONE);
    }
    private void openCategoryItem(List<JSONObject> categories, int pos) {
        openPublish(categories.get(pos));
    }

    /**
     * Rounds instead of truncating: 7 / 4 gives 2, 1020 / 4 gives 255.
     */
    private int divideRounded(int value, int divisor) { //带四舍五入的除法
        return Math.round((float)value / divisor);
    }

    private void syncScrollPosition(HorizontalScrollView scroll, int show, int x) {
        final int sx = divideRounded(x, show);
        scroll.scrollTo(sx, 0);
    }
    //发布入口
    private void openPublish(JSONObject data) {
        if (!isEnterprise && needsCertification) {
            showDialog("您是企业用户，请先提交资料认证", "前往", this::openCertification,
                    "取消", null, false);
            return;
        }
        final Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("id", JsonUtil.getInt(data, "id"));
        intent.putExtra("name", JsonUtil.getString(data, "name"));
        startActivity(intent);
    }
    private void openCertification() {
        // Hands the enterprise flag to MineFragment's company page.
        MineFragment.openCompanyPage(this, isEnterprise);
    }
    private void invokeHostAction() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity)
            ((HomeActivity) activity).handleTopEntryClick();
    }
    /**
     * Updates the host's notice badge; exceptions are swallowed so a badge failure doesn't stop
     * binding.
     */
    private void setUnreadDot(int total) {
        try {
            final FragmentActivity activity = getActivity();
            if (activity instanceof HomeActivity)
                ((HomeActivity) activity).updateNoticeBadge(total);
        } catch (Exception e) {
        }
    }
}
