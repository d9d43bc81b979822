package com.rensara.framework.log.debug.logger

import com.rensara.framework.log.debug.Logger

/**
 * Debug lines with the calling class and method in front, taken from the stack.
 */
object DebugLogger {
    @JvmStatic
    fun debug(message: String?) {
        val caller = Throwable().stackTrace.getOrNull(1)
        val where = if (caller == null) "" else "${caller.className.substringAfterLast('.')}.${caller.methodName}: "
        Logger.debug(where + message)
    }
}
