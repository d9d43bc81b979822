package com.sollenex.android.stock.stockselector.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.stock.stockselector.bean.CacheStrategyData;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData.StrateGyData;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData.StrateGyData.ListBean;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData.StrateGyData.ListBean.OptionsBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screening strategy's conditions: their request parameters, a custom range's value and
 * description, and the conditions the user saved, kept on the device by category.
 */
public final class StrategyDataUtils {

    private static final String KEY_CACHE = "strategy_cache_";
    private static final String TEMPLATE = "strategy_create_default.json";

    private StrategyDataUtils() {
    }

    /**
     * Puts the saved picks in place of the strategy's options with the same key and collects them
     * into selected.
     */
    public static StrateGyData restoreCachedSelection(List<OptionsBean> selected, StrateGyData strategy, CacheStrategyData cache) {
        if (cache == null || cache.getOptions() == null) {
            return strategy;
        }
        for (ListBean group : strategy.getList()) {
            List<OptionsBean> options = group.getOptions();
            for (int i = 0; options != null && i < options.size(); i++) {
                for (OptionsBean saved : cache.getOptions()) {
                    if (saved.isHasSelected() && TextUtils.equals(saved.getRequestKey(), options.get(i).getRequestKey())) {
                        options.set(i, saved);
                        selected.add(saved);
                        break;
                    }
                }
            }
        }
        return strategy;
    }

    /** Each picked condition's "key=value" as key and value, in the order picked. */
    public static Map<String, String> buildRequestParams(List<OptionsBean> options) {
        Map<String, String> params = new LinkedHashMap<>();
        for (OptionsBean option : options) {
            String request = option.getRequestString();
            int eq = request == null ? -1 : request.indexOf('=');
            if (eq > 0) {
                params.put(request.substring(0, eq), request.substring(eq + 1));
            }
        }
        return params;
    }

    /** "key=value&key=value". */
    public static String toRequestString(Map<String, String> params) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            out.append(out.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return out.toString();
    }

    /** A custom range as the request sends it: "min_max", an open side empty. */
    public static String buildRangeValue(String min, String max, String unit) {
        return (min == null ? "" : min) + "_" + (max == null ? "" : max);
    }

    /** A custom range as the condition shows it: "min~max", "≥min" or "≤max", with the unit. */
    public static String buildRangeDesc(String min, String max, String unit) {
        String u = unit == null ? "" : unit;
        if (TextUtils.isEmpty(max)) {
            return "≥" + min + u;
        }
        if (TextUtils.isEmpty(min)) {
            return "≤" + max + u;
        }
        return min + u + "~" + max + u;
    }

    /** Keeps the picked conditions as the category's saved strategy. */
    public static void saveCache(String category, List<OptionsBean> options) {
        CacheStrategyData cache = new CacheStrategyData();
        cache.setCategory(category);
        cache.setOptions(new ArrayList<>(options));
        AppPreferences.putString(KEY_CACHE + category, new Gson().toJson(cache));
    }

    /** The category's saved strategy, or null. */
    public static CacheStrategyData loadCache(String category) {
        String json = AppPreferences.getString(KEY_CACHE + category, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CacheStrategyData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The bundled strategy template: its conditions ("strategy"), the industries and the regions
     * that its conditions pick from; an empty object when it can't be read.
     */
    public static JsonObject readTemplate(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(TEMPLATE), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }
}
