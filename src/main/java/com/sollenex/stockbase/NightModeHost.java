package com.sollenex.stockbase;

import android.content.Context;

/**
 * The app's night mode as the shared modules see it; the app hands it out as the router service
 * "NightModeHost".
 */
public interface NightModeHost {

    /**
     * Sets the day or night theme on the context; views inflated afterwards take it.
     */
    void applyTheme(Context context);

    boolean isNightMode();

    void setNightMode(boolean enabled);
}
