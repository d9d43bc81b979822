package com.sollenex.android.base;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Process-wide holder of the application and of app-level state that screens read often,
 * such as the night mode flag.
 */
public class AppEngine {

    /** The default preference key that the theme manager keeps the night flag under (1 = night). */
    private static final String KEY_NIGHT_MODE = "key_night_mode";

    private static final AppEngine INSTANCE = new AppEngine();

    private Application application;

    /** Whether the app is in front of the user; the process lifecycle observer sets it. */
    private volatile boolean foreground;

    private AppEngine() {
    }

    public static AppEngine getInstance() {
        return INSTANCE;
    }

    public static void init(Application app) {
        INSTANCE.application = app;
    }

    /**
     * Makes sure the engine holds the running application, also when it is used before the app's
     * own start-up ran (a separate process or an early receiver).
     */
    public void initialize() {
        Application running = currentApplication();
        if (running != null) {
            application = running;
        }
    }

    public Application getAppContext() {
        initialize();
        return application;
    }

    public Context getContext() {
        return getAppContext();
    }

    public Context getApplicationContext() {
        return getAppContext();
    }

    public boolean isNightMode() {
        Context context = getAppContext();
        return context != null
                && PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_NIGHT_MODE, 0) == 1;
    }

    public void setNightMode(boolean nightMode) {
        Context context = getAppContext();
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(KEY_NIGHT_MODE, nightMode ? 1 : 0).apply();
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    private static java.lang.reflect.Method currentApplication;

    private static Application currentApplication() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Application) currentApplication.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
