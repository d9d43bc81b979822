package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chart's small saved values (token, order-book states, chart choices) in one preferences
 * file.
 */
public class SharedTempUtil {

    private static volatile SharedTempUtil instance;
    private final SharedPreferences prefs;

    private SharedTempUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("chart_temp", Context.MODE_PRIVATE);
    }

    public static SharedTempUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SharedTempUtil.class) {
                if (instance == null) {
                    instance = new SharedTempUtil(context);
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
