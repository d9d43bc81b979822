/*
 * Keeps boolean and int settings in a private preferences file named after the current account's
 * uid, so each account sees its own values. Three read-only checks instead take their answers from
 * AppPreferences.
 */
package com.sollenex.android.base.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sollenex.gear.account.AccountManager2;

/**
 * 各种行权限有关
 */
@Deprecated
public class UserPrivilegePrefs {
    /**
     * Starts null; getPrefs falls back to it when a caller passes no Context, so it must be
     * assigned before such calls.
     */
    public static Context context = null;

    public static String userPrivilegeConfigKey = "user_privilege_config";
    public static String hadTipNotMainlandIpKey = "had_tip_not_mainland_ip";
    public static String showHkHighLevelAdKey = "key_show_hk_high_level_ad";
    public static String showUsHighLevelAdKey = "key_show_us_high_level_ad";

    public static String portfolioGroupVisibleKey = "key_portfolio_group_visible";

    /**
     * One preferences file per user id; falls back to the static context when none is given.
     */
    public static SharedPreferences getPrefs(Context context) {
        // The uid is read on every call, so after an account switch the next call opens another
        // file; uid 1024 gives a file named 1024.
        long uid = AccountManager2.getUid();
        return (context == null ? UserPrivilegePrefs.context : context).getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
    }

    public static void putBoolean4(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes the file in the background.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putInt4(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt2(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static boolean isHkHighLevelAdShown() {
        // Read from AppPreferences with true when unset, not from the per-user file; the two
        // checks below do the same with false.
        return AppPreferences.getPaidMentionAvailability(true);
    }

    public static boolean isNotMainlandIpTipShown() {
        return AppPreferences.getBonusSwitch(false);
    }

    public static boolean isPortfolioGroupVisible() {
        return AppPreferences.getShareH5ToWechatFriend(false);
    }
}
