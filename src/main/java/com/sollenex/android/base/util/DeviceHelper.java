package com.sollenex.android.base.util;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.EnvironmentManager;

/**
 * The device facts that web pages ask the app for.
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    /**
     * The device as JSON: its id, brand, model, Android version and the app's version.
     */
    public static String getDeviceInfo() {
        Context context = AppEngine.getInstance().getAppContext();
        JsonObject info = new JsonObject();
        info.addProperty("deviceId", DeviceUtils.getDeviceId());
        info.addProperty("brand", DeviceUtils.getBrand());
        info.addProperty("model", Build.MODEL);
        info.addProperty("os", "android");
        info.addProperty("osVersion", Build.VERSION.RELEASE);
        info.addProperty("appVersion", context == null ? "" : EnvironmentManager.getInstance().getVersionName(context));
        return info.toString();
    }
}
