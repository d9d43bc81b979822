package com.sollenex.android.base.http;

import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The stock endpoints grouped under {@link AdApi#getStockApi()}: a user's top list setting for a
 * set of markets, and the kinds of US ETFs.
 */
public class StockQuoteApi {

    private final AdApi api;

    StockQuoteApi(AdApi api) {
        this.api = api;
    }

    /**
     * The setting stored under key ("default" for the app's default) for the markets of category.
     */
    public <T> HttpRequest<T> getTopListSetting(String uid, String key, String category, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        AdApi.put(params, "uid", uid);
        AdApi.put(params, "key", key);
        AdApi.put(params, "category", category);
        return api.get("/get_top_list_setting", params, callback);
    }

    public void updateTopListSetting(String uid, String category, String json) {
        Map<String, String> params = new HashMap<>();
        AdApi.put(params, "uid", uid);
        AdApi.put(params, "category", category);
        AdApi.put(params, "setting", json);
        api.post("/update_top_list_setting", params, new AdApi.LoggingCallback("updateTopListSetting"));
    }

    public <T> HttpRequest<T> getUSETFTypes(HttpCallback<T> callback) {
        return api.get("/get_usetf_types", new HashMap<String, String>(), callback);
    }
}
