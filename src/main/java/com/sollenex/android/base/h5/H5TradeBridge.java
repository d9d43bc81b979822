/*
 * Bridges calls from a web page in a JsWebHost to native account, broker and trade code, and
 * answers each call by invoking a JavaScript callback id on the host, usually a success or a fail
 * id chosen by the outcome. Most entry points are static and keep no state. Only
 * authorizeAndCheckAccount and checkAccountStatus share the instance's authManager field, so they
 * need a bridge instance. Changes the page makes reach the rest of the app through local
 * broadcasts, EventBus posts and pending H5Event objects handed to an H5PageHandler. Some calls
 * wait for a later broadcast before they act.
 */
package com.sollenex.android.base.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.http.AuthCallbacks;
import com.sollenex.android.base.http.AuthManager;
import com.sollenex.android.base.http.AuthSession;
import com.sollenex.android.base.preferences.LogonUserInfoPrefs;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.DeviceHelper;
import com.sollenex.android.base.util.StringHelper;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.account.CompleteUserInfoActivity;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeHelper;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.TradeHistoryFragment;
import com.sollenex.android.trade.broker.bind.TradeUrlBinder;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeBroker;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.model.AccountStatus;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsWebHost;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class H5TradeBridge {
    /**
     * Set by authorizeAndCheckAccount and read later by checkAccountStatus from inside its
     * callbacks. A second authorize call on the same instance replaces it, so the status check
     * reads whichever manager was stored last.
     */
    private AuthManager authManager;

    /**
     * Chains two callbacks: once authorization completes, a request listener is installed, and
     * only when that request completes is the account status checked, so no JS callback fires
     * before both steps finish. The manager is stored in the field before start, so the nested
     * callbacks can reach it.
     */
    public void authorizeAndCheckAccount(final Activity activity, final JsWebHost host, final String successId, final String failId) {
        authManager = new AuthManager(activity, new AuthCallbacks.AuthListener() {
            @Override
            public void onAuthComplete() {
                authManager.setRequestListener(new AuthCallbacks.RequestListener() {
                    @Override
                    public void onRequestComplete() {
                        checkAccountStatus(host, successId, failId);
                    }
                });
            }
        });

        // When the manager is not ready, the user only sees a toast and the page receives neither
        // successId nor failId.
        if (authManager.isReady()) {
            authManager.start();
        } else {
            ToastUtils.show("");
        }
    }

    /**
     * Reads the credentials held by the completed AuthManager and binds them as an OAuth account.
     * A status above zero calls successId with no data; zero or below calls failId with empty
     * data.
     */
    private void checkAccountStatus(final JsWebHost host, final String successId, final String failId) {
        String uid = authManager.getUid();
        String token = authManager.getToken();
        String secret = authManager.getSecret();
        long expiredAt = authManager.getExpireTime();
        String code = authManager.getCode();

        AccountApi.getInstance().bindOAuthAccount(StringHelper.convert(""), "", token, secret, expiredAt, uid,
                code, null, null, new HttpCallback<AccountStatus>() {
                    @Override
                    public void onResponse(AccountStatus accountStatus) {
                        if (accountStatus.getStatus() > 0) {
                            host.callJs(successId);
                        } else {
                            host.callJsWithData(failId, "");
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException sException) {
                        // The raw exception text goes to the page, except that a message
                        // containing 404 Not Found is cut down to just the string 404 before it
                        // reaches failId.
                        String msg = sException.toString();
                        if (msg.contains("404 Not Found")) {
                            msg = "404";
                        }
                        host.callJsWithData(failId, msg);
                    }
                });
    }


    /**
     * Static variant that uses a fresh AuthSession. After it authenticates, the session's account
     * id and access token are bound as a token account, and the result goes to successId when the
     * status is above zero, otherwise to failId. The listener is attached before start, so the
     * completion cannot be missed.
     */
    public static void checkAccountBinding(final Activity activity, final JsWebHost host, final String successId, final String failId) {
        final AuthSession session = new AuthSession(activity);
        session.setAuthListener(new AuthCallbacks.AuthListener() {
            @Override
            public void onAuthComplete() {

                AccountApi.getInstance().bindTokenAccount(session.getAccountId(), session.getAccessToken(), "0", new HttpCallback<AccountStatus>() {
                    @Override
                    public void onResponse(AccountStatus accountStatus) {

                        if (accountStatus.getStatus() > 0) {
                            host.callJs(successId);
                        } else {
                            host.callJsWithData(failId, "");
                        }
                    }


                    @Override
                    public void onErrorResponse(SNBFClientException sException) {
                        // Unlike checkAccountStatus, the full exception string is passed on with
                        // no 404 shortening.
                        String msg = sException.toString();
                        host.callJsWithData(failId, msg);
                    }
                });
            }
        });

        session.start();
    }


    /**
     * Stores the token before broadcasting the broker-list update, so the broadcast always follows
     * the store.
     */
    public static void saveBrokerToken(Activity activity, BrokerAccountToken token) {
        LoginRouter.getInstance().putBrokerToken(token);
        broadcastBrokerListUpdate(activity);
    }


    public static void broadcastBrokerListUpdate(Activity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));
    }


    public static void handleSimulateAccountUpdate(Activity activity, JsonObject data) {
        // The list-update broadcast is sent before parsing, so it goes out even when the data
        // yields no account. A parsed SimulateAccount is also posted on the default EventBus.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
        if (data.isJsonObject()) {
            final SimulateAccount account = GsonProvider.getGson().fromJson(data, SimulateAccount.class);
            if (account != null) {
                org.greenrobot.eventbus.EventBus.getDefault().post(account);
            }
        }
    }


    /**
     * Parses the account now but applies it only after the next broker-list success broadcast
     * arrives. The subscription list is unsubscribed on the first such broadcast, so the account
     * is applied once.
     */
    public static void waitForBrokerListUpdate(Activity activity, JsonObject data) {
        if (data == null || JsonUtils.isNull(data, "")) {
            return;
        }

        final TradeAccount tradeAccount = GsonProvider.getGson().fromJson(data, TradeAccount.class);
        final rx.internal.util.SubscriptionList composite = new rx.internal.util.SubscriptionList();

        composite.add(rx.android.content.ContentObservable.fromLocalBroadcast(activity, new IntentFilter("com.sollenex.android.action.updateBrokerListSuccess")).subscribe(new SilentSubscriber<Intent>() {
            @Override
            public void onNext(Intent user) {
                TradeHelper2.applyTradeAccount(tradeAccount);
                composite.unsubscribe();
            }
        }));
    }

    public static void returnAccountInfo(JsWebHost host, String callbackId) {
        host.callJsWithData(callbackId, AccountManager.getInstance().getUserInfoJson());
    }


    /**
     * A missing broker token yields an empty string rather than null, so the page always receives
     * a string.
     */
    public static void returnWriteToken(JsWebHost host, String accountId, String callbackId) {
        BrokerAccountToken token = getBrokerToken(accountId);
        String wtoken = token != null ? token.getWriteToken() : "";
        host.callJsWithData(callbackId, wtoken);
    }

    private static BrokerAccountToken getBrokerToken(String userId) {
        return LoginRouter.getInstance().getBrokerToken(userId);
    }


    /**
     * Builds a small JSON answer. For example, a stored color value of 1 in day mode gives
     * {"stColor":1,"uid":...,"theme":"day"}, with uid as AccountManager returns it.
     */
    public static void returnThemeSettings(Activity activity, JsWebHost host, String callbackId) {
        final SnowballPreferences prefs = SnowballPreferences.getInstance();
        final String key = activity.getResources().getString(R.string.key_stock_color);
        final String val = prefs.getString(key, "1");

        // The preference is stored as a string and defaults to 1. A value that is not an integer
        // makes parseInt throw NumberFormatException out of this method.
        int type = Integer.parseInt(val);
        final JsonObject obj = new JsonObject();
        obj.addProperty("stColor", type);
        obj.addProperty("uid", AccountManager.getInstance().getUid());
        obj.addProperty("theme", AppEngine.getInstance().isNightMode() ? "night" : "day");
        host.callJsWithData(callbackId, GsonProvider.getGson().toJson(obj));
    }


    /**
     * Any exception while building the account JSON becomes a failId call with empty data instead
     * of propagating.
     */
    public static void returnTradeAccountData(JsWebHost host, String accountId, String successId, String failId) {
        try {
            String data = TradeHelper2.getTradeAccountJson(accountId);
            host.callJsWithData(successId, data);
        } catch (Exception e) {
            host.callJsWithData(failId, "");
        }
    }


    /**
     * The reset runs on the background scheduler, so this method returns at once and the reset may
     * finish later.
     */
    public static void resetTradeSession() {
        ThreadUtils.BackgroundScheduler.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                TradeHistoryFragment.reset();
            }
        });
    }


    /**
     * Only a default account that exists and reports isPA requests a token; otherwise failId fires
     * at once. A received token is wrapped as {"token": ...} for successId, and a request error
     * calls failId with no data.
     */
    public static void fetchPAToken(final JsWebHost host, final String successId, final String failId) {
        final TradeAccount acnt = TradeHelper2.findTradeAccount(TradeHelper2.getDefaultAccountId());
        if (acnt != null && acnt.isPA()) {
            ApiManager.getHttpClient().requestPaToken(acnt.getAid(), new HttpCallback<String>() {
                @Override
                public void onResponse(String token) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("token", token);
                    host.callJsWithData(successId, GsonProvider.getGson().toJson(obj));
                }


                @Override
                public void onErrorResponse(SNBFClientException sException) {
                    host.callJs(failId);
                }
            });
        } else {
            host.callJs(failId);
        }
    }


    public static void returnDeviceInfo(JsWebHost host, String callbackId) {
        host.callJsWithData(callbackId, DeviceHelper.getDeviceInfo());
    }


    /**
     * Both result broadcasts are subscribed before the activity starts, so a result sent back by
     * CompleteUserInfoActivity is not missed. A success broadcast calls successId and an error
     * broadcast calls failId.
     */
    public static void openCompleteUserInfo(final JsWebHost host, final String successId, final String failId) {
        final rx.internal.util.SubscriptionList composite = new rx.internal.util.SubscriptionList();
        composite.add(rx.android.content.ContentObservable.fromLocalBroadcast(host.getActivity2(), new IntentFilter("com.sollenex.android.intent.action.completeUserInfoSuccess")).subscribe(new rx.functions.Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                host.callJs(successId);
            }
        }));

        composite.add(rx.android.content.ContentObservable.fromLocalBroadcast(host.getActivity2(), new IntentFilter("com.sollenex.android.intent.action.completeUserInfoError")).subscribe(new rx.functions.Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                host.callJs(failId);
            }
        }));

        Intent intent = new Intent(host.getActivity2(), CompleteUserInfoActivity.class);
        // Tells the activity not to navigate to the main screen. The third-party platform is
        // passed only when third-party logon data exists. CLEAR_TOP closes any activities above an
        // existing instance of this activity in the task.
        intent.putExtra("extra_navigate_to_main", false);
        if (LogonUserInfoPrefs.getThirdAuthLogonData() != null) {
            intent.putExtra("extra_register_by", LogonUserInfoPrefs.getThirdAuthLogonData().getPlatform());
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        host.getActivity2().startActivity(intent);
    }


    /**
     * Answers with a JSON array of the trade accounts. The default account is handed to
     * TradeHelper2.moveToFirst before serializing, and the loop stops at the first account whose
     * aid matches the default id.
     */
    public static void returnTradeAccountList(JsWebHost host, String callbackId) {
        List<TradeAccount> dpList = TradeHelper2.getTradeAccounts();
        String dpDefaultId = TradeHelper2.getDefaultAccountId();

        for (int i = 0; i < dpList.size(); i++) {
            TradeAccount ta = dpList.get(i);
            if (ta.getAid().equals(dpDefaultId)) {
                TradeHelper2.moveToFirst(dpList, ta);
                break;
            }
        }

        JsonArray array = new JsonArray();
        for (TradeAccount ta : dpList) {
            JsonObject jsonTA = GsonProvider.getGson().toJsonTree(ta, TradeAccount.class).getAsJsonObject();
            JsonObject jsonBroker =  GsonProvider.getGson().toJsonTree(ta.getTradeBroker(), TradeBroker.class).getAsJsonObject();
            // Flattens the broker into the account object: each broker field is added at the top
            // level, and JsonObject.add replaces any account field of the same name. For example,
            // account {"aid":"a1"} with broker {"name":"B"} becomes {"aid":"a1","name":"B"}.
            for (Map.Entry<String, JsonElement> entry : jsonBroker.entrySet()) {
                jsonTA.add(entry.getKey(), entry.getValue());
            }
            array.add(jsonTA);
        }

        host.callJsWithData(callbackId, array.toString());
    }


    /**
     * With no activity the method returns without calling either callback, so the page gets no
     * answer.
     */
    public static void checkPermissions(JsWebHost host, String perms, String success, String failed) {
        if (host.getActivity2() == null) {
            return;
        }

        // Success is called only when every converted permission is granted.
        boolean isGranted = pub.devrel.easypermissions.EasyPermissions.hasPermissions(host.getActivity2(), toAndroidPermissions(perms));
        if (isGranted) {
            host.callJs(success);
        } else {
            host.callJs(failed);
        }
    }


    /**
     * Converts the comma-separated keys position by position without trimming. The result has one
     * slot per key, and a slot whose mapped name is empty is left null.
     */
    private static String[] toAndroidPermissions(String perms) {
        String[] names = perms.split(",");
        String[] ap = new String[names.length];

        for (int i = 0; i < names.length; i++) {
            String name = mapPermissionName(names[i]);
            if (!TextUtils.isEmpty(name)) {
                ap[i] = name;
            }
        }

        return ap;
    }


    private static String mapPermissionName(String name) {
        switch (name) {
            case "PHONE":
                return "";

            case "CAMERA":
                return "";

            case "LOCATION":
                return "";

            case "MICROPHONE":
                return "";

            default:
                return "";
        }
    }


    /**
     * Opens the system details screen for this app, found through a package: URI built from the
     * activity's package name. A null activity does nothing.
     */
    public static void openAppSettings(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }


    /**
     * The page name travels as the extra_page extra on a local broadcast, so only receivers inside
     * this app get it.
     */
    public static void sendRefreshPage(Activity activity, String page) {
        Intent intent = new Intent("com.sollenex.android.action.REFRESH_PAGE");
        intent.putExtra("extra_page", page);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }


    /**
     * Needs both data and data.result_data, and returns quietly if either is missing. A
     * result_code of 70006 goes straight to notifyTradeAccount with native event 2. Otherwise the
     * full response is stored as a pending event and TradeHelper shows its flow, reporting 0 on
     * success and 1 on failure for that same event.
     */
    public static void handleTradeResponse(final H5PageHandler handler, final Activity activity, JsonObject jsonResult) {
        if (!jsonResult.has("data") || jsonResult.get("data") == null) {
            return;
        }

        final JsonObject json = jsonResult.get("data").getAsJsonObject();
        if (!json.has("result_data") || json.get("result_data") == null) {
            return;
        }

        final TradeAccount tacnt = TradeHelper2.parseTradeAccount(json.getAsJsonObject("result_data"));
        if (isSessionExpiredCode(json)) {
            notifyTradeAccount(handler, activity, jsonResult, tacnt, 2);
            return;
        }

        // The event is queued before the helper is shown, and this same object is later passed
        // back to onEventResult.
        final H5Event event = new H5Event();
        event.setData(jsonResult.toString());
        handler.putPendingEvent(event);

        // Without a result_code the default code 70005 is used. The activity is cast to
        // AppBaseActivity, so any other activity type throws ClassCastException here.
        TradeHelper.create(json.has("result_code") ? json.get("result_code").getAsString() : "70005", tacnt, (AppBaseActivity) activity,
                new TradeHelper.TradeActionCallback() {
                    @Override
                    public void onSuccess() {
                        handler.onEventResult(event, 0);
                    }

                    @Override
                    public void onFailure() {
                        handler.onEventResult(event, 1);
                    }
                }).show();
    }


    /**
     * Reads the broker object from the response, may rebuild its bind URL through the tid check
     * below, and always finishes with notifyTradeAccount using native event 1.
     */
    public static void handleBrokerResponse(final H5PageHandler handler, Activity activity, JsonObject jsonResult) {
        if (!jsonResult.has("broker") || jsonResult.get("broker") == null) {
            return;
        }

        final TradeAccount tacnt = TradeHelper2.parseTradeAccount(jsonResult.getAsJsonObject("broker"));
        // When this check holds, the broker's bind URL is replaced by the result of
        // TradeUrlBinder.buildBindUrl before the account is dispatched.
        if ("".equals(tacnt.getTid())) {
            String bindUrl = TradeUrlBinder.buildBindUrl(activity, tacnt.getTradeBroker().getBindUrl());
            tacnt.getTradeBroker().setBindUrl(bindUrl);
        }

        notifyTradeAccount(handler, activity, jsonResult, tacnt, 1);
    }


    /**
     * Wraps the whole response in a new H5Event, dispatches the account with that event and the
     * native event number, and then queues the event on the handler. Both trade paths share this
     * order.
     */
    private static void notifyTradeAccount(final H5PageHandler handler, Activity activity, JsonObject jsonResult,
                                           TradeAccount tacnt, int nativeEvent) {
        final H5Event event = new H5Event();
        event.setData(jsonResult.toString());

        TradeHelper2.dispatchTradeAccountEvent(tacnt, activity, event, nativeEvent);
        handler.putPendingEvent(event);
    }

    private static boolean isSessionExpiredCode(JsonObject json) {
        return json.has("result_code") && "70006".equals(json.get("result_code").getAsString());
    }


    static void clearPingAnCookies(Activity activity) {
        // Cookies are only cleared when at least two PAMID accounts exist
        List<TradeAccount> accounts = TradeHelper2.getTradeAccounts();
        // Collects the accounts whose tid is exactly PAMID. Despite its name, the list holds
        // accounts, not cookies.
        List<TradeAccount> paCookies = new ArrayList<TradeAccount>();
        for (TradeAccount account : accounts) {
            if ("PAMID".equals(account.getTid())) {
                paCookies.add(account);
            }
        }

        if (paCookies.size() < 2) {
            return;
        }

        // Clear all PA cookies
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        String[] urls = new String[]{"m.stock.pingan.com",".stock.pingan.com"};

        // Each of the two fixed domains is read separately. A domain with no cookies returns null
        // and is skipped.
        for (String url : urls) {
            String cookiestring = cookieManager.getCookie(url);
            if (cookiestring != null) {
                String[] cookies = cookiestring.split(";");
                for (int i = 0; i < cookies.length; i++) {
                    String[] cookieparts = cookies[i].split("=");
                    // Each cookie is cut to its name, the text before the first =, and rewritten
                    // with an empty value and an expiry in the past so the cookie store drops it.
                    // For example, sid=abc becomes sid= with that expired date.
                    cookieManager.setCookie(url, cookieparts[0].trim() + "=; Expires=Wed, 31 Dec 2000 23:59:59 GMT");
                }
            }
        }

        // Flushes the changes through the sync manager created at the top. getInstance throws
        // IllegalStateException if createInstance has not been called first.
        CookieSyncManager.getInstance().sync();
    }
}
