/*
 * Describes a notification channel through chained setters. It becomes a platform
 * NotificationChannel when NotificationCenter.init runs on Android 8 or later.
 */
package com.rensara.framework.message.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.support.annotation.RequiresApi

/**
 * A notification channel to create at start (Android 8 and later): id, name and its settings.
 */
class NotifyChannel(val id: String, val name: String) {

    var description: String? = null
        private set
    /**
     * The defaults are default importance, no lights, no vibration and the badge shown.
     */
    var importance = NotificationManager.IMPORTANCE_DEFAULT
        private set
    var lights = false
        private set
    var vibration = false
        private set
    var showBadge = true
        private set

    fun setDescription(description: String?): NotifyChannel = apply { this.description = description }

    fun setImportance(importance: Int): NotifyChannel = apply { this.importance = importance }

    fun enableLights(enable: Boolean): NotifyChannel = apply { lights = enable }

    fun enableVibration(enable: Boolean): NotifyChannel = apply { vibration = enable }

    fun setShowBadge(show: Boolean): NotifyChannel = apply { showBadge = show }

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun toChannel(): NotificationChannel = NotificationChannel(id, name, importance).also {
        it.description = description
        it.enableLights(lights)
        it.enableVibration(vibration)
        it.setShowBadge(showBadge)
    }
}
