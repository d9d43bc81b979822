package com.sollenex.android.base.storage.prefs;

import android.content.Context;

import com.sollenex.android.base.preferences.UserPrivilegePrefs;

/**
 * Gives the preference classes that open their files from a static context the application
 * context, once, at start.
 */
public class PrefsManager {

    private static Context context;

    public static synchronized void init(Context context) {
        PrefsManager.context = context.getApplicationContext();
        UserPrivilegePrefs.context = PrefsManager.context;
    }

    public static Context getContext() {
        return context;
    }
}
