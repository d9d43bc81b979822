/*
 * Adds a progress bar to NotificationBuilder. The overrides only narrow the return types so that
 * chained calls keep the progress setters.
 */
package com.rensara.framework.message.notification.builder

import android.support.v4.app.NotificationCompat

/**
 * A notification with a progress bar, from 0 to 100 or indeterminate.
 */
class ProgressNotificationBuilder(id: Int, channelId: String) : NotificationBuilder(id, channelId) {

    private var indeterminate = false
    var progress = 0
        private set

    fun setIndeterminate(indeterminate: Boolean): ProgressNotificationBuilder = apply { this.indeterminate = indeterminate }

    /**
     * Values out of range are clamped, so 150 shows as 100 and -5 as 0.
     */
    fun setProgress(percent: Int): ProgressNotificationBuilder = apply { progress = percent.coerceIn(0, 100) }

    override fun setSmallIcon(icon: Int): ProgressNotificationBuilder = apply { super.setSmallIcon(icon) }

    override fun setColor(color: Int): ProgressNotificationBuilder = apply { super.setColor(color) }

    override fun setTitle(title: CharSequence?): ProgressNotificationBuilder = apply { super.setTitle(title) }


    override fun setOngoing(ongoing: Boolean): ProgressNotificationBuilder = apply { super.setOngoing(ongoing) }

    override fun fill(builder: NotificationCompat.Builder) {
        // The maximum is fixed at 100, so progress reads as a percent. With indeterminate on, the
        // bar does not show the value.
        builder.setProgress(100, progress, indeterminate)
    }
}
