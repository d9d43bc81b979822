package com.sollenex.android.common.widget;

/**
 * Colour helpers for the app's widgets.
 */
public class ColorUtils {

    /**
     * The colour with its alpha replaced, 0 (clear) to 255 (opaque).
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.max(0, Math.min(255, Math.round(alpha)));
        return (color & 0x00FFFFFF) | (a << 24);
    }
}
