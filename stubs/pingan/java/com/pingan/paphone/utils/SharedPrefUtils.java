// Replacement for the video SDK's preference helper (not served by any registry).
package com.pingan.paphone.utils;

import android.content.Context;

/**
 * Replacement for the video SDK's preference helper (not served by any registry): booleans kept in
 * the app's own shared preferences file.
 */
public class SharedPrefUtils {

    private static final String FILE = "pingan_shared_pref";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
