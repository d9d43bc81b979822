package com.rensara.framework.log.debug

import android.content.Context

/**
 * The app's log. Lines go to the reporters that [init] set up (logcat until then). Callers write
 * `Logger.d(..)`, `Logger.INSTANCE.d(..)`, `Logger.Companion.d(..)` or `Logger.instance.d(..)`:
 * the fields below are the same log under the names callers use.
 */
object Logger {

    const val VERBOSE = "verbose"
    const val DEBUG = "debug"
    const val INFO = "info"
    const val WARN = "warn"
    const val ERROR = "error"

    /** The instance methods of the log, for callers that reach it through a field. */
    class Facade internal constructor() {
        private val Log get() = com.rensara.framework.log.debug.Logger

        fun d(message: String?): Unit = Log.d(message)
        fun debug(message: String?): Unit = Log.debug(message)
        fun verbose(message: String?): Unit = Log.verbose(message)
        fun info(message: String?): Unit = Log.info(message)
        fun warn(message: String?): Unit = Log.warn(message)
        fun e(message: String?): Unit = Log.e(message)
        fun e(throwable: Throwable?): Unit = Log.e(throwable)
        fun error(message: String?): Unit = Log.error(message)
        fun error(throwable: Throwable?): Unit = Log.error(throwable)
        fun error(message: String?, throwable: Throwable?): Unit = Log.error(message, throwable)
        fun log(message: String?): Unit = Log.log(message)
        fun log(throwable: Throwable?): Unit = Log.log(throwable)
        fun log(message: String?, throwable: Throwable?): Unit = Log.log(message, throwable)
        fun logException(throwable: Throwable?): Unit = Log.logException(throwable)
        fun logException(message: String?, throwable: Throwable?): Unit = Log.logException(message, throwable)
        fun logError(throwable: Throwable?): Unit = Log.logError(throwable)
        fun recordError(throwable: Throwable?): Unit = Log.recordError(throwable)
    }

    @JvmField
    val instance = Facade()

    @JvmField
    val logger = instance

    @JvmField
    val Companion = instance

    @JvmField
    val Logger = instance

    @Volatile
    private var reporters: List<DebugReporter> = listOf(LogcatReporter())

    @Volatile
    private var debugMode = false

    /**
     * Replaces the reporters with the config's. Each reporter gets the debug flag and the tags; one
     * whose init throws is left out and the failure goes to the others.
     */
    @JvmStatic
    fun init(context: Context, config: LogConfig) {
        debugMode = config.isDebug
        val ready = ArrayList<DebugReporter>()
        val failures = ArrayList<Throwable>()
        for (reporter in config.reporters) {
            reporter.isDebug = config.isDebug
            try {
                reporter.init(context, config.tags)
                ready.add(reporter)
            } catch (e: Exception) {
                failures.add(IllegalStateException("reporter ${reporter.name()} failed to start", e))
            } catch (e: LinkageError) {
                // A reporter whose native part is missing on this device.
                failures.add(IllegalStateException("reporter ${reporter.name()} failed to start", e))
            }
        }
        reporters = ready
        failures.forEach { error(it) }
    }

    @JvmStatic
    fun isDebug(): Boolean = debugMode

    /** The reporter of that name, or null. */
    @JvmStatic
    fun get(name: String): DebugReporter? = reporters.firstOrNull { it.name() == name }

    /** A printer for one of the levels, or null for an unknown level. */
    @JvmStatic
    fun getPrinter(level: String): LogPrinter? =
        if (level in arrayOf(VERBOSE, DEBUG, INFO, WARN, ERROR)) LogPrinter(level) else null

    @JvmStatic
    fun verbose(message: String?) = reporters.forEach { it.verbose(message) }

    @JvmStatic
    fun debug(message: String?) = reporters.forEach { it.debug(message) }

    @JvmStatic
    fun d(message: String?) = debug(message)

    @JvmStatic
    fun log(message: String?) = debug(message)

    @JvmStatic
    fun info(message: String?) = reporters.forEach { it.info(message) }

    @JvmStatic
    fun warn(message: String?) = reporters.forEach { it.warn(message) }

    @JvmStatic
    fun error(message: String?) = reporters.forEach { it.error(message, false) }

    @JvmStatic
    fun e(message: String?) = error(message)

    @JvmStatic
    fun error(throwable: Throwable?) = reporters.forEach { it.error(throwable, false) }

    @JvmStatic
    fun e(throwable: Throwable?) = error(throwable)

    @JvmStatic
    fun log(throwable: Throwable?) = error(throwable)

    @JvmStatic
    fun error(message: String?, throwable: Throwable?) = reporters.forEach { it.error(message, throwable, false) }

    @JvmStatic
    fun log(message: String?, throwable: Throwable?) = error(message, throwable)

    /** Errors that must reach the crash service as well as the log. */
    @JvmStatic
    fun logException(throwable: Throwable?) = reporters.forEach { it.error(throwable, true) }

    @JvmStatic
    fun logException(message: String?, throwable: Throwable?) =
        reporters.forEach { it.error(message, throwable, true) }

    @JvmStatic
    fun logError(throwable: Throwable?) = logException(throwable)

    @JvmStatic
    fun recordError(throwable: Throwable?) = logException(throwable)
}
