package com.sollenex.android.base.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chart indicators in the order the reader left them in the K-line settings (the usual order
 * until then), as the settings lists and as the chart settings the charts apply.
 */
public class IndicatorSettingsHelper {

    static final List<String> DEFAULT_PRIMARY = Arrays.asList("MA", "BOLL");
    static final List<String> DEFAULT_SECONDARY = Arrays.asList("成交量", "成交额", "MACD", "KDJ", "RSI");
    static final List<String> DEFAULT_TIME_SHARING = Arrays.asList("成交量", "成交额");

    public static List<IndicatorSettingItem> getPrimaryIndicators(Context context) {
        return read(SettingsStorage.getPrimaryIndicators(), DEFAULT_PRIMARY);
    }

    public static List<IndicatorSettingItem> getSecondaryIndicators(Context context) {
        return read(SettingsStorage.getSecondaryIndicators(), DEFAULT_SECONDARY);
    }

    public static List<IndicatorSettingItem> getTimeSharingIndicators(Context context) {
        return read(SettingsStorage.getTimeSharingIndicators(), DEFAULT_TIME_SHARING);
    }

    public static boolean isQkEnabled() {
        return SettingsStorage.isQkEnabled();
    }

    public static void setQkEnabled(boolean enabled) {
        SettingsStorage.setQkEnabled(enabled);
    }

    /** The K-line's main and pane indicators in the chosen order, and the quick switch. */
    public static KlineSetting getKlineSetting(Context context) {
        KlineSetting setting = new KlineSetting();
        setting.setTopIndicatorList(keys(getPrimaryIndicators(context)));
        setting.setBottomIndicatorList(keys(getSecondaryIndicators(context)));
        setting.qkEnable = isQkEnabled();
        return setting;
    }

    /** The intraday panes in the chosen order. */
    public static KlineTimeSharingSetting getTimeSharingSetting(Context context) {
        KlineTimeSharingSetting setting = new KlineTimeSharingSetting();
        setting.setBottomIndicatorList(keys(getTimeSharingIndicators(context)));
        return setting;
    }

    private static List<String> keys(List<IndicatorSettingItem> items) {
        List<String> keys = new ArrayList<>();
        for (IndicatorSettingItem item : items) {
            keys.add(item.getKey());
        }
        return keys;
    }

    /** The stored list, or the defaults when none (or an unreadable one) is stored. */
    private static List<IndicatorSettingItem> read(String json, List<String> defaults) {
        if (!TextUtils.isEmpty(json)) {
            try {
                List<IndicatorSettingItem> items = GsonProvider.getGson().fromJson(json,
                        new TypeToken<ArrayList<IndicatorSettingItem>>() {
                        }.getType());
                if (items != null && !items.isEmpty()) {
                    return items;
                }
            } catch (JsonParseException e) {
                // unreadable: the defaults below
            }
        }
        List<IndicatorSettingItem> items = new ArrayList<>();
        for (String key : defaults) {
            IndicatorSettingItem item = new IndicatorSettingItem();
            item.setKey(key);
            items.add(item);
        }
        return items;
    }
}
