/*
 * Small view helpers: setting a background is handed to DrawableUtils, and margins are written
 * into the view's existing layout params.
 */
package com.sollenex.android.base.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        DrawableUtils.setBackground(view, drawable);
    }

    /** Sets the view's margins in pixels, where its layout params take margins. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Params without margins, or no params yet (null), leave the view unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // Setting the params back makes the view request a new layout.
            view.setLayoutParams(params);
        }
    }
}
