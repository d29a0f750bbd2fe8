/*
 * Wraps the app's default SharedPreferences in static helpers. init must run first: until it does,
 * every read returns its default and every write returns false and stores nothing.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key-value settings in the default preferences. Reads give "" or the default before init; writes
 * report false then.
 */
public class Preferences {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Keeps the application context, so the stored object holds no activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public static boolean putString(String key, String value) {
        return putString(key, value, false);
    }

    /**
     * With isCommit the value is written before this returns.
     */
    public static boolean putString(String key, String value, boolean isCommit) {
        if (prefs == null) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit().putString(key, value);
        if (isCommit) {
            // commit returns whether the write succeeded; apply below returns at once, so its true
            // means only that the write was queued.
            return editor.commit();
        }
        editor.apply();
        return true;
    }

    public static boolean putBoolean(String key, boolean value) {
        if (prefs == null) {
            return false;
        }
        prefs.edit().putBoolean(key, value).apply();
        return true;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }
}
