package com.sollenex.app;

import android.app.Activity;

/**
 * The app module's hooks that every screen calls: router set-up before a screen's fragments are
 * restored, and whether a screen of the app is in the foreground. Found as the router service
 * "App".
 */
public interface AppModuleService {

    void initRouter(Activity activity);

    void setForeground(boolean foreground);
}
