package com.sollenex.android.commonui.base;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Reads values that the theme gives its attributes.
 */
public class AttrResolver {

    /** The drawable that the theme sets for the attribute, or null when it sets none. */
    public static Drawable resolveDrawable(int attr, Resources.Theme theme) {
        TypedArray array = theme.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }
}
