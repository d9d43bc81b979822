/*
 * Picks this module's style resource from the app-wide theme type that the common UI ThemeManager
 * reports, and holds a settable IntentProvider. Both are reached through one lazily created
 * instance.
 */
package com.sollenex.stock;

import android.content.Intent;

import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.temp.R;

import java.util.HashMap;
import java.util.Map;

public class ThemeManager {
    private static ThemeManager instance;
    private Map<SNBThemeType, Integer> themeCache = new HashMap<>();
    /**
     * Null until setIntentProvider is called, so getIntentProvider returns null before then.
     */
    private IntentProvider intentProvider = null;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public int getThemeResId() {
        SNBThemeType theme = com.sollenex.android.commonui.theme.ThemeManager.getInstance().getTheme();
        // A theme without a cached entry is resolved from its type each call; otherwise the cached
        // id is returned.
        if (!themeCache.containsKey(theme)) {
            return resolveThemeRes( theme);
        } else {
            return themeCache.get(theme);
        }
    }

    private int resolveThemeRes(SNBThemeType theme) {
        // Only NIGHT maps to the night style; any other type, including null, gets the default
        // stock theme.
        if (theme == SNBThemeType.NIGHT) {
            return R.style.SNB_Stock_Theme_Night;
        } else {
            return R.style.SNB_Stock_Theme;
        }
    }

    public IntentProvider getIntentProvider() {
        return intentProvider;
    }

    public void setIntentProvider(IntentProvider intentProvider) {
        this.intentProvider = intentProvider;
    }

    public interface IntentProvider {
        public Intent createIntent();
    }
}
