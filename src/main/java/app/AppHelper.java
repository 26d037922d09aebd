/*
 * Keeps the app's local state in the "app" preferences through STORE, which AppConfig shares for
 * its own launched flag. It holds the login token with the login answer, the saved account
 * details, the cached account data, drafts, invoice details, counters and flags, and two
 * recent-entry histories. Most accessors read, write or remove one key. The JSON values go through
 * JsonUtil as text, and each history is kept as a JSON array string. Both clearUserInfo and
 * clearCacheData remove "index_data", so ending the login also drops the cached account data.
 */
package app;

import android.content.Context;

import app.util.JsonUtil;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local store of the login, the user's own values, drafts, histories and cached data.
 */
public class AppHelper {
    /** The preferences file "app" that the app's settings are kept in. */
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

    /**
     * Three separate keys are written. clearUserInfo leaves them in place, so the account,
     * password and login type outlive a logout.
     */
    public static void saveLoginInfo(Context context, String account, String password, int type) {
        STORE.putString(context, "account", account);
        STORE.putString(context, "password", password);
        STORE.putInt(context, "login_type", type);
    }

    /** The login answer's data: its token is sent with every request. */
    public static void saveUserInfo(Context context, JSONObject loginResult) {
        // The token gets its own key, which getToken reads directly without parsing JSON. The
        // whole answer is kept as text under "user_info".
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
        // This is the same key clearCacheData removes, so a logout also forgets the account tab's
        // cached data.
        STORE.remove(context, "index_data");
    }

    /** The address files are mailed to (order reports, bill exports). */
    public static String getEmail(Context context) {
        return STORE.getString(context, "email");
    }

    public static void saveEmail(Context context, String email) {
        STORE.putString(context, "email", email);
    }

    public static String getDissentDraft(Context context) {
        return STORE.getString(context, "dissent_draft");
    }

    public static void saveDissentDraft(Context context, String draft) {
        STORE.putString(context, "dissent_draft", draft);
    }

    public static void clearDissentDraft(Context context) {
        STORE.remove(context, "dissent_draft");
    }

    /** Null when nothing is cached. */
    public static JSONObject getIndexData(Context context) {
        return JsonUtil.parseJsonObject(STORE.getString(context, "index_data"));
    }

    public static void saveIndexData(Context context, JSONObject data) {
        STORE.putString(context, "index_data", JsonUtil.toJsonString(data));
    }

    public static void saveCompanyInfoDraft(Context context, String draft) {
        STORE.putString(context, "company_info_draft", draft);
    }

    public static String getCompanyInfoDraft(Context context) {
        return STORE.getString(context, "company_info_draft");
    }

    public static void clearActforHistory(Context context) {
        STORE.remove(context, "actfor_history");
    }

    /**
     * The actfor history holds the same kind of list as the search history and follows
     * saveHistory's rules under its own key.
     */
    public static void saveActforHistory(Context context, String actfor, int max) {
        saveHistory(context, "actfor_history", actfor, max);
    }

    public static List<String> loadActforHistory(Context context) {
        return loadHistory(context, "actfor_history");
    }

    public static void clearSearchHistory(Context context) {
        STORE.remove(context, "search_history");
    }

    public static void saveSearchHistory(Context context, String keyword, int max) {
        saveHistory(context, "search_history", keyword, max);
    }

    public static List<String> loadSearchHistory(Context context) {
        return loadHistory(context, "search_history");
    }

    public static String getFeedbackDraft(Context context) {
        return STORE.getString(context, "feedback_draft");
    }

    public static void saveFeedbackDraft(Context context, String draft) {
        STORE.putString(context, "feedback_draft", draft);
    }

    public static void clearFeedbackDraft(Context context) {
        STORE.remove(context, "feedback_draft");
    }

    /** Null when no invoice details were saved. */
    public static JSONObject getSavedInvoice(Context context) {
        return JsonUtil.parseJsonObject(STORE.getString(context, "invoice"));
    }

    public static void saveInvoiceInfo(Context context, JSONObject invoice) {
        STORE.putString(context, "invoice", JsonUtil.toJsonString(invoice));
    }

    /** Newest first, each entry once, at most max entries. */
    private static void saveHistory(Context context, String key, String entry, int max) {
        // An example with max 3: the stored list is ["a","b","c"], and saving "b" gives
        // ["b","a","c"]. Saving "d" then gives ["d","b","a"], because the oldest entry falls off
        // the end.
        List<String> list = loadHistory(context, key);
        // The entry is removed by equals before it goes back to the front, which keeps it to one
        // copy. The list is saved this way each time, so there is never a second copy to remove.
        list.remove(entry);
        list.add(0, entry);
        while (list.size() > max) list.remove(list.size() - 1);
        STORE.putString(context, key, new JSONArray(list).toString());
    }

    /** Never null. */
    private static List<String> loadHistory(Context context, String key) {
        List<String> list = new ArrayList<>();
        try {
            // A missing key or text that is not a JSON array ends in the catch with an empty list.
            // If an element fails part-way, the entries read before it are kept.
            JSONArray array = new JSONArray(STORE.getString(context, key));
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (Exception ignore) {}
        return list;
    }
}
