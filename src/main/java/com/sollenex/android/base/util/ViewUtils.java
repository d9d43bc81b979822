package com.sollenex.android.base.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        DrawableUtils.setBackground(view, drawable);
    }
}
