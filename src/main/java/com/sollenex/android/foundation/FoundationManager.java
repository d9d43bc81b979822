/*
 * Holds the app context, the HTTP client and the user session in one lazily created instance. init
 * must run before getHttpClient, and getSessionToken reads the token from whatever session was
 * last set.
 */
package com.sollenex.android.foundation;

import android.content.Context;

import com.sollenex.android.foundation.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * App Foundation Manager
 * <p/>
 * Provide necessary context and http support for the app
 */
public class FoundationManager {
    // App session context
    private UserSession session;

    // Http Client
    private HttpClient httpClient = null;

    private Context context = null;

    private Map<String, Object> extras = new HashMap<>();

    private boolean debuggable = false;

    private long lastSyncTime = -10000;

    private FoundationManager() {
    }

    private static FoundationManager instance;

    private boolean sessionEnabled = true;

    public void init(Context context, HttpClient client) {
        this.context = context;
        this.httpClient = client;
    }

    public static FoundationManager getInstance() {
        // Creates the instance on the first call and returns that same instance afterwards.
        if(instance == null) {
            instance = new FoundationManager();
        }
        return instance;
    }

    public HttpClient getHttpClient() {
        // Throws a RuntimeException until init has supplied a client.
        if (httpClient == null) {
            throw new RuntimeException("must be init first");
        }
        return httpClient;
    }

    public Context getContext() {
        return context;
    }

    public String getSessionToken() {
        // Returns null until setSession has been given a non-null session.
        if(session == null) return null;
        return session.getToken();
    }

    public void setSession(UserSession session) {
        this.session = session;
    }
}
