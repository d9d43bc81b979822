/*
 * Reads and writes boolean flags in the app's default shared preferences; each call looks the file
 * up again from the application context, so any context passed in reaches the same file.
 */
package com.sollenex.android.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default shared preferences, for one-time tips and the like.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() queues the disk write, but the in-memory value changes at once, so a getBoolean
        // right after sees it.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
