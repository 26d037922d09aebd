package net.rentavel.dfxy;

import android.content.Intent;

import app.AppHelper;
import app.util.StringUtils;

import java.net.URL;

import net.ApiClient;
import net.rentavel.comm.base.BaseApplication;
import net.rentavel.dfxy.ui.front.LoginActivity;

/**
 * The Application: the server address, the login token and the settings the shared classes ask
 * for. The base URL is the system property dfxy.base.url, else the string resource base_url.
 */
public class App extends BaseApplication {
    @Override
    public void onCreate() {
        StringUtils.init(this);
        super.onCreate();
    }

    @Override
    protected String getUmengAppKey() {
        return getString(R.string.umeng_app_key);
    }

    @Override
    protected String getFlavor() {
        return getString(R.string.flavor);
    }

    @Override
    protected boolean isDebug() {
        return getResources().getBoolean(R.bool.debug);
    }

    @Override
    protected boolean isOnline() {
        return getResources().getBoolean(R.bool.online);
    }

    @Override
    protected ApiClient.ConfigProvider getConfigProvider() {
        return new ApiClient.ConfigProvider() {
            @Override
            public String getBaseUrl() {
                return System.getProperty("dfxy.base.url", getString(R.string.base_url));
            }

            /** A path relative to the base URL becomes a full URL; a full URL stays. */
            @Override
            public String resolveUrl(String url) {
                try {
                    return new URL(new URL(getBaseUrl()), url).toString();
                } catch (Exception e) {
                    return url;
                }
            }
        };
    }

    /** Token expired (code -2) or logout: the login is cleared and the login screen opens. */
    @Override
    protected ApiClient.LogoutListener getLogoutListener() {
        return context -> {
            AppHelper.clearUserInfo(context);
            context.startActivity(new Intent(context, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        };
    }

    @Override
    protected ApiClient.TokenProvider getTokenProvider() {
        return AppHelper::getToken;
    }

    @Override
    protected int getSuccessCode() {
        return 0;
    }

    @Override
    protected String getBuglyKey() {
        return getString(R.string.bugly_key);
    }
}
