package com.sollenex.android.client.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson that the client reads answers with.
 */
public final class GsonManager {

    private static final Gson GSON = new GsonBuilder().create();

    private GsonManager() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
