// Plain stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), not served: no push service on this device, so nothing registers.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static String regId;

    /**
     * The push service is absent: the registration is refused and no registration id is given.
     */
    public static void registerPush(Context context, String appID, String appKey) {
        regId = null;
    }

    /**
     * Null while the app holds no registration, which is always here.
     */
    public static String getRegId(Context context) {
        return regId;
    }

    /**
     * Aliases need a registration; without one nothing is sent.
     */
    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }
}
