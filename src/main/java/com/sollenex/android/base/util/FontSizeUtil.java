package com.sollenex.android.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.SnowballPreferences;

/**
 * Text sizes of posts and comments for the reader's font size level: 0 small, 1 standard (the
 * default), 2 large, 3 extra large. A level outside 0..3 counts as the nearest one. Text sizes are
 * in dp; inline icon sizes (emoji and stock icons inside html text) are in px, as tall as the text.
 */
public class FontSizeUtil {

    private static final int[] TEXT = {15, 16, 18, 20};
    private static final int[] TITLE = {16, 17, 19, 21};
    private static final int[] DESCRIPTION = {14, 15, 17, 19};
    private static final int[] LINE_SPACING = {4, 5, 6, 7};
    /** Characters of a post shown in a list before it is cut short. */
    private static final int[] LIMIT_LENGTH = {160, 140, 120, 100};

    private static int level(int level) {
        return Math.max(0, Math.min(3, level));
    }

    private static int px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getTextSize(int level) {
        return TEXT[level(level)];
    }

    public static int getContentTextSize(int level) {
        return getTextSize(level);
    }

    public static int getFontSize(int level) {
        return getTextSize(level);
    }

    /**
     * The text size for the font size level that the reader chose in the settings (standard when
     * unset).
     */
    public static int getFontSize(Context context) {
        return getFontSize(SnowballPreferences.getInt(context, context.getString(R.string.key_font_size_level), 1));
    }

    public static float getTitleSize(int level) {
        return TITLE[level(level)];
    }

    public static int getTitleTextSize(int level) {
        return TITLE[level(level)];
    }

    public static int getDescTextSize(int level) {
        return DESCRIPTION[level(level)];
    }

    public static int getDescriptionSize(int level) {
        return getDescTextSize(level);
    }

    public static int getDescriptionTextSize(int level) {
        return getDescTextSize(level);
    }

    public static int getReplyTextSize(int level) {
        return getDescTextSize(level);
    }

    public static int getLiveTextSize(int level) {
        return getDescTextSize(level);
    }

    public static int getRepasteSize(int level) {
        return getDescTextSize(level);
    }

    public static int getLineSpacing(int level) {
        return LINE_SPACING[level(level)];
    }

    public static int getLimitLength(int level) {
        return LIMIT_LENGTH[level(level)];
    }

    // ---- inline icons, in px ----

    public static int getIconWidth(int level) {
        return px(getTextSize(level));
    }

    public static int getImageSize(int level) {
        return getIconWidth(level);
    }

    public static int getHtmlFontSize(int level) {
        return getIconWidth(level);
    }

    public static int getHtmlTextSize(int level) {
        return getIconWidth(level);
    }

    public static int getTitleHtmlSize(int level) {
        return px(TITLE[level(level)]);
    }

    public static int getTitleIconSize(int level) {
        return getTitleHtmlSize(level);
    }

    public static int getDescriptionHtmlSize(int level) {
        return px(getDescTextSize(level));
    }

    public static int getDescriptionIconSize(int level) {
        return getDescriptionHtmlSize(level);
    }

    public static int getReplyHtmlFontSize(int level) {
        return getDescriptionHtmlSize(level);
    }

    public static int getLiveIconSize(int level) {
        return getDescriptionHtmlSize(level);
    }

    /**
     * The condensed face that quote figures are drawn in.
     */
    /** The numbers' typeface, as getTypeface gives it. */
    public static final Typeface numberTypeface = getTypeface(null);

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }
}
