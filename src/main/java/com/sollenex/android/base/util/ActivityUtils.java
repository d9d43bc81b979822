package com.sollenex.android.base.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up shared by screens.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Draws the screen's window with hardware acceleration when asked (web pages scroll and play
     * media smoothly with it).
     */
    public static void setup(Activity activity, boolean hardwareAccelerated) {
        if (activity == null || !hardwareAccelerated) {
            return;
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
