package com.sollenex.android.trade;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.common.utils.JsonUtils;

/**
 * The trade page's bridge. The page reaches the app as window.xqBridge (checkAccountLogin) and
 * moves between pages with js://{"name":"route","url":...,"operation":"PUSH"|"MODAL"|"POP"|
 * "CLOSE"|"POP_CANCEL"|"CLOSE_CANCEL","requestCode":...,"payload":{...}}.
 */
public class H5JsBridge {

    static final String NAME = "xqBridge";

    private final H5WebFragment fragment;
    private final WebView webView;

    public H5JsBridge(H5WebFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
        webView.addJavascriptInterface(this, NAME);
    }

    /** Whether the address was the page's message to the app (js:...), which is then handled. */
    public boolean handleUrl(String url) {
        if (url == null || !url.startsWith("js:")) {
            return false;
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(Uri.decode(url.substring(url.startsWith("js://") ? 5 : 3))).getAsJsonObject();
        } catch (RuntimeException e) {
            return true;
        }
        if ("route".equals(JsonUtils.getString(json, "name"))) {
            fragment.handleRouteEvent(JsonUtils.getString(json, "url"), JsonUtils.getString(json, "operation"),
                    JsonUtils.getInt(json, "requestCode"),
                    json.has("payload") && json.get("payload").isJsonObject() ? json.getAsJsonObject("payload") : new JsonObject());
        }
        return true;
    }

    /**
     * The page asks which broker account is signed in: it is told the current trade account (its
     * JSON, or null) through window.onAccountLogin.
     */
    @JavascriptInterface
    public void checkAccountLogin() {
        String aid = TradeHelper2.getCurrentAid();
        final String account = TextUtils.isEmpty(aid) || TradeHelper2.getTradeAccount(aid) == null
                ? "null" : TradeHelper2.getTradeAccountJson(aid);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:window.onAccountLogin && window.onAccountLogin(" + account + ")", null);
            }
        });
    }
}
