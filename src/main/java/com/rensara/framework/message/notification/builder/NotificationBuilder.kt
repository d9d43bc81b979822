/*
 * Collects a notification's icon, colour, title and ongoing flag, and builds it with
 * NotificationCompat for its channel. NotificationCenter.notify posts it under id. Subclasses add
 * content in fill.
 */
package com.rensara.framework.message.notification.builder

import android.app.Notification
import android.content.Context
import android.support.v4.app.NotificationCompat

/**
 * One notification, shown by id in a channel: icon, colour, title, whether it stays.
 */
open class NotificationBuilder(val id: Int, val channelId: String) {

    protected var smallIcon = 0
    protected var color = 0
    protected var title: CharSequence? = null
    protected var ongoing = false

    open fun setSmallIcon(icon: Int): NotificationBuilder = apply { smallIcon = icon }

    open fun setColor(color: Int): NotificationBuilder = apply { this.color = color }

    open fun setTitle(title: CharSequence?): NotificationBuilder = apply { this.title = title }


    open fun setOngoing(ongoing: Boolean): NotificationBuilder = apply { this.ongoing = ongoing }

    /**
     * fill is called last in build, so a subclass can set more fields or override the common ones.
     */
    protected open fun fill(builder: NotificationCompat.Builder) {}

    fun build(context: Context): Notification {
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setColor(color)
            .setContentTitle(title)
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing)
        fill(builder)
        return builder.build()
    }
}
