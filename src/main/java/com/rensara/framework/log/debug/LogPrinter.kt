package com.rensara.framework.log.debug

/**
 * Prints lines at one level ("verbose", "debug", "info", "warn" or "error") to every reporter.
 * [Logger.getPrinter] hands these out.
 */
class LogPrinter(val level: String) {

    fun print(message: String?) {
        when (level) {
            Logger.VERBOSE -> Logger.verbose(message)
            Logger.DEBUG -> Logger.debug(message)
            Logger.INFO -> Logger.info(message)
            Logger.WARN -> Logger.warn(message)
            else -> Logger.error(message)
        }
    }
}
