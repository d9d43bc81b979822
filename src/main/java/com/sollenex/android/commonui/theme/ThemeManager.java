/*
 * Keeps the current theme type in a lazily created singleton, while the night-mode flag itself
 * lives in default shared preferences under key_night_mode. toggleNightMode flips that flag, posts
 * a ThemeChangedEvent, and only afterwards sets the singleton's theme to NIGHT or DAY based on the
 * flag's old value.
 */
package com.sollenex.android.commonui.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rensara.framework.message.bus.MessageBus;
import com.sollenex.android.commonui.theme.event.ThemeChangedEvent;

public class ThemeManager {

    private static ThemeManager instance;

    private SNBThemeType theme = SNBThemeType.DAY;

    private ThemeManager() {

    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void setTheme(SNBThemeType theme) {
        this.theme = theme;
    }

    public SNBThemeType getTheme() {
        return theme;
    }

    public boolean isNightMode(Context context) {
        // A missing key reads as 1 here, so night mode is reported until something stores 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_night_mode", 1) == 1;
    }

    /***
     * 切换 日夜样式
     */
    public static void toggleNightMode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0 here, so the first toggle stores 1 and picks NIGHT.
        int mode = preferences.getInt("key_night_mode", 0);
        preferences.edit().putInt("key_night_mode", mode == 0 ? 1 : 0).apply();
        MessageBus.post(new ThemeChangedEvent());
        ThemeManager.getInstance().setTheme(mode == 0 ? SNBThemeType.NIGHT : SNBThemeType.DAY);
    }
}
