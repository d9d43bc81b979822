package com.sollenex.android.base.util;

import java.math.BigDecimal;

/**
 * Number parsing and exact decimal arithmetic for order forms and sorting.
 */
public class NumberUtils {

    /**
     * A Number, or a text (trimmed) that parses as a finite decimal.
     */
    public static boolean isNumeric(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return !Double.isNaN(d) && !Double.isInfinite(d);
        }
        if (!(value instanceof CharSequence)) {
            return false;
        }
        try {
            new BigDecimal(value.toString().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumeric(String value) {
        return isNumeric((Object) value);
    }

    /**
     * The text's number, or 0 for empty or bad text.
     */
    public static double parseDouble(String value) {
        return isNumeric(value) ? new BigDecimal(value.trim()).doubleValue() : 0;
    }

    /**
     * a - b without binary rounding noise (0.3 - 0.1 gives 0.2); a null a counts as 0.
     */
    public static double subtract(Double a, double b) {
        BigDecimal left = a == null ? BigDecimal.ZERO : BigDecimal.valueOf(a);
        return left.subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subtract(double a, double b) {
        return subtract(Double.valueOf(a), b);
    }

    /**
     * A value that may be missing, as a plain number: null, NaN or infinite give 0.
     */
    public static double normalize(Double value) {
        return value == null || value.isNaN() || value.isInfinite() ? 0 : value;
    }
}
