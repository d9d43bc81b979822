package com.sollenex.android.common.utils;

import com.sollenex.android.base.util.DateUtils;

import java.util.Date;

/**
 * Times of quote lists: a time of day "HH:mm:ss", a day "yyyy-MM-dd".
 */
public class TimeFormatUtil {

    public static String format(Date date, String pattern) {
        return DateUtils.format(date, pattern);
    }

    public static String formatTime(long timestamp) {
        return DateUtils.format(timestamp, DateUtils.TIME_FORMAT);
    }

    public static String formatDate(long timestamp) {
        return DateUtils.format(timestamp, DateUtils.DATE_FORMAT);
    }
}
