package prefs;

import android.content.Context;

import app.util.JsonUtil;
import app.util.PrefsStore;

import org.json.JSONObject;

/**
 * The e-mail, the dissent draft and the account tab's cached data, in the same preferences file
 * as the other AppHelpers. Mobile, avatar and unread count are app.AppHelper's values.
 */
public class AppHelper {
    private static final PrefsStore STORE = app.AppHelper.STORE;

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

    public static void saveMobile(Context context, String mobile) {
        app.AppHelper.saveMobile(context, mobile);
    }

    public static void saveMessageCount(Context context, int count) {
        app.AppHelper.saveNoticeCount(context, count);
    }

    public static String getAvatar(Context context) {
        return app.AppHelper.getLocalAvatar(context);
    }
}
