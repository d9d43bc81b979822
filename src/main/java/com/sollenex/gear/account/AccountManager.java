package com.sollenex.gear.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.message.bus.MessageBus;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.model.AccountInfo2;
import com.sollenex.gear.account.model.LoginResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in account: who it is, whether anyone is signed in, what the account may see
 * (its privileges, as the server lists them in the user's "privileges"), its bindings, and the
 * requests that sign in and refresh it. A change of account is posted on the {@link MessageBus}
 * as an {@link AccountEvent}.
 */
public class AccountManager {

    private static AccountManager instance;

    private AccountInfo2 accountInfo = new AccountInfo2();

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountSession session() {
        return AccountSession.getInstance();
    }

    // --- who is signed in

    /**
     * The signed-in user's id, 0 when nobody is signed in.
     */
    public long getUid() {
        return session().isValid() ? session().getUid() : 0;
    }

    public long getUserId() {
        return getUid();
    }

    public long getCurrentUserId() {
        return getUid();
    }

    public long getCurrentUser() {
        return getUid();
    }

    /**
     * The id that account-scoped requests send: the user id.
     */
    public long getAccountId() {
        return getUid();
    }

    public String getAccessToken() {
        return session().isValid() ? session().getAccessToken() : null;
    }

    /**
     * The session while someone is signed in, else null.
     */
    public AccountSession getCurrentAccount() {
        return session().isValid() ? session() : null;
    }

    /**
     * Whether the signed-in session was read at start yet.
     */
    public boolean isInitialized() {
        return AccountSession.isLoaded();
    }

    public boolean isLoggedIn() {
        return session().isValid();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isAnonymous() {
        return !isLoggedIn();
    }

    public boolean isGuest() {
        return !isLoggedIn();
    }

    public boolean isLogout() {
        return !isLoggedIn();
    }

    public boolean needLogin() {
        return !isLoggedIn();
    }

    public boolean needsLogin() {
        return !isLoggedIn();
    }

    public boolean requiresLogin() {
        return !isLoggedIn();
    }

    /**
     * A demonstration account (the user's "demo" flag): it sees indexes only.
     */
    public boolean isDemoUser() {
        JsonObject user = currentUser();
        return user != null && user.has("demo") && user.get("demo").getAsBoolean();
    }

    /**
     * Whether the signed-in user is barred from posting (the user's "blocked" flag).
     */
    public boolean isBlocked() {
        JsonObject user = currentUser();
        return user != null && user.has("blocked") && user.get("blocked").getAsBoolean();
    }

    // --- privileges

    private JsonObject currentUser() {
        return isLoggedIn() ? session().getUser() : null;
    }

    private Set<String> privileges() {
        Set<String> privileges = new HashSet<>();
        JsonObject user = currentUser();
        JsonElement list = user == null ? null : user.get("privileges");
        if (list != null && list.isJsonArray()) {
            for (JsonElement privilege : (JsonArray) list) {
                privileges.add(privilege.getAsString());
            }
        }
        return privileges;
    }

    public boolean hasPrivilege() {
        return !privileges().isEmpty();
    }

    public boolean isVip() {
        return privileges().contains("vip");
    }

    public boolean hasRealtimeQuotes() {
        return privileges().contains("realtime");
    }

    public boolean hasRealtimeQuote() {
        return hasRealtimeQuotes();
    }

    public boolean hasPermission() {
        return hasRealtimeQuotes();
    }

    /**
     * Whether quotes of this stock type may be shown in real time.
     */
    public boolean hasPrivilegeForType(int type) {
        Set<String> privileges = privileges();
        return privileges.contains("realtime") || privileges.contains("quote_" + type);
    }

    public boolean hasPermission(int type) {
        return hasPrivilegeForType(type);
    }

    public boolean isTypeAllowed(int type) {
        return hasPrivilegeForType(type);
    }

    /**
     * The quote level of a stock type: 2 with its level-2 privilege, 1 with real-time quotes,
     * else 0.
     */
    public int getPermission(int type) {
        if (privileges().contains("quote_" + type + "_lv2")) {
            return 2;
        }
        return hasPrivilegeForType(type) ? 1 : 0;
    }

    /**
     * Like {@link #getPermission(int)}, with the exchange's level-2 privilege where the stock
     * supports level 2.
     */
    public int getLevel(int type, String exchange, boolean l2Supported) {
        if (l2Supported && exchange != null && privileges().contains(exchange.toLowerCase() + "_lv2")) {
            return 2;
        }
        return getPermission(type);
    }

    public boolean hasShLv2() {
        return privileges().contains("sh_lv2");
    }

    public boolean hasHkLv2() {
        return privileges().contains("hk_lv2");
    }

    public boolean hasHkQuotePermission() {
        return hasHkLv2() || privileges().contains("hk_realtime");
    }

    public boolean hasOptionPermission() {
        return privileges().contains("option");
    }

    public boolean isOptionAvailable() {
        return hasOptionPermission();
    }

    // --- the user and the bindings

    /**
     * The signed-in user as JSON text ("{}" when nobody is signed in), for web pages.
     */
    public String getUserInfoJson() {
        JsonObject user = currentUser();
        return user == null ? "{}" : user.toString();
    }

    public AccountInfo2 getAccount() {
        return accountInfo;
    }

    public AccountInfo2 getAccountInfo() {
        return accountInfo;
    }

    public AccountInfo2 getBindInfo() {
        return accountInfo;
    }

    public void setAccount(AccountInfo2 account) {
        accountInfo = account == null ? new AccountInfo2() : account;
    }

    public void onPhoneUnbound() {
        accountInfo.clearPhone();
    }

    /**
     * Keeps the phone that the server just bound (and so verified).
     */
    public void onPhoneBound(String phone) {
        accountInfo.bindPhone(phone);
    }

    // --- requests

    /**
     * Reloads the signed-in user from the server and tells the listeners.
     */
    public void refresh() {
        if (!isLoggedIn()) {
            return;
        }
        ApiManager.getHttpClient().getUserInfo(getUid(), new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject user) {
                session().saveUser(user);
                MessageBus.post(new AccountEvent(getCurrentAccount()));
            }
        });
    }

    public void refreshUserInfo() {
        refresh();
    }

    /**
     * Checks a user name with its password (and the code sent to it); the server then ties this
     * device's session to the user, so that {@link #login} can sign it in.
     */
    public <T> HttpRequest<T> verify(String account, String verifyCode, String password, String captchaKey, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        putIfSet(params, "code", verifyCode);
        putIfSet(params, "captcha_key", captchaKey);
        putIfSet(params, "session_token", FoundationManager.getInstance().getSessionToken());
        return FoundationManager.getInstance().getHttpClient().post("/login", params, callback, null);
    }

    /**
     * Sends a verification code to a phone or e-mail account.
     */
    public <T> HttpRequest<T> sendCode(String account, String type, boolean silent, String captchaKey, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("type", type);
        params.put("silent", String.valueOf(silent));
        putIfSet(params, "captcha_key", captchaKey);
        return FoundationManager.getInstance().getHttpClient().post("/account/send_code", params, callback, null);
    }

    public <T> HttpRequest<T> requestCaptchaKey(String consumerKey, String consumerSecret, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", consumerKey);
        params.put("client_secret", consumerSecret);
        return FoundationManager.getInstance().getHttpClient().get("/account/captcha_key", params, callback, null);
    }

    /**
     * Signs in the session that an earlier {@link #verify} tied to a user. The answer's token and
     * user are kept before the callback is told.
     */
    public HttpRequest<LoginResponse> login(String sessionToken, String versionName, String consumerKey, String consumerSecret,
                                            final HttpCallback<LoginResponse> callback) {
        Map<String, String> params = new HashMap<>();
        putIfSet(params, "session_token", sessionToken);
        params.put("version", versionName);
        params.put("client_id", consumerKey);
        params.put("client_secret", consumerSecret);
        return FoundationManager.getInstance().getHttpClient().post("/account/session", params, new HttpCallback<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                AccountSession.getInstance().save(response);
                com.sollenex.android.push.PushManager.getInstance().setAlias(com.sollenex.android.base.AppEngine.getInstance().getAppContext(), getUid());
                callback.onResponse(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                callback.onErrorResponse(error);
            }
        }, null);
    }

    /**
     * Signs out: forgets the session and the bindings.
     */
    public void logout() {
        com.sollenex.android.push.PushManager.getInstance().unsetAlias(com.sollenex.android.base.AppEngine.getInstance().getAppContext(), getUid());
        accountInfo = new AccountInfo2();
        AccountSession.getInstance().clear();
    }

    void onSessionChanged() {
        FoundationManager foundation = FoundationManager.getInstance();
        try {
            foundation.getHttpClient().setHeader("Cookie",
                    String.format("xq_a_token=%s;u=%s", getAccessToken(), getUid()));
        } catch (RuntimeException notStarted) {
            // The client is made later at start-up and reads the session then.
        }
        // Events carry the signed-in user from now on ("0" once signed out), as the start sets it.
        EventTracker.setUserId(String.valueOf(getUid()));
        MessageBus.post(new AccountEvent(getCurrentAccount()));
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Posted when the account changes: the session after a sign-in or refresh, null after a
     * sign-out.
     */
    public static class AccountEvent {
        public final AccountSession account;

        public AccountEvent(AccountSession account) {
            this.account = account;
        }
    }
}
