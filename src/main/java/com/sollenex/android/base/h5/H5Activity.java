/*
 * Shows a web page and answers the page's calls to the app. onCreate resolves the page's address
 * and, only when there is one, sets up a session on the JsBridgeManager singleton before the
 * superclass's onCreate runs. That setup gives the session a new H5PageHandler as presenter, a
 * view holder, a module interceptor and the back-to-home flag, then registers a handler for each
 * call name. Each handler parses the call's JSON with json(), reads its arguments and callback
 * names, and passes them to H5NativeBridge, H5DialogHelper, the presenter or H5TradeBridge. An
 * H5Event passed in by the opening page is dispatched last, once the session exists.
 */
package com.sollenex.android.base.h5;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.UserAgentUtils;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsBridgeConfig;
import com.sollenex.gear.common.js.JsBridgeManager;
import com.sollenex.gear.common.js.JsMessage;
import com.sollenex.gear.common.js.SnowballWebViewActivity;

/**
 * The app's web page screen. Extras: "extra_url" (an address, or a path on the app's web host),
 * "extra_event" (the H5Event of the page that opened this one; its result goes back to it) and
 * "extra_from_ad" (leaving lands on the main screen when the app was opened for the page).
 *
 * The page calls the app with js://{"name": ..., ...}; "success", "cancel" and "error" in the JSON
 * name the page's callbacks. The names this screen answers are registered in registerHandlers:
 * besides the page's own calls, H5PageHandler's (startPayment, openRecharge, login, openImagePicker,
 * showImageSourceDialog, requestPermissions, startPingAnVideoVerify, setPayEnv) and the broker
 * bridge's (checkPermissions, openAppSettings and the H5TradeBridge answers), each under its
 * method's name.
 */
public class H5Activity extends SnowballWebViewActivity {

    /**
     * Stays null when the screen opened without an address; it is set before any handler is
     * registered, so the handlers that call it find it set.
     */
    private H5PageHandler presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The address is resolved before super.onCreate because the session must be set up by the
        // time the superclass's onCreate runs.
        String url = getPageUrl();
        if (!TextUtils.isEmpty(url)) {
            JsBridgeManager manager = JsBridgeManager.getInstance();
            manager.createSession(url);
            // A new handler is made on each creation and replaces the presenter held by the shared
            // manager.
            presenter = new H5PageHandler();
            manager.setPresenter(presenter);
            manager.setViewProvider(new H5WebViewHolder());
            // A module kept on the device (or the debug server) serves the page when it has it.
            manager.setInterceptor(JsBridgeConfig.getInstance().getViewRouter().find2(url));
            // Defaults to false, so leaving goes to the main screen only when the opener set the
            // extra.
            manager.getSession().setBackToHome(getIntent().getBooleanExtra("extra_from_ad", false));
            // Pages know the app (and its version) by the app's own User-Agent after the web view's.
            manager.getSession().setUserAgentSuffix(UserAgentUtils.getUserAgent());
            // The handlers go onto the session created just above, so they are registered only
            // when there is an address.
            registerHandlers(manager);
        }
        // Without an address no session is made, and the screen closes.
        super.onCreate(savedInstanceState);
        // This is dispatched after super.onCreate, so it reaches a session that is already set up.
        // A non-null presenter shows that a session was made here; without one, the event is
        // dropped.
        H5Event event = getIntent().getParcelableExtra("extra_event");
        if (event != null && presenter != null) {
            JsBridgeManager.getInstance().dispatchEvent(event);
        }
    }

    /** The page's full address. */
    protected String getPageUrl() {
        // An empty or missing extra gives null, which onCreate treats as no page. A path such as
        // "/S/SH600000" goes onto the current web host. An address with a scheme is returned
        // unchanged.
        String url = getIntent().getStringExtra("extra_url");
        return TextUtils.isEmpty(url) ? null : UrlBuilder.buildUrl(url);
    }

    /**
     * Handlers are keyed by call name. The page's own calls are registered first, then the
     * presenter's families, then the broker bridge.
     */
    private void registerHandlers(JsBridgeManager manager) {
        manager.registerHandler("close", (host, data) -> {
            closePage();
            return true;
        });
        manager.registerHandler("setShareInfo", (host, data) -> {
            JsonObject json = json(data);
            // The page's share info is forwarded as a JsMessage built from its title, text and
            // content fields.
            JsBridgeManager.getInstance().dispatchMessage(new JsMessage(JsonUtils.getString(json, "title"),
                    JsonUtils.getString(json, "text"), JsonUtils.getString(json, "content")));
            return true;
        });
        manager.registerHandler("toast", (host, data) -> {
            JsonObject json = json(data);
            // When the page gives no "time", the text "3" is passed on as the display time.
            H5NativeBridge.dynamicEhhTime(this, JsonUtils.getString(json, "title"), JsonUtils.getString(json, "text"), JsonUtils.getString(json, "time", "3"));
            return true;
        });
        manager.registerHandler("screenshot", (host, data) -> {
            // The whole parsed message goes to the bridge, which reads its own fields from it.
            H5NativeBridge.sendImageBase64(host, json(data));
            return true;
        });
        manager.registerHandler("saveImage", (host, data) -> {
            JsonObject json = json(data);
            H5NativeBridge.saveBase64Image(host, JsonUtils.getString(json, "imageBase64"), JsonUtils.getString(json, "success"), JsonUtils.getString(json, "error"));
            return true;
        });
        manager.registerHandler("isAppInstalled", (host, data) -> {
            JsonObject json = json(data);
            H5NativeBridge.sendPackageInstalled(host, JsonUtils.getString(json, "package"), JsonUtils.getString(json, "success"));
            return true;
        });
        manager.registerHandler("paySuccess", (host, data) -> {
            // A missing "success" counts as false, so the broadcast then reports an unsuccessful
            // payment.
            H5NativeBridge.sendPaySuccessBroadcast(this, JsonUtils.getBoolean(json(data), "success", false));
            return true;
        });
        manager.registerHandler("confirm", (host, data) -> {
            JsonObject json = json(data);
            // Only the presence of a "cancel" key matters here, not its value.
            // {"title":"A","success":"ok"} gets the one-button dialog, while adding "cancel":"no"
            // gets the two-button one.
            if (json.has("cancel")) {
                H5DialogHelper.showConfirmCancelDialog(this, host, JsonUtils.getString(json, "title"), JsonUtils.getString(json, "message"),
                        JsonUtils.getString(json, "success"), JsonUtils.getString(json, "cancel"),
                        JsonUtils.getString(json, "confirmText"), JsonUtils.getString(json, "cancelText"));
            } else {
                H5DialogHelper.showConfirmDialog(this, host, JsonUtils.getString(json, "title"), JsonUtils.getString(json, "message"),
                        JsonUtils.getString(json, "success"), JsonUtils.getString(json, "confirmText"));
            }
            return true;
        });
        manager.registerHandler("datePicker", (host, data) -> {
            JsonObject json = json(data);
            H5DialogHelper.showDatePicker(this, host, JsonUtils.getString(json, "success"), JsonUtils.getString(json, "cancel"),
                    JsonUtils.getString(json, "date", String.valueOf(System.currentTimeMillis())));
            return true;
        });
        manager.registerHandler("timePicker", (host, data) -> {
            JsonObject json = json(data);
            // The whole message is passed on as well, so the picker can read any further fields
            // from it.
            H5DialogHelper.showTimePicker(this, host, JsonUtils.getString(json, "success"), JsonUtils.getString(json, "cancel"), json);
            return true;
        });
        manager.registerHandler("share", (host, data) -> {
            // The null last argument leaves the share with no extra content beyond the page's
            // message.
            H5DialogHelper.shareMessage(this, json(data), null);
            return true;
        });
        manager.registerHandler("shareScreenshot", (host, data) -> {
            H5DialogHelper.shareWithScreenshot(this, host, json(data));
            return true;
        });
        manager.registerHandler("remind", (host, data) -> {
            H5DialogHelper.showRemindDialog(this, json(data));
            return true;
        });
        registerPageHandlers(manager);
        registerTradeBridge(manager);
    }

    /** H5PageHandler's families: payment, sign-in, photos, permissions and the video verification. */
    private void registerPageHandlers(JsBridgeManager manager) {
        manager.registerHandler("startPayment", (host, data) -> {
            presenter.startPayment(json(data));
            return true;
        });
        manager.registerHandler("openRecharge", (host, data) -> {
            presenter.openRecharge(json(data));
            return true;
        });
        manager.registerHandler("login", (host, data) -> {
            presenter.onLoginRequired(json(data));
            return true;
        });
        manager.registerHandler("openImagePicker", (host, data) -> {
            presenter.openImagePicker(json(data));
            return true;
        });
        manager.registerHandler("showImageSourceDialog", (host, data) -> {
            presenter.showImageSourceDialog(json(data));
            return true;
        });
        // "permissions" names them as "CAMERA,PHONE"; the answer goes to "success" or "error".
        manager.registerHandler("requestPermissions", (host, data) -> {
            JsonObject json = json(data);
            // A missing "permissions" becomes "", which passes the presenter an empty list rather
            // than null.
            presenter.onJsMessage(JsonUtils.getString(json, "permissions", ""), JsonUtils.getString(json, "success"),
                    JsonUtils.getString(json, "error"));
            return true;
        });
        manager.registerHandler("startPingAnVideoVerify", (host, data) -> {
            presenter.startPingAnVideoVerify(json(data));
            return true;
        });
        manager.registerHandler("setPayEnv", (host, data) -> {
            presenter.setPayEnv(JsonUtils.getString(json(data), "env"));
            return true;
        });
    }

    /** The broker bridge: permission checks, settings and the trade accounts' answers. */
    private void registerTradeBridge(JsBridgeManager manager) {
        manager.registerHandler("checkPermissions", (host, data) -> {
            JsonObject json = json(data);
            try {
                // Like requestPermissions, a missing list is read as "".
                H5TradeBridge.checkPermissions(host, JsonUtils.getString(json, "permissions", ""),
                        JsonUtils.getString(json, "success"), JsonUtils.getString(json, "error"));
            } catch (IllegalArgumentException unnamed) {
                // The bridge's names for the permissions are hidden in this build, so it can name
                // none: what it can't name is not granted.
                host.callJs(JsonUtils.getString(json, "error"));
            }
            return true;
        });
        manager.registerHandler("openAppSettings", (host, data) -> {
            H5TradeBridge.openAppSettings(this);
            return true;
        });
        manager.registerHandler("getUserInfo", (host, data) -> {
            H5TradeBridge.returnAccountInfo(host, JsonUtils.getString(json(data), "success"));
            return true;
        });
        manager.registerHandler("getWriteToken", (host, data) -> {
            JsonObject json = json(data);
            H5TradeBridge.returnWriteToken(host, JsonUtils.getString(json, "aid"), JsonUtils.getString(json, "success"));
            return true;
        });
        manager.registerHandler("getThemeSettings", (host, data) -> {
            H5TradeBridge.returnThemeSettings(this, host, JsonUtils.getString(json(data), "success"));
            return true;
        });
        manager.registerHandler("getTradeAccount", (host, data) -> {
            JsonObject json = json(data);
            H5TradeBridge.returnTradeAccountData(host, JsonUtils.getString(json, "aid"), JsonUtils.getString(json, "success"),
                    JsonUtils.getString(json, "error"));
            return true;
        });
        manager.registerHandler("getTradeAccountList", (host, data) -> {
            H5TradeBridge.returnTradeAccountList(host, JsonUtils.getString(json(data), "success"));
            return true;
        });
        manager.registerHandler("getDeviceInfo", (host, data) -> {
            H5TradeBridge.returnDeviceInfo(host, JsonUtils.getString(json(data), "success"));
            return true;
        });
        manager.registerHandler("fetchPAToken", (host, data) -> {
            JsonObject json = json(data);
            H5TradeBridge.fetchPAToken(host, JsonUtils.getString(json, "success"), JsonUtils.getString(json, "error"));
            return true;
        });
        manager.registerHandler("openCompleteUserInfo", (host, data) -> {
            JsonObject json = json(data);
            H5TradeBridge.openCompleteUserInfo(host, JsonUtils.getString(json, "success"), JsonUtils.getString(json, "error"));
            return true;
        });
        manager.registerHandler("checkAccountBinding", (host, data) -> {
            JsonObject json = json(data);
            H5TradeBridge.checkAccountBinding(this, host, JsonUtils.getString(json, "success"), JsonUtils.getString(json, "error"));
            return true;
        });
        manager.registerHandler("authorizeAndCheckAccount", (host, data) -> {
            JsonObject json = json(data);
            // A new bridge instance is made for each call, unlike the static calls around it.
            new H5TradeBridge().authorizeAndCheckAccount(this, host, JsonUtils.getString(json, "success"),
                    JsonUtils.getString(json, "error"));
            return true;
        });
        manager.registerHandler("saveBrokerToken", (host, data) -> {
            // The whole message, not a "data" field, is mapped onto the token's fields.
            H5TradeBridge.saveBrokerToken(this, GsonProvider.getGson().fromJson(json(data), BrokerAccountToken.class));
            return true;
        });
        manager.registerHandler("broadcastBrokerListUpdate", (host, data) -> {
            H5TradeBridge.broadcastBrokerListUpdate(this);
            return true;
        });
        manager.registerHandler("waitForBrokerListUpdate", (host, data) -> {
            // The page may wrap its payload in "data" or send it at the top level; dataOf accepts
            // either.
            H5TradeBridge.waitForBrokerListUpdate(this, dataOf(json(data)));
            return true;
        });
        manager.registerHandler("handleSimulateAccountUpdate", (host, data) -> {
            H5TradeBridge.handleSimulateAccountUpdate(this, dataOf(json(data)));
            return true;
        });
        manager.registerHandler("resetTradeSession", (host, data) -> {
            H5TradeBridge.resetTradeSession();
            return true;
        });
        manager.registerHandler("sendRefreshPage", (host, data) -> {
            H5TradeBridge.sendRefreshPage(this, JsonUtils.getString(json(data), "page"));
            return true;
        });
        manager.registerHandler("handleTradeResponse", (host, data) -> {
            // The presenter goes along with the screen, so the bridge can act through the page
            // handler.
            H5TradeBridge.handleTradeResponse(presenter, this, json(data));
            return true;
        });
        manager.registerHandler("handleBrokerResponse", (host, data) -> {
            H5TradeBridge.handleBrokerResponse(presenter, this, json(data));
            return true;
        });
    }

    /** The message's "data" object, or the message itself when it carries none. */
    private static JsonObject dataOf(JsonObject json) {
        // For example, {"data":{"x":1}} gives {"x":1}. But {"data":5} or {"data":null} gives the
        // whole message, since only an object counts.
        return json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : json;
    }

    private static JsonObject json(String data) {
        // Handlers never get null. A null, non-object or unparseable string, or one Gson reads as
        // null, becomes an empty object. Reads of missing keys then fall back to JsonUtils's
        // defaults.
        JsonObject json = JsonUtils.isJsonObject(data) ? GsonProvider.getGson().fromJson(data, JsonObject.class) : null;
        return json == null ? new JsonObject() : json;
    }
}
