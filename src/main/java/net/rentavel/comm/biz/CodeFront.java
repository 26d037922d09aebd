package net.rentavel.comm.biz;

import app.util.AndroidUtil;
import app.util.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * SMS "send code" button. A tap hands the mobile to the sender; once the sender reports the code
 * sent, the button counts down and ignores taps until the countdown ends.
 */
public class CodeFront extends TextView {
    private static final int COUNTDOWN_SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence idleText;
    private boolean counting = false;
    private int secondsLeft;

    public CodeFront(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mobile is read from mobileInput at tap time, or is fixedMobile when there is no input.
     * The captcha input gets the focus when the countdown starts.
     */
    public void bindFields(EditText mobileInput, EditText captchaInput, String fixedMobile, Sender sender) {
        idleText = getText();
        StringUtils.setOnClick(this, v -> {
            if (counting) {
                return;
            }
            String mobile = mobileInput != null ? mobileInput.getText().toString() : fixedMobile;
            if (StringUtils.isEmpty(mobile)) {
                AndroidUtil.showToast(getContext(), "请输入手机号");
                return;
            }
            if (!StringUtils.isValidMobile(mobile)) {
                AndroidUtil.showToast(getContext(), "手机号格式有误");
                return;
            }
            sender.send(mobile, () -> startCountdown(captchaInput));
        });
    }

    private void startCountdown(EditText captchaInput) {
        counting = true;
        secondsLeft = COUNTDOWN_SECONDS;
        setEnabled(false);
        if (captchaInput != null) {
            captchaInput.requestFocus();
        }
        tick();
    }

    private void tick() {
        if (secondsLeft == 0) {
            counting = false;
            setEnabled(true);
            setText(idleText);
            return;
        }
        setText(secondsLeft + "秒后重新获取");
        secondsLeft--;
        handler.postDelayed(this::tick, 1000);
    }

    /**
     * Asks the server for a code for mobile, and calls callback.start() once it is sent.
     */
    public interface Sender {
        void send(String mobile, CodeCallback callback);
    }

    public interface CodeCallback {
        void start();
    }
}
