package com.sollenex.android.commonui.base;

/**
 * Whether screens show their content plainly. While it is off, base screens cover their content
 * with their mask view (for instance while the app is locked); screens read it on every resume.
 */
public class AppVisibility {

    private static final AppVisibility INSTANCE = new AppVisibility();

    private volatile boolean enabled = true;

    public static AppVisibility getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
