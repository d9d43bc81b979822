package com.sollenex.android.commonui.base;

import android.content.res.Resources;

/**
 * Theme look-ups by attribute.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The colour the theme gives the attribute (0 when it gives none). */
    public static int getColor(int attr, Resources.Theme theme) {
        return ResourceUtils.resolveThemeColor(attr, theme);
    }
}
