package com.sollenex.android.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sollenex.android.base.util.AppDataSyncer;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.core.db.DatabaseManager;

/**
 * Process-wide holder of the application and of app-level state that screens read often,
 * such as the night mode flag.
 */
public class AppEngine {

    /** The default preference key that the theme manager keeps the night flag under (1 = night). */
    private static final String KEY_NIGHT_MODE = "key_night_mode";

    private static final AppEngine INSTANCE = new AppEngine();

    private static final String MESSAGE_SERVICE = "com.sollenex.android.message.client.MessageService";

    /** The extra that carries a Weibo share's result code. */
    private static final String WEIBO_RESPONSE_CODE = "_weibo_resp_errcode";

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

    /**
     * Whether the running app carries the debuggable flag of its manifest.
     */
    public boolean isAppFlagSet() {
        Context context = getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /** Set once the deferred part of the start (PostInitState) has run. */
    private volatile boolean appReady;

    /**
     * The part of the start that waits for the first screen: from here on the app counts as
     * ready, and the syncs that wait for that go ahead.
     */
    public void initDeferred() {
        appReady = true;
        new AppDataSyncer().scheduleDataLoad();
    }

    public boolean isAppReady() {
        return appReady;
    }

    /**
     * Sets up the repeating alarm that checks the message service (the same as after a boot).
     */
    public void initBackgroundTasks() {
        Context context = getAppContext();
        if (context != null) {
            new OnBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        }
    }

    /**
     * Starts the message service; starting one that runs already changes nothing.
     */
    public void checkMessageService() {
        Context context = getAppContext();
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent().setClassName(context, MESSAGE_SERVICE));
        } catch (RuntimeException e) {
            // A background start can be refused; the next alarm tries again.
        }
    }

    /**
     * Frees what can be loaded again: the database's cached rows.
     */
    public void handleLowMemory() {
        if (DatabaseManager.getInstance().isOpen()) {
            DatabaseManager.getInstance().getDaoSession().clear();
        }
    }

    /**
     * The answer of a share to Weibo that came back through the launch screen: 0 shared,
     * 1 cancelled, anything else failed.
     */
    public void handleWeiboResponse(Bundle extras) {
        if (extras == null || !extras.containsKey(WEIBO_RESPONSE_CODE)) {
            return;
        }
        int code = extras.getInt(WEIBO_RESPONSE_CODE, 2);
        if (code == 0) {
            ToastUtils.show("分享成功");
        } else if (code == 1) {
            ToastUtils.show("分享已取消");
        } else {
            ToastUtils.show("分享失败");
        }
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
