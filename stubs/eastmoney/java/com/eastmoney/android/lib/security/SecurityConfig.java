// Plain stand-in for the broker's security SDK (not served): it answers as a device without it.
package com.eastmoney.android.lib.security;

import android.app.Application;

/**
 * Plain stand-in for the broker's security SDK (its device check and its sign-in and account
 * opening pages): the called members only, answering as on a device without the SDK: not
 * available, no user agent part and no pages; a refresh finds nothing new.
 */
public final class SecurityConfig {

    private SecurityConfig() {
    }

    public static boolean isAvailable(Application application) {
        return false;
    }

    public static String getUserAgent(Application application) {
        return "";
    }

    public static String getLoginUrl(Application application) {
        return null;
    }

    public static String getOpenAccountUrl(Application application) {
        return null;
    }

    /** The SDK would fetch its pages' addresses anew and broadcast an update; there are none. */
    public static void refreshConfig(Application application) {
    }
}
