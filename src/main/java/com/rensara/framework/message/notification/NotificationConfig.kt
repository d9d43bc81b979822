/*
 * Collects, in the order added, the channels that NotificationCenter.init creates.
 */
package com.rensara.framework.message.notification

/**
 * The channels [NotificationCenter.init] creates.
 */
class NotificationConfig {

    val channels = ArrayList<NotifyChannel>()

    fun addChannel(channel: NotifyChannel): NotificationConfig = apply { channels.add(channel) }
}
