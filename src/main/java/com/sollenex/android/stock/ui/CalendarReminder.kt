/*
 * Adds or removes a device calendar entry for a stock event, guarded by the calendar read and
 * write permissions. toggleCalendarReminder checks permission first, then uses the existing-event
 * lookup to choose between adding and deleting, so a second call undoes the first. Errors from the
 * calendar calls are logged, and only successes produce a toast.
 */
package com.sollenex.android.stock.ui

import android.Manifest
import android.content.Context
import android.support.v4.app.Fragment
import com.rensara.framework.log.debug.Logger
import com.sollenex.android.R
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.widget.calendar.CalendarUtils
import com.sollenex.android.stock.model.StockBigEventData
import pub.devrel.easypermissions.EasyPermissions

/**
 * 日历提醒
 */
object CalendarReminder {
    /**
     * 检查日历相关权限
     */
    fun checkCalendarPermission(context: Context, fragment: Fragment?): Boolean {
        // Returns true only when both permissions are already granted.
        if (EasyPermissions.hasPermissions(
                context,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
        ) return true
        // With a fragment, the request starts and its result goes to that fragment under code
        // 10001; without one, nothing is asked and false is returned.
        fragment?.let {
            EasyPermissions.requestPermissions(
                it,
                context.getString(R.string.stock_calendar_perm_info),
                10001,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
        }
        return false
    }

    fun hasCalendarEvent(context: Context, bigEventData: StockBigEventData): Boolean {
        return CalendarUtils.hasEvent(context, bigEventData.title, bigEventData.content, bigEventData.begin)
    }

    /**
     * 添加或删除日历提醒
     */
    fun toggleCalendarReminder(context: Context, bigEventData: StockBigEventData, fragment: Fragment?) {
        // A false result ends the toggle here, so after the user grants access the caller has to
        // call it again.
        if (checkCalendarPermission(context, fragment)) {
            if (hasCalendarEvent(context, bigEventData)) {
                removeCalendarReminder(context, bigEventData)
            } else {
                addCalendarReminder(context, bigEventData)
            }
        }
    }

    /**
     * 添加一个日历提醒
     */
    private fun addCalendarReminder(context: Context, data: StockBigEventData) {
        try {
            val success: Boolean = CalendarUtils.addEvent(
                context, data.title,
                data.content, data.begin, 0
            )
            if (success) {
                ToastUtils.show("已添加日历提醒")
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun removeCalendarReminder(context: Context, data: StockBigEventData) {
        try {
            // Deletion matches on title alone, while hasCalendarEvent also compares content and
            // start time.
            val success: Boolean = CalendarUtils.deleteEvent(context, data.title)
            if (success) {
                ToastUtils.show("已删除日历提醒")
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

}
