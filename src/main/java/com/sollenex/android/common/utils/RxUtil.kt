package com.sollenex.android.common.utils

import rx.Scheduler
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import java.util.concurrent.TimeUnit

/**
 * Shared Rx scheduling for screens: a worker on the main thread for periodic page refreshes, so
 * a tick can read the screen's state safely.
 */
object RxUtil {

    @JvmField
    val timer: Scheduler.Worker = AndroidSchedulers.mainThread().createWorker()

    /** The same main-thread worker, under the name the option lists use. */
    @JvmField
    val scheduler: Scheduler.Worker = timer

    /** Runs the action on the main thread after the delay, then every period, until unsubscribed. */
    fun interval(action: Action0, initialDelay: Long, period: Long, unit: TimeUnit): Subscription =
        timer.schedulePeriodically(action, initialDelay, period, unit)

    fun schedulePeriodically(action: Action0, initialDelay: Long, period: Long, unit: TimeUnit): Subscription =
        interval(action, initialDelay, period, unit)

    /** The main thread's worker under the name the trade screens use for a delayed step. */
    @JvmField
    val MAIN_THREAD: MainThread = MainThread()

    /** Runs the action on the main thread after the delay. */
    fun runDelayed(action: Action0, delay: Long, unit: TimeUnit): Subscription =
        timer.schedule(action, delay, unit)

    class MainThread {
        fun postDelayed(action: Action0, delay: Long, unit: TimeUnit): Subscription =
            timer.schedule(action, delay, unit)
    }
}
