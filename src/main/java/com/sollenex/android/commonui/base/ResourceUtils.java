/*
 * Holds one static context, set by init or taken lazily from AppEngine, and sends string, colour,
 * drawable and dimension look-ups through its resources. The theme methods read instead from the
 * theme or context the caller passes. Each of them obtains a one-attribute TypedArray and recycles
 * it in a finally block. Most of the remaining public methods forward to these under other names.
 */
package com.sollenex.android.commonui.base;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.sollenex.android.base.AppEngine;

/**
 * Resource look-ups against the application context, plus theme attribute look-ups against a
 * caller's theme or activity (attributes differ between the day and night themes).
 */
public class ResourceUtils {

    /**
     * Static, so init stores the application context where there is one. An activity kept here
     * would stay referenced for the life of the process.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /**
     * The context set by init, else the application that AppEngine holds.
     */
    public static Context getContext() {
        // Until init runs or AppEngine holds an application, this returns null, and every look-up
        // that goes through it throws NullPointerException.
        if (context == null) {
            Application app = AppEngine.getInstance().getAppContext();
            if (app != null) {
                context = app;
            }
        }
        return context;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static Resources getResources2() {
        return getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    public static CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static CharSequence[] getTextArray(int resId) {
        return getResources().getTextArray(resId);
    }

    public static int getColor(int resId) {
        // ContextCompat picks the right platform call for the running API level.
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static Drawable getDrawableById(int resId) {
        return getDrawable(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel instead of truncating: 3dp at density 2.75 is 8.25px, which
        // gives 8, while 5dp is 13.75px, which gives 14.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    // ---- theme attributes ----

    /**
     * The resource id an attribute points to in the theme, or 0 when the theme lacks it.
     */
    public static int resolveThemeResourceId(int attr, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, the attribute's references are followed to the final value;
        // resourceId stays 0 when that value is a literal rather than a resource.
        if (theme == null || !theme.resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /**
     * The colour an attribute gives, whether the theme holds a colour value or a colour resource;
     * 0 (transparent) when the theme lacks it.
     */
    public static int resolveThemeColor(int attr, Resources.Theme theme) {
        // Unlike resolveThemeResourceId, this method does not handle a null theme; it throws.
        TypedArray array = theme.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            // Recycling in finally returns the TypedArray even when getColor throws on a value
            // that is not a colour.
            array.recycle();
        }
    }

    public static Drawable resolveThemeDrawable(int attr, Resources.Theme theme) {
        TypedArray array = theme.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }

    public static int getThemeColor(int attr, Context context) {
        return resolveThemeColor(attr, context.getTheme());
    }

    public static Drawable getThemeDrawable(int attr, Context context) {
        return resolveThemeDrawable(attr, context.getTheme());
    }

    public static ColorStateList getThemeColorStateList(int attr, Context context) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // Null when the theme does not set the attribute.
            return array.getColorStateList(0);
        } finally {
            array.recycle();
        }
    }

    /**
     * getThemeColor, both getAttrColor methods and getColorFromAttr all end in resolveThemeColor,
     * so they give the same colour for the same theme.
     */
    public static int getAttrColor(int attr, Context context) {
        return resolveThemeColor(attr, context.getTheme());
    }

    public static int getAttrColor(int attr, Resources.Theme theme) {
        return resolveThemeColor(attr, theme);
    }

    public static Drawable getAttrDrawable(int attr, Context context) {
        return resolveThemeDrawable(attr, context.getTheme());
    }

    public static int getColorFromAttr(int attr, Resources.Theme theme) {
        return resolveThemeColor(attr, theme);
    }

    public static Drawable getDrawableFromAttr(int attr, Resources.Theme theme) {
        return resolveThemeDrawable(attr, theme);
    }
}
