package com.rensara.framework.base.swipe

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the stack of open activities so swipe-back is offered only where an activity lies below.
 */
object SwipeBackManager {

    private val stack = ArrayList<WeakReference<Activity>>()
    private var app: Application? = null

    @JvmStatic
    fun getInstance(): SwipeBackManager = this

    fun init(application: Application) {
        if (app === application) return
        app = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                synchronized(stack) { stack.add(WeakReference(activity)) }
            }

            override fun onActivityDestroyed(activity: Activity) {
                synchronized(stack) { stack.removeAll { it.get() == null || it.get() === activity } }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** True unless the stack is known and [activity] is at its bottom. */
    internal fun hasActivityBelow(activity: Activity): Boolean = synchronized(stack) {
        if (app == null) return true
        stack.removeAll { it.get() == null }
        stack.indexOfFirst { it.get() === activity } != 0
    }

    /** Adds swipe-back to [activity] when an activity lies below it; once per activity. */
    internal fun attach(activity: Activity): Boolean =
        hasActivityBelow(activity) && SwipeBackLayout.attach(activity)
}
