package com.sollenex.android.base.util;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.color.StockColorHelper;

/**
 * The up/down colour mode that the user chose in settings, as {@link StockColorHelper} takes it.
 */
public class StockColorUtils {

    /**
     * Red for a rise only when "red up, green down" is stored; with no setting, green rises (the
     * default of the settings screens).
     */
    public static int getColorMode() {
        Context context = AppEngine.getInstance().getContext();
        String stored = SnowballPreferences.edit().getString(context.getString(R.string.key_stock_color),
                context.getString(R.string.value_red_down_green_up));
        return context.getString(R.string.value_red_up_green_down).equals(stored)
                ? StockColorHelper.MODE_RED_UP : StockColorHelper.MODE_GREEN_UP;
    }
}
