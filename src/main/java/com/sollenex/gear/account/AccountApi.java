/*
 * Builds the account's binding and unbinding requests on the shared HTTP client that
 * FoundationManager hands out. Each method fills a map of string parameters and issues one GET or
 * POST, returning the HttpRequest; the answer goes to the caller's callback. The user id comes
 * from AccountManager and is 0 when nobody is signed in. Optional values pass through the
 * null-skipping helper, so absent ones are left out of the request.
 */
package com.sollenex.gear.account;

import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.gear.common.model.ApiResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's endpoints: its bindings to a phone and to third-party accounts. Each method is
 * one request with the caller's values.
 */
public class AccountApi {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final AccountApi INSTANCE = new AccountApi();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private AccountApi() {
    }

    public static AccountApi getInstance() {
        return INSTANCE;
    }

    public <T> HttpRequest<T> fetchAccountInfo(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        // With nobody signed in this sends uid=0; no local check stops the request.
        params.put("uid", String.valueOf(AccountManager.getInstance().getUid()));
        return FoundationManager.getInstance().getHttpClient().get("/account/info", params, callback, null);
    }

    public <T> HttpRequest<T> unbindPhone(HttpCallback<T> callback) {
        return unbind("phone", callback);
    }

    /**
     * Unlinks the binding of this type (for instance "phone", "weibo", "qq", "wechat"); the answer
     * is the plain result.
     */
    public <T> HttpRequest<T> unbind(String type, HttpCallback<T> callback) {
        // unbindPhone also goes through here, so its callback gets ApiResult as its answer type
        // too.
        callback.setAnswerType(ApiResult.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(AccountManager.getInstance().getUid()));
        params.put("type", type);
        return FoundationManager.getInstance().getHttpClient().post("/account/unbind", params, callback, null);
    }

    /**
     * Links a third-party account that signed in with OAuth; overwrite moves it from another
     * account that holds it.
     */
    public <T> HttpRequest<T> bind(String source, String bindType, String thirdUid, String refreshToken, long expiresAt,
                                   String accessToken, String expiresIn, String unionId, String overwrite,
                                   HttpCallback<T> callback) {
        // Unlike unbind, no uid parameter is added here; only the third-party values are sent.
        Map<String, String> params = new HashMap<>();
        put(params, "source", source);
        put(params, "type", bindType);
        put(params, "third_uid", thirdUid);
        put(params, "refresh_token", refreshToken);
        // expiresAt is a primitive long, so expires_at is always sent even when the other values
        // are null; for example 0 becomes "0".
        params.put("expires_at", String.valueOf(expiresAt));
        put(params, "access_token", accessToken);
        put(params, "expires_in", expiresIn);
        put(params, "union_id", unionId);
        put(params, "overwrite", overwrite);
        return FoundationManager.getInstance().getHttpClient().post("/account/bind", params, callback, null);
    }

    public <T> HttpRequest<T> bindAlipay(String authCode, String alipayUid, String overwrite, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "auth_code", authCode);
        put(params, "third_uid", alipayUid);
        put(params, "overwrite", overwrite);
        return FoundationManager.getInstance().getHttpClient().post("/account/bind_alipay", params, callback, null);
    }

    /**
     * Links a broker account authorized with OAuth (token, secret and code of the broker).
     */
    public <T> HttpRequest<T> bindOAuthAccount(String source, String type, String token, String secret, long expiredAt,
                                               String uid, String code, String extra, String overwrite,
                                               HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "source", source);
        put(params, "type", type);
        put(params, "token", token);
        put(params, "secret", secret);
        // As in bind, the long is always sent; the uid argument goes out as third_uid, not as the
        // signed-in user's id.
        params.put("expired_at", String.valueOf(expiredAt));
        put(params, "third_uid", uid);
        put(params, "code", code);
        put(params, "extra", extra);
        put(params, "overwrite", overwrite);
        return FoundationManager.getInstance().getHttpClient().post("/account/bind_oauth", params, callback, null);
    }

    /**
     * All three values go through the null-skipping helper, so a call with only a type sends just
     * "type".
     */
    public <T> HttpRequest<T> bindTokenAccount(String accountId, String accessToken, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "account_id", accountId);
        put(params, "access_token", accessToken);
        put(params, "type", type);
        return FoundationManager.getInstance().getHttpClient().post("/account/bind_token", params, callback, null);
    }

    /**
     * Skips only null: an empty string is still sent. Each method uses distinct keys, so nothing
     * here overwrites an earlier value.
     */
    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
