package app;

import android.content.Context;

import app.util.JsonUtil;
import app.util.PrefsStore;

import org.json.JSONObject;

/**
 * The local store of the login and of the user's own values. The four AppHelpers keep their
 * values in one preferences file ("app"); a fact kept under several names (mobile, avatar,
 * unread count, actfor history) is one key.
 */
public class AppHelper {
    /** The preferences file "app" that all four AppHelpers keep their values in. */
    public static final PrefsStore STORE = new PrefsStore() {
        @Override
        public String getPrefsName() {
            return "app";
        }
    };

    public static String getMobile(Context context) {
        return STORE.getString(context, "mobile");
    }

    public static void saveMobile(Context context, String mobile) {
        STORE.putString(context, "mobile", mobile);
    }

    public static void setReminderFlag(Context context) {
        STORE.putBoolean(context, "reminder", true);
    }

    public static void clearReminderFlag(Context context) {
        STORE.remove(context, "reminder");
    }

    public static boolean getReminderFlag(Context context) {
        return STORE.getBoolean(context, "reminder");
    }

    /** The cached server data (the account tab's index data); the login stays. */
    public static void clearCacheData(Context context) {
        STORE.remove(context, "index_data");
    }

    public static String getLocalAvatar(Context context) {
        return STORE.getString(context, "avatar");
    }

    public static void setLocalAvatar(Context context, String path) {
        STORE.putString(context, "avatar", path);
    }

    public static void clearLocalAvatar(Context context) {
        STORE.remove(context, "avatar");
    }

    public static String getNotifyTipDate(Context context) {
        return STORE.getString(context, "notify_tip_date");
    }

    public static void setNotifyTipDate(Context context, String date) {
        STORE.putString(context, "notify_tip_date", date);
    }

    public static int getUnreadCount(Context context) {
        return STORE.getInt(context, "unread_count");
    }

    public static void saveNoticeCount(Context context, int count) {
        STORE.putInt(context, "unread_count", count);
    }

    /** The publish (order) draft. */
    public static String loadDraft(Context context) {
        return STORE.getString(context, "publish_draft");
    }

    public static void saveDraft(Context context, String json) {
        STORE.putString(context, "publish_draft", json);
    }

    public static void clearDraft(Context context) {
        STORE.remove(context, "publish_draft");
    }

    /** A submitted "actfor" joins the history that ActforActivity offers. */
    public static void recordSubmit(Context context, String actfor, int max) {
        helper.AppHelper.saveActforHistory(context, actfor, max);
    }

    public static void saveLoginInfo(Context context, String account, String password, int type) {
        STORE.putString(context, "account", account);
        STORE.putString(context, "password", password);
        STORE.putInt(context, "login_type", type);
    }

    /** The login answer's data: its token is sent with every request. */
    public static void saveUserInfo(Context context, JSONObject loginResult) {
        STORE.putString(context, "token", JsonUtil.getString(loginResult, "token"));
        STORE.putString(context, "user_info", JsonUtil.toJsonString(loginResult));
    }

    public static String getToken(Context context) {
        return STORE.getString(context, "token");
    }

    /** Ends the login: the token and the user's data go. */
    public static void clearUserInfo(Context context) {
        STORE.remove(context, "token");
        STORE.remove(context, "user_info");
        STORE.remove(context, "index_data");
    }
}
