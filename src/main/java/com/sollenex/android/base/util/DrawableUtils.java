/*
 * Thin wrappers over the support library's ResourcesCompat and ContextCompat that fetch drawables
 * and colours by resource id and set a view's background.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

/**
 * Drawables by id and view backgrounds.
 */
public class DrawableUtils {

    /**
     * Passes a null theme, so theme attributes inside the drawable are not resolved. The Context
     * overload uses the context's theme instead.
     */
    public static Drawable getDrawable(Resources resources, int resId) {
        return ResourcesCompat.getDrawable(resources, resId, null);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * A colour resource's value in the context's theme.
     */
    public static int getColor(Context context, int resId) {
        return android.support.v4.content.ContextCompat.getColor(context, resId);
    }
}
