package com.sollenex.android.base.util;

import com.sollenex.android.base.preferences.AppPreferences;

/**
 * Whether the home screen shows the public bar (the header style that the server can switch on);
 * the choice is kept across starts.
 */
public class PublicBarManager {

    private static final String KEY_SHOW_PUBLIC_BAR = "key_show_public_bar";
    private static final PublicBarManager INSTANCE = new PublicBarManager();

    private PublicBarManager() {
    }

    public static PublicBarManager getInstance() {
        return INSTANCE;
    }

    public boolean isShowPublicBar() {
        return AppPreferences.getBoolean(KEY_SHOW_PUBLIC_BAR, false);
    }

    public void setShowPublicBar(boolean show) {
        AppPreferences.putBoolean(KEY_SHOW_PUBLIC_BAR, show);
    }
}
