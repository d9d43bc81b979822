/*
 * Keeps a context from init, creates the configured channels on Android 8 and later, and posts or
 * cancels notifications through the system NotificationManager. Until init runs, notify and cancel
 * do nothing because no context is stored.
 */
package com.rensara.framework.message.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.rensara.framework.message.notification.builder.NotificationBuilder

/**
 * Creates the app's notification channels and shows or clears notifications.
 */
object NotificationCenter {

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context, config: NotificationConfig) {
        // Keeping the application context avoids holding on to an Activity passed in.
        this.context = context.applicationContext ?: context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = manager() ?: return
            config.channels.forEach { manager.createNotificationChannel(it.toChannel()) }
        }
    }

    /** Shows [builder]'s notification, replacing the one with its id. */
    @JvmStatic
    fun notify(builder: NotificationBuilder) {
        // The builder needs the context to build the notification, so with no context nothing is
        // shown.
        val ctx = context ?: return
        manager()?.notify(builder.id, builder.build(ctx))
    }

    @JvmStatic
    fun cancel(id: Int) {
        manager()?.cancel(id)
    }

    private fun manager(): NotificationManager? =
        context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
}
