package app;

import android.content.Context;

import app.util.PrefsStore;

import net.ApiClient;

/**
 * App-wide settings of the running session.
 */
public class AppConfig {
    private static final PrefsStore STORE = AppHelper.STORE;
    /** From index/index: 1 = person, 2 = company account, which owns its orders itself. */
    private static int userType;

    /** Ends the login the same way a token expiry does. */
    public static void logout(Context context) {
        ApiClient.logout(context);
    }

    public static void markLaunched(Context context) {
        STORE.putBoolean(context, "launched", true);
    }

    public static boolean isLaunched(Context context) {
        return STORE.getBoolean(context, "launched");
    }

    public static void setUserType(int type) {
        userType = type;
    }

    public static boolean hasOwnerRole() {
        return userType == 2;
    }

    public static String getBaseUrl() {
        return ApiClient.getBaseUrl();
    }
}
