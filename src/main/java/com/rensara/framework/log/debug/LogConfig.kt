package com.rensara.framework.log.debug

/**
 * What [Logger.init] sets up: the debug flag, the tags handed to each reporter's init and the
 * reporters themselves, in the order added.
 */
class LogConfig {

    var isDebug = false
        private set

    var tags: Map<String, Any> = emptyMap()
        private set

    val reporters = ArrayList<DebugReporter>()

    fun setDebug(debug: Boolean): LogConfig {
        isDebug = debug
        return this
    }

    fun setTags(tags: Map<String, Any>): LogConfig {
        this.tags = HashMap(tags)
        return this
    }

    fun addReporter(reporter: DebugReporter): LogConfig {
        reporters.add(reporter)
        return this
    }
}
