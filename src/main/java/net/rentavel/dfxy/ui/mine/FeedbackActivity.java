/*
 * Collects a feedback category and free text, and posts them to the user/feedback endpoint.
 * onCreate binds the four category views and the submit button, then restoreDraft fills the form
 * from a stored JSON draft and deletes it from storage. When the user backs out, interceptBack
 * rebuilds the same JSON from the form and, if it is not empty, asks through confirmKeep whether
 * to store it again. A successful submission clears the stored draft and closes the screen.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;
import app.util.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.AppHelper;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    /**
     * Tag of the chosen category view as a string; null until a view is tapped or a draft supplies
     * one, and submitFeedback refuses to send while it is null.
     */
    private String selectedType = null;
    /**
     * Baseline that interceptBack compares against; restoreDraft leaves it as "{}", so only a form
     * holding some type or content counts as changed.
     */
    private String draftJson = "{}";
    private View[] typeViews;
    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        typeViews = new View[]{
                findViewById(R.id.rb_0),
                findViewById(R.id.rb_1),
                findViewById(R.id.rb_2),
                findViewById(R.id.rb_3)
        };
        for (View typeView : typeViews) {
            bindClick(typeView, view -> onTypeSelected(typeView, view));
        }

        contentInput = findViewById(R.id.input_content);
        View topBar = findViewById(R.id.top_bar);
        bindClick(topBar.findViewById(R.id.bt_option), view -> onSubmitClicked(view));
        restoreDraft();
    }

    @Override
    public boolean interceptBack() {
        // Ask before leaving when the form differs from the restored draft
        String currentDraft = buildPayload();
        // buildPayload omits empty keys, so an untouched form yields "{}" and equals the baseline,
        // letting back proceed without a prompt.
        if (!currentDraft.equals(draftJson)) {
            confirmKeep(() -> persistDraft(currentDraft));
            return true;
        }
        return false;
    }

    private String buildPayload() {
        JSONObject jo = new JSONObject();
        if (!StringUtils.isEmpty(selectedType)) {
            JsonUtil.putString(jo, "type", selectedType);
        }

        // Content is trimmed, so whitespace-only text counts as absent both here and in
        // submitFeedback.
        String content = contentInput.getText().toString().trim();
        if (!StringUtils.isEmpty(content)) {
            JsonUtil.putString(jo, "content", content);
        }
        return JsonUtil.toJsonString(jo);
    }

    private void persistDraft(String payload) {
        storeDraft(payload);
    }

    /**
     * Clears every category view before selecting the tapped one, so at most one stays selected;
     * String.valueOf turns a view with no tag into the text "null".
     */
    private void onTypeSelected(View targetType, View currentType) {
        for (View typeView : typeViews) {
            typeView.setSelected(false);
        }
        targetType.setSelected(true);
        selectedType = String.valueOf(targetType.getTag());
    }

    private void onSubmitClicked(View view) {
        submitFeedback();
    }

    private void submitFeedback() {
        if (selectedType == null) {
            showToast("请选择问题类型");
            return;
        }

        String content = contentInput.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showToast("请具体说一说你的问题");
            contentInput.requestFocus();
            return;
        }

        showLoading();
        RequestParams rp = new RequestParams();
        rp.putString("type", selectedType);
        rp.putString("content", content);
        requestJson("user/feedback", rp, (error, msg, data) -> onFeedbackResult(error, msg, data));
    }

    private void onFeedbackResult(int error, String msg, JSONObject data) {
        hideLoading();
        if (error == 0) {
            AppHelper.clearFeedbackDraft(this);
            showErrorToast(msg, "反馈成功");
            finish();
        } else {
            showErrorToast(msg, "反馈失败");
        }
    }

    private void restoreDraft() {
        draftJson = AppHelper.getFeedbackDraft(this);
        if (StringUtils.isEmpty(draftJson)) {
            draftJson = "{}";
        }
        JSONObject jo = JsonUtil.parseJsonObject(draftJson);
        if (jo == null) {
            draftJson = "{}";
            return;
        }

        selectedType = JsonUtil.getString(jo, "type");
        // Only the view whose tag equals the stored type is marked; if none matches, selectedType
        // still holds the restored value and is what gets submitted.
        if (!StringUtils.isEmpty(selectedType)) {
            for (View typeView : typeViews) {
                if (selectedType.equals(typeView.getTag())) {
                    typeView.setSelected(true);
                    break;
                }
            }
        }

        String content = JsonUtil.getString(jo, "content");
        if (!StringUtils.isEmpty(content)) {
            contentInput.setText(content);
        }

        // The restored draft is consumed once it has been shown
        AppHelper.clearFeedbackDraft(this);
        draftJson = "{}";
    }

    private void storeDraft(String newDraft) {
        AppHelper.saveFeedbackDraft(this, newDraft);
    }
}
