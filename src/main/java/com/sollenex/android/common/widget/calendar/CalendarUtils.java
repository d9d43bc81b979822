/*
 * Date helpers for the calendar grid plus a few operations on the device calendar through the
 * CalendarContract provider. The grid code works with yyyy-MM-dd strings from formatDate and
 * 1-based months, with addMonths doing the month arithmetic that the pagers and DateGridAdapter
 * rely on. The event helpers query, insert and delete rows through the context's ContentResolver,
 * so they need the calendar permissions granted.
 */
package com.sollenex.android.common.widget.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日历工具方法
 */
public class CalendarUtils {
    /**
     * Formats in the device's default time zone, so one timestamp can fall on different days on
     * differently configured devices.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDate(long date) {
        return DATE_FORMAT.format(new Date(date));
    }

    /**
     * 判断是否闰年
     */
    public static boolean isLeapYear(int year) {
        // A year divisible by 100 is leap only when also divisible by 400; any other year is leap
        // when divisible by 4.
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }

    /**
     * 返回某月数第一天是星期几（从星期0开始）
     */
    public static int getFirstWeekday(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; DAY_OF_WEEK counts Sunday as 1, so the
        // result runs from 0 for Sunday to 6 for Saturday.
        cal.set(year, month - 1, 1);
        int ref = cal.get(Calendar.DAY_OF_WEEK);
        return ref - 1;
    }

    /**
     * 在某个月之前或者之后多少个月,返回年月
     */
    public static int[] addMonths(int year, int month, int offSet) {
        int[] res = new int[2];
        int resYear;
        int resMonth;

        // Positive sums split into blocks of 12: month 11 plus 3 is 14, month 2 of the next year;
        // a sum of exactly 24 is month 12 of year + 1.
        if (month + offSet > 0) {
            if ((month + offSet) % 12 == 0) {
                resMonth = 12;
                resYear = year + (month + offSet) / 12 - 1;
            } else {
                resMonth = (month + offSet) % 12;
                resYear = year + (month + offSet) / 12;
            }
        } else {
            // Java's remainder keeps the sign of the dividend, so a sum of -11 gives 12 - 11 = 1
            // in year - 1, and a sum of 0 gives month 12 of year - 1.
            resMonth = 12 + (month + offSet) % 12;
            resYear = year - 1 + (month + offSet) / 12;
        }
        res[0] = resYear;
        res[1] = resMonth;
        return res;
    }

    /**
     * 返回此月有多少天（月份从1开始）
     */
    public static int getDaysInMonth(boolean isLeapYear, int month) {
        int daysInMonth;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;
            case 2:
                daysInMonth = (isLeapYear) ? 29 : 28;
                break;
            default:
                // Months outside 1 to 12 give 0.
                daysInMonth = 0;
                break;
        }
        return daysInMonth;
    }

    // ---- reminders in the device calendar ----

    private static final long EVENT_LENGTH = 60 * 60 * 1000L;

    /**
     * Whether the calendar holds an event with this title, description and start time.
     */
    public static boolean hasEvent(Context context, String title, String content, long begin) {
        // Matches all three columns exactly; a null content is searched as an empty description,
        // the same way addEvent stores it.
        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + "=? AND "
                        + CalendarContract.Events.DESCRIPTION + "=? AND "
                        + CalendarContract.Events.DTSTART + "=?",
                new String[]{title, content == null ? "" : content, String.valueOf(begin)}, null);
        // A null cursor from the provider counts as no match.
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            // Closed in finally so the cursor is released even if getCount throws.
            cursor.close();
        }
    }

    /**
     * Adds an hour-long event at begin to the first calendar, with a reminder the given minutes
     * before; false when the device has no calendar or the insert fails.
     */
    public static boolean addEvent(Context context, String title, String content, long begin, int reminderMinutes) {
        // Uses whichever calendar the provider lists first.
        long calendarId = firstCalendarId(context);
        if (calendarId < 0) {
            return false;
        }
        ContentValues event = new android.content.ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, content == null ? "" : content);
        event.put(CalendarContract.Events.DTSTART, begin);
        // Each event lasts one hour from begin.
        event.put(CalendarContract.Events.DTEND, begin + EVENT_LENGTH);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri inserted = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (inserted == null) {
            return false;
        }
        ContentValues reminder = new android.content.ContentValues();
        // The reminder is linked through the id at the end of the inserted event's URI.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(inserted));
        reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        return context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
    }

    /**
     * Deletes the events with this title; false when there was none.
     */
    public static boolean deleteEvent(Context context, String title) {
        // Removes every event with this title in any calendar, whatever its time.
        int rows = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=?", new String[]{title});
        return rows > 0;
    }

    private static long firstCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // -1 when the provider lists no calendar, which addEvent treats as failure.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
