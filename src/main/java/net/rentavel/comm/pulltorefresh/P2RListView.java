/*
 * Wraps a pull-to-refresh ListView that pages through JSON items from a PagedDataSource.
 * bindDataSource creates the adapter and reloads from page 1. A pull-up asks for the next page,
 * and a pull-down reloads. onPageLoaded replaces or appends rows, shows the empty views, rolls the
 * page counter back after an empty later page, and attaches or detaches an end-of-list footer
 * (with an optional shadow header) depending on whether the page came back short. The mode
 * attribute sets the pull directions, and applyPullMode and updateMode narrow or restore them as
 * the end of the data is reached or left.
 */
package net.rentavel.comm.pulltorefresh;

import app.util.AndroidUtil;
import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.rentavel.comm.R;

import org.json.JSONObject;

/**
 * 用于数据模型绑定的 ListView 组合控件。
 */
public class P2RListView extends LinearLayout {
    private P2RListViewCustom pullToRefreshView;
    private ListView listView;
    private JsonListAdapter adapter;
    private PagedDataSource dataSource;
    /**
     * Page numbers start at 1. reload resets this to 1, and onPullUpToRefresh advances it before loading.
     */
    private int currentPage;
    /**
     * Rows in a full page; a non-empty page with fewer items counts as the last one. The pageSize
     * attribute replaces it only when positive.
     */
    private int pageSize = 10;
    private View emptyView;
    private View footerView;
    private View headerView;
    private View customEmptyView;
    private TextView footText;
    private Context context;
    /**
     * True while footerView, and headerView when there is one, are attached to listView; it keeps
     * the add and remove calls paired.
     */
    private boolean footerAdded = false;
    /**
     * Raw mode attribute: 1 allows pull-down only, 2 pull-up only, 3 no pulling, and any other
     * value both directions, as mapped in updateMode.
     */
    private int mode;
    /**
     * Set when the first page is delivered and never cleared; reload checks it so onLoadMore fires
     * only before any data has arrived.
     */
    private boolean loaded = false;
    /**
     * Asks onPageLoaded to call scrollToTop once more after the next page has been applied.
     */
    private boolean pendingScrollToTop = false;

    public interface ListEventListener {
        void onLoadMore();

        void onDataChanged();
    }

    public interface PullPositionListener {
        void onPositionChanged(int scrollY);
    }

    public P2RListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private boolean loadPage() {
        // Sends currentPage as it stands, so callers set the counter first; the result says
        // whether the source accepted the request. dataSource is set only by bindDataSource, so
        // that call must come first.
        return dataSource.loadPage(currentPage, this::onPageLoaded);
    }

    private void onPageLoaded(List<JSONObject> items) {
        loaded = true;

        // Kept apart from currentPage because the rollback below may lower the counter, while the
        // footer test further down still needs the page that was requested.
        int page = currentPage;

        try {
            if (page == 1) {
                // Page 1 replaces the list, so a pull-down refresh does not append the same rows
                // again.
                adapter.clear();
            }

            if (items != null && !items.isEmpty()) {
                adapter.addAll(items);

                if (customEmptyView != null) {
                    customEmptyView.setVisibility(View.GONE);
                }
            } else {
                if (currentPage == 1) {
                    if (emptyView != null) {
                        listView.setEmptyView(emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    if (customEmptyView != null) {
                        customEmptyView.setVisibility(View.VISIBLE);
                    }

                    // After an empty first page, modes 2 and 3 disable pulling and every other
                    // mode allows only PULL_FROM_START, so load-more cannot ask for page 2.
                    applyPullMode();
                }

                // An empty later page rolls the counter back, so the next load-more asks for the
                // same page again. Example: page 3 comes back empty, currentPage returns to 2, and
                // the next onPullUpToRefresh requests page 3.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Placed in finally so the pull indicator is released even when the adapter throws.
            pullToRefreshView.onRefreshComplete();
        }

        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }

        try {
            dataSource.onRefreshComplete();
        } catch (Exception ignored) {
        }

        if (pendingScrollToTop) {
            // scrollToTop sets the flag again, so it is cleared only after the call.
            scrollToTop();
            pendingScrollToTop = false;
        }

        try {
            if (footerView != null) {
                // Mode 1, and mode 3 with a header, take the final branch: the footer is attached
                // once and stays. Other modes show it only while the end of the data has been
                // reached.
                if (mode != 1 && !(mode == 3 && headerView != null)) {
                    // The end of the data is an empty later page or a non-empty page shorter than
                    // pageSize. Example with pageSize 10: page 1 with 4 items, or page 3 with
                    // none, attaches the footer, and a later full page of 10 detaches it.
                    if ((page > 1 && (items == null || items.isEmpty())) || (items != null && !items.isEmpty() && items.size() < pageSize)) {
                        if (!footerAdded) {
                            listView.addFooterView(footerView);

                            if (headerView != null) {
                                listView.addHeaderView(headerView);
                            }

                            footerAdded = true;
                            // At the end of the data, pull-up is switched off; for example, mode 0
                            // drops to PULL_FROM_START only.
                            applyPullMode();
                        }

                    } else if (footerAdded) {
                        listView.removeFooterView(footerView);

                        if (headerView != null) {
                            listView.removeHeaderView(headerView);
                        }

                        footerAdded = false;
                        // Restores the configured pull directions now that more data is available.
                        updateMode();
                    } else if (items != null && !items.isEmpty()) {
                        // So does a full page after an empty first page.
                        updateMode();
                    }

                } else if (!footerAdded) {
                    listView.addFooterView(footerView);

                    if (headerView != null) {
                        listView.addHeaderView(headerView);
                    }

                    footerAdded = true;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            if (context instanceof ListEventListener) {
                ((ListEventListener)context).onDataChanged();
            }
        } catch (Exception ignored) {
        }
    }

    private void applyPullMode() {
        // Mode 1 and any value other than 2 or 3 keep pull-down; modes 2 and 3 disable pulling
        // entirely.
        PullToRefreshBase.Mode pullMode = (mode == 1 || (mode != 2 && mode != 3)) ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED;
        pullToRefreshView.setMode(pullMode);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pulltorefresh_listview, this, true);
        int emptyId = 0, divider = 0, dividerHeight = 0, footerTop = 0, headerViewTop = 0;
        String footerText = "";
        boolean footerShadow = false;
        int pageSize = 0;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.P2RListView);
        emptyId = a.getResourceId(R.styleable.P2RListView_empty, 0); // Empty View Id
        // Value 3 is also handled, as no pulling, by updateMode and applyPullMode.
        mode = a.getInt(R.styleable.P2RListView_mode, 0); // 0: SlideUpDown， 1：Top only，2：Bottom only
        divider = a.getResourceId(R.styleable.P2RListView_divider, 0); // ListView Divider Drawable
        dividerHeight = (int) a.getDimension(R.styleable.P2RListView_dividerHeight, 0); // ListView Divider Size
        footerText = a.getString(R.styleable.P2RListView_footerText);
        footerShadow = a.getBoolean(R.styleable.P2RListView_footerShadow, false);
        footerTop = (int) a.getDimension(R.styleable.P2RListView_footerTop, 0);
        headerViewTop = (int) a.getDimension(R.styleable.P2RListView_headerViewTop, 0);
        pageSize = a.getInteger(R.styleable.P2RListView_pageSize, 0);
        // A missing or non-positive attribute keeps the default of 10.
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
        a.recycle();

        // The inflated layout must contain a P2RListViewCustom with this id, since
        // setOnPullListener calls a method only that class has.
        pullToRefreshView = findViewById(R.id.list_view);
        listView = pullToRefreshView.getRefreshableView();
        updateMode();
        listView.setFastScrollEnabled(false);
        pullToRefreshView.setShowIndicator(false);

        // Empty view
        if (emptyId > 0) {
            FrameLayout emptyContainerView = new FrameLayout(context);
            emptyContainerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView img = new ImageView(context);
            img.setBackgroundResource(emptyId);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER;
            img.setLayoutParams(p);

            emptyContainerView.addView(img);
            emptyView = emptyContainerView;
        }

        // Custom divider
        if (divider > 0) {
            listView.setDivider(ContextCompat.getDrawable(getContext(), divider));
            // A divider with no height attribute is drawn 1 px high.
            listView.setDividerHeight(dividerHeight > 0 ? dividerHeight : 1);
        } else {
            // Zeroed so the footer padding below is not reduced for a divider that is not drawn.
            dividerHeight = 0;
        }

        // Footer view
        if (!"".equals(footerText)) {
            this.footText = new TextView(context);
            this.footText.setText(StringUtils.isEmpty(footerText) ? "我是有底线的" : footerText);
            this.footText.setTextColor(getResources().getColor(R.color.light_gray));
            this.footText.setTextSize(12);
            this.footText.setGravity(Gravity.CENTER);
            int padBottom = AndroidUtil.dpToPx(25);
            int padTop = padBottom;
            if (dividerHeight > 0) {
                // Top padding starts at padBottom, loses twice the divider height and then
                // footerTop, and never goes below 0. Example: padBottom 50 px, dividerHeight 2 and
                // footerTop 10 give 50 - 4 - 10 = 36; a footerTop of 60 gives 0.
                if (padBottom >= dividerHeight * 2) {
                    padTop = padBottom - dividerHeight * 2;
                } else {
                    padTop = 0;
                }
            }

            if (footerTop > 0) {
                if (padTop > footerTop) {
                    padTop -= footerTop;
                } else {
                    padTop = 0;
                }
            }

            this.footText.setPadding(0, padTop, 0, padBottom);
            StringUtils.setOnClick(this.footText, null);

            if (footerShadow) {
                FrameLayout ll = new FrameLayout(context);
                ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                FrameLayout v = new FrameLayout(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtil.dpToPx(20));
                // The negative top margin lifts the 20 dp shadow 10 dp upward. It is added before
                // the text, so it is drawn underneath it.
                p.setMargins(0, -AndroidUtil.dpToPx(10), 0, 0);
                v.setLayoutParams(p);
                v.setBackgroundResource(R.drawable.bg_shadow);

                ll.addView(v);
                this.footText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                ll.addView(this.footText);

                this.footerView = ll;

                // A 10 dp tall header holding a 20 dp shadow. onPageLoaded attaches it to listView
                // only together with the footer.
                FrameLayout headLayout = new FrameLayout(context);
                headLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtil.dpToPx(10)));

                FrameLayout v2 = new FrameLayout(context);
                v2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtil.dpToPx(20)));
                v2.setBackgroundResource(R.drawable.bg_shadow);

                headLayout.addView(v2);

                if (headerViewTop <= 0) {
                    headerView = headLayout;
                } else {
                    // headerViewTop puts a blank spacer of that height above the shadow header.
                    LinearLayout lilayout = new LinearLayout(context);
                    lilayout.setOrientation(LinearLayout.VERTICAL);
                    View spacer = new View(context);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, headerViewTop);
                    spacer.setLayoutParams(lp);
                    lilayout.addView(spacer);
                    lilayout.addView(headLayout);
                    headerView = lilayout;
                }
            } else {
                this.footText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                this.footerView = this.footText;
            }
        }

        // Drop down refresh, slide down load more
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up moves to the next page before loading; pulling down starts over at page 1.
                currentPage++;
                loadPage();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                P2RListView.this.reload();
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public final PullToRefreshBase.State getState() {
        if (pullToRefreshView == null) {
            return PullToRefreshBase.State.RESET;
        }

        return pullToRefreshView.getState();
    }

    public void hideEmptyViews() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        if (customEmptyView != null) {
            customEmptyView.setVisibility(GONE);
        }
    }

    /**
     * 绑定分页数据源，并执行首次加载
     */
    public void bindDataSource(Context ctx, PagedDataSource dataSource) {
        this.dataSource = dataSource;
        // The value from getItemLayoutId() goes to the adapter, which uses it as the item layout
        // resource.
        adapter = new JsonListAdapter(ctx, dataSource.getItemLayoutId(), dataSource);
        pullToRefreshView.setAdapter(adapter);
        reload();
    }

    public void notifyDataChanged() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * 刷新（重新从第一页加载）
     */
    public void reload() {
        currentPage = 1;
        // Returns without notifying anyone when the data source refuses the request.
        if (!loadPage()) {
            return;
        }

        try {
            // If the source delivers page 1 synchronously inside loadPage, loaded is already true
            // here and onLoadMore does not fire.
            if (!loaded && context instanceof ListEventListener) {
                ((ListEventListener)context).onLoadMore();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 结束拉动刷新状态
     */
    public void finishLoadMore() {
        pullToRefreshView.onRefreshComplete();
    }

    /**
     * 定位到列表第 2 项，并在下次数据加载完成后再定位一次
     */
    public void scrollToTop() {
        if (listView.getFirstVisiblePosition() < 2) {
            listView.setSelection(2);
        }

        pendingScrollToTop = true;
    }

    /**
     * 设置自定义空视图（用于无数据时展示）
     */
    public void setEmptyViewCustom(View v) {
        customEmptyView = v;
    }

    public void setFootText(String text) {
        if (footText == null) {
            return;
        }

        footText.setText(text);
    }

    public void setOnPullListener(PullPositionListener mListener) {
        pullToRefreshView.setOnPullListener(mListener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    /**
     * 触摸监听（不影响原有触摸点击等功能，只监听）
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setListTouchListener(View.OnTouchListener listener) {
        // The listener's return value is ignored and false is returned, so the ListView still
        // handles every event itself. performClick runs on each touch event, not only on a tap.
        listView.setOnTouchListener((v, event) -> {
            listener.onTouch(v, event);
            v.performClick();
            return false;
        });
    }

    /**
     * Maps mode to its full set of pull directions. onPageLoaded calls it to undo the narrower
     * mode that applyPullMode sets at the end of the data.
     */
    private void updateMode() {
        PullToRefreshBase.Mode pullMode;
        if (mode == 1) {
            pullMode = PullToRefreshBase.Mode.PULL_FROM_START;
        } else if (mode == 2) {
            pullMode = PullToRefreshBase.Mode.PULL_FROM_END;
        } else if (mode == 3) {
            pullMode = PullToRefreshBase.Mode.DISABLED;
        } else {
            pullMode = PullToRefreshBase.Mode.BOTH;
        }
        pullToRefreshView.setMode(pullMode);
    }
}
