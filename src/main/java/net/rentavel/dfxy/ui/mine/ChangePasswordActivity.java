/*
 * Resets the account password after SMS verification of the bound number. onCreate shows the
 * stored number and binds CodeFront so codes are sent for it through sendSmsCode. resetPassword
 * validates the captcha and the new password, posts both to userdf/resetpwd and closes the screen
 * on success.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.AppHelper;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.CodeFront;
import net.rentavel.dfxy.R;

/**
 * 修改密码，需对绑定的手机号进行短信验证
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText captchaInput;

    /**
     * Validation stops at the first failure: empty captcha, then empty password, then a password
     * shorter than 6 characters. For example, a 5-character entry is rejected and a 6-character
     * one is accepted.
     */
    private void resetPassword() {
        String captcha = captchaInput.getText().toString();
        if (StringUtils.isEmpty(captcha)) {
            showToast("请输入验证码");
            captchaInput.requestFocus();
            return;
        }
        // The password field is looked up on each submit rather than kept in a field.
        TextView passwordInput = findViewById(R.id.view_input_password).findViewById(R.id.et_input);
        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(password)) {
            showToast("请输入新密码");
            passwordInput.requestFocus();
            return;
        }
        if (password.length() < 6) {
            showToast("新密码至少6个字");
            passwordInput.requestFocus();
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("captcha", captcha);
        params.putString("password", password);

        requestWithCallback("userdf/resetpwd", params, (resultCode, resultMsg) -> {
            hideLoading();
            if (resultCode == BaseActivity.successCode) {
                // On success, the same two-argument toast call is used with 修改成功 as its second
                // argument, and then the screen closes.
                showErrorToast(resultMsg, "修改成功");
                finish();
            } else {
                showErrorToast(resultMsg, "修改失败");
            }
        });
    }

    private void onConfirmClick(View  v) {
        resetPassword();

    }

    private void sendSmsCode(String mobile, CodeFront.CodeCallback callback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("mobile", mobile);
        // The df_reset_pwd event marks the code for the password-reset flow.
        params.putString("event", "df_reset_pwd");
        requestWithCallback("userdf/smscode", params, (resultCode, resultMsg) -> {
            hideLoading();
            if (resultCode == BaseActivity.successCode) {
                callback.start();
            } else {
                showErrorToast(resultMsg, "获取验证码失败");
            }
        });
    }

    private void onCloseClick(View  v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        String oldMobile = AppHelper.getMobile(this);
        TextView tipView = findViewById(R.id.tv_tip);
        tipView.setText(oldMobile);

        captchaInput = findViewById(R.id.view_type_captcha).findViewById(R.id.et_input);

        bindClick(findViewById(R.id.btn_ok), v -> onConfirmClick(v));

        CodeFront cf = findViewById(R.id.tv_sendCode);
        // No mobile field is passed; the stored number is given as the third argument, and the
        // callback sends the code for it.
        cf.bindFields(null, captchaInput, oldMobile, (mobile, callback) -> {
            sendSmsCode(mobile, callback);
        });

        bindClick(findViewById(R.id.iv_close), v -> onCloseClick(v));
    }

}
