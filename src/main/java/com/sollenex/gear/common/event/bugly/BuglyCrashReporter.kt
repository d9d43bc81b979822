/*
 * Connects DebugReporter to Bugly crash reporting. init reads its options into a UserStrategy
 * (channel, version, report delay and a crash callback), then starts CrashReport. Only the error
 * overloads with strict set forward anything, as caught exceptions. The verbose, debug, info and
 * warn levels are discarded.
 */
package com.sollenex.gear.common.event.bugly

import android.content.Context
import com.rensara.framework.log.debug.DebugReporter
import com.tencent.bugly.crashreport.CrashReport

class BuglyCrashReporter : DebugReporter() {
    override fun init(context: Context, options: Map<String, Any>?) {
        // A missing or non-String "app_key" throws IllegalArgumentException before Bugly is
        // touched.
        val appId = options?.get("app_key") as? String ?: throw IllegalArgumentException("init with null app key")
        val strategy = CrashReport.UserStrategy(context)
        strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
            override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): MutableMap<String, String> {
                // Uses handleCallback's extra map when set; otherwise Bugly's default result.
                handleCallback?.getCrashExtraData(crashType, errorType, errorMessage, errorStack)?.let {
                    return it
                }
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack)
            }
        })
        options?.get("app_channel").let {
            if (it is String) {
                strategy.setAppChannel(it)
            }
        }
        options?.get("app_version").let {
            if (it is String) {
                strategy.setAppVersion(it)
            }
        }
        // Debug builds report immediately; otherwise reports wait 20000 ms.
        strategy.setAppReportDelay(if (isDebug) 0L else 20000L)
        CrashReport.initCrashReport(context, appId, isDebug, strategy)
        CrashReport.setIsDevelopmentDevice(context, isDebug)
    }

    fun setUserId(userID: String) {
        CrashReport.setUserId(userID)
    }

    override fun verbose(message: String?) {
    }

    override fun name(): String = "bugly"

    override fun debug(message: String?) {
    }

    override fun info(message: String?) {
    }

    override fun warn(message: String?) {
    }

    override fun error(msg: String?, strict: Boolean) {
        // The message is wrapped in UnknownError so Bugly gets an exception with a stack.
        if (strict) CrashReport.postCatchedException(UnknownError(msg))
    }

    override fun error(tag: String?, throwable: Throwable?, strict: Boolean) {
        if (strict) CrashReport.postCatchedException(throwable)
    }

    override fun error(throwable: Throwable?, strict: Boolean) {
        if (strict) CrashReport.postCatchedException(throwable)
    }

    interface CrashExtraProvider {
        fun getCrashExtraData(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): MutableMap<String, String>
    }

    /**
     * Read at crash time inside onCrashHandleStart.
     */
    var handleCallback: CrashExtraProvider? = null
        private set

    companion object {

    }
}
