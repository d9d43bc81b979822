package com.sollenex.android.commonui.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import com.sollenex.android.commonui.utils.StatusBarHelper;

/**
 * Status bar helpers for full-screen pages.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        return StatusBarHelper.getStatusBarHeight(context);
    }

    /**
     * Makes the status bar transparent and lets the content reach under it.
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        StatusBarHelper.setupWindow(window);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
