package com.sollenex.android.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.rensara.framework.network.ApiClient;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.common.model.ClientInfo;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The app's running environment: the build's client info (channel, analytics and push keys, from
 * the assets' info.json), its version, and the server environment chosen in settings. The server
 * environment is a name ("production") or the base address of another server, which the HTTP
 * client resolves.
 */
public class EnvironmentManager {

    public static final String PRODUCTION = "production";

    private static final String CLIENT_INFO_FILE = "info.json";

    private static EnvironmentManager instance;

    private final Context context;

    private ClientInfo clientInfo;

    private EnvironmentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the client info once. Needs AppEngine's context, so AppEngine.init comes first.
     */
    public static synchronized void init() {
        EnvironmentManager manager = new EnvironmentManager(AppEngine.getInstance().getContext());
        manager.clientInfo = manager.readClientInfo();
        instance = manager;
        applyWebHost(manager.getEnvironment());
    }

    public static synchronized EnvironmentManager getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * Never null: a missing or unreadable info.json gives an empty client info.
     */
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * The versionName of the installed package, or "" when the package manager doesn't know it.
     */
    public String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The server environment saved in settings; "production" when none was chosen.
     */
    public String getEnvironment() {
        String environment = SnowballPreferences.edit().getString(environmentKey(), PRODUCTION);
        return TextUtils.isEmpty(environment) ? PRODUCTION : environment;
    }

    /**
     * Saves the server environment and points the running HTTP client at it; the client reads the
     * saved one again at the next start.
     */
    public void setEnvironment(String environment) {
        SnowballPreferences.edit().putString2(environmentKey(), environment);
        applyWebHost(environment);
        HttpClient client;
        try {
            client = FoundationManager.getInstance().getHttpClient();
        } catch (RuntimeException e) {
            // No client yet: it takes the saved environment when it is made.
            return;
        }
        if (client instanceof SNBFClientImpl) {
            ((SNBFClientImpl) client).setEnvironment(environment);
            ApiClient.init(((SNBFClientImpl) client).getBaseUrl());
        }
    }

    public boolean isProduction() {
        return PRODUCTION.equals(getEnvironment());
    }

    /** The web host of the named environments, as UrlBuilder has it before any switch. */
    private static final String NAMED_WEB_HOST = UrlBuilder.getBaseUrl();

    /**
     * A server given by its address also serves the app's web pages; a named environment keeps
     * the app's own web host.
     */
    private static void applyWebHost(String environment) {
        if (environment != null && (environment.startsWith("http://") || environment.startsWith("https://"))) {
            UrlBuilder.setBaseUrl(environment);
        } else {
            UrlBuilder.setBaseUrl(NAMED_WEB_HOST);
        }
    }

    private String environmentKey() {
        return context.getString(R.string.key_environment_setting);
    }

    private ClientInfo readClientInfo() {
        try (InputStream in = context.getAssets().open(CLIENT_INFO_FILE);
             Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"))) {
            ClientInfo info = new Gson().fromJson(reader, ClientInfo.class);
            if (info != null) {
                return info;
            }
        } catch (IOException | JsonParseException e) {
            // falls through to the empty info
        }
        return new ClientInfo();
    }
}
