/*
 * Form for raising a dissent against an order, opened from DetailActivity with the order id in the
 * oid extra. The user picks one of three type views, whose tag becomes the type, and writes
 * details. Submit posts both, and on success clears the stored draft and returns RESULT_OK. Unsent
 * input can outlive the screen: loadDraft restores and then removes the stored draft at start, and
 * interceptBack offers to save the current form as JSON when it differs from an empty one.
 */
package net.rentavel.dfxy.ui.order;

import app.util.JsonUtil;
import app.util.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.AppHelper;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class DissentActivity extends BaseActivity {
    private EditText inputText;
    /**
     * Stays null until a type is tapped or a draft restores one. submitDissent refuses to send
     * while it is null.
     */
    private String dissent_type = null;
    private View[] typeViews;
    private int oid;

    // draft loaded at start, compared on back to decide whether to save

    private String inputJsonText = "{}";

    /**
     * Only non-empty values become keys, so an untouched form gives "{}" and matches the baseline.
     * A picked type with no text gives JSON holding only "type".
     */
    private String toInputText() {
        JSONObject json = new JSONObject();

        if (! StringUtils.isEmpty(dissent_type)) {

            JsonUtil.putString(json, "type", dissent_type);
        }

        String data_text = inputText.getText().toString().trim();

        if (! StringUtils.isEmpty(data_text)) {

            JsonUtil.putString(json, "content", data_text);
        }

        return JsonUtil.toJsonString(json);
    }

    private void saveDraft(String draft_json) {

        writeDraft(draft_json);
    }


    private void onTypeSelected (View view, View tv) {
        
        // Every type is cleared first, so at most one stays selected.
        for (View t : typeViews) t.setSelected(false);

        view.setSelected(true);

        // The view's tag becomes the type text that submitDissent sends as title.
        dissent_type = String.valueOf(view.getTag());
    }


    private void onSubmitClick(View v) {
        submitDissent();
    }

    private void onServiceAgreementClick (View v) {
        WebActivity.startWithNameAndUrl(this,
                                        "服务协议",
                                        "common/docs?type=service"
                                        );
    }


    private void onSubmitResult(int code, String msg, JSONObject data) {
        hideLoading();

        if (code== 0) {

            // clear disk draft
            AppHelper.clearDissentDraft(this);

            showErrorToast(msg, "提交成功");
            setResult(RESULT_OK);
            finish();
        } else {
            showErrorToast(msg, "提交失败");
        }
    }

    
    // ---------------- base on draft item ----------
    private void loadDraft() {

        // 1. read the saved draft
        inputJsonText = AppHelper.getDissentDraft(this);
        // 2. parse the draft
        if (StringUtils.isEmpty(inputJsonText)) inputJsonText = "{}";

        JSONObject draft = JsonUtil.parseJsonObject(inputJsonText);

        if (draft == null) {// treat default.
            inputJsonText = "{}";
            return;
        }
        // 3. bind with view

        dissent_type = JsonUtil.getString(draft, "type");

        if (! StringUtils.isEmpty(dissent_type)) {
            for (View v : typeViews) {
                // Compares against the tag object itself, the same tag onTypeSelected turns into
                // the type.
                if (dissent_type.equals(v.getTag())) {
                    v.setSelected(true);
                    break;
                }
            }
        }


        String content = JsonUtil.getString(draft, "content");

        if (! StringUtils.isEmpty(content)) inputText.setText(content);

        // 4. remove the saved draft
        AppHelper.clearDissentDraft(this);

        inputJsonText = "{}";
    }

    //save disk item
    private void writeDraft(String outdata) {
        AppHelper.saveDissentDraft(this, outdata);
    }

    @Override
    public boolean interceptBack() {
        // Returning true consumes the back press while confirmKeep asks; false lets it proceed.
        String newInputJsonText = toInputText();
        if (! newInputJsonText.equals(inputJsonText)) {
            confirmKeep(() -> saveDraft(newInputJsonText));
            return true;
        }
        return false;
    }

    private void submitDissent() {
        RequestParams pm;

        if (dissent_type == null) {

            showToast("请选择异议类型");
            return;
        }

        String content = inputText.getText().toString().trim();

        if (StringUtils.isEmpty(content)) {
            showToast("请补充更多细节");
            inputText.requestFocus();

            return;
        } else {

            showLoading();

            pm = new RequestParams();
            // title carries the chosen type, and content carries the trimmed text.
            pm.putInt("oid", this.oid);
            pm.putString("title", dissent_type);
            pm.putString("content", content);

            requestJson(
                    "order/postDissent"
                    , pm
                    ,(code,msg,data) -> onSubmitResult(code,msg,data)
                                    );
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dfxy_sever_record_dissent);
        oid = getIntentInt("oid");

        typeViews = new View[] {
            findViewById(R.id.left_icon_maintino)
                     , findViewById(R.id.left_icon_install)
                     , findViewById(R.id.left_icon_buybook)
                     };

        // Each lambda captures its own tv, so the tapped view is what onTypeSelected selects.
        for (View tv : typeViews) bindClick(tv, (e) -> onTypeSelected(tv, e));

        inputText = ((EditText) findViewById(R.id.dfxy_order_detail));

        bindClick(findViewById(R.id.left_imggicon_textview).findViewById(R.id.right_imgbicon_a)
                  , (e) -> onSubmitClick(e));

        // 服务协议
        bindClick(findViewById(R.id.dfxy_footer_top_menu_textview), (v) -> onServiceAgreementClick(v));

        // Must run after typeViews and inputText are set, because restoring the draft writes into
        // them.
        loadDraft();

    }
}
