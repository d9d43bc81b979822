/*
 * Listens for lifecycle events; on stop it marks the AppEngine singleton as not in the foreground,
 * while the start handler does nothing.
 */
package com.example.applifecycle

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.sollenex.android.base.AppEngine

class AppLifecycleObserver : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        val engine: AppEngine = AppEngine.getInstance()
        engine.setForeground(false)
    }

}
