/*
 * Shows the account tab of the home screen: a card with the message count, avatar, account type
 * and name, a vertical pager of unpaid-bill summaries, and a company menu entry, plus links to
 * other pages. onTabVisible requests "userdf/index" and passes the JSON to initData, which fills
 * the card and sets companyType. The company entry uses companyType through openCompanyPage to
 * choose its destination. Pages opened for a result report back in onActivityResult, which reloads
 * the tab after settings, notices and bill details, and after company pages only on success.
 */
package app.mine;

import app.util.ImageHelper;
import app.util.JsonUtil;
import app.util.StringUtils;

import static app.util.StringUtils.setOnClick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.AppHelper;

import net.RequestParams;

import java.util.List;

import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.wedgit.IconTitleVerticalView;
import net.rentavel.comm.wedgit.LooperViewPagerVertical;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.HomeActivity;
import net.rentavel.dfxy.ui.mine.BillActivity;
import net.rentavel.dfxy.ui.mine.CompanyInfoActivity;
import net.rentavel.dfxy.ui.mine.CompanyListActivity;
import net.rentavel.dfxy.ui.mine.CompanyManageActivity;
import net.rentavel.dfxy.ui.mine.DissentListActivity;
import net.rentavel.dfxy.ui.mine.ExportActivity;
import net.rentavel.dfxy.ui.mine.FeedbackActivity;
import net.rentavel.dfxy.ui.mine.InvoiceListActivity;
import net.rentavel.dfxy.ui.mine.MyInfoActivity;
import net.rentavel.dfxy.ui.mine.NoticeActivity;
import net.rentavel.dfxy.ui.mine.SettingActivity;

import org.json.JSONObject;

public class MineFragment extends HomeActivity.BaseTabFragment {

    /**
     * Request codes are matched in onActivityResult to decide whether a returning page triggers a
     * reload, an avatar update or nothing.
     */
    private static final int REQ_MY_INFO = 4004;
    private static final int REQ_SETTING = 4005;
    private static final int REQ_NOTICE = 4009;
    private static final int REQ_BILL_DETAIL = 4010;
    private static final int REQ_COMP_INFO = 4011;  //认证信息请求码
    private static final int REQ_COMP_LIST = 4012;  //资料管理请求码

    private Context context;
    private View billCard;
    private TextView messageCountView;
    private ImageView typeIcon;
    private ImageView avatarView;
    private TextView typeView;
    private TextView accountView;
    private TextView companyView;
    private LooperViewPagerVertical billPager;
    private IconTitleVerticalView companyItem;

    // true when the account "type" is "1"
    private boolean companyType = true;
    /**
     * Set once initData has run; while false, onTabVisible shows the loading indicator, so later
     * refreshes update over the data already on screen without it.
     */
    private boolean dataLoaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Binds the card views and wires the click handlers; the card stays hidden until initData
     * succeeds, and without lazy loading the data is requested at once instead of when the tab is
     * shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        billCard = view.findViewById(R.id.bill_card);
        billCard.setVisibility(View.GONE);
        messageCountView = billCard.findViewById(R.id.msgcnt);
        typeIcon = billCard.findViewById(R.id.icon_type);
        avatarView = billCard.findViewById(R.id.avatar);
        typeView = billCard.findViewById(R.id.acc_type);
        accountView = billCard.findViewById(R.id.acc_name);
        companyView = billCard.findViewById(R.id.bill_company);
        billPager = billCard.findViewById(R.id.bill_pager);
        companyItem = billCard.findViewById(R.id.item_company);

        setOnClick(view.findViewById(R.id.msgcnt), this::openNotice);
        // Account type, account name and avatar all open the same info page under REQ_MY_INFO, so
        // a returned avatar updates the picture whichever of them was tapped.
        setOnClick(view.findViewById(R.id.acc_type), this::openMyInfo);
        setOnClick(view.findViewById(R.id.acc_name), this::openAccountInfo);
        setOnClick(view.findViewById(R.id.avatar), this::openAvatarInfo);
        setOnClick(companyItem, this::openCompanyInfo);

        setOnClick(view.findViewById(R.id.item_export), this::openExport);
        setOnClick(view.findViewById(R.id.item_invoice), this::openInvoiceList);
        setOnClick(view.findViewById(R.id.item_complain), this::openDissentList);
        setOnClick(view.findViewById(R.id.item_feedback), this::openFeedback);
        setOnClick(view.findViewById(R.id.item_service), this::callServiceHotline);
        setOnClick(view.findViewById(R.id.iv_setting), this::openSetting);

        if (!isLazyLoad()) {
            onTabVisible();
        }
    }

    @Override
    public void onTabVisible() {
        if (!dataLoaded) {
            showLoading();
        }
        // Each call sends a new request with empty parameters; the saved index data decides only
        // how a failure is handled.
        RequestParams params = new RequestParams();
        JSONObject cachedUserInfo = AppHelper.getIndexData(getContext());
        // With no saved data the retrying request is used and a failure shows the error state;
        // with saved data one request is made and a failure falls back to the saved copy, so the
        // card still appears.
        if (cachedUserInfo == null) {
            getIndex(params);
        } else {
            getIndexOrCached(cachedUserInfo, params);
        }
    }

    private void getIndex(RequestParams params) {
        requestJsonWithRetry("userdf/index", params, this::handleIndexResponse);
    }

    private void getIndexOrCached(JSONObject cachedUserInfo, RequestParams params) {
        // Unlike handleIndexResponse, this path does not change the status icons, dismiss a popup
        // or show an error.
        requestJson("userdf/index", params, (code, message, data) -> {
            hideLoading();
            if (code == 0 && data != null) {
                // fresh data replaces the saved copy, as in handleIndexResponse
                AppHelper.saveIndexData(getContext(), data);
                initData(data);
            } else {
                initData(cachedUserInfo);
            }
        });
    }

    private void initData(JSONObject data) {
        dataLoaded = true;
        // Any type other than exactly "1", including a missing one, counts as personal; this flag
        // picks the menu entry, the type icon and where the company entry leads.
        companyType = "1".equals(JsonUtil.getString(data, "type"));
        AppHelper.saveMobile(getContext(), JsonUtil.getString(data, "mobile"));
        int msgCount = JsonUtil.getInt(data, "msgCnt");
        AppHelper.saveNoticeCount(getContext(), msgCount);
        updateMessageBadge(msgCount);
        // A locally saved avatar wins over the server's one, so a picture just changed on the info
        // page is not replaced by the server's copy.
        String cached = AppHelper.getLocalAvatar(getContext());
        updateAvatar(StringUtils.isEmpty(cached) ? JsonUtil.getString(data, "avatar") : cached);
        typeView.setText(JsonUtil.getString(data, "typeText"));
        accountView.setText(JsonUtil.getString(data, "account"));  //个人信息

        List<JSONObject> bills = JsonUtil.getObjectList(data, "bills");   //账单列表
        // With no bills only the pager is hidden; the rest of the card is still filled and shown.
        if (bills.isEmpty()) {
            billPager.setVisibility(View.GONE);
        } else {
            String company = JsonUtil.getString(bills.get(0), "company");  //公司名称
            if (company == null) {
                company = "";
            }
            // The title starts with the first bill's company, a missing name shows as empty, and
            // with several bills a counter follows, e.g. three bills give the name followed by "
            // 1/3".
            if (bills.size() == 1) {
                companyView.setText(company);
            } else {
                companyView.setText(company + "  1/" + bills.size());
            }
            // Clicks and page changes receive indexes into the same bills list given to setData,
            // so they can look up the bill directly.
            billPager.setData(R.layout.item_bill, bills, MineFragment::bindBillItem);
            billPager.setOnPagerClickListener(index -> openBillDetail(bills, index));
            billPager.setAutoScroll(false);
            billPager.setOnPagerChangeListener(index -> showBillTitle(bills, index));
            billPager.setVisibility(View.VISIBLE);
            // Looping is left on only when there are at least two bills.
            if (bills.size() == 1) {
                billPager.setLooper(false);
            }
        }
        // Company accounts look for the "company" entry and personal ones for "company2"; only the
        // first match is applied, and with no match the entry keeps its earlier texts.
        for (JSONObject menu : JsonUtil.getObjectList(data, "menus")) {  //菜单
            String name = JsonUtil.getString(menu, "name");
            if ((companyType ? "company" : "company2").equals(name)) {
                companyItem.setTitle(JsonUtil.getString(menu, "title"));
                companyItem.setIcon(JsonUtil.getString(menu, "icon"));
                companyItem.setSecondTitle(JsonUtil.getString(menu, "subtitle"));
                break;
            }
        }
        typeIcon.setImageResource(companyType ? R.drawable.ic_company : R.drawable.ic_personal_2);
        billCard.setVisibility(View.VISIBLE);
    }

    /**
     * Amounts and the bill count are shown as received after their prefixes, with no number
     * formatting.
     */
    private static void bindBillItem(View view, JSONObject item) {
        ((TextView) view.findViewById(R.id.tv_payed)).setText("￥" + JsonUtil.getString(item, "totalMoney"));
        ((TextView) view.findViewById(R.id.tv_payed_month)).setText("￥" + JsonUtil.getString(item, "monthMoney"));
        ((TextView) view.findViewById(R.id.bill_count)).setText("未付清账单 " + JsonUtil.getString(item, "billCount"));
    }

    /**
     * The bill's "uid" is passed to BillActivity as "UID"; coming back from that page reloads the
     * tab.
     */
    private void openBillDetail(List<JSONObject> bills, int position) {
        String uid = JsonUtil.getString(bills.get(position), "uid");
        Intent intent = new Intent(getContext(), BillActivity.class);
        intent.putExtra("UID", uid);
        startPageForResult(intent, REQ_BILL_DETAIL);
    }

    /**
     * Repeats the title logic of initData for the current page; position is zero-based, so index 1
     * of three bills shows "  2/3".
     */
    private void showBillTitle(List<JSONObject> bills, int position) {
        Log.e("handleContent", "handleContent: " + position);
        String company = JsonUtil.getString(bills.get(position), "company");
        if (company == null) {
            company = "";
        }
        if (bills.size() == 1) {
            companyView.setText(company);
        } else {
            companyView.setText(company + "  " + (position + 1) + "/" + bills.size());
        }
    }

    /**
     * Only this success path also sets the status icons and dismisses a popup; the saved copy
     * written here is what later refreshes fall back to.
     */
    private void handleIndexResponse(int code, String message, JSONObject data) {
        hideLoading();
        if (code == 0 && data != null) {
            setLightStatusIcons();
            AppHelper.saveIndexData(getContext(), data);
            initData(data);
            dismissPopup();
        } else {
            // On failure the card is hidden and the failure view shown, with a default text passed
            // for the toast.
            showErrorToast(message, "数据加载失败");
            billCard.setVisibility(View.GONE);
            showFailure();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a returned "avatar" extra is used here; the tab is not reloaded, and a cancelled
        // info page changes nothing.
        if (requestCode == REQ_MY_INFO && resultCode == Activity.RESULT_OK && data != null) {
            updateAvatar(data.getStringExtra("avatar"));
        } else if (requestCode == REQ_SETTING) {
            onTabVisible();
        } else if (requestCode == REQ_NOTICE) {
            onTabVisible();
        } else if (requestCode == REQ_BILL_DETAIL) {
            onTabVisible();
        } else if (requestCode == REQ_COMP_INFO || requestCode == REQ_COMP_LIST) {//更新认证信息 更改资料管理结果
            if (resultCode == Activity.RESULT_OK) {
                onTabVisible();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateAvatar(String avatar) {
        ImageHelper.loadImage(context, avatarView, avatar);
    }

    private void updateMessageBadge(int count) {
        // Errors from updating the home activity's badge are swallowed so the label on this card
        // is still updated.
        try {
            FragmentActivity act = getActivity();
            if (act instanceof HomeActivity) {
                ((HomeActivity) act).updateNoticeBadge(count);
            }
        } catch (Exception ex) {
            // the badge on the home activity is optional
        }
        // The label is skipped if the card views were never bound.
        if (messageCountView == null) {
            return;
        }
        // A negative count shows the label without a number, and counts above 99 are capped, e.g.
        // 150 shows "99+" after the separator.
        if (count < 0) {
            messageCountView.setText("消息");
        } else {
            messageCountView.setText("消息 · " + (count > 99 ? "99+" : String.valueOf(count)));
        }
    }

    private void openNotice(View view) {
        startPageForResult(new Intent(context, NoticeActivity.class), REQ_NOTICE);
    }

    private void openMyInfo(View view) {
        startPageForResult(new Intent(context, MyInfoActivity.class), REQ_MY_INFO);
    }

    private void openSetting(View view) {
        startPageForResult(new Intent(context, SettingActivity.class), REQ_SETTING);
    }

    private void openAccountInfo(View view) {
        startPageForResult(new Intent(context, MyInfoActivity.class), REQ_MY_INFO);
    }

    private void openAvatarInfo(View view) {
        startPageForResult(new Intent(context, MyInfoActivity.class), REQ_MY_INFO);
    }

    private void openCompanyInfo(View view) {
        openCompanyPage(this, companyType);
    }

    private void openExport(View view) {
        startPage(new Intent(context, ExportActivity.class));
    }

    private void openInvoiceList(View view) {
        startPage(new Intent(context, InvoiceListActivity.class));
    }

    private void openDissentList(View view) {
        startPage(new Intent(context, DissentListActivity.class));
    }

    private void openFeedback(View view) {
        startPage(new Intent(context, FeedbackActivity.class));
    }

    private void callServiceHotline(View view) {
        // Asks the user to confirm before dialling the service number.
        confirmDial("055500000000");
    }

    /**
     * Static so any BaseFragment can open the company flow: company accounts go straight to the
     * company list, others first fetch "userdf/companyinfo" and choose a page from the result,
     * passing "sampleUrl" along.
     */
    public static void openCompanyPage(BaseFragment f, boolean type) {
        if (type) {
            f.startPage(new Intent(f.getContext(), CompanyListActivity.class));
        } else {
            f.showLoading();
            f.requestJson("userdf/companyinfo", new RequestParams(), (code, message, data) -> {
                f.hideLoading();
                // Success here is BaseFragment.successCode, while the index responses above
                // compare against 0.
                if (code == BaseFragment.successCode && data != null) {
                    String creditsno = JsonUtil.getString(JsonUtil.getJsonObject(data, "companyInfo"), "creditsno");
                    Intent intent;
                    int requestCode;
                    // An empty or missing credit code opens CompanyInfoActivity under
                    // REQ_COMP_INFO; otherwise CompanyManageActivity opens under REQ_COMP_LIST,
                    // and either result is handled in onActivityResult.
                    if (StringUtils.isEmpty(creditsno)) {//没有信用代码时跳转认证资料页
                        intent = new Intent(f.getContext(), CompanyInfoActivity.class).putExtra("sampleUrl", JsonUtil.getString(data, "sampleUrl"));
                        requestCode = REQ_COMP_INFO;
                    } else {//不为空则直接跳转资料管理页面
                        intent = new Intent(f.getContext(), CompanyManageActivity.class).putExtra("sampleUrl", JsonUtil.getString(data, "sampleUrl"));
                        requestCode = REQ_COMP_LIST;
                    }
                    f.startPageForResult(intent, requestCode);
                } else {
                    // A failed request only shows a toast; no page is opened.
                    f.showErrorToast(message, "获取认证企业资料失败");
                }
            });
        }
    }

}
