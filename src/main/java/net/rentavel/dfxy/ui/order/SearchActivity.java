/*
 * Keyword search entry screen: typed text or a tapped history chip is saved to the search history
 * through AppHelper and then opened in SearchResultActivity under the "kw" extra. onCreate
 * inflates a fixed pool of MAX_HISTORY_SIZE chip views into a WordWrapView once. onResume reloads
 * the history each time the screen shows and fills that pool in order, hiding unused chips and
 * hiding the whole section when nothing is loaded. Clearing history asks for confirmation first
 * and then hides the section.
 */
package net.rentavel.dfxy.ui.order;

import app.AppHelper;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.ppgv.WordWrapView;
import net.rentavel.dfxy.R;

public class SearchActivity extends BaseActivity {

    /**
     * Sets both the number of chips created and the limit passed when saving history, so the
     * stored list never outgrows the views that display it.
     */
    private static final int MAX_HISTORY_SIZE = 40;

    private EditText searchInput;
    private LinearLayout historyLayout;
    private TextView[] historyViews;

    /**
     * Only the IME search action is consumed. Returning false leaves every other editor action to
     * its default handling.
     */
    private boolean onSearchAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

    private void onSearchClick(View view) {
        doSearch();
    }

    private void clearHistoryData() {
        AppHelper.clearSearchHistory(SearchActivity.this);
        historyLayout.setVisibility(View.GONE);
    }

    private void onClearHistoryClick(View view) {
        showConfirmDefault("删除全部历史记录", "确定", this::clearHistoryData, "取消", null, true);
    }

    private void onHistoryItemClick(String keyword, View view) {
        searchInput.setText(keyword);
        // Moves the cursor to the end of the filled text. Any exception is swallowed so that a
        // failed cursor move still lets the search run.
        try {
            searchInput.setSelection(keyword.length());
        } catch (Exception ignore) {
        }
        startSearch(keyword);
    }

    private void doSearch() {
        // The text is trimmed, so input made only of spaces counts as empty and shows a prompt
        // instead of searching.
        String keyword = searchInput.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            showToast("请输入搜索内容");
            searchInput.requestFocus();
        } else {
            startSearch(keyword);
        }
    }

    private void startSearch(String keyword) {
        // The chip count (40) is passed as the history limit.
        AppHelper.saveSearchHistory(SearchActivity.this, keyword, historyViews.length);
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("kw", keyword);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);

        searchInput = (EditText) findViewById(R.id.et_input);
        searchInput.setOnEditorActionListener(this::onSearchAction);

        bindClick(findViewById(R.id.rl_input).findViewById(R.id.fab_search), this::onSearchClick);

        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        historyLayout.setVisibility(View.GONE);

        WordWrapView wordWrapView = (WordWrapView) findViewById(R.id.wwv_content);
        wordWrapView.removeAllViews();
        historyViews = new TextView[MAX_HISTORY_SIZE];
        for (int i = 0; i < historyViews.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_serach_item, wordWrapView, false);
            historyViews[i] = (TextView) view.findViewById(R.id.tv_item);
            wordWrapView.addView(view);
        }

        bindClick(findViewById(R.id.tv_del_history), this::onClearHistoryClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so that a keyword saved by startSearch appears when the user
        // comes back from the results.
        List<String> historyDatas = AppHelper.loadSearchHistory(SearchActivity.this);
        if (historyDatas.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
        } else {
            boolean hasVisible = false;
            for (int i = 0; i < historyViews.length; i++) {
                TextView view = historyViews[i];
                String keyword;
                // Chip i shows history entry i only if that entry exists and is non-empty. For
                // example, a three-entry history whose second entry is empty shows chips 0 and 2
                // and hides all the others.
                if (i < historyDatas.size() && !StringUtils.isEmpty(keyword = historyDatas.get(i))) {
                    view.setText(keyword);
                    bindClick(view, viewInner -> onHistoryItemClick(keyword, viewInner));
                    view.setVisibility(View.VISIBLE);
                    hasVisible = true;
                } else {
                    view.setVisibility(View.GONE);
                }
            }
            // The section is made visible only when at least one chip received text.
            if (hasVisible) {
                historyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
