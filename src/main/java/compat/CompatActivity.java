package compat;

import androidx.fragment.app.FragmentActivity;

/**
 * BaseActivity's parent. P2RListView tells its host (the activity) when a first page starts
 * loading (onLoadMore) and when data arrived (onDataChanged): the loading view shows and hides.
 */
public class CompatActivity extends FragmentActivity {

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void onLoadMore() {
        showLoading();
    }

    public void onDataChanged() {
        hideLoading();
    }
}
