/*
 * Resets a password with an SMS code, for either an enterprise account or a personal user, chosen
 * by the "isPerson" intent extra. onCreate wires everything. The CodeFront button asks
 * "userdf/smscode" to send a code to the typed mobile, and the reset button checks the fields
 * before posting to "userdf/forgetpwd". The isPerson flag is read once and decides three things:
 * whether the account row is hidden, the request "type" (1 personal, 2 enterprise) and whether
 * "username" is sent. On success the screen returns RESULT_OK to its caller and closes.
 */
package net.rentavel.dfxy.ui.front;

import app.util.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.CodeFront;
import net.rentavel.dfxy.R;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

    /**
     * Each row is an included layout whose EditText has the shared id "edit", so onCreate finds
     * the row first and then the input inside it.
     */
    private EditText accountInput;
    private EditText mobileInput;
    private EditText newPasswordInput;
    private EditText captchaInput;
    /** 是否为个人用户模式 */
    private boolean isPerson = false;

    // ==================== 生命周期 ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        View mobileRow = findViewById(R.id.input_mobile);
        View newPwdRow = findViewById(R.id.input_password);
        View accountRow = findViewById(R.id.input_account);
        View captchaRow = findViewById(R.id.input_captcha);

        accountInput = accountRow.findViewById(R.id.edit);
        mobileInput = mobileRow.findViewById(R.id.edit);
        newPasswordInput = newPwdRow.findViewById(R.id.edit);
        captchaInput = captchaRow.findViewById(R.id.edit);

        // 个人用户模式：隐藏账户行
        isPerson = getIntentBoolean("isPerson");
        if (isPerson) {
            TextView titleText = findViewById(R.id.title_text);
            titleText.setText("重置个人密码");
            accountRow.setVisibility(View.GONE);
            mobileInput.setHint("手机号码");
        }

        // 发送验证码按钮
        ((CodeFront) findViewById(R.id.btn_send)).bindFields(
                mobileInput, captchaInput, null,
                (mobile, callback) -> {
                    // Loading stays visible until the smscode reply arrives, and the reply hides
                    // it before branching on either outcome.
                    showLoading();
                    RequestParams params = new RequestParams();
                    params.putInt("type", isPerson ? 1 : 2);
                    params.putString("mobile", mobile);
                    // The event value names the purpose of the code; the registration screen posts
                    // to the same endpoint with "df_register" instead.
                    params.putString("event", "df_forget_pwd");
                    // callback.start is called only when the reply code is 0. On any other
                    // code the callback is never invoked.
                    requestWithCallback("userdf/smscode", params, (code, msg) -> {
                        hideLoading();
                        if (code == 0) {
                            callback.start();
                        } else {
                            showErrorToast(msg, "获取验证码失败");
                        }
                    });
                });

        // 返回按钮
        bindClick(findViewById(R.id.link_text), v -> finish());

        // 重置密码按钮
        bindClick(findViewById(R.id.btn_reset), v -> {
            // In personal mode the account stays null and its field is never read, so both the
            // enterprise-only check and the "username" parameter are skipped.
            String account = isPerson ? null : accountInput.getText().toString();
            String mobile = mobileInput.getText().toString();
            String newPassword = newPasswordInput.getText().toString();
            String captcha = captchaInput.getText().toString();

            // 参数校验
            if (!isPerson) {
                if (StringUtils.isEmpty(account)) {
                    showToast("请输入企业账号");
                    accountInput.requestFocus();
                    return;
                }
            }

            // Checks stop at the first failure, and that field gets focus. The order is account
            // (enterprise only), empty mobile, mobile format, password, then captcha. For example,
            // a blank form in personal mode reports only "请输入手机号".
            if (StringUtils.isEmpty(mobile)) {
                showToast("请输入手机号");
                mobileInput.requestFocus();
                return;
            }
            if (!StringUtils.isValidMobile(mobile)) {
                showToast("手机号格式有误");
                mobileInput.requestFocus();
                return;
            }

            if (StringUtils.isEmpty(newPassword)) {
                showToast("请设置新密码");
                newPasswordInput.requestFocus();
                return;
            }

            if (StringUtils.isEmpty(captcha)) {
                showToast("请输入验证码");
                captchaInput.requestFocus();
                return;
            }

            // 提交重置密码请求
            showLoading();
            RequestParams params = new RequestParams();
            params.putInt("type", isPerson ? 1 : 2);
            if (!isPerson) params.putString("username", account);
            params.putString("mobile", mobile);
            params.putString("password", newPassword);
            params.putString("captcha", captcha);
            requestJson("userdf/forgetpwd", params, (code, msg, result) -> {
                hideLoading();
                // Success is judged against successCode here, while the code-sending reply above
                // tests for 0. On success the success text goes to showErrorToast as its second
                // argument. RESULT_OK then reaches LoginActivity under request code 1002, which
                // takes no further action.
                if (code == successCode) {
                    showErrorToast(msg, "重置密码成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the screen stays open with the typed values intact, so the user
                    // can correct them and resubmit.
                    showErrorToast(msg, "重置密码失败");
                }
            });
        });
    }
}
