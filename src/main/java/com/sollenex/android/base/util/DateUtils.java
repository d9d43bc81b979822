package com.sollenex.android.base.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. Patterns follow SimpleDateFormat in the device's time zone. The relative form of a
 * post's time: under a minute "刚刚", under an hour "N分钟前", the same day "今天 HH:mm", the day
 * before "昨天 HH:mm", the same year "MM-dd HH:mm", else "yyyy-MM-dd".
 */
public class DateUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    private static final String[] MONTH_NAMES = {
            "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};

    /**
     * The date in the pattern; a null date gives "".
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String format(long timestamp, String pattern) {
        return format(new Date(timestamp), pattern);
    }

    public static String format(Date date, Context context) {
        return formatRelative(date, System.currentTimeMillis());
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /** Epoch milliseconds in the pattern. */
    public static String formatDate(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String format(Date date) {
        return formatDate(date);
    }

    public static String formatDate(Date date) {
        return formatRelative(date, System.currentTimeMillis());
    }

    public static String formatDate(Date date, Context context) {
        return formatRelative(date, System.currentTimeMillis());
    }

    public static String formatCreatedAt(Date date, Context context) {
        return formatRelative(date, System.currentTimeMillis());
    }

    public static String formatTime(Date date) {
        return formatRelative(date, System.currentTimeMillis());
    }

    public static String formatTime(Date date, Context context) {
        return formatRelative(date, System.currentTimeMillis());
    }

    /**
     * A time of day, "HH:mm:ss".
     */
    public static String formatTime(long timestamp) {
        return format(new Date(timestamp), TIME_FORMAT);
    }

    public static String formatTime(long timestamp, String pattern) {
        return format(new Date(timestamp), pattern);
    }

    public static String formatTimestamp(long timestamp, String pattern) {
        return format(new Date(timestamp), pattern);
    }

    public static String formatTimestamp(long timestamp) {
        return format(new Date(timestamp), DATE_FORMAT);
    }

    /**
     * A date sent as text: milliseconds since the epoch become "yyyy-MM-dd"; any other text stays
     * as it is, and null gives "".
     */
    public static String formatDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String trimmed = value.trim();
        if (trimmed.matches("-?\\d+")) {
            try {
                return format(new Date(Long.parseLong(trimmed)), DATE_FORMAT);
            } catch (NumberFormatException e) {
                return trimmed;
            }
        }
        return trimmed;
    }

    public static String formatDateString(String value) {
        return formatDate(value);
    }

    /**
     * Re-formats a date text from one pattern to another; a text that doesn't parse stays as it is.
     */
    public static String convertFormat(String value, String fromPattern, String toPattern) {
        if (value == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(value);
            return format(date, toPattern);
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * The month's name for a zero-based month (Calendar.MONTH): 0 gives "一月".
     */
    public static String getMonthName(int month) {
        if (month < 0 || month >= MONTH_NAMES.length) {
            return "";
        }
        return MONTH_NAMES[month];
    }

    /**
     * The relative form described on the class, measured against now. A null date gives "";
     * a time in the future counts as "刚刚".
     */
    public static String formatRelative(Date date, long now) {
        if (date == null) {
            return "";
        }
        long diff = now - date.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        if (sameDay(then, today)) {
            return "今天 " + format(date, "HH:mm");
        }
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, yesterday)) {
            return "昨天 " + format(date, "HH:mm");
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, DATE_FORMAT);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
