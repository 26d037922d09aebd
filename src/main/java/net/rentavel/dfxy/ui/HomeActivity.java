package net.rentavel.dfxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.AppConfig;
import app.mine.MineFragment;
import app.util.JsonUtil;
import app.util.StringUtils;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.pager.Pager;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.front.LaunchActivity;
import net.rentavel.dfxy.ui.front.LoginActivity;
import net.rentavel.dfxy.ui.home.HomeFragment;
import net.rentavel.dfxy.ui.home.SigninActivity;
import net.rentavel.dfxy.ui.mine.CSActivity;
import net.rentavel.dfxy.ui.order.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tabs.TabDataProvider;

/**
 * The launcher: the consent on the first launch, then the login screen (no login) or the two tabs,
 * with the splash over them when the launcher starts it.
 */
public class HomeActivity extends BaseActivity implements TabDataProvider {

    private final List<Fragment> fragments = new ArrayList<>(Arrays.asList(new HomeFragment(), new MineFragment()));
    private TextView noticeBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        noticeBadge = findViewById(R.id.notice_badge);
        bindClick(findViewById(R.id.entry_search), v -> startActivity(new Intent(this, SearchActivity.class)));
        bindClick(findViewById(R.id.entry_signin), v -> startActivity(new Intent(this, SigninActivity.class)));
        bindClick(findViewById(R.id.entry_cs), v -> startActivity(new Intent(this, CSActivity.class)));
        // The splash marks the launch once it has run to its end; until then the consent shows first.
        if (AppConfig.isLaunched(this)) start();
        else showPrivacyPopup(getString(R.string.app_name), (dialog, agreed) -> {
            if (agreed) start();
            else finish();
            return false;
        });
    }

    /** Asks the server for the splash ad, then opens the login screen or the tabs, and the splash over them. */
    private void start() {
        requestJson("common/launch", new RequestParams(), (code, msg, data) -> {
            if (StringUtils.isEmpty(getSessionToken())) {
                startActivity(new Intent(this, LoginActivity.class).putExtra("checkVersion", true));
                finish();
            } else {
                ((Pager) findViewById(R.id.pager)).setup(getSupportFragmentManager(), this);
            }
            // Only the launcher's start shows the splash; LoginActivity's goHome starts this again.
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) startActivity(new Intent(this, LaunchActivity.class)
                    .putExtra("pic", JsonUtil.getString(data, "pic")).putExtra("url", JsonUtil.getString(data, "url")));
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // PublishedActivity comes back with toHome: show the home tab.
        if (intent.getBooleanExtra("toHome", false)) showTab(0);
    }

    private void showTab(int position) {
        ((ViewPager) findViewById(R.id.vPager)).setCurrentItem(position);
    }

    @Override
    public String[] getTitles() {
        return new String[]{"首页", "我的"};
    }

    @Override
    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public void onPageSelected(int position) {
        ((BaseTabFragment) fragments.get(position)).onTabVisible();
    }

    /** The company entry in the home header opens the mine tab. */
    public void handleTopEntryClick() {
        showTab(1);
    }

    /** The unread notice count on the mine tab; hidden at 0. */
    public void updateNoticeBadge(int total) {
        noticeBadge.setText(String.valueOf(total));
        noticeBadge.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Base of the two tabs. HomeActivity calls onTabVisible when a tab shows; the error view is
     * showFailure, closed again by dismissPopup.
     */
    public abstract static class BaseTabFragment extends BaseFragment {

        /** Loads the tab's data. */
        public void onTabVisible() {
        }

        /** The tabs load when they show, not when their views are made. */
        public boolean isLazyLoad() {
            return true;
        }

        /** The error view, whose button loads the tab again. */
        public void showFailure() {
            showPopup(this::onTabVisible);
        }
    }
}
