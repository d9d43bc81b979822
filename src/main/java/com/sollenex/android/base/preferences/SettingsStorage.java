/*
 * Each accessor opens the chart settings file through the app context held by AppEngine, and falls
 * back while that context is still null: getters return the given default, null or false, and
 * setters drop the write. The indicator orders are stored as raw JSON strings here; parsing them
 * and supplying the default lists when nothing usable is stored are left to the caller, as
 * IndicatorSettingsHelper.read does.
 */
package com.sollenex.android.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollenex.android.base.AppEngine;

/**
 * The chart settings the reader chooses: the candle style (0 hollow rising candles, 1 solid),
 * the order of the K-line's main and pane indicators and of the intraday panes (JSON lists of
 * IndicatorSettingItem), and the quick indicator switch.
 */
public class SettingsStorage {

    private static final String PREFS = "chart_settings";
    static final String KEY_KLINE_STYLE = "kline_style";
    static final String KEY_PRIMARY = "primary_indicators";
    static final String KEY_SECONDARY = "secondary_indicators";
    static final String KEY_TIME_SHARING = "time_sharing_indicators";
    static final String KEY_QK = "qk_enabled";

    /**
     * Null until AppEngine has an app context; every method below checks for that before touching
     * the preferences.
     */
    private static SharedPreferences prefs() {
        Context context = AppEngine.getInstance().getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getKlineStyle(int defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getInt(KEY_KLINE_STYLE, defValue);
    }

    public static void setKlineStyle(int style) {
        putInt(KEY_KLINE_STYLE, style);
    }

    public static void setPrimaryIndicators(String json) {
        putString(KEY_PRIMARY, json);
    }

    public static String getPrimaryIndicators() {
        return getString(KEY_PRIMARY);
    }

    public static void setSecondaryIndicators(String json) {
        putString(KEY_SECONDARY, json);
    }

    public static String getSecondaryIndicators() {
        return getString(KEY_SECONDARY);
    }

    public static void saveTimeSharingIndicators(String json) {
        putString(KEY_TIME_SHARING, json);
    }

    public static String getTimeSharingIndicators() {
        return getString(KEY_TIME_SHARING);
    }

    public static boolean isQkEnabled() {
        SharedPreferences prefs = prefs();
        // False both before the context exists and when the switch was never written.
        return prefs != null && prefs.getBoolean(KEY_QK, false);
    }

    public static void setQkEnabled(boolean enabled) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_QK, enabled).apply();
        }
    }

    private static String getString(String key) {
        SharedPreferences prefs = prefs();
        // Null, not an empty string, for a missing key or missing context; IndicatorSettingsHelper
        // treats that as nothing stored and uses its defaults.
        return prefs == null ? null : prefs.getString(key, null);
    }

    private static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply() writes to disk in the background; the new value is visible to the next
            // getter at once.
            prefs.edit().putString(key, value).apply();
        }
    }

    private static void putInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }
}
