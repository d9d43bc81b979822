package com.rensara.framework.log.debug

/**
 * Debug-only log: lines reach [Logger] when it runs in debug mode and are dropped otherwise.
 */
object DebugLog {
    fun log(message: String?) {
        if (Logger.isDebug()) Logger.debug(message)
    }

    fun log(throwable: Throwable?) {
        if (Logger.isDebug()) Logger.error(throwable)
    }
}
