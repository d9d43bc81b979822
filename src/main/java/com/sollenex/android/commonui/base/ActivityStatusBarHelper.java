package com.sollenex.android.commonui.base;

import android.app.Activity;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.utils.StatusBarHelper;

/**
 * Status bar icons that read on the theme's bar: dark icons in the day theme, light ones at night.
 */
public class ActivityStatusBarHelper {

    public static void applyDarkStatusBarColor(Activity activity) {
        StatusBarHelper.setStatusBarMode(activity, !AppEngine.getInstance().isNightMode());
    }
}
