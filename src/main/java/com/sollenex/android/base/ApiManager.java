/*
 * Keeps one shared manager that owns an AdApi client. getInstance, prepare and ensureInitialized
 * all go through obtainInstance, which builds and initializes the manager once. The getHttpClient
 * family goes through peekInstance instead: it never runs init and creates the client only when
 * first asked.
 */
package com.sollenex.android.base;

import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.util.ApiHelper;

public class ApiManager {
    private static ApiManager instance;
    private static volatile boolean initialized;

    private ApiHelper helper = null;
    private AdApi httpClient;

    private ApiManager() {
    }

    protected static final ApiManager obtainInstance() {
        // On the first call both checks are true, so a manager is built and init creates its
        // client and sets the flag; later calls return that same object.
        if (instance == null || initialized == false) {
            instance = new ApiManager();
            instance.init();
        }
        return instance;
    }

    /**
     * Return ApiManager instance without initialization
     */
    public static ApiManager peekInstance() {
        // This condition reduces to instance != null. With nothing stored yet, the new manager
        // returned below is not kept, so each such call gets a separate object.
        if (instance != null && initialized ||
                instance != null) {
            return instance;
        }
        return new ApiManager();
    }

    public static AdApi getHttpClient() {
        ApiManager manager = peekInstance();
        if (manager.httpClient == null) {
            manager.createHttpClient();
        }
        return manager.httpClient;
    }

    private void createHttpClient() {
        httpClient = new AdApi();
    }

    /**
     * The initialized instance.
     */
    public static ApiManager getInstance() {
        return obtainInstance();
    }

    /**
     * Makes sure the instance is initialized before a request.
     */
    public static void prepare() {
        obtainInstance();
    }

    public static void ensureInitialized() {
        obtainInstance();
    }

    /**
     * The same API facade as {@link #getHttpClient()}.
     */
    public static AdApi getClient() {
        return getHttpClient();
    }

    public static AdApi getService() {
        return getHttpClient();
    }

    public static AdApi getAdApi() {
        return getHttpClient();
    }

    public static AdApi getHttpService() {
        return getHttpClient();
    }

    public ApiHelper getHelper() {
        return helper;
    }

    public void init() {
        // initialized is static, so once any manager has run init, another manager's init leaves
        // its client null until getHttpClient creates it lazily.
        if (initialized) return;

        createHttpClient();

        initialized = true;
    }
}
