package com.sollenex.android.common.utils

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers

/**
 * Shared Rx scheduling for screens: a worker on the main thread for periodic page refreshes, so
 * a tick can read the screen's state safely.
 */
object RxUtil {

    @JvmField
    val timer: Scheduler.Worker = AndroidSchedulers.mainThread().createWorker()
}
