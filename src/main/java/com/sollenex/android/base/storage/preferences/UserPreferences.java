package com.sollenex.android.base.storage.preferences;

import android.content.Context;

import com.sollenex.android.base.preferences.AppPreferences;

/**
 * Choices kept for the signed-in user (each user has their own).
 */
public class UserPreferences {

    private static final String LAST_SELECT_PORTFOLIO_GROUPS = "last_select_portfolio_groups";

    /**
     * The ids of the watch-list groups picked last, each followed by a comma ("3,7,").
     */
    public static String getLastSelectPortfolioGroups(Context context, String defaultValue) {
        return AppPreferences.getString(LAST_SELECT_PORTFOLIO_GROUPS, defaultValue);
    }

    public static void setLastSelectPortfolioGroups(Context context, String value) {
        AppPreferences.putString(LAST_SELECT_PORTFOLIO_GROUPS, value);
    }
}
