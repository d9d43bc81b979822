package com.sollenex.android.common.service;

import android.app.Activity;
import android.text.TextUtils;

import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.UrlRouter;

/**
 * Service accounts are the companies' customer service users, named after the company with the
 * "客服" suffix ("Moutai客服"). A mention of one in the editor offers the company's service page.
 */
public final class ServiceAccountUtils {

    static final String SUFFIX = "客服";

    private ServiceAccountUtils() {
    }

    /** The mentioned name without its "@" and spaces. */
    private static String bareName(String screenName) {
        if (screenName == null) {
            return "";
        }
        String name = screenName.trim();
        return name.startsWith("@") ? name.substring(1).trim() : name;
    }

    public static boolean isServiceAccount(String screenName) {
        String name = bareName(screenName);
        return name.length() > SUFFIX.length() && name.endsWith(SUFFIX);
    }

    /** The company a service account serves: its name without the suffix. */
    public static String getServiceName(String screenName) {
        String name = bareName(screenName);
        return isServiceAccount(name) ? name.substring(0, name.length() - SUFFIX.length()) : name;
    }

    /** Opens the service account's page; false when there is no page to open. */
    public static boolean openService(Activity activity, String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }
        UrlRouter.open(UrlBuilder.buildUrl("/n/" + serviceName + SUFFIX), activity);
        return true;
    }
}
