package com.sollenex.android.common.utils;

import com.sollenex.android.base.util.NumberFormatUtil;

import java.util.Collection;

/**
 * Amounts with their unit (万, 亿) and joined texts, for the lists that show them.
 */
public class NumberFormatter {

    public static String format(double value) {
        return NumberFormatUtil.formatAmount(value);
    }

    public static String join(Collection<?> items, String separator) {
        return NumberFormatUtil.join(items, separator);
    }
}
