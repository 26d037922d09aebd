/*
 * Shows the app's about screen. onCreate inflates the layout and wires three tappable views. One
 * opens the homepage in an external app, and the other two open the user agreement or the privacy
 * policy in the in-app web page. It also writes the installed version name into its label.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.AndroidUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    private void openHomepage(View view) {
        // ACTION_VIEW with this https URI lets the system choose an app that handles web links, so
        // the page opens outside this activity.
        Uri uri = Uri.parse("https://homepage.example");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void openUserAgreement(View view) {
        WebActivity.startWithNameAndUrl(this, "用户协议", "common/docs?type=userAgreement");
    }

    private void openPrivacyPolicy(View view) {
        WebActivity.startWithNameAndUrl(this, "隐私政策", "common/docs?type=privacyPolicy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        bindClick(findViewById(R.id.btn_go), this::openHomepage);
        bindClick(findViewById(R.id.tv_userAgreement), this::openUserAgreement);
        bindClick(findViewById(R.id.tv_privacyPolicy), this::openPrivacyPolicy);
        TextView versionView = findViewById(R.id.tv_versionName);
        versionView.setText(AndroidUtil.getVersionName(this));
    }
}
