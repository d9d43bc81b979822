package com.sollenex.android.base.h5;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpClient;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The fund service's endpoints, under "/fund" of the app's server. {@link #request} sends one
 * call and hands back the raw JSON answer.
 */
public class FundApi {

    static final String FUND_PATH = "/fund";

    /**
     * The full address of a fund service path.
     */
    public static String toFullUrl(String path) {
        String relative = path == null ? "" : path;
        if (relative.startsWith("http://") || relative.startsWith("https://")) {
            return relative;
        }
        return FUND_PATH + (relative.startsWith("/") || relative.isEmpty() ? relative : "/" + relative);
    }

    /**
     * The headers that every fund call carries: JSON answers and the signed-in user.
     */
    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("X-Uid", String.valueOf(AccountManager.getInstance().getUid()));
        return headers;
    }

    public static HttpRequest<JsonElement> request(String path, String method, JsonObject props, RequestCallback callback) {
        return request(path, method, props, callback, null);
    }

    /**
     * Sends props (flattened to parameters) to the path: GET unless method says otherwise.
     * The callback is dropped once owner is gone.
     */
    public static HttpRequest<JsonElement> request(String path, String method, JsonObject props, final RequestCallback callback,
                                                   AliveCheck owner) {
        Map<String, String> params = new HashMap<>();
        if (props != null) {
            for (Map.Entry<String, JsonElement> entry : props.entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        ClientCallback<JsonElement> raw = new ClientCallback<JsonElement>(owner) {
            @Override
            public void onResponse(JsonElement response) {
                callback.onResponse(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                callback.onError();
            }
        };
        HttpClient client = FoundationManager.getInstance().getHttpClient();
        if (TextUtils.isEmpty(method) || "GET".equalsIgnoreCase(method)) {
            return client.getWithHeaders(toFullUrl(path), params, buildHeaders(), raw, null);
        }
        return client.postWithHeaders(toFullUrl(path), params, buildHeaders(), raw, null);
    }

    /**
     * The kinds of funds below a parent kind.
     */
    public <T> HttpRequest<T> fetchFundTypes(int parentTypeId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("parent_type_id", String.valueOf(parentTypeId));
        return FoundationManager.getInstance().getHttpClient().get(toFullUrl("/types"), params, callback, null);
    }

    /**
     * The raw answer of a fund call: {@link #onResponse} hands it to {@link #onSuccess}.
     */
    public abstract static class RequestCallback {

        public void onResponse(JsonElement data) {
            onSuccess(data);
        }

        public void onSuccess(JsonElement data) {
        }

        public abstract void onError();
    }
}
