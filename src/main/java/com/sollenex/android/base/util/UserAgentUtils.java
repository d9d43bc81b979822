package com.sollenex.android.base.util;

import android.content.Context;
import android.os.Build;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.EnvironmentManager;

import java.util.Locale;

/**
 * The User-Agent that the app's HTTP requests send: the app's name and version, then the device
 * and system. Built once by {@link #init()}; asking before init builds it then.
 */
public class UserAgentUtils {

    private static volatile String userAgent;

    public static void init() {
        Context context = AppEngine.getInstance().getContext();
        String version = EnvironmentManager.getInstance().getVersionName(context);
        userAgent = build(version, Build.VERSION.RELEASE, Build.MODEL, Locale.getDefault());
    }

    public static String getUserAgent() {
        if (userAgent == null) {
            init();
        }
        return userAgent;
    }

    /**
     * For example "Sample Android 1.0.0 (Android 15; Pixel; zh_CN)".
     */
    static String build(String version, String release, String model, Locale locale) {
        return String.format(Locale.US, "Sample Android %s (Android %s; %s; %s)",
                version, release, model, locale.toString());
    }
}
