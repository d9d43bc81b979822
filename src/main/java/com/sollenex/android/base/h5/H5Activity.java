package com.sollenex.android.base.h5;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.UserAgentUtils;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsBridgeConfig;
import com.sollenex.gear.common.js.JsBridgeManager;
import com.sollenex.gear.common.js.JsMessage;
import com.sollenex.gear.common.js.SnowballWebViewActivity;
import com.sollenex.gear.common.js.WebViewPresenter;

/**
 * The app's web page screen. Extras: "extra_url" (an address, or a path on the app's web host),
 * "extra_event" (the H5Event of the page that opened this one; its result goes back to it) and
 * "extra_from_ad" (leaving lands on the main screen when the app was opened for the page).
 *
 * The page calls the app with js://{"name": ..., ...}; "success", "cancel" and "error" in the JSON
 * name the page's callbacks. The names this screen answers are registered in registerHandlers.
 */
public class H5Activity extends SnowballWebViewActivity {

    private WebViewPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = getPageUrl();
        if (!TextUtils.isEmpty(url)) {
            JsBridgeManager manager = JsBridgeManager.getInstance();
            manager.createSession(url);
            presenter = new H5PageHandler();
            manager.setPresenter(presenter);
            manager.setViewProvider(new H5WebViewHolder());
            // A module kept on the device (or the debug server) serves the page when it has it.
            manager.setInterceptor(JsBridgeConfig.getInstance().getViewRouter().find2(url));
            manager.getSession().setBackToHome(getIntent().getBooleanExtra("extra_from_ad", false));
            // Pages know the app (and its version) by the app's own User-Agent after the web view's.
            manager.getSession().setUserAgentSuffix(UserAgentUtils.getUserAgent());
            registerHandlers(manager);
        }
        // Without an address no session is made, and the screen closes.
        super.onCreate(savedInstanceState);
        H5Event event = getIntent().getParcelableExtra("extra_event");
        if (event != null && presenter != null) {
            JsBridgeManager.getInstance().dispatchEvent(event);
        }
    }

    /** The page's full address. */
    protected String getPageUrl() {
        String url = getIntent().getStringExtra("extra_url");
        return TextUtils.isEmpty(url) ? null : UrlBuilder.buildUrl(url);
    }

    private void registerHandlers(JsBridgeManager manager) {
        manager.registerHandler("close", (host, data) -> {
            closePage();
            return true;
        });
        manager.registerHandler("setShareInfo", (host, data) -> {
            JsonObject json = json(data);
            JsBridgeManager.getInstance().dispatchMessage(new JsMessage(JsonUtils.getString(json, "title"),
                    JsonUtils.getString(json, "text"), JsonUtils.getString(json, "content")));
            return true;
        });
        manager.registerHandler("toast", (host, data) -> {
            JsonObject json = json(data);
            H5NativeBridge.dynamicEhhTime(this, JsonUtils.getString(json, "title"), JsonUtils.getString(json, "text"), JsonUtils.getString(json, "time", "3"));
            return true;
        });
        manager.registerHandler("screenshot", (host, data) -> {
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
            H5NativeBridge.sendPaySuccessBroadcast(this, JsonUtils.getBoolean(json(data), "success", false));
            return true;
        });
        manager.registerHandler("confirm", (host, data) -> {
            JsonObject json = json(data);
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
            H5DialogHelper.showTimePicker(this, host, JsonUtils.getString(json, "success"), JsonUtils.getString(json, "cancel"), json);
            return true;
        });
        manager.registerHandler("share", (host, data) -> {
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
    }

    private static JsonObject json(String data) {
        JsonObject json = JsonUtils.isJsonObject(data) ? GsonProvider.getGson().fromJson(data, JsonObject.class) : null;
        return json == null ? new JsonObject() : json;
    }
}
