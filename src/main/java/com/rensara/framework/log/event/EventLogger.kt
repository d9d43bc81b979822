package com.rensara.framework.log.event

import com.rensara.framework.log.debug.Logger

/**
 * Writes events to the log, each as one JSON line at info level.
 */
object EventLogger {
    @JvmStatic
    fun log(event: BaseEvent) {
        Logger.info("event " + event.toJson())
    }
}
