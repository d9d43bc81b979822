package com.sollenex.android.commonui.language;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the app's chosen language instead of the system's.
 */
public class LanguageContextWrapper extends ContextWrapper {

    private LanguageContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wraps the context in one configured for the locale.
     */
    public static ContextWrapper wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LanguageContextWrapper(context.createConfigurationContext(configuration));
    }
}
