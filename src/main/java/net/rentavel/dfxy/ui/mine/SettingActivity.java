/*
 * Settings screen with rows for push status, daily reminder, cache size, account mobile, password
 * change, account deletion and version. onCreate binds each row's text2 value view and fills it
 * from current state, and clicks either open another screen or ask for confirmation before acting.
 * The reminder state lives in a stored flag that reminderDisabled mirrors. Deleting the account
 * takes two confirmations before "userdf/killaccount" is called, and success logs the user out.
 * Returning from notification settings rechecks push status, and a successful mobile change
 * refreshes the account row.
 */
package net.rentavel.dfxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.AndroidUtil;
import app.util.CacheUtil;

import app.AppConfig;
import app.AppHelper;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private TextView pushStatusView;
    private TextView reminderStatusView;
    private TextView cacheSizeView;
    private TextView accountView;
    private TextView versionView;
    /**
     * True means the daily reminder is off; loaded from the stored flag in onCreate.
     */
    private boolean reminderDisabled = false;

    private void openChangePassword(View v) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void openChangeMobile(View v) {
        startActivityForResult(new Intent(this, ChangeMobileActivity.class), 4002);
    }

    private void onDeleteAccountClick(View v) {
        confirmDeleteAccount();
    }

    private void openAbout(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void onLogoutClick(View v) {
        confirmLogout();
    }

    /**
     * The stored flag is set when disabling and cleared when enabling, so field and storage stay
     * in step before the label refreshes.
     */
    private void toggleReminder() {
        reminderDisabled = !reminderDisabled;
        if (reminderDisabled) {
            AppHelper.setReminderFlag(this);
        } else {
            AppHelper.clearReminderFlag(this);
        }
        refreshReminderStatus();
    }

    private void confirmDeleteAccount() {
        showConfirmDefault("注销将永久删除账号信息，并清空所有收益", "继续操作", () -> onDeleteAccountConfirmed(), "再想想", null, false);
    }

    private void confirmKillAccount() {
        showConfirmDefault("确定注销当前账号，注销后不可恢复", "确定注销", () -> killAccount(), "再想想", null, false);
    }

    private void killAccount() {
        showLoading();
        RequestParams params = new RequestParams();
        requestJson("userdf/killaccount", params, (state, msg, obj) -> onKillAccountResult(state, msg, obj));
    }

    private void refreshAccount() {
        accountView.setText(AppHelper.getMobile(this));
    }

    private void refreshVersion() {
        versionView.setText("版本 " + AndroidUtil.getVersionName(this));
    }

    private void refreshPushStatus() {
        boolean openNotification = AndroidUtil.isNotificationEnabled(this);
        pushStatusView.setText(openNotification ? "已开启" : "已关闭");
    }

    private void refreshReminderStatus() {
        reminderStatusView.setText(reminderDisabled ? "已关闭" : "已开启");
    }

    private void setReminderDisabled(boolean disabled) {
        reminderDisabled = disabled;
        refreshReminderStatus();
    }

    private void confirmReminderToggle() {
        // The action word is the opposite of the current state, since confirming toggles it.
        String action = reminderDisabled ? "开启" : "关闭";
        showConfirmDefault(action + "每日提醒", action, () -> toggleReminder(), "取消", null, true);
    }

    private void confirmClearCache() {
        showConfirmDefault("清除系统缓存", "清除", () -> clearCache(), "取消", null, true);
    }

    /**
     * Any exception from getCacheSizeText is dropped, leaving the previous text.
     */
    private void refreshCacheSize() {
        try {
            cacheSizeView.setText(CacheUtil.getCacheSizeText(this));
        } catch (Exception ex) {
        }
    }

    /**
     * Both the file cache and the app's cached data are cleared before the size is read again.
     */
    private void clearCache() {
        CacheUtil.clearCache(this);
        AppHelper.clearCacheData(this);
        showToast("清除完成");
        refreshCacheSize();
    }

    /**
     * The second confirmation is posted 100 ms later instead of being shown from inside the first
     * dialog's callback.
     */
    private void onDeleteAccountConfirmed() {
        handler.postDelayed(() -> confirmKillAccount(), 100);
    }

    /**
     * Failure means a state other than successCode or a null body; the toast then uses msg or the
     * fallback text, and only success logs out.
     */
    private void onKillAccountResult(int state, String msg, JSONObject obj) {
        hideLoading();
        if (state != successCode || obj == null) {
            showErrorToast(msg, "注销失败");
            return;
        }
        AppConfig.logout(this);
    }

    private void openNotificationSettings(View v) {
        openAppSettings(4001);
    }

    private void onReminderClick(View v) {
        confirmReminderToggle();
    }

    private void onClearCacheClick(View v) {
        confirmClearCache();
    }

    /**
     * 4001 rechecks push status whatever the result, 4002 refreshes the account only on RESULT_OK,
     * and anything else goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4001) {
            refreshPushStatus();
        } else if (requestCode == 4002 && resultCode == RESULT_OK) {
            refreshAccount();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting);
        View pushRow = findViewById(R.id.push);
        pushStatusView = pushRow.findViewById(R.id.text2);
        refreshPushStatus();
        View reminderRow = findViewById(R.id.reminder);
        reminderStatusView = reminderRow.findViewById(R.id.text2);
        // The initial reminder state comes from the stored flag.
        setReminderDisabled(AppHelper.getReminderFlag(this));
        View cacheRow = findViewById(R.id.cache);
        cacheSizeView = cacheRow.findViewById(R.id.text2);
        refreshCacheSize();
        View accountRow = findViewById(R.id.account);
        accountView = accountRow.findViewById(R.id.text2);
        refreshAccount();
        View deleteAccountRow = findViewById(R.id.logout);
        bindClick(pushRow, v -> openNotificationSettings(v));
        bindClick(reminderRow, v -> onReminderClick(v));
        bindClick(cacheRow, v -> onClearCacheClick(v));
        bindClick(findViewById(R.id.change_password), v -> openChangePassword(v));
        bindClick(accountRow, v -> openChangeMobile(v));
        bindClick(deleteAccountRow, v -> onDeleteAccountClick(v));
        View versionRow = findViewById(R.id.version);
        versionView = versionRow.findViewById(R.id.text2);
        refreshVersion();
        bindClick(versionRow, v -> openAbout(v));
        bindClick(findViewById(R.id.check_update), v -> onLogoutClick(v));
    }
}
