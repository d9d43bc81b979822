package com.rensara.framework.state

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.rensara.framework.AppContext
import java.lang.ref.WeakReference

/**
 * Runs the app's start states in the order they were added and knows which activity is on top.
 * A state is addressed by its index; asking for index n creates every state up to n that has not
 * been created yet.
 */
object StateManager {

    @JvmField
    val instance = this

    private val states = ArrayList<StateBase>()

    private val activities = ArrayList<WeakReference<Activity>>()

    private var resumed: WeakReference<Activity>? = null

    private var watched: Application? = null

    /**
     * Drops every state; the next [addState] starts a new order. The app holders are pointed at
     * the running application.
     */
    @Synchronized
    fun reset() {
        states.clear()
        AppContext.current()
    }

    @Synchronized
    fun addState(state: StateBase) {
        states.add(state)
    }

    /**
     * Creates the states up to [index] that have not run yet, on the calling thread. The callback,
     * if any, hears of success, or of the first failure, after which the later states stay
     * uncreated.
     */
    fun setState(index: Int, callback: StateCallback?) {
        val error = runUpTo(index)
        if (error == null) callback?.onSuccess() else callback?.onError(error)
    }

    /** True when the state at [index] has already been created; creates nothing. */
    @JvmStatic
    @Synchronized
    fun tryState(index: Int): Boolean = index in states.indices && states[index].isCreated

    /** Creates the states up to [index] as [setState] does and reports to [callback]. */
    @JvmStatic
    fun tryStateWithCallback(index: Int, callback: StateCallback) = setState(index, callback)

    /** The most recently started activity that is not destroyed yet. */
    @JvmStatic
    @Synchronized
    fun getTopActivity(): Activity? {
        activities.removeAll { it.get() == null }
        return activities.lastOrNull()?.get()
    }

    /** The activity in front of the user, or null while none is resumed. */
    @JvmStatic
    @Synchronized
    fun getCurrentActivity(): Activity? = resumed?.get()

    @Synchronized
    private fun runUpTo(index: Int): Exception? {
        if (index !in states.indices) return IndexOutOfBoundsException("no state at $index of ${states.size}")
        val app = AppContext.current()
        if (app != null) watch(app)
        for (i in 0..index) {
            val state = states[i]
            if (state.isCreated) continue
            try {
                state.create(app)
            } catch (e: Exception) {
                return e
            }
        }
        return null
    }

    private fun watch(app: Application) {
        if (watched === app) return
        watched = app
        activities.clear()
        resumed = null
        app.registerActivityLifecycleCallbacks(Tracker)
    }

    private object Tracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            synchronized(StateManager) { activities.add(WeakReference(activity)) }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            synchronized(StateManager) { resumed = WeakReference(activity) }
        }

        override fun onActivityPaused(activity: Activity) {
            synchronized(StateManager) { if (resumed?.get() === activity) resumed = null }
        }

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(StateManager) { activities.removeAll { it.get() == null || it.get() === activity } }
        }
    }
}
