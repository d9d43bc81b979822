package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.SnowballPreferences;

/**
 * The app's remote switches and settings, kept as one JSON object in the preferences under
 * {@link #KEY_CONFIG}. Without a saved config every switch is off and every setting absent.
 */
public class ConfigManager {

    public static final String KEY_CONFIG = "key_app_config_json";

    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Whether typing in the search box shows suggestions ("search_suggest": true).
     */
    public boolean isSearchSuggestEnabled() {
        JsonElement value = getConfig().get("search_suggest");
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    /**
     * The search page's settings ("search": {"tab": [...]}), or null.
     */
    public JsonObject getSearchConfig() {
        JsonElement value = getConfig().get("search");
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private JsonObject getConfig() {
        String json = SnowballPreferences.getString(AppEngine.getInstance().getContext(), KEY_CONFIG, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                // an unreadable config counts as none
            }
        }
        return new JsonObject();
    }
}
