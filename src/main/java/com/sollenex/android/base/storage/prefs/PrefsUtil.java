package com.sollenex.android.base.storage.prefs;

import android.content.Context;

import com.sollenex.android.base.preferences.SnowballPreferences;

/**
 * The app's preferences under the name the mention pickers use: SnowballPreferences' keys and
 * accessors.
 */
public class PrefsUtil extends SnowballPreferences {

    private PrefsUtil(Context context) {
        super(context);
    }
}
