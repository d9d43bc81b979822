package com.rensara.framework.log.debug

import android.content.Context

/**
 * A destination for log lines: logcat, a crash service, a file. [Logger] hands every line to each
 * reporter that its [LogConfig] added. `strict` marks errors that must reach a crash service.
 */
abstract class DebugReporter {

    /** Set by [Logger.init] from [LogConfig.setDebug] before [init] runs. */
    var isDebug: Boolean = false

    /** The name [Logger.get] finds this reporter by. */
    abstract fun name(): String

    /** Called once by [Logger.init] with the config's tags. */
    open fun init(context: Context, options: Map<String, Any>?) {
    }

    abstract fun verbose(message: String?)

    abstract fun debug(message: String?)

    abstract fun info(message: String?)

    abstract fun warn(message: String?)

    abstract fun error(msg: String?, strict: Boolean)

    abstract fun error(tag: String?, throwable: Throwable?, strict: Boolean)

    abstract fun error(throwable: Throwable?, strict: Boolean)
}
