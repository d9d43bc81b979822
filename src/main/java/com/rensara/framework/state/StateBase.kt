package com.rensara.framework.state

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * One step of the app's start. [StateManager] creates each state once, in the order they were
 * added; [onCreateState] does the step's work.
 */
abstract class StateBase {

    private var context: Context? = null

    @Volatile
    var isCreated = false
        private set

    abstract fun onCreateState()

    abstract fun getStateType(): Int

    /** The application context, or null while the state is not attached to one. */
    fun getContext(): Context? = context

    /** True in the app's main process, whose name is the package name. */
    fun isMainProcess(): Boolean {
        val ctx = context ?: return false
        val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val pid = Process.myPid()
        val name = manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        return name == null || name == ctx.packageName
    }

    internal fun create(context: Context?) {
        this.context = context
        onCreateState()
        isCreated = true
    }
}
