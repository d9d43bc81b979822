package com.sollenex.android.base.data.preferences;

import android.content.Context;

import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.foundation.storage.KeyValueStorage;

/**
 * What this client last told the server (its device settings, its time zone) and the share text
 * the server gave it, kept in the signed-in user's storage beside the settings that the settings
 * screens read.
 */
public class ClientPreferences {

    private static final String KEY_MOBILE_CLIENT_SETTING = "mobile_client_setting";
    private static final String KEY_TIMEZONE_OFFSET = "timezone_offset";
    private static final String KEY_SHARE_CONTENT_HEAD = "share_content_head";
    private static final String KEY_SHARE_CONTENT_TAIL = "share_content_tail";

    /** No offset was sent yet: no time zone has this many hours. */
    private static final int NO_OFFSET = Integer.MIN_VALUE;

    private ClientPreferences() {
    }

    public static KeyValueStorage getStorage() {
        return AppPreferences.get();
    }

    public static String getMobileClientSetting(Context context, String defValue) {
        return getStorage().getString(KEY_MOBILE_CLIENT_SETTING, defValue);
    }

    public static void setMobileClientSetting(Context context, String value) {
        getStorage().putString2(KEY_MOBILE_CLIENT_SETTING, value);
    }

    public static int getTimezoneOffset(Context context) {
        return getStorage().getInt(KEY_TIMEZONE_OFFSET, NO_OFFSET);
    }

    public static void setTimezoneOffset(Context context, int hourOffset) {
        getStorage().putInt2(KEY_TIMEZONE_OFFSET, hourOffset);
    }

    public static void setShareContentHead(Context context, String head) {
        getStorage().putString2(KEY_SHARE_CONTENT_HEAD, head);
    }

    public static void setShareContentTail(Context context, String tail) {
        getStorage().putString2(KEY_SHARE_CONTENT_TAIL, tail);
    }
}
