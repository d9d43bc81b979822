/*
 * Lists day and night theme variants in four sizes, each paired with a two-digit int code.
 */
package com.sollenex.android.commonui.theme;

public enum SNBThemeType {

    DAY_SMALL(10),
    DAY(11),
    DAY_MIDDLE(12),
    DAY_LARGE(13),

    NIGHT_SMALL(20),
    NIGHT(21),
    NIGHT_MIDDLE(22),
    NIGHT_LARGE(23);

    SNBThemeType(int value) {
        themeValue = value;
    }

    private int themeValue;
}
