package com.rensara.framework.base.swipe

import android.app.Activity

/**
 * Adds swipe-back to an activity through [SwipeBackManager].
 */
object SwipeBackHelper {
    @JvmStatic
    fun getInstance(): SwipeBackHelper = this

    fun attach(activity: Activity): Boolean = SwipeBackManager.attach(activity)
}
