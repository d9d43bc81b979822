package com.sollenex.android.commonui.theme;

import android.content.Context;

/**
 * The app's theme front: the theme in force and the stored day/night choice, both kept by
 * {@link ThemeManager}, so the two classes always agree.
 */
public class SNBThemeManager {

    private static SNBThemeManager instance;

    private SNBThemeManager() {
    }

    public static synchronized SNBThemeManager getInstance() {
        if (instance == null) {
            instance = new SNBThemeManager();
        }
        return instance;
    }

    public void setTheme(SNBThemeType theme) {
        ThemeManager.getInstance().setTheme(theme);
    }

    public SNBThemeType getTheme() {
        return ThemeManager.getInstance().getTheme();
    }

    /**
     * The stored choice: night unless the user picked day.
     */
    public boolean isNightMode(Context context) {
        return ThemeManager.getInstance().isNightMode(context);
    }

    public void toggleNightMode(Context context) {
        ThemeManager.toggleNightMode(context);
    }
}
