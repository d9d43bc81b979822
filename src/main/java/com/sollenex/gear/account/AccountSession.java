package com.sollenex.gear.account;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.gear.account.model.LoginResponse;

/**
 * The signed-in session, kept across starts: user id, access token and the user as the server
 * sent it. An empty session (uid 0, no token) means nobody is signed in.
 */
public class AccountSession {

    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_USER = "user";

    private static AccountSession instance;

    private final Storage storage;

    private AccountSession(Context context) {
        storage = new Storage(context);
    }

    public static synchronized AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession(AppEngine.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Whether the session was read from storage yet (the app's start reads it).
     */
    public static synchronized boolean isLoaded() {
        return instance != null;
    }

    /**
     * Keeps a sign-in's token and user and tells the listeners of account changes.
     */
    public void save(LoginResponse response) {
        storage.putLong2(KEY_UID, response.getUid());
        storage.putString2(KEY_TOKEN, response.getAccessToken());
        storage.putString2(KEY_REFRESH_TOKEN, response.getRefreshToken());
        storage.putString2(KEY_USER, response.getUser() == null ? null : response.getUser().toString());
        AccountManager.getInstance().onSessionChanged();
    }

    /**
     * Forgets the session (sign-out).
     */
    public void clear() {
        storage.clear2();
        AccountManager.getInstance().onSessionChanged();
    }

    public long getUid() {
        return storage.getLong(KEY_UID, 0);
    }

    public String getAccessToken() {
        return storage.getString(KEY_TOKEN, null);
    }

    public String getRefreshToken() {
        return storage.getString(KEY_REFRESH_TOKEN, null);
    }

    public boolean isValid() {
        String token = getAccessToken();
        return getUid() > 0 && token != null && !token.isEmpty();
    }

    /**
     * The signed-in user as JSON, or null.
     */
    public JsonObject getUser() {
        String user = storage.getString(KEY_USER, null);
        return user == null ? null : JsonParser.parseString(user).getAsJsonObject();
    }

    void saveUser(JsonObject user) {
        storage.putString2(KEY_USER, user == null ? null : user.toString());
    }

    private static class Storage extends BaseStorage {
        Storage(Context context) {
            super(context);
        }

        @Override
        protected String getStorageName() {
            return "account_session";
        }
    }
}
