/*
 * Reads device facts through the app context that AppEngine holds: the Android id, the brand,
 * whether the screen counts as a tablet, and whether the active network is Wi-Fi. Each method that
 * needs the context gives "" or false when AppEngine has none.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.sollenex.android.base.AppEngine;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /**
     * The device's Android id, or "" when the system gives none.
     */
    public static String getDeviceId() {
        Context context = AppEngine.getInstance().getAppContext();
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * A screen at least 600dp wide at its narrowest.
     */
    public static boolean isTablet() {
        Context context = AppEngine.getInstance().getAppContext();
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp is the shorter side in dp, so turning the device doesn't change
        // the answer: a 600x960dp screen counts as a tablet either way.
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isWifiConnected() {
        Context context = AppEngine.getInstance().getAppContext();
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Needs a connected active network of type Wi-Fi, so mobile data or no active network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
