package com.sollenex.android.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept apart from the account's preferences, in the app's private storage: what a user
 * who isn't signed in chose, and the defaults that stand for everyone.
 */
public class SecurePreferences {

    private static final String FILE = "secure_preferences";

    private static SharedPreferences of(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value, Context context) {
        of(context).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue, Context context) {
        return of(context).getString(key, defValue);
    }
}
