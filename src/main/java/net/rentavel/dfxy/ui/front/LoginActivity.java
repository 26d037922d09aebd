/*
 * Signs a user in as an enterprise account or a personal user. Two tabs share one account field
 * and one password field. The tab listeners set isPerson, swap the layouts and change the account
 * hint and length limit. submitLogin reads isPerson to decide mobile validation and the request
 * "type". A successful "userdf/login" saves the credentials and the returned user data, then
 * replaces this screen with HomeActivity. Registration and password reset start for result with
 * request codes 1001 and 1002, each passed the current isPerson.
 */
package net.rentavel.dfxy.ui.front;

import app.util.AndroidUtil;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.AppHelper;
import net.ApiClient;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.HomeActivity;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private View enterpriseLayout;
    private View personLayout;
    private ImageView passwordToggleIcon;
    private EditText accountInput;
    private EditText passwordInput;
    /** 是否为个人用户模式 */
    private boolean isPerson = false;

    // ==================== 生命周期（Activity） ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The version check runs only when the launching intent carries "checkVersion" as true.
        if (getIntentBooleanOr("checkVersion", false)) {
            checkVersion("2.0.0");
        }

        enterpriseLayout = findViewById(R.id.layout_enterprise);
        personLayout = findViewById(R.id.layout_person);
        // These listeners use accountInput and passwordToggleIcon, which are assigned further
        // down. This works because a click can only arrive after onCreate has finished.
        findViewById(R.id.tab_enterprise).setOnClickListener(v -> {
            isPerson = false;
            enterpriseLayout.setVisibility(View.VISIBLE);
            personLayout.setVisibility(View.GONE);
            accountInput.setHint("企业账号 / 管理员手机");
            // The enterprise tab allows up to 16 characters and the personal tab 11. setFilters
            // replaces the earlier filter array, so switching tabs never stacks limits.
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            passwordToggleIcon.setImageResource(R.drawable.x_pwd_hide);
        });
        findViewById(R.id.tab_person).setOnClickListener(v -> {
            isPerson = true;
            enterpriseLayout.setVisibility(View.GONE);
            personLayout.setVisibility(View.VISIBLE);
            accountInput.setHint("手机号码");
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            passwordToggleIcon.setImageResource(R.drawable.x_pwd_show);
        });

        passwordToggleIcon = findViewById(R.id.btn_pwd_toggle);
        accountInput = findViewById(R.id.input_mobile).findViewById(R.id.edit);
        passwordInput = findViewById(R.id.input_password).findViewById(R.id.edit);

        bindClick(findViewById(R.id.btn_login), v -> submitLogin());
        bindClick(findViewById(R.id.link_text), v -> {
            startActivityForResult(new Intent(this, ForgetPwdActivity.class)
                    .putExtra("isPerson", isPerson), 1002);
        });
        bindClick(findViewById(R.id.btn_register), v -> showRegPopup(v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 comes back from RegActivity; a successful registration closes the registration
        // choice popup still shown as an overlay.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            dismissOverlays();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // 忘记密码返回成功，不做处理
        } else {
            // Any other request code or result falls through to the base class handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ==================== 提交 ====================

    /**
     * 提交登录
     */
    private void submitLogin() {
        AndroidUtil.hideKeyboard(this);

        final String account = accountInput.getText().toString();
        if (StringUtils.isEmpty(account)) {
            // The toast reuses the current hint. An empty field reads "请输入手机号码" on the personal
            // tab and "请输入企业账号 / 管理员手机" on the enterprise tab.
            showToast("请输入" + accountInput.getHint());
            accountInput.requestFocus();
            return;
        }
        // Only personal accounts must be a valid mobile number; an enterprise account may be any
        // non-empty text.
        if (isPerson && !StringUtils.isValidMobile(account)) {
            showToast("手机号格式有误");
            accountInput.requestFocus();
            return;
        }
        final String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(password)) {
            showToast("请输入密码");
            passwordInput.requestFocus();
            return;
        }

        // While a dialog is showing, such as the loading indicator of a request in flight,
        // repeated taps return here without sending another login.
        if (isDialogShowing()) return;
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("username", account);
        params.putString("password", password);
        params.putInt("type", isPerson ? 1 : 2);
        ApiClient.postJson(this, "userdf/login", params, new ApiClient.JsonObjectCallback() {
            @Override
            public void onJsonObject(int code, String msg, JSONObject result) {
                // Success needs both code 0 and a result object. Loading is hidden only on
                // failure, because success leaves the screen through goHome.
                if (code == 0 && result != null) {
                    // The typed account and password are saved before the user info, so both are
                    // stored by the time HomeActivity starts.
                    AppHelper.saveLoginInfo(LoginActivity.this, account, password, 3);
                    onLoginSuccess(result);
                } else {
                    hideLoading();
                    showNetworkErrorToast(msg, "登录失败");
                }
            }
        });
    }

    /**
     * 处理登录成功后续流程
     */
    private void onLoginSuccess(JSONObject result) {
        // 保存用户信息
        AppHelper.saveUserInfo(LoginActivity.this, result);

        // 跳转首页
        goHome();
    }

    /**
     * 进入首页
     */
    private void goHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish removes the login screen, so back from the home screen does not return to it.
        finish();
    }

    // ==================== 注册弹框 ====================

    /**
     * 显示注册选择弹框
     */
    private void showRegPopup(View anchor) {
        // The lambda binds the two choice buttons on the popup view inflated from popup_reg.
        showOverlayAnim(
                R.layout.popup_reg,
                R.id.popup_bg,
                // 绑定按钮点击
                view -> {
                    bindClick(view.findViewById(R.id.btn_reg_tyb), p -> onRegTybClicked(p));
                    bindClick(view.findViewById(R.id.btn_reg_person), p -> onRegPersonClicked(p));
                },
                true
        );
    }

    /** 注册选择 -> 创建企业账号 */
    private void onRegTybClicked(View v) {
        startActivityForResult(new Intent(this, RegActivity.class)
                .putExtra("isPerson", false), 1001);
        // RegActivity receives isPerson false here and true from onRegPersonClicked, which sets
        // its hidden rows and request type. The popup is dismissed half a second after the screen
        // is started.
        handler.postDelayed(() -> dismissRegPopup(), 500);
    }

    /** 注册选择 -> 创建个人账号 */
    private void onRegPersonClicked(View v) {
        startActivityForResult(new Intent(this, RegActivity.class)
                .putExtra("isPerson", true), 1001);
        handler.postDelayed(() -> dismissRegPopup(), 500);
    }

    /** 关闭注册选择弹框 */
    private void dismissRegPopup() {
        dismissOverlaysAnimated(false);
    }
}
