/*
 * First step of changing the mobile number: it verifies the currently bound number by SMS. The tip
 * shows the stored number, and CodeFront sends codes for that number through sendSmsCode.
 * checkOldMobile posts the entered code to userdf/checkoldmobile and, on success, opens
 * BindMobileActivity for the new number. When that screen returns, this one also finishes and
 * passes on RESULT_OK.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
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
 * 修改手机号首步，需验证旧手机号
 */
public class ChangeMobileActivity extends BaseActivity {

    private EditText captchaInput;

    private void checkOldMobile() {
        String captcha = captchaInput.getText().toString();
        if (StringUtils.isEmpty(captcha)) {
            showToast("请输入验证码");
            captchaInput.requestFocus();
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("captcha", captcha);
        // The request carries only the captcha, not the number.
        requestWithCallback("userdf/checkoldmobile", params, (resultCode, resultMsg) -> {
            hideLoading();
            if (resultCode == BaseActivity.successCode) {
                Intent intent = new Intent(this, BindMobileActivity.class);
                // Request code 4002 is handled in onActivityResult, which closes this step once
                // the new-number screen ends.
                startActivityForResult(intent, 4002);
            } else {
                showErrorToast(resultMsg, "验证码不正确");
            }
        });
    }

    private void onNextClick(View  v) {
        checkOldMobile();
    }

    private void sendSmsCode(String mobile, CodeFront.CodeCallback callback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("mobile", mobile);
        // The df_mobile_old event marks the code as a check of the current number.
        params.putString("event", "df_mobile_old");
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
        setContentView(R.layout.activity_change_mobile);

        String oldMobile = AppHelper.getMobile(this);

        String format = "为保护您的账号安全，需要对现在绑定的手机号进行短信验证（%s）";
        TextView tipView = findViewById(R.id.tv_tip);
        tipView.setText(String.format(format, oldMobile));

        captchaInput = findViewById(R.id.view_type_captcha).findViewById(R.id.et_input);

        bindClick(findViewById(R.id.btn_next), v -> onNextClick(v));

        CodeFront cf = findViewById(R.id.tv_sendCode);
        // No mobile field is given here; the stored oldMobile is passed as the third argument
        // instead.
        cf.bindFields(null, captchaInput, oldMobile, (mobile, callback) -> {
            sendSmsCode(mobile, callback);
        });

        bindClick(findViewById(R.id.iv_close), v -> onCloseClick(v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Whatever the new-number screen returns, this step finishes. Only RESULT_OK is forwarded,
        // so a cancelled bind leaves this screen's result at its default.
        switch (requestCode) {
            case 4002:
                if (Activity.RESULT_OK == resultCode) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
