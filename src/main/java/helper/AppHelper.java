package helper;

import android.content.Context;

import app.util.JsonUtil;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Histories, the feedback draft and the invoice details, in the same preferences file as the
 * other AppHelpers.
 */
public class AppHelper {
    private static final PrefsStore STORE = app.AppHelper.STORE;

    public static void clearActforHistory(Context context) {
        STORE.remove(context, "actfor_history");
    }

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

    /** The feedback draft. */
    public static String getDraft(Context context) {
        return STORE.getString(context, "feedback_draft");
    }

    public static void saveDraft(Context context, String draft) {
        STORE.putString(context, "feedback_draft", draft);
    }

    public static void clearDraft(Context context) {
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
        List<String> list = loadHistory(context, key);
        list.remove(entry);
        list.add(0, entry);
        while (list.size() > max) list.remove(list.size() - 1);
        STORE.putString(context, key, new JSONArray(list).toString());
    }

    /** Never null. */
    private static List<String> loadHistory(Context context, String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(STORE.getString(context, key));
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (Exception ignore) {}
        return list;
    }
}
