package com.sollenex.android.base;

import android.content.Context;

import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.model.ClientInfo;
import com.sollenex.gear.account.AccountManager;

/**
 * What this installation and account may do beyond the ordinary: developer mode, the test
 * environment, a blocked account; and the build's version and client info that go with them.
 */
public class AccountGate {

    static final String KEY_DEVELOPER_MODE = "key_developer_mode";

    private static final AccountGate INSTANCE = new AccountGate();

    private AccountGate() {
    }

    public static AccountGate getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the app talks to another server than production.
     */
    public boolean isTestEnvironment() {
        return !EnvironmentManager.getInstance().isProduction();
    }

    /**
     * Developer mode, which the about screen turns on.
     */
    public boolean isDebug() {
        return SnowballPreferences.edit().getBoolean(KEY_DEVELOPER_MODE, false);
    }

    public boolean isDebugAllowed() {
        return isDebug();
    }

    public void enableDeveloperMode(Context context) {
        SnowballPreferences.edit().putBoolean2(KEY_DEVELOPER_MODE, true);
    }

    /**
     * Whether the signed-in account is barred from posting.
     */
    public boolean isBlocked() {
        return AccountManager.getInstance().isBlocked();
    }

    public String getVersionName(Context context) {
        return EnvironmentManager.getInstance().getVersionName(context);
    }

    /**
     * The version that version-bound server data (such as the entry buttons) is asked for.
     */
    public String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public ClientInfo getClientInfo() {
        return EnvironmentManager.getInstance().getClientInfo();
    }
}
