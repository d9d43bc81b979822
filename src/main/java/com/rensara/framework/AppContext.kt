package com.rensara.framework

import android.app.Application
import android.content.Context

/**
 * Holds the running [Application] for code that has no context at hand. It is the application
 * that [attach] was last given, else the one the process runs (read from the framework).
 */
object AppContext {

    @Volatile
    private var attached: Application? = null

    @JvmStatic
    val application: Application
        get() = current() ?: throw IllegalStateException("no application is running")

    /** The running application, or null before one exists. */
    @JvmStatic
    fun current(): Application? {
        val running = runningApplication()
        if (running != null && running !== attached) attach(running)
        return attached ?: running
    }

    /** Makes [app] the application every holder hands out. */
    @JvmStatic
    fun attach(app: Application) {
        attached = app
        App.INSTANCE = app
        AppContextHolder.context = app
        Env.appContext = app
        FrameworkApp.application = app
    }

    private fun runningApplication(): Application? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
    } catch (e: Exception) {
        null
    }

    internal fun context(): Context = application
}
