/*
 * A consent overlay that greets the user by host name and shows a message with two tappable links,
 * to the user agreement and the privacy policy, each opening WebActivity. No tap handler on the
 * mask hides it. The two buttons report true or false to the Callback, which decides whether the
 * dialog stays open. buildLink is static and can be used without an instance.
 */
package app.dialog;

import app.util.AndroidUtil;
import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.rentavel.comm.R;
import net.rentavel.comm.web.WebActivity;

@SuppressLint("ViewConstructor")
public class PrivacyDialog extends RelativeLayout {
    private final Context context;
    private final RelativeLayout mask;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public PrivacyDialog(Context context) {
        super(context);
        this.context = context;
        mask = new RelativeLayout(context);
        mask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mask.setBackgroundColor(getResources().getColor(R.color.mask));
        mask.setPadding(AndroidUtil.dpToPx(42.0F), AndroidUtil.dpToPx(85.0F), AndroidUtil.dpToPx(42.0F), AndroidUtil.dpToPx(85.0F));
        addView(mask);

        LayoutInflater.from(context).inflate(R.layout.dialog_privacy, mask, true);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvAlertDialogMessage);
        positiveButton = findViewById(R.id.tv_dialog_positive);
        negativeButton = findViewById(R.id.tv_dialog_negative);
        setVisibility(View.GONE);
    }

    /**
     * A callback returning true keeps the dialog visible. A false result or a null callback hides
     * it, the same contract the negative button follows.
     */
    private void onPositiveClicked(Callback cb, View view) {
        if (cb == null || !cb.onResult(this, true)) {
            hide();
        }
    }

    private void onNegativeClicked(Callback cb, View view) {
        if (cb == null || !cb.onResult(this, false)) {
            hide();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show(String hostName, Callback cb) {
        StringUtils.setOnClick(mask, null);

        // The title and message are rebuilt on every show(), so a later call with a different
        // hostName replaces the earlier text.
        titleView.setText("感谢您信任并使用" + hostName + "！");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("我们非常重视您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用我们的产品前，请您认真阅读");
        builder.append(buildLink(context, "用户协议", "common/docs?type=userAgreement"));
        builder.append("和");
        builder.append(buildLink(context, "隐私政策", "common/docs?type=privacyPolicy"));
        builder.append("的全部内容，同意并接受全部条款后开始使用我们的产品和服务。");
        messageView.setText(builder);
        // LinkMovementMethod routes taps inside the text to the ClickableSpans; without it the
        // links would render but not respond. The transparent highlight color keeps a tapped link
        // from being painted with a highlight background.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setHighlightColor(getResources().getColor(R.color.transparent));

        StringUtils.setOnClick(positiveButton, (v) -> onPositiveClicked(cb, v));
        StringUtils.setOnClick(negativeButton, (v) -> onNegativeClicked(cb, v));

        setVisibility(View.VISIBLE);

    }

    /**
     * Wraps title in 《》 and makes the whole string one clickable span that opens WebActivity with
     * title as its name and loc as its address. The span draws in the primary color with no
     * underline.
     */
    public static SpannableString buildLink(Context context, String title, String loc) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                WebActivity.startWithNameAndUrl(context, title, loc);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置显示的链接文字的颜色
                ds.setColor(context.getResources().getColor(R.color.primary));
                //去掉链接的下划线
                ds.setUnderlineText(false);
            }
        };

        //设置超链接
        SpannableString spannableString = new SpannableString("《" + title + "》");
        // The end index is title.length() + 2 so the span covers both bracket characters. For a
        // four-character title the text is six characters long, and the span runs from 0 to 6, the
        // whole string.
        spannableString.setSpan(clickableSpan, 0, title.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public interface Callback {
        boolean onResult(PrivacyDialog dialog, boolean result);
    }
}
