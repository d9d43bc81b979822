/*
 * Runs WeChat sign-in to bind an account: the constructor creates the SDK handle and starts
 * listening for the local ACTION_CODE broadcast, and authorize() asks WeChat for a code. When a
 * non-empty code arrives, the receiver stores it and calls the callback. fetchUserInfo() then
 * posts that code to the server and fills the token fields. The expected order is authorize, the
 * code broadcast, fetchUserInfo, and finally release.
 */
package com.sollenex.android.base.http;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Binding a WeChat account through WeChat's SDK: WeChat hands back an authorization code (the
 * "wechat_intent_login" broadcast), which the app's server exchanges for the account's token.
 */
public class WeChatAuthorize extends BaseAuthorize {

    /**
     * Only broadcasts with this action, sent through LocalBroadcastManager, reach codeReceiver.
     */
    static final String ACTION_CODE = "wechat_intent_login";

    private final IWXAPI api;
    /**
     * Null until the broadcast arrives, so fetchUserInfo must come after it.
     */
    private String code;
    private final BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            code = intent.getStringExtra("code");
            // A missing or empty code still overwrites the stored one but skips the callback.
            if (!TextUtils.isEmpty(code) && callback != null) {
                callback.onAuthComplete();
            }
        }
    };

    public WeChatAuthorize(Activity activity, AuthCallback callback) {
        super(activity, callback);
        api = WXAPIFactory.createWXAPI(activity, Settings.WECHAT_APP_ID, true);
        // The receiver stays registered until release() is called.
        LocalBroadcastManager.getInstance(activity).registerReceiver(codeReceiver, new IntentFilter(ACTION_CODE));
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public void authorize() {
        // The app is registered again on each request, before the request is sent.
        api.registerApp(Settings.WECHAT_APP_ID);
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = "bind";
        api.sendReq(request);
    }

    /**
     * Exchanges the code for the account's token at the app's server.
     */
    @Override
    public void fetchUserInfo(final AuthCallback done) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "wechat");
        params.put("code", code);
        FoundationManager.getInstance().getHttpClient().post("/account/oauth_token", params, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject token) {
                uid = stringOf(token, "uid");
                accessToken = stringOf(token, "access_token");
                refreshToken = stringOf(token, "refresh_token");
                expiresIn = stringOf(token, "expires_in");
                // expires_in is in seconds, so "7200" gives now + 7,200,000 ms; no value gives 0.
                expiresAt = expiresIn == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
                done.onAuthComplete();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On failure the error is only shown, and done is not called.
                ToastUtils.showToast(error);
            }
        }, null);
    }

    private static String stringOf(JsonObject object, String key) {
        // A missing key or a JSON null gives null; any other value goes through getAsString.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    /**
     * Stops listening for WeChat's answer and lets go of the SDK.
     */
    public void release() {
        // After this call, code broadcasts no longer reach this object.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(codeReceiver);
        api.detach();
    }
}
