/*
 * Holds one process-wide accessor to a private preferences file named chart_temp, bound to the
 * application context. getInstance builds it lazily with double-checked locking and builds it
 * again when handed a different application context. The typed getters and setters read and write
 * that file directly.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chart's small saved values (token, order-book states, chart choices) in one preferences
 * file.
 */
public class SharedTempUtil {

    /**
     * Volatile so that the unlocked read in getInstance sees an instance fully built by another
     * thread.
     */
    private static volatile SharedTempUtil instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private SharedTempUtil(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("chart_temp", Context.MODE_PRIVATE);
    }

    /** The values of the running application (made anew when the application changed). */
    public static SharedTempUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        SharedTempUtil current = instance;
        // The first check avoids the lock on the usual path. The second, under the lock, stops two
        // threads that both saw a null or stale instance from each building one.
        if (current == null || current.appContext != app) {
            synchronized (SharedTempUtil.class) {
                if (instance == null || instance.appContext != app) {
                    instance = new SharedTempUtil(app);
                }
                current = instance;
            }
        }
        return current;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory value at once and saves to disk in the background, so a read
        // right after sees the new value.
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
