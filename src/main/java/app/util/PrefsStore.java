/*
 * Abstract base for typed access to one SharedPreferences file whose name each subclass supplies
 * through getPrefsName. Every instance getter and setter opens that file through getPreferences
 * and falls back to a default (false, 0, null, or doing nothing) when the context is missing or
 * anything throws. The static read, write and remove methods forward to the given store's instance
 * methods. Writes use apply, which updates memory at once and writes to disk asynchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储抽象基类
 */
public abstract class PrefsStore {

    /**
     * A null store throws here, since only the instance methods have guards.
     */
    public static boolean readBoolean(PrefsStore store, Context context, String key) {
        return store.getBoolean(context, key);
    }

    public static int readInt(PrefsStore store, Context context, String key) {
        return store.getInt(context, key);
    }

    /**
     * The file name comes from the subclass. Returns null on failure, for example when context is
     * null.
     */
    private SharedPreferences getPreferences(Context context) {
        try {
            // MODE_PRIVATE keeps the file readable only by this app.
            return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readString(PrefsStore store, Context context, String key) {
        return store.getString(context, key);
    }

    public static void removeKey(PrefsStore store, Context context, String key) {
        store.remove(context, key);
    }

    public static void writeBoolean(PrefsStore store, Context context, String key, boolean value) {
        store.putBoolean(context, key, value);
    }

    public static void writeInt(PrefsStore store, Context context, String key, int value) {
        store.putInt(context, key, value);
    }

    public static void writeString(PrefsStore store, Context context, String key, String value) {
        store.putString(context, key, value);
    }

    /**
     * false covers a stored false, a missing key and any failure.
     */
    public boolean getBoolean(Context context, String key) {
        try {
            SharedPreferences prefs = getPreferences(context);
            return prefs != null && prefs.getBoolean(key, false);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Returns 0 for a missing key, a wrong type or a failure.
     */
    public int getInt(Context context, String key) {
        try {
            SharedPreferences prefs = getPreferences(context);
            if (prefs == null) return 0;
            return prefs.getInt(key, 0);
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * Every accessor opens the file by this name on each call.
     */
    public abstract String getPrefsName();

    public String getString(Context context, String key) {
        try {
            SharedPreferences prefs = getPreferences(context);
            if (prefs == null) return null;
            // null means the key is absent or could not be read.
            return prefs.getString(key, null);
        } catch (Exception ignore) {
            return null;
        }
    }

    public void remove(Context context, String key) {
        try {
            SharedPreferences prefs = getPreferences(context);
            if (prefs == null) return;
            // apply writes asynchronously and reports no failure.
            prefs.edit().remove(key).apply();
        } catch (Exception ignore) {
        }
    }

    public void putBoolean(Context context, String key, boolean value) {
        try {
            SharedPreferences prefs = getPreferences(context);
            if (prefs == null) return;
            prefs.edit().putBoolean(key, value).apply();
        } catch (Exception ignore) {
        }
    }

    public void putInt(Context context, String key, int value) {
        try {
            SharedPreferences prefs = getPreferences(context);
            if (prefs == null) return;
            prefs.edit().putInt(key, value).apply();
        } catch (Exception ignore) {
        }
    }

    public void putString(Context context, String key, String value) {
        try {
            SharedPreferences prefs = getPreferences(context);
            if (prefs == null) return;
            // A null value removes the key instead of storing null; getString returns null
            // afterwards in both cases.
            SharedPreferences.Editor editor = (value == null) ? prefs.edit().remove(key) : prefs.edit().putString(key, value);
            editor.apply();
        } catch (Exception ignore) {
        }
    }
}
