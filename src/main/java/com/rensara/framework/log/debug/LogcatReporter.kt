/*
 * Sends log lines to Android logcat under one tag. Verbose and debug lines are dropped unless
 * Logger.init set isDebug, while the other levels always print. The strict flag has no effect
 * here.
 */
package com.rensara.framework.log.debug

import android.util.Log

/**
 * Writes each line to logcat under one tag. Verbose and debug lines are written in debug mode only.
 */
class LogcatReporter @JvmOverloads constructor(private val tag: String = TAG) : DebugReporter() {

    override fun name(): String = "logcat"

    override fun verbose(message: String?) {
        // A null message is written as an empty string.
        if (isDebug) Log.v(tag, message.orEmpty())
    }

    override fun debug(message: String?) {
        if (isDebug) Log.d(tag, message.orEmpty())
    }

    override fun info(message: String?) {
        Log.i(tag, message.orEmpty())
    }

    override fun warn(message: String?) {
        Log.w(tag, message.orEmpty())
    }

    override fun error(msg: String?, strict: Boolean) {
        Log.e(tag, msg.orEmpty())
    }

    override fun error(tag: String?, throwable: Throwable?, strict: Boolean) {
        // The tag argument is used as the message text, and the reporter's own tag stays the
        // logcat tag.
        Log.e(this.tag, tag.orEmpty(), throwable)
    }

    override fun error(throwable: Throwable?, strict: Boolean) {
        Log.e(tag, throwable?.message.orEmpty(), throwable)
    }

    companion object {
        const val TAG = "Snowball"
    }
}
