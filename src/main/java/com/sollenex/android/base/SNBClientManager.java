package com.sollenex.android.base;

import com.sollenex.android.base.http.AdApi;

/**
 * Startup and access point of the app's API client.
 */
public class SNBClientManager {

    private SNBClientManager() {
    }

    /**
     * Creates and initializes the API manager; the app's start calls it before any request.
     */
    public static ApiManager obtainInstance() {
        return ApiManager.obtainInstance();
    }

    /**
     * The API facade that requests go through.
     */
    public static AdApi getSnowBallClient() {
        return ApiManager.getHttpClient();
    }
}
