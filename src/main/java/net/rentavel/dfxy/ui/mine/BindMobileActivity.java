/*
 * Binds a new mobile number to the account after SMS verification. The CodeFront view takes the
 * number from the mobile field and calls requestSmsCode, which calls the callback's start only
 * after the server accepts. submit validates both fields and posts them to userdf/bindnewmobile.
 * On success it stores the number and finishes with RESULT_OK.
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
 * 绑定手机号
 */
public class BindMobileActivity extends BaseActivity {

    private EditText mobileInput;
    private EditText captchaInput;

    /**
     * Checks run in this order: empty mobile, mobile format, then empty captcha. Each failure
     * focuses the offending field and stops before any request is sent.
     */
    private void submit() {
        String mobile = mobileInput.getText().toString();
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
        String captcha = captchaInput.getText().toString();
        if (StringUtils.isEmpty(captcha)) {
            showToast("请输入验证码");
            captchaInput.requestFocus();
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("mobile", mobile);
        params.putString("captcha", captcha);
        requestJson("userdf/bindnewmobile", params, (resultCode, resultMsg, resultBody) -> {
            hideLoading();
            // Success needs both the success code and a non-null body. Anything else shows the
            // server message or the fallback text.
            if (resultCode == BaseActivity.successCode && resultBody != null) {
                finishWithMobile(mobile);
                showToast("更换手机号成功");
            } else {
                showErrorToast(resultMsg,"更换手机号失败");
            }
        });
    }
    private void finishWithMobile(String mobile) {
        // Saves the new number through AppHelper before finishing, so code that reads the stored
        // number afterwards gets the new value.
        AppHelper.saveMobile(this, mobile);
        setResult(RESULT_OK);
        finish();
    }
    private void onBindClick(View  v) {
        submit();
    }
    private void requestSmsCode(String mobile, CodeFront.CodeCallback callback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("mobile", mobile);
        // The event value df_mobile_new tells the SMS endpoint which flow the code is for. The
        // old-number check and the password reset send their own event names.
        params.putString("event", "df_mobile_new");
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
        setContentView(R.layout.activity_bind_mobile);
        mobileInput = findViewById(R.id.view_type_mobile).findViewById(R.id.et_input);
        captchaInput = findViewById(R.id.view_type_captcha).findViewById(R.id.et_input);

        TextView oldMobileView = findViewById(R.id.tv_oldMobile);

        bindClick(findViewById(R.id.btn_bind), this::onBindClick);

        CodeFront cf = findViewById(R.id.tv_sendCode);
        // No fixed number is given here; the third argument is null and the number comes from
        // mobileInput.
        cf.bindFields(mobileInput, captchaInput,null, (mobile, callback) -> {
            requestSmsCode(mobile, callback);
        });
        bindClick(findViewById(R.id.iv_close), v -> onCloseClick(v));
    }
}
