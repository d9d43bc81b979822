package com.sollenex.android.base.util;

/**
 * Optional request values: an empty text is sent as no value.
 */
public class StringHelper {

    public static String convert(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
