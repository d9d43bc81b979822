package com.sollenex.android.commonui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar of a screen: its colour, its light or dark icons, and its height.
 */
public class StatusBarHelper {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the window draw the bar backgrounds itself, so the bar takes the colour set.
     */
    public static void setupWindow(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setWindowStatusBar(Window window) {
        setupWindow(window);
    }

    /**
     * Colours the status bar.
     *
     * @param visible the screen shows its action bar under the status bar: the bar takes the
     *                colour; else the content reaches under a transparent bar
     * @param translucentNav the navigation bar is translucent too
     */
    public static void setColor(Activity activity, int color, boolean visible, boolean translucentNav) {
        Window window = activity.getWindow();
        setupWindow(window);
        window.setStatusBarColor(visible ? color : Color.TRANSPARENT);
        if (translucentNav) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setColor(activity, color, true, false);
    }

    /**
     * The content reaches under a transparent status bar.
     */
    public static void setTranslucentStatus(Activity activity) {
        setColor(activity, Color.TRANSPARENT, false, false);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Dark icons on the status bar (for a light bar) when darkIcons, light icons otherwise.
     */
    public static void setStatusBarMode(Activity activity, boolean darkIcons) {
        setIconsDark(activity.getWindow(), darkIcons);
    }

    public static void setStatusBar(Activity activity, boolean darkIcons) {
        setStatusBarMode(activity, darkIcons);
    }

    public static void setLightStatusBar(Window window) {
        setIconsDark(window, true);
    }

    static void setIconsDark(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
