package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.SnowballPreferences;

/**
 * The switches that the app syncs from the server (kept by AppDataSyncer under
 * ConfigManager.KEY_CONFIG) as the status detail reads them.
 */
public class SyncMPaasConfig {

    private static final SyncMPaasConfig INSTANCE = new SyncMPaasConfig();

    public static SyncMPaasConfig getInstance() {
        return INSTANCE;
    }

    /** Whether the status detail shows its share row ("share_enabled", on unless switched off). */
    public boolean isShareEnabled() {
        String json = SnowballPreferences.getString(AppEngine.getInstance().getContext(), ConfigManager.KEY_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        try {
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get("share_enabled");
            return value == null || !value.isJsonPrimitive() || value.getAsBoolean();
        } catch (RuntimeException e) {
            return true;
        }
    }
}
