/*
 * An Application base that subclasses configure through the abstract getters. onCreate registers
 * lifecycle callbacks that track whether the app is in the foreground and clear the launcher badge
 * on return from the background. It then initialises ApiClient with the subclass's providers,
 * reports analytics only in release builds that are online, and initialises StatusBarUtil unless a
 * subclass disables it. getSuccCode exposes the subclass success code to any Context.
 */
package net.rentavel.comm.base;

import app.util.BadgeManager;
import app.util.EventReporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.ApiClient;

import statusbar.StatusBarUtil;

public abstract class BaseApplication extends Application {

    protected abstract String getUmengAppKey();

    protected abstract String getFlavor();

    protected abstract boolean isDebug();

    protected abstract boolean isOnline();

    protected abstract ApiClient.ConfigProvider getConfigProvider();

    protected abstract ApiClient.LogoutListener getLogoutListener();

    protected abstract ApiClient.TokenProvider getTokenProvider();

    protected abstract int getSuccessCode();

    protected abstract String getBuglyKey();

    /**
     * Starts true, so the first resume after launch does not clear the badge; only a resume after
     * a stop flips it back.
     */
    private boolean onForeground = true;
    private Activity currentActivity;

    /**
     * 状态栏是否启用
     */
    protected boolean isStatusBarEnable() {
        return true;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                currentActivity = activity;
                if (!onForeground)//如果是从后台回到前台
                {
                    BadgeManager.clearBadge(activity);//清除角标
                    onForeground = true;
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // When one activity opens another, the new one resumes before the old one stops,
                // so currentActivity already points at the new one and the app is not marked as
                // backgrounded.
                if (currentActivity == activity) {
                    onForeground = false;
                    currentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });

        ApiClient.init(getConfigProvider(), getLogoutListener(), getTokenProvider(), isDebug());

        // Both conditions must hold; debug builds and builds that are not online never report.
        if (!isDebug() && isOnline())
            EventReporter.report(this, getUmengAppKey(), getFlavor());

        if (isStatusBarEnable())
            StatusBarUtil.init();
    }

    public static int getSuccCode(Context context) {
        // Returns 0 for a null context, which callers then compare against response codes.
        if (context == null)
            return 0;

        // Throws ClassCastException if the application object is not a BaseApplication subclass.
        return ((BaseApplication) context.getApplicationContext()).getSuccessCode();
    }


}
