package com.sollenex.android.base.util;

import com.sollenex.android.base.preferences.AppPreferences;

/**
 * Switches of the signed-in user's screens that the server's settings turn on or off.
 */
public class SettingsHelper {

    private static final String ADD_OTHER_FLAG = "key_interest_add_other_flag";

    private static SettingsHelper instance;

    public static synchronized SettingsHelper getInstance() {
        if (instance == null) {
            instance = new SettingsHelper();
        }
        return instance;
    }

    /**
     * 1 shows the interest picker's "add another" entry; 0, the default, hides it.
     */
    public int getAddOtherFlag() {
        return AppPreferences.getInt(ADD_OTHER_FLAG, 0);
    }

    public void setAddOtherFlag(int flag) {
        AppPreferences.putInt(ADD_OTHER_FLAG, flag);
    }
}
