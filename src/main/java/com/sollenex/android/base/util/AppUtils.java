package com.sollenex.android.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.device.DeviceIdProvider;

/**
 * The app's readiness and the device's ids as the server is told them.
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * Whether the deferred part of the app's start has run.
     */
    public static boolean isAppReady() {
        return AppEngine.getInstance().isAppReady();
    }

    /**
     * The app's own id of this device.
     */
    public static String getDeviceId() {
        return DeviceIdProvider.getDeviceId(AppEngine.getInstance().getAppContext());
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
