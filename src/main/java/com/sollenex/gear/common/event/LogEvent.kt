/*
 * Event holding a category, an action, an optional value and string parameters given as
 * alternating keys and values; category 7 with action 50 gives the key "7_50".
 */
package com.sollenex.gear.common.event

import com.rensara.framework.log.event.BaseEvent

/**
 * 日志事件
 */
class LogEvent(
        private val category: Int,
        private val action: Int,
        private val value: Long?,
        vararg params: String
) : BaseEvent() {

    private val params = HashMap<String, String>()
    private val key = "${this.category}_${this.action}"

    init {
        // An odd count throws; ("duration", "5000") stores duration=5000, and a repeated key keeps
        // its last value.
        if (params.size % 2 != 0) {
            throw IllegalArgumentException("Event parameters must appear in pairs")
        }
        for (i in 0 until params.size / 2) {
            val key = params[2 * i]
            val value = params[2 * i + 1]
            this.params[key] = value
        }
    }

}
