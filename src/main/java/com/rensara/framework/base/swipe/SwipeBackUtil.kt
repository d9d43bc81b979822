package com.rensara.framework.base.swipe

import android.app.Activity

/**
 * Adds swipe-back to an activity through [SwipeBackManager].
 */
object SwipeBackUtil {
    @JvmStatic
    fun getInstance(): SwipeBackUtil = this

    fun attach(activity: Activity): Boolean = SwipeBackManager.attach(activity)
}
