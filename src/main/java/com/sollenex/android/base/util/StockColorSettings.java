package com.sollenex.android.base.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.color.StockColorHelper;

/**
 * The up/down colour setting as the server last gave it (kept in the default preferences).
 */
public class StockColorSettings {

    private StockColorSettings() {
    }

    /**
     * The colour mode of the stored setting: red rises only for "red up, green down".
     */
    public static int getCurrent() {
        Context context = AppEngine.getInstance().getAppContext();
        String stored = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));
        return context.getString(R.string.value_red_up_green_down).equals(stored)
                ? StockColorHelper.MODE_RED_UP : StockColorHelper.MODE_GREEN_UP;
    }
}
