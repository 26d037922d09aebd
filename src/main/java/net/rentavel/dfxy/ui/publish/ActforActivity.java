/*
 * Picks a requirement text and returns it to the caller as the "actfor" extra with RESULT_OK. The
 * user can type text, tap a history chip, or tap the none row. finishWithResult is the single
 * exit: it saves non-empty text to history and replaces empty or null text with a fixed default.
 * History chips are a pool of MAX_HISTORY_SIZE views built in onCreate and filled once by
 * loadHistory at the end of onCreate, so entries saved later show only on the next visit.
 */
package net.rentavel.dfxy.ui.publish;

import app.AppHelper;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.ppgv.WordWrapView;
import net.rentavel.dfxy.R;

public class ActforActivity extends BaseActivity {

    /**
     * Gives both the chip count and the history save limit.
     */
    private static final int MAX_HISTORY_SIZE = 10;

    private EditText actforInput;
    private LinearLayout historyLayout;
    private TextView[] historyViews;

    private void onNoneClick(View view) {
        // Passing null routes to the default-text branch of finishWithResult, so this choice is
        // never saved to history.
        finishWithResult(null);
    }

    private void onConfirmClick(View view) {
        submitInput();
    }

    private void clearHistoryData() {
        AppHelper.clearActforHistory(ActforActivity.this);
        historyLayout.setVisibility(View.GONE);
    }

    private void onClearHistoryClick(View view) {
        showConfirmDefault("删除全部历史记录", "确定", this::clearHistoryData, "取消", null, true);
    }

    private void onHistoryItemClick(String keyword, View view) {
        finishWithResult(keyword);
    }

    private void submitInput() {
        // The text is trimmed, so input made only of spaces shows a prompt instead of returning.
        String keyword = actforInput.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            showToast("请输入身份要求或点击没有要求");
            actforInput.requestFocus();
        } else {
            finishWithResult(keyword);
        }
    }

    private void finishWithResult(String keyword) {
        // Empty or null text yields the default and skips the history save. For example, null from
        // the none row returns the default text, while "abc" is saved first and then returned.
        if (StringUtils.isEmpty(keyword)) {
            keyword = "没有要求";
        } else {
            AppHelper.saveActforHistory(ActforActivity.this, keyword, MAX_HISTORY_SIZE);
        }
        Intent intent = new Intent();
        intent.putExtra("actfor", keyword);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Chip i gets history entry i when that entry exists and is non-empty, and is hidden
     * otherwise. The section appears only if at least one chip received text.
     */
    private void loadHistory() {
        List<String> historyDatas = AppHelper.loadActforHistory(ActforActivity.this);
        if (historyDatas.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
        } else {
            boolean hasVisible = false;
            for (int i = 0; i < historyViews.length; i++) {
                TextView view = historyViews[i];
                String keyword;
                if (i < historyDatas.size() && !StringUtils.isEmpty(keyword = historyDatas.get(i))) {
                    view.setText(keyword);
                    bindClick(view, viewInner -> onHistoryItemClick(keyword, viewInner));
                    view.setVisibility(View.VISIBLE);
                    hasVisible = true;
                } else {
                    view.setVisibility(View.GONE);
                }
            }
            if (hasVisible) {
                historyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actfor);

        actforInput = (EditText) findViewById(R.id.et_actfor);
        bindClick(findViewById(R.id.rl_none), this::onNoneClick);
        bindClick(findViewById(R.id.fab_confirm), this::onConfirmClick);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);

        historyLayout.setVisibility(View.GONE);
        WordWrapView wordWrapView = (WordWrapView) findViewById(R.id.wwv_content);
        wordWrapView.removeAllViews();
        historyViews = new TextView[MAX_HISTORY_SIZE];
        for (int i = 0; i < historyViews.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_actfor_item, wordWrapView, false);
            historyViews[i] = (TextView) view.findViewById(R.id.tv_item);
            wordWrapView.addView(view);
        }

        bindClick(findViewById(R.id.tv_del_history), this::onClearHistoryClick);
        // Runs last because it writes into historyViews, which must already be inflated.
        loadHistory();
    }
}
