package com.sollenex.android.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds figures to two decimals, half up.
 */
public class FloatRounder {

    public static float round(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public static float round(Double value) {
        return value == null ? 0f : round(value.floatValue());
    }

    /**
     * Two decimals ("1.50"); null gives "--".
     */
    public static String format(Double value) {
        if (value == null || value.isNaN() || value.isInfinite()) {
            return "--";
        }
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String format(Float value) {
        return value == null ? "--" : format(Double.valueOf(Float.toString(value)));
    }

    public static String format(double value) {
        return format(Double.valueOf(value));
    }

    /**
     * Whether the value is a number or a text that reads as one.
     */
    public static boolean isNumber(Object value) {
        return NumberUtils.isNumeric(value);
    }
}
