package config;

import android.content.Context;

import app.util.PrefsStore;

/**
 * The bill-export e-mail (the same value as prefs.AppHelper's e-mail) and the company details
 * draft, in the same preferences file as the other AppHelpers.
 */
public class AppHelper {
    private static final PrefsStore STORE = app.AppHelper.STORE;

    public static void saveExportEmail(Context context, String email) {
        prefs.AppHelper.saveEmail(context, email);
    }

    public static String getExportEmail(Context context) {
        return prefs.AppHelper.getEmail(context);
    }

    public static void saveCompanyInfoDraft(Context context, String draft) {
        STORE.putString(context, "company_info_draft", draft);
    }

    public static String getCompanyInfoDraft(Context context) {
        return STORE.getString(context, "company_info_draft");
    }
}
