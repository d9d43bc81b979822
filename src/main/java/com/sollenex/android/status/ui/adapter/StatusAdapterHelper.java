package com.sollenex.android.status.ui.adapter;

import android.content.Context;

import com.sollenex.android.commonui.base.ResourceUtils;

/**
 * Prepares what the status lists read without a context of their own: the resources they look up
 * through ResourceUtils come from the list's application from here on.
 */
public final class StatusAdapterHelper {

    private StatusAdapterHelper() {
    }

    public static void init(Context context) {
        if (context != null) {
            ResourceUtils.init(context);
        }
    }
}
