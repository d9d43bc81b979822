package com.sollenex.gear.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Records a user's action (a tab opened, a list shown) under its label in the analytics SDK.
 */
public class UeaTracker {

    private UeaTracker() {
    }

    public static void track(Context context, String label) {
        MobclickAgent.onEvent(context, label);
    }
}
