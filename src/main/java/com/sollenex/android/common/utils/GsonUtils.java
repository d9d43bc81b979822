/*
 * Hands out GsonProvider's Gson, so callers need not reach GsonProvider themselves.
 */
package com.sollenex.android.common.utils;

import com.google.gson.Gson;
import com.rensara.framework.base.json.GsonProvider;

/**
 * The app's one Gson.
 */
public class GsonUtils {

    public static Gson getGson() {
        return GsonProvider.getGson();
    }
}
