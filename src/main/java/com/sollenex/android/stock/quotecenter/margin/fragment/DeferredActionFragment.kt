package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import com.sollenex.android.base.util.ThreadUtils
import com.sollenex.temp.BaseFragment

open class DeferredActionFragment : BaseFragment() {

    private val lock = Object()
    private var loaded = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The flag is set and notified under the same lock the waiter checks it under, so a waiter
        // cannot miss the signal between its check and its wait.
        synchronized(lock) {
            loaded = true
            lock.notify()
        }
    }

    // Waits off the main thread until the activity is created, then runs the action on the main thread
    fun runWhenReady(wantDo: () -> Unit) {
        ThreadUtils.background.post {
            // Once loaded, this check skips the lock entirely.
            if (!loaded) {
                synchronized(lock) {
                    if (!loaded) {
                        lock.wait()
                    }
                }
            }
            ThreadUtils.main.post {
                wantDo()
            }
        }
    }
}
