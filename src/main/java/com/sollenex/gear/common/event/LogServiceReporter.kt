package com.sollenex.gear.common.event

import android.content.Context
import com.rensara.framework.base.json.GsonProvider
import com.rensara.framework.log.debug.DebugReporter
import com.rensara.framework.message.bus.MessageBus
import com.sollenex.gear.account.AccountManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The logger's reporter for the log service ([LogService], its own process): debug, warn and error
 * lines go to it as debug log lines (type 1), one [LogEntry] JSON a line, through a
 * [LogServiceConnection]. Info lines stay out: the service prints what it receives back at info
 * level. When a user signs in, the service is told to upload that user's cached logs (uid command 2).
 */
class LogServiceReporter : DebugReporter() {

    private var connection: LogServiceConnection? = null
    private var appId: String? = null
    // Set while a line is being handed on: a line that the hand-over itself logs (a failed bind)
    // is not sent again.
    private val sending = ThreadLocal<Boolean>()

    override fun name(): String = "log_service"

    override fun init(context: Context, options: Map<String, Any>?) {
        val app = context.applicationContext ?: context
        appId = app.packageName
        connection = LogServiceConnection(app)
        MessageBus.observe(AccountManager.AccountEvent::class.java).subscribe { event ->
            if (event.account != null && AccountManager.getInstance().isLoggedIn) {
                connection?.sendUid(2)
            }
        }
    }

    override fun verbose(message: String?) {
    }

    override fun debug(message: String?) = send("debug", message, null)

    override fun info(message: String?) {
    }

    override fun warn(message: String?) = send("warn", message, null)

    override fun error(msg: String?, strict: Boolean) = send("error", msg, null)

    override fun error(tag: String?, throwable: Throwable?, strict: Boolean) = send("error", tag, throwable)

    override fun error(throwable: Throwable?, strict: Boolean) = send("error", throwable?.message, throwable)

    private fun send(level: String, message: String?, throwable: Throwable?) {
        val target = connection ?: return
        if (sending.get() == true) return
        sending.set(true)
        try {
            target.sendLog(entry(level, message, throwable))
        } finally {
            sending.set(false)
        }
    }

    private fun entry(level: String, message: String?, throwable: Throwable?): String {
        val entry = LogEntry()
        entry.appId = appId
        entry.date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        entry.thread = Thread.currentThread().name
        entry.message = message
        entry.error = throwable?.let { android.util.Log.getStackTraceString(it) }
        entry.logLevel = level
        return GsonProvider.getGson().toJson(entry)
    }
}
