/*
 * Creates an enterprise or personal account, chosen by the "isPerson" extra, once the user ticks
 * the platform agreement and enters an SMS code. Personal mode hides the account row and moves the
 * bottom anchor from the mobile row to the password row. isAgreed is flipped only by
 * toggleAgreement and gates both sending a code and submitting. submitRegister checks the fields,
 * then posts to "userdf/register" with "type" 1 for personal or 2 for enterprise. On success it
 * returns RESULT_OK to LoginActivity.
 */
package net.rentavel.dfxy.ui.front;

import app.util.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.CodeFront;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;

/**
 * 注册
 */
public class RegActivity extends BaseActivity {

    private View agreeBox;
    private EditText accountInput;
    private EditText mobileInput;
    private EditText passwordInput;
    private EditText captchaInput;
    private boolean isAgreed = false;
    /** 是否为个人用户模式 */
    private boolean isPerson = false;

    // ==================== 生命周期（Activity） ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        View mobileRow = findViewById(R.id.input_mobile);
        View passwordRow = findViewById(R.id.input_password);
        View accountRow = findViewById(R.id.input_account);
        View captchaRow = findViewById(R.id.input_captcha);

        // Each row is an included layout whose EditText shares the id "edit", so the row is found
        // first to reach the right input.
        accountInput = accountRow.findViewById(R.id.edit);
        mobileInput = mobileRow.findViewById(R.id.edit);
        passwordInput = passwordRow.findViewById(R.id.edit);
        captchaInput = captchaRow.findViewById(R.id.edit);
        agreeBox = findViewById(R.id.agree_box);

        // 个人用户模式：隐藏账户行
        isPerson = getIntentBoolean("isPerson");
        if (isPerson) {
            TextView titleText = findViewById(R.id.title_text);
            titleText.setText("创建个人账号");
            accountRow.setVisibility(View.GONE);
            mobileInput.setHint("手机号码");
            // 密码行改为贴底，手机号行取消贴底
            try {
                // Any exception here, such as layout params that are not
                // RelativeLayout.LayoutParams, is swallowed, and the rows keep the anchoring from
                // the XML.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        passwordRow.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                passwordRow.setLayoutParams(lp);
                // The mobile row loses ALIGN_PARENT_BOTTOM, so only the password row stays pinned
                // to the bottom once the account row is gone.
                RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams)
                        mobileRow.getLayoutParams();
                mp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mobileRow.setLayoutParams(mp);
            } catch (Exception ignored) {}
        }

        // 获取验证码按钮
        ((CodeFront) findViewById(R.id.btn_send)).bindFields(
                mobileInput, captchaInput, null,
                (mobile, callback) -> {
                    // 未勾选协议时提示并中止, before any code is sent
                    if (!isAgreed) {
                        // Returning here skips both showLoading and the request, so callback.start
                        // is never reached and no code is sent.
                        showToast("请勾选同意平台协议");
                        return;
                    }
                    showLoading();
                    RequestParams params = new RequestParams();
                    params.putInt("type", isPerson ? 1 : 2);
                    params.putString("mobile", mobile);
                    // Same smscode endpoint as the reset screen with the same type mapping; only
                    // the event value differs.
                    params.putString("event", "df_register");
                    requestWithCallback("userdf/smscode", params, (code, msg) -> {
                        hideLoading();
                        if (code == 0) {
                            // Only reply code 0 reaches callback.start; any other code shows the
                            // server message with a fallback text.
                            callback.start();
                        } else {
                            showErrorToast(msg, "获取验证码失败");
                        }
                    });
                });

        // 返回按钮
        bindClick(findViewById(R.id.link_text), v -> {
            finish();
        });

        // 协议勾选
        bindClick(findViewById(R.id.agreement_click), v -> toggleAgreement());

        // 点击协议文字打开对应页面
        bindClick(findViewById(R.id.btn_user_agreement), v -> {
            // Both links open WebActivity with a title and a relative "common/docs" path whose
            // type parameter names the document.
            WebActivity.startWithNameAndUrl(this, "用户协议",
                    "common/docs?type=userAgreement");
        });
        bindClick(findViewById(R.id.btn_privacy_policy), v -> {
            WebActivity.startWithNameAndUrl(this, "隐私政策",
                    "common/docs?type=privacyPolicy");
        });

        // 提交按钮
        bindClick(findViewById(R.id.btn_submit), v -> submitRegister());
    }

    // ==================== 协议勾选 ====================

    private void toggleAgreement() {
        // If agree_box is absent from the layout, this returns early and isAgreed stays false, so
        // both the code request and the submit keep stopping at the agreement check.
        if (agreeBox == null) return;
        isAgreed = !isAgreed;
        // The box's selected state mirrors isAgreed on each toggle.
        agreeBox.setSelected(isAgreed);
    }

    // ==================== 提交注册 ====================

    private void submitRegister() {
        // The agreement is checked again here because submit can be pressed without ever
        // requesting a code.
        if (!isAgreed) {
            showToast("请勾选同意平台协议");
            return;
        }

        String account = null;
        String password;
        String mobile;
        // Field order follows each mode. Enterprise checks account, password, then mobile;
        // personal checks mobile, then password. The first empty field gets focus and stops the
        // submit. Unlike the reset and login screens, the mobile format is not checked here.
        if (!isPerson) {
            account = accountInput.getText().toString();
            if (StringUtils.isEmpty(account)) {
                showToast("请输入登录账号");
                accountInput.requestFocus();
                return;
            }
            password = passwordInput.getText().toString();
            if (StringUtils.isEmpty(password)) {
                showToast("请设置登录密码");
                passwordInput.requestFocus();
                return;
            }
            mobile = mobileInput.getText().toString();
            if (StringUtils.isEmpty(mobile)) {
                showToast("请输入手机号码");
                mobileInput.requestFocus();
                return;
            }
        } else {
            mobile = mobileInput.getText().toString();
            if (StringUtils.isEmpty(mobile)) {
                showToast("请输入手机号码");
                mobileInput.requestFocus();
                return;
            }
            password = passwordInput.getText().toString();
            if (StringUtils.isEmpty(password)) {
                showToast("请设置登录密码");
                passwordInput.requestFocus();
                return;
            }
        }

        // The captcha is checked last in both modes, after the mode-specific fields.
        String captcha = captchaInput.getText().toString();
        if (StringUtils.isEmpty(captcha)) {
            showToast("请输入验证码");
            captchaInput.requestFocus();
            return;
        }

        showLoading();
        RequestParams params = new RequestParams();
        params.putInt("type", isPerson ? 1 : 2);
        // account is non-null only in enterprise mode, so "username" is omitted for personal
        // accounts.
        if (!isPerson) params.putString("username", account);
        params.putString("mobile", mobile);
        params.putString("password", password);
        params.putString("captcha", captcha);
        requestJson("userdf/register", params, (code, msg, result) -> {
            hideLoading();
            // Success needs both successCode and a non-null result. Any other reply keeps the form
            // filled so the user can retry.
            if (code == successCode && result != null) {
                // 返回结果给登录页
                showErrorToast(msg, "注册成功");
                // RESULT_OK reaches LoginActivity under request code 1001, which then dismisses
                // its overlays.
                setResult(RESULT_OK);
                finish();
            } else {
                showErrorToast(msg, "注册失败");
            }
        });
    }
}
