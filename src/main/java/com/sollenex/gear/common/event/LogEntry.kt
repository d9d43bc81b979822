/*
 * Gson-mapped record of one log line; each field is serialized under the snake_case key in its
 * @SerializedName. Every field except logLevel is nullable and starts as null.
 */
package com.sollenex.gear.common.event

import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

class LogEntry {

    @SerializedName("app_id")
    @JvmField
    var appId: String? = null       // App id

    @SerializedName("date")
    @JvmField
    var date: String? = null        // 日志时间

    @SerializedName("thread")
    @JvmField
    var thread: String? = null      // 线程

    @SerializedName("log_info")
    @JvmField
    var logInfo: String? = null     // 打印信息

    @SerializedName("message")
    @JvmField
    var message: String? = null     // 消息

    @SerializedName("error")
    @JvmField
    var error: String? = null       // 错误信息

    @SerializedName("log_level")
    @JvmField
    var logLevel : String = ""      // 日志级别

}
