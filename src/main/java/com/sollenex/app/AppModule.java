package com.sollenex.app;

import android.app.Activity;

import com.sollenex.android.base.AppEngine;

import java.lang.ref.WeakReference;

/**
 * The router service "App" (declared in the manifest's application meta-data). It keeps the
 * screen that was created last, for routes that need an activity, and passes on whether the app
 * is in the foreground.
 */
public class AppModule implements AppService, AppModuleService {

    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    @Override
    public void ensureInitialized() {
        AppEngine.getInstance().initialize();
    }

    @Override
    public void initRouter(Activity activity) {
        lastActivity = new WeakReference<>(activity);
    }

    /**
     * The screen created last, while it is neither finishing nor gone.
     */
    public Activity getLastActivity() {
        Activity activity = lastActivity.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /**
     * The flag AppEngine keeps for the whole app.
     */
    @Override
    public void setForeground(boolean foreground) {
        AppEngine.getInstance().setForeground(foreground);
    }
}
