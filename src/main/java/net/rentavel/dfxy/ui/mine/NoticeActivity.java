/*
 * Shows notice categories in a pull-to-refresh list loaded under the "notice/index" tag, each row
 * with icon, time, title, latest content and an unread badge, and opens NoticeListActivity with
 * that category's type and title. The head lets the user mark everything read after a confirm,
 * which calls "user/readnotice" only while the stored unread count is positive and then reloads
 * the list. A tip with a red dot invites enabling notifications; it is checked at most until
 * dismissed for the day. Returning from app settings (4001) rechecks the dot, and returning from a
 * category (4002) reloads the list.
 */
package net.rentavel.dfxy.ui.mine;

import android.content.Intent;
import android.view.View;

import java.util.Date;

import app.util.AndroidUtil;
import app.util.JsonUtil;
import app.util.StringUtils;

import app.AppHelper;

import net.RequestParams;
import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class NoticeActivity extends PullRefreshListActivity {
    private View redDot;

    @Override
    public String getRequestTag() {
        return "notice/index";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_notice;
    }

    /**
     * Today's date in yyyyMMdd is compared with the stored dismissal date; only when they differ
     * does the dot follow the notification permission and get its settings and clock buttons
     * bound, otherwise it is hidden and those buttons stay unbound.
     */
    @Override
    public void onBeforeLayout() {
        View head = findViewById(R.id.head);
        bindClick(head.findViewById(R.id.welcome), v -> onMarkAllClick(v));
        redDot = findViewById(R.id.notify_tip);
        String today = StringUtils.formatDate(new Date(), "yyyyMMdd");
        if (!today.equals(AppHelper.getNotifyTipDate(this))) {
            updateRedDot();
            bindClick(findViewById(R.id.tv_setting), v -> onSettingsClick(v));
            bindClick(findViewById(R.id.clock), v -> markDayRead(today, v));
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * Only the request code is checked, since coming back from settings or a category gives no
     * useful result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4001) {
            updateRedDot();
            return;
        }
        if (requestCode == 4002) {
            refreshList();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.b_notice;
    }

    @Override
    public void bindItem(AdapterViewHolder cvh, JSONObject obj, int position) {
        String name = JsonUtil.getString(obj, "title");
        int num = JsonUtil.getInt(obj, "num");
        // A count above 99 shows "99+" (150 becomes "99+"), and zero or less hides the badge.
        cvh.setImageUrlStyled(R.id.icon, JsonUtil.getString(obj, "icon"))
                .setText(R.id.time, JsonUtil.getString(obj, "time"))
                .setText(R.id.title, name)
                .setText(R.id.content, JsonUtil.getString(obj, "content"))
                .setVisible(R.id.num, num > 0)
                .setText(R.id.num, num > 99 ? "99+" : String.valueOf(num))
                .setOnClick(R.id.a_item, v -> openNoticeList(obj, name, v));
    }

    private void onSettingsClick(View v) {
        openAppSettings(4001);
    }

    /**
     * Storing today's date keeps the tip hidden for the rest of the day, as onBeforeLayout checks.
     */
    private void markDayRead(String today, View v) {
        AppHelper.setNotifyTipDate(this, today);
        redDot.setVisibility(View.GONE);
    }

    private void onMarkAllReadResult(int state, String msg, JSONObject obj) {
        if (state == 0) {
            showToast("消息全部已读");
            refreshList();
            return;
        }
        showErrorToast(msg, "设置已读失败");
    }

    private void confirmMarkAllRead() {
        showConfirmDefault("标记所有消息为已读", "确定", () -> markAllRead(), "取消", null, true);
    }

    private void markAllRead() {
        // A zero or negative local count skips the request and just shows the all-read toast.
        int count = AppHelper.getUnreadCount(this);
        if (count <= 0) {
            showToast("消息全部已读");
            return;
        }
        RequestParams params = new RequestParams();
        requestJson("user/readnotice", params, (state, msg, obj) -> onMarkAllReadResult(state, msg, obj));
    }

    private void updateRedDot() {
        boolean notificationEnabled = AndroidUtil.isNotificationEnabled(this);
        redDot.setVisibility(notificationEnabled ? View.GONE : View.VISIBLE);
    }

    private void openNoticeList(JSONObject obj, String name, View v) {
        startActivityForResult(new Intent(this, NoticeListActivity.class)
                .putExtra("type", JsonUtil.getInt(obj, "type"))
                .putExtra("name", name), 4002);
    }

    private void onMarkAllClick(View v) {
        confirmMarkAllRead();
    }
}
