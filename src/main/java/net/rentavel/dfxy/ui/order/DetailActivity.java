/*
 * Shows one order, fetched from the server by the id in the intent, and hosts every follow-up
 * action on it. onCreate hides the content, links the collapsing header to the scroll view and
 * requests the detail. onDetailLoaded hands the JSON to bindOrderDetail, which fills the fields
 * and shows or hides each action button by flags in the response. Cancelling goes through a reason
 * panel and a cancel request, while paying and raising a dissent open child screens whose
 * RESULT_OK is handled in onActivityResult. The download dialog mails the detail file to an
 * address that is remembered for next time. ordno and order are set only once the detail has
 * loaded, and every handler that reads them is bound from bindOrderDetail.
 */
package net.rentavel.dfxy.ui.order;

import app.util.AndroidUtil;
import app.util.JsonUtil;
import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.AppHelper;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.ppgv.PhotoShow;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.comm.pulltorefresh.RefreshableScrollView;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.home.PublishActivity;

import statusbar.StatusBarUtil;

import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

    private ImageView expandIcon;
    private View coverView;
    private LinearLayout detailLayout;
    private View bottomBarView;
    private View actionBarView;
    private TextView statusView;
    private TextView subtitleView;
    private boolean isExpanded;
    
    /**
     * expandedHeight and contractedHeight bound the cover height while scrolling, and their
     * difference is the scroll range over which the header animates.
     */
    private int expandedHeight;
    private int contractedHeight;
    /**
     * Scroll offset beyond which the subtitle takes its active color.
     */
    private int growingDistance;
    /**
     * Horizontal offset the status title reaches when fully collapsed. It starts from an assumed
     * 108dp text width and is recomputed from the real text by updateTitleSize.
     */
    private int leftMargin;
    /**
     * Vertical offset the status title reaches when fully collapsed.
     */
    private int topMargin;
    private TextView dissentStatusView;
    /**
     * Set by bindOrderDetail and read by the copy, report, pay and download handlers.
     */
    private String ordno;

    private View viewDissentBtn;

    /**
     * Raw detail response, kept for the cancel reasons and for publishing.
     */
    private JSONObject order;

    /**
     * Taken from the "id" extra and sent to the detail, contact and cancel requests, and as "oid"
     * to both dissent screens.
     */
    private int id;

    private View applyDissentBtn;
    /**
     * 0 means no reason is chosen. It is reset each time the reason panel opens.
     */
    private int selectedReasonId;
    private Handler scrollHandler;

    /**
     * Builds the intent this screen expects. onCreate reads the same "id" extra back.
     */
    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dfxy_order_detail);
        id = getIntentInt("id");

        detailLayout = findViewById(R.id.dfxy_order_detail);
        bottomBarView = findViewById(R.id.dfxy_order_detail_bottom);
        actionBarView = findViewById(R.id.dfxy_order_detail_actions);
        // The content and both bars stay hidden until the detail request succeeds, so no action
        // can be tapped before ordno and order exist.
        detailLayout.setVisibility(View.GONE);
        bottomBarView.setVisibility(View.GONE);
        actionBarView.setVisibility(View.GONE);

        View includeView = findViewById(R.id.left_imggicon_textview);
        expandIcon = includeView.findViewById(R.id.right_imgbicon);
        expandIcon.setVisibility(View.GONE);
        coverView = findViewById(R.id.dfxy_order_detail_cover);
        // Order matters: getMinCollapsedHeight reads expandedHeight, so that must be computed
        // first. Example: if dpToPx(44) gives 132 and the status bar is 72, expandedHeight is 204,
        // and with dpToPx(60) at 180, contractedHeight is 24.
        expandedHeight = getTitleBarHeight();
        contractedHeight = getMinCollapsedHeight();
        growingDistance = getCollapseThreshold();
        topMargin = getTitleTopMargin();
        leftMargin = getTitleLeftMargin();
        statusView = findViewById(R.id.text_status);
        subtitleView = findViewById(R.id.dfxy_order_detail_title);
        RefreshableScrollView listenScrollView = findViewById(R.id.dfxy_order_detail_scroll);
        
        // Every scroll position is pushed into applyScrollOffset, which drives the collapsing
        // header.
        listenScrollView.setOnScrollListener((y) -> applyScrollOffset(y));

        final View topmore = findViewById(R.id.dfxy_order_detail_expand);
        final View upmore = findViewById(R.id.dfxy_order_detail_top_more);
        final View topbots = findViewById(R.id.dfxy_order_detail_top_bots);
        // Starts collapsed, with topmore and topbots hidden and upmore shown. The click handler
        // below swaps all three.
        topmore.setVisibility(View.GONE);
        upmore.setVisibility(View.VISIBLE);
        topbots.setVisibility(View.GONE);
        
        // isExpanded records whether the extra top section is open. The click handler flips it.
        isExpanded = false;

        scrollHandler = new Handler();

        final View expandBtn = findViewById(R.id.dfxy_order_detail_expand_btn);
        bindClick(expandBtn, (v) -> {
            if(!isExpanded) {
                isExpanded = true;

                expandBtn.setSelected(true);
                topmore.setVisibility(View.VISIBLE);
                upmore.setVisibility(View.GONE);
                topbots.setVisibility(View.VISIBLE);

                // The scroll is posted rather than run at once, so it runs after this click
                // finishes and the layout has a chance to include the views just made visible.
                scrollHandler.post(() -> {
                        listenScrollView.fullScroll(View.FOCUS_DOWN);
                    });

            } else {
                isExpanded = false;

                expandBtn.setSelected(false);
                topmore.setVisibility(View.GONE);
                upmore.setVisibility(View.VISIBLE);
                topbots.setVisibility(View.GONE);
            }
        });

        RequestParams params = new RequestParams();
        params.putInt("id", id);
        // This loading indicator is hidden in onDetailLoaded on both outcomes.
        showLoading();
        requestJsonWithRetry("order/detail", params,
                          (code, msg, data) -> onDetailLoaded(code, msg, data)
                          );

        // 服务协议
        bindClick(findViewById(R.id.dfxy_footer_top_menu_textview), (v) -> openServiceAgreement(v));

        //check dissent view
        viewDissentBtn = findViewById(R.id.dfxy_order_detail_dissent_view);
        // Both dissent buttons start hidden. bindOrderDetail or onActivityResult reveals them.
        viewDissentBtn.setVisibility(View.GONE);

        //application dissent
        applyDissentBtn = findViewById(R.id.dfxy_order_detail_dissent_btn);
        applyDissentBtn.setVisibility(View.GONE);

        dissentStatusView = findViewById(R.id.dfxy_order_detail_dissent_status);

    }

    /**
     * On code 0 the views are filled before they are revealed. Any other code leaves everything
     * hidden and only shows a toast, using showErrorToast with the server message and a fallback
     * text.
     */
    private void onDetailLoaded(int code, String msg, JSONObject data) {
        hideLoading();

        if (code == 0) {
            bindOrderDetail(data);
            detailLayout.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            actionBarView.setVisibility(View.VISIBLE);
            // expandIcon, the contact-staff icon, is shown or hidden by bindOrderDetail

        } else {
            showErrorToast(msg, "获取详情失败");
        }
    }

    private void openServiceAgreement(View v) {
        WebActivity.startWithNameAndUrl(DetailActivity.this,
                                        "服务协议",
                                        "common/docs?type=service"
                                        );
    }
    
    private int getTitleBarHeight() {
        return AndroidUtil.dpToPx(44) + AndroidUtil.getStatusBarHeight(this);
    }


    /**
     * Collapsed height is 60dp less than expanded, clamped at 0. This makes the scroll range the
     * smaller of 60dp and expandedHeight.
     */
    private int getMinCollapsedHeight() {
        int minCollapsedHeight = expandedHeight - AndroidUtil.dpToPx(60);

        return minCollapsedHeight < 0 ? 0 : minCollapsedHeight;
    }

    private int getCollapseThreshold() {
        return AndroidUtil.dpToPx(50 + 10);
    }

    private int getTitleTopMargin() {
        return AndroidUtil.dpToPx(8);
    }

    /**
     * Initial estimate that assumes a 108dp-wide title. updateTitleSize replaces it once the real
     * status text is known.
     */
    private int getTitleLeftMargin() {
        int textWidth = AndroidUtil.dpToPx(108);

        return computeLeftMargin(textWidth);
    }

    /**
     * Half the screen width left over beside the text, less 10dp. Example: screen 1080 and text
     * 216 give (1080 - 216) / 2 = 432, minus dpToPx(10).
     */
    private int computeLeftMargin(int textWidth) {
        return (AndroidUtil.getScreenWidth() - textWidth) / 2 - AndroidUtil.dpToPx(10);
    }

    // Measures the status text at the collapsed size to center it in the title bar
    private void updateTitleSize() {
        if (statusView == null) {
            return;
        }
        // Measuring at 18 matches the size applyScrollOffset ends on when collapsed. The size is
        // then put back to 25, the size that method uses at offset 0 and while animating.
        float normalTextSize = 18;
        float largeTextSize = 25;

        statusView.setTextSize(normalTextSize);
        int textWidth = (int) AndroidUtil.measureTextWidth(statusView.getPaint(), statusView.getText().toString());

        statusView.setTextSize(largeTextSize);

        leftMargin = computeLeftMargin(textWidth);
    }

    /**
     * The cover shrinks by changing its layout params; setLayoutParams is what requests the new
     * layout.
     */
    private void setCoverHeight(int height) {
        ViewGroup.LayoutParams params = coverView.getLayoutParams();

        params.height = height;
        coverView.setLayoutParams(params);
    }

    private void setSubtitleActiveColor() {
        subtitleView.setTextColor(getResources().getColor(R.color.title_text_color));
    }

    private void setSubtitleNormalColor() {
        subtitleView.setTextColor(getResources().getColor(R.color.color_876b56));
    }

    /**
     * The cast requires statusView to sit in a LinearLayout; any other parent type throws
     * ClassCastException here.
     */
    private void setTitleMargins(int top, int left) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();

        params.topMargin = top;
        params.leftMargin = left;
        statusView.setLayoutParams(params);
    }

    /**
     * Offset 0 restores the expanded header, offsets below scrollDistance interpolate, and
     * anything at or beyond it pins the collapsed state. The middle branch keeps text size 25 and
     * shrinks by scale. It returns early, so the scale reset at the end applies only to the other
     * two branches.
     */
    private void applyScrollOffset(int scrollOffset) {
        final float largeTextSize = 25;
        final float normalTextSize = 18;

        // With the example numbers, 204 - 24 = 180px.
        int scrollDistance = expandedHeight - contractedHeight;

        if (scrollOffset == 0) {
            setCoverHeight(expandedHeight);
            setSubtitleNormalColor();
            setTitleMargins(0, 0);
            statusView.setTextSize(largeTextSize);
        } else if (scrollDistance > scrollOffset) {
            setCoverHeight(expandedHeight - scrollOffset);

            if (scrollOffset > growingDistance) {
                setSubtitleActiveColor();
            } else {
                setSubtitleNormalColor();
            }

            // Both margins grow linearly from 0 to their full value. At offset 90 of 180 the title
            // sits at half of topMargin and half of leftMargin.
            float topMarginDelta = (topMargin / (float) scrollDistance) * scrollOffset;
            float leftMarginDelta = (leftMargin / (float) scrollDistance) * scrollOffset;

            setTitleMargins((int) topMarginDelta, (int) leftMarginDelta);
            statusView.setTextSize(largeTextSize);

            // Scale runs from 1 at offset 0 toward 18/25 = 0.72 at the end of the range. At offset
            // 90 of 180 it is (25 - 90 * 7 / 180) / 25 = 21.5 / 25 = 0.86.
            float scale = (largeTextSize - scrollOffset * (largeTextSize - normalTextSize) / scrollDistance) / largeTextSize;

            // The pivot is at the left edge, so shrinking keeps the text anchored at its left
            // margin rather than its center.
            statusView.setPivotX(0);
            statusView.setScaleX(scale);
            statusView.setScaleY(scale);
            return;
        } else {
            // expandedHeight - scrollDistance equals contractedHeight, so the cover never shrinks
            // past it however far the page scrolls.
            setCoverHeight(expandedHeight - scrollDistance);
            setSubtitleActiveColor();
            setTitleMargins(topMargin, leftMargin);
            // The real size 18 replaces the scaled 25 here, so the scale must return to 1 below.
            statusView.setTextSize(normalTextSize);
        }
        statusView.setScaleX(1);
        statusView.setScaleY(1);
    }

    /**
     * Stores the response, writes each field to its view, then reads the string flags btn_cancel,
     * btn_pay, btn_staff, dissentview and btn_dissent. Only the exact string "1" enables a button.
     * Visibility is set in both branches of each check.
     */
    private void bindOrderDetail(JSONObject orderData) {
        order = orderData;
        // 订单状态
        statusView.setText(JsonUtil.getString(order, "status"));
        // Must follow setText, because updateTitleSize measures the new status text to recompute
        // leftMargin.
        updateTitleSize();
        // 标题
        ((TextView)findViewById(R.id.dfxy_order_detail_main_title))
            .setText(JsonUtil.getString(order, "title"));

        // CATE
        ((TextView) findViewById(R.id.dfxy_order_detail_catename))
            .setText(JsonUtil.getString(order, "devtype"));
        // SERV
        ((TextView)findViewById(R.id.dfxy_order_detail_service))
            .setText(JsonUtil.getString(order, "servtags"));
        // content
        ((TextView)findViewById(R.id.text_content))
            .setText(JsonUtil.getString(order, "content"));
        // 现场照片
        PhotoShow devPics = findViewById(R.id.dfxy_order_detail_sitepics);
        List<String> smpics = JsonUtil.getStringList(order, "smpics");
        List<String> lgpics = JsonUtil.getStringList(order, "lgpics");
        devPics.setPhotos(smpics
                          , lgpics
                          , BaseActivity.fiveDp);
       
        // 应邀人
        ((TextView)findViewById(R.id.dfxy_order_detail_inviter))
            .setText(JsonUtil.getString(order, "actfor"));
        // 服务地点
        ((TextView)findViewById(R.id.dfxy_order_detail_place))
            .setText(JsonUtil.getString(order, "place"));

        // 服务时间
        ((TextView)findViewById(R.id.dfxy_order_detail_time))
            .setText(JsonUtil.getString(order, "whichday"));
        // 工程师信息
        ((TextView)findViewById(R.id.dfxy_order_detail_worker))
            .setText(JsonUtil.getString(order, "duty"));

        // 提前考虑
        String okcont = JsonUtil.getString(order, "okcont");
        View noticeContainer = findViewById(R.id.dfxy_order_detail_notice_container);
        // The notice block is shown only when okcont is non-empty; otherwise the whole container
        // leaves the layout.
        if (! StringUtils.isEmpty(okcont)) {
            ((TextView)findViewById(R.id.dfxy_order_detail_notice))
                .setText(okcont);

            noticeContainer.setVisibility(View.VISIBLE);

        } else {
            noticeContainer.setVisibility(View.GONE);
        }
        
        // 费用组成
        ((TextView)findViewById(R.id.dfxy_order_detail_fee))
            .setText(JsonUtil.getString(order, "workfee"));
        // 其他费用
        ((TextView)findViewById(R.id.dfxy_order_detail_other_fee))
            .setText(JsonUtil.getString(order, "extrafee"));
        // 合计金额
        ((TextView)findViewById(R.id.dfxy_order_detail_total))
            .setText(JsonUtil.getString(order, "ordfee"));
        // 甲方单位
        ((TextView)findViewById(R.id.dfxy_order_detail_owner))
            .setText(JsonUtil.getString(order, "owner"));
        // 发单人
        ((TextView)findViewById(R.id.dfxy_order_detail_oper))
            .setText(JsonUtil.getString(order, "adder"));

        // 订单编号
        ordno = JsonUtil.getString(order, "ordno");
        ((TextView)findViewById(R.id.dfxy_order_detail_id))
            .setText(ordno);
        // Tapping the order number row copies ordno to the clipboard.
        bindClick(findViewById(R.id.dfxy_order_detail_id_container),
                  (v) -> onCopyOrderNoClick(v));
        // 创建时间
        ((TextView)findViewById(R.id.dfxy_order_detail_timenode_ctm))
            .setText(JsonUtil.getString(order, "createtime"));
        // 确认时间
        ((TextView)findViewById(R.id.dfxy_order_detail_timenode_oktm))
            .setText(JsonUtil.getString(order, "oktime"));
        // 支付时间
        ((TextView)findViewById(R.id.dfxy_order_detail_timenode_paytm))
            .setText(JsonUtil.getString(order, "paytime"));
        // 支付方式
        ((TextView)findViewById(R.id.dfxy_order_detail_payway))
            .setText(JsonUtil.getString(order, "paytype"));
        // 发票状态
        ((TextView)findViewById(R.id.dfxy_order_detail_invoice_stat))
            .setText(JsonUtil.getString(order, "invoicestat"));
        
        // 异议状态
        String dissentStat = JsonUtil.getString(order, "dissentstat");
        dissentStatusView.setText(dissentStat);

        // 异议开关
        if ("1".equals(JsonUtil.getString(order, "dissentview")) ) {
            // A handler is bound only when the button is shown. onActivityResult binds the same
            // view again after a successful dissent.
            bindClick(viewDissentBtn, (v) -> openDissentView(v));
            viewDissentBtn.setVisibility(View.VISIBLE);
        } else {
            viewDissentBtn.setVisibility(View.GONE);
        }

        if ("1".equals(JsonUtil.getString(order, "btn_dissent")) ) {
            bindClick(applyDissentBtn, (v) -> onDissentClick(v));
            applyDissentBtn.setVisibility(View.VISIBLE);
        } else {
            applyDissentBtn.setVisibility(View.GONE);
        }

        // canCancel and canpay come from the btn_cancel and btn_pay flags and gate the cancel and pay
        // buttons below.
        final boolean canCancel = "1".equals(JsonUtil.getString(order, "btn_cancel"));
        final boolean canpay = "1".equals(JsonUtil.getString(order, "btn_pay"));

        final String staffMobile = JsonUtil.getString(order, "staffmobile") ;
        // The contact icon needs both the btn_staff flag and a non-empty staffmobile.
        final boolean canContactStaff = "1".equals(JsonUtil.getString(order, "btn_staff"));
        final boolean hasStaffMobile = !StringUtils.isEmpty(staffMobile);
            
        final int ordstat = JsonUtil.getInt(order, "ordstat");

        // 绑定事件
        {
            // 取消订单
            View w = findViewById(R.id.btn_cancel);
            if(canCancel) {
                bindClick(w, (v) -> onReasonListClick(order, v));
                w.setVisibility(View.VISIBLE);
            } else {
                w.setVisibility(View.GONE);
            }
            // 付款
            w = findViewById(R.id.dfxy_order_detail_invoice2);
            if(canpay) {
                bindClick(w, (v) -> onPayClick(v));
                w.setVisibility(View.VISIBLE);
            } else {
                w.setVisibility(View.GONE);
            }
            // 联系客服
            w = findViewById(R.id.left_imggicon_textview);
            // This is the same view held in expandIcon, looked up again inside the included title
            // bar.
            w = w.findViewById(R.id.right_imgbicon);
            if(canContactStaff && hasStaffMobile) {
                bindClick(w, (v) -> onContactStaffClick(v));
                w.setVisibility(View.VISIBLE);
            } else {
                w.setVisibility(View.GONE);
            }
            // 下载订单详情
            w = findViewById(R.id.dfxy_order_detail_prind);

            // Download appears only for ordstat 4 or 5.
            if(ordstat == 5 || ordstat == 4) {

                bindClick(w, (v) -> onDownloadClick(v));
                w.setVisibility(View.VISIBLE);
            } else {
                w.setVisibility(View.GONE);
            }

            // 发布
            w = findViewById(R.id.dfxy_order_detail_share);
            // Publish and report are bound for every order with no change of visibility. Report
            // decides by ordstat when it is clicked.
            bindClick(w, (v) -> onDevPublishClick(v));

            // 项目报告
            w = findViewById(R.id.dfxy_order_detail_trip_report);
            // ordstat is captured now, so a click uses the status from this load.
            bindClick(w, (v) -> onReportClick(ordstat, v));
        }
    }

    private void onDevPublishClick(View v) {
        openPublish();
    }

    /**
     * An ordstat of 1 only shows a toast. Any other value opens the report page, with ordno and
     * the session token in the URL.
     */
    private void onReportClick(int ordstat, View v) {
        if(ordstat == 1) {
            // 项目未开始
            showToast("项目未开始");
            return;
        } else {
            WebActivity.startWithNameAndUrl(DetailActivity.this,
                                            "项目服务报告",
                                            "order/report?ordno=" + ordno + "&token=" + getSessionToken()
                                            );
        }
    }

    private void onCopyOrderNoClick(View v) {
        AndroidUtil.copyToClipboard(DetailActivity.this, ordno);
        showToast("已复制订单编号："  + ordno);
    }
    
    private void openDissentView(View v) {
        startActivity(
            new Intent(DetailActivity.this, DissentViewActivity.class)
            .putExtra("oid", id)
            );
    }
    
    /**
     * Started for a result, so onActivityResult can update the dissent buttons without reloading.
     */
    private void onDissentClick(View v) {
        startActivityForResult(
            new Intent(DetailActivity.this, DissentActivity.class)
            .putExtra("oid", id),
            REQUEST_FOR_DISSENT
            );
    }

    /**
     * reasonList comes from the stored order, so the panel shows the reasons from the last load.
     */
    private void onReasonListClick(final JSONObject order, View v) {
        showCancelReasons(JsonUtil.getObjectList(order, "reasonList"));
    }

    private void onPayClick(View v) {
        openPayPage();
    }

    private void onContactStaffClick(View v) {
        loadContact();
    }

    /**
     * The loading indicator is cleared in onContactResult on both outcomes.
     */
    private void loadContact() {
        showLoading();

        RequestParams pm = new RequestParams();
        pm.putInt("id", id);

        this.requestJson(
            "order/contact"
            ,pm
            ,(c, m, j) -> onContactResult(c, m, j)
            );
    }

    /**
     * 客服信息返回后弹出客服联系方式。
     */
    private void onContactResult(int code, String msg, JSONObject obj) {
        hideLoading();

        // A non-null body is required as well as code 0 before any field is read.
        if (code == 0 && obj != null) {
            String nickname = JsonUtil.getString(obj, "nickname");
            String tel = JsonUtil.getString(obj, "mobile");
            String greeting = JsonUtil.getString(obj, "greeting");
            String warning = JsonUtil.getString(obj, "warning");
            showAlertPopup(nickname, greeting, warning, tel);
        } else {
            showErrorToast(msg, "获取客服信息失败");
        }
    }

    /**
     * A zero selectedReasonId means no reason is picked yet, so taps are ignored until
     * selectReason sets one.
     */
    private void onCancelClick(View v) {
        if(selectedReasonId == 0) return;
        cancelOrder();
    }

    private void onReasonBackClick(View v) {
        // hide popup
        dismissOverlays();
    }


    /**
     * Currently highlighted reason row, kept so that picking another can clear it; this gives
     * single selection.
     */
    private View selectedReasonItem;

    /**
     * Deselects the previous row, selects this one, records its id and switches cancelButton to
     * its selected state.
     */
    private void selectReason(int reasonId, View v) {
        if(selectedReasonItem != null) {
            selectedReasonItem.setSelected(false);
        }

        v.setSelected(true);

        selectedReasonItem = v;
        
        selectedReasonId = reasonId;

        // cancelButton is assigned in bindReasonDialog, which runs when the panel is shown and so
        // before any row can be tapped.
        cancelButton.setSelected(true);
    }

    private void bindReasonItem(View itemView, JSONObject reason) {
        TextView nameView = itemView.findViewById(R.id.dfxy_order_detail_refnd_reason_item_text);
        nameView.setText(JsonUtil.getString(reason, "name"));
        final int reasonId = JsonUtil.getInt(reason, "id");
        // The id is captured per row, so each click reports its own reason.
        bindClick(nameView, (e) -> selectReason(reasonId, e));
    }

    /**
     * Confirm button inside the reason panel, not the page's btn_cancel. It is replaced each time
     * the panel is built.
     */
    private View cancelButton;

    /**
     * Clears any earlier choice first, so reopening the panel never carries an old
     * selectedReasonId into cancelOrder.
     */
    private void showCancelReasons(List<JSONObject> reasons) {
        if(selectedReasonItem != null) {
            selectedReasonItem.setSelected(false);
            selectedReasonItem = null;
            selectedReasonId = 0;
        }

        if(cancelButton != null) {
            cancelButton.setSelected(false);
        }
        showMaskDefault(R.layout.dfxy_order_detail_refnd_reason
                        , R.id.dfxy_order_detail_refnd_panel
                        , (v) -> bindReasonDialog(reasons, v));
    }

    /**
     * Runs as the callback given to showMaskDefault, with the panel's view. It fills one item per
     * reason and wires the confirm and back buttons.
     */
    private void bindReasonDialog(List reasons, View dialogView) {
        cancelButton = dialogView.findViewById(R.id.btn_cancel);

        // set list
        fillLayout(
          dialogView.findViewById(R.id.dfxy_order_detail_refnd_items)
          , R.layout.dfxy_order_detail_refnd_reason_item
          , reasons
          , (view, obj) -> bindReasonItem(view, obj)
          );
        
        bindClick(cancelButton, (e) -> onCancelClick(e));
        bindClick(dialogView.findViewById(R.id.dfxy_order_detail_refnd_back), (e) -> onReasonBackClick(e));
    }


    private void cancelOrder() {
        RequestParams pm = new RequestParams();
        pm.putInt("id", id);
        // selectedReasonId is the reason chosen in the panel. onCancelClick only gets here when it
        // is non-zero.
        pm.putInt("reason_id", selectedReasonId);

        showLoading();

        requestJson(
                "order/cancel"
                , pm
                ,(code, msg, data) -> onCancelOrderResult(code, msg, data)
                );

    }

    /**
     * On success the caller receives RESULT_OK and this screen closes. On failure the panel is not
     * dismissed, so another try is possible.
     */
    private void onCancelOrderResult(int code, String msg, JSONObject obj) {
        hideLoading();

        if (code == 0) {
            showErrorToast(msg, "取消成功");
            setResult(RESULT_OK);
            finish();
        } else {
            showErrorToast(msg, "取消失败");
        }
    }

    /**
     * ordno is the only extra PayActivity receives.
     */
    private void openPayPage() {
        Intent it = new Intent(DetailActivity.this, PayActivity.class);
        it.putExtra("ordno", ordno);
        startActivityForResult(it, REQUEST_FOR_PAY);
    }

    /**
     * Request codes that tell the two child results apart in onActivityResult.
     */
    private static final int REQUEST_FOR_PAY = 2004;

    private static final int REQUEST_FOR_DISSENT = 2005;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A completed payment also closes this screen with RESULT_OK, passing the result up to
        // whoever opened it.
        if(requestCode == REQUEST_FOR_PAY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();

            return;
        } else if(requestCode == REQUEST_FOR_DISSENT && resultCode == RESULT_OK) {
            applyDissentBtn.setVisibility(View.GONE);

            // check view
            bindClick(viewDissentBtn, (v) -> openDissentView(v));
            viewDissentBtn.setVisibility(View.VISIBLE);
            //update label
            dissentStatusView.setText("待处理");

            return;
        }

        // Any other request code, or a result other than RESULT_OK, goes to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Passes devcat_id, devcate and the whole order serialized as JSON to PublishActivity.
     */
    private  void openPublish() {
        Intent it = new Intent(DetailActivity.this, PublishActivity.class);
        it.putExtra("id", JsonUtil.getInt(order, "devcat_id"))
        .putExtra("name", JsonUtil.getString(order, "devcate"))
        .putExtra("data", JsonUtil.toJsonString(order));
        startActivity(it);
    }

    private void showDownloadDialog() {
        // detailLayout is given as parent only for layout params. With attachToRoot false, adding
        // the view is left to showTip.
        final View dialogView = getLayoutInflater().inflate(R.layout.dfxy_order_d, detailLayout, false);
        final EditText txt = dialogView.findViewById(R.id.dfxy_order_d_mailhost);

        // Prefills the address saved after the last successful download.
        String savedEmail = AppHelper.getEmail(this);

        if (! StringUtils.isEmpty(savedEmail)) {
            txt.setText(savedEmail);
        }

        // sendPrintRequest runs from the dialog's confirm action and reads the field at that
        // moment, not now.
        showTip("下载订单详情文件", dialogView, () -> sendPrintRequest(txt));
    }

    private void sendPrintRequest(EditText emailEdit) {
        // close keyboard.
        AndroidUtil.hideKeyboardForView(emailEdit);
        
        // The address is trimmed, so one made only of spaces counts as empty and no request is
        // sent.
        String email = emailEdit.getText().toString().trim();
        RequestParams pm;
        
        if (StringUtils.isEmpty(email)) {
            emailEdit.requestFocus();
            showToast("请输入邮箱");
            return;
        } else {
            pm = new RequestParams();
            pm.putString("ordno", ordno);
            pm.putString("email", email);
        }
        
        this.requestJson(
            "order/prints"
            , pm
            ,(code, msg, data) -> onPrintResult(email, emailEdit, code, msg, data)
            );
    }

    /**
     * No loading indicator was shown for this request, so none is hidden. Success stores the
     * address and closes the popups. Failure keeps the dialog open and focuses the field.
     */
    private void onPrintResult(final String email, final EditText emailEdit, int code, String msg, JSONObject data) {
        if(code == 0) {
            AppHelper.saveEmail(this, email);
            showToast("下载成功");
            dismissAllPopups();
        } else {
            emailEdit.requestFocus();
            showToast("下载失败");
        }
    }

    private void onDownloadClick(View v) {
        // ask for the mailbox
        showDownloadDialog();
    }
}
