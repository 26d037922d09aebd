package net.rentavel.dfxy.wxapi;

import android.os.Bundle;

import share.ShareActivity;

/**
 * WeChat answers a share or a login here; ShareBaseActivity's onResp handles the answer.
 */
public class WXEntryActivity extends ShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWxApi();
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }
}
