package com.rensara.framework.image

import android.graphics.Bitmap
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * An observer of an [ImageTask] that waits for [start]: `load(request).subscribeWith(observer)`
 * prepares the load and `start()` runs it.
 */
abstract class BitmapObserver : Observer<Bitmap> {

    private var disposable: Disposable? = null
    private var pending: (() -> Unit)? = null

    abstract fun onBitmapLoaded(bitmap: Bitmap)

    open fun onLoadFailed(e: Throwable) {
        com.rensara.framework.log.debug.Logger.error("image load failed", e)
    }

    /** Runs the prepared load; a second call does nothing. */
    fun start(): Disposable? {
        val run = pending
        pending = null
        run?.invoke()
        return disposable
    }

    internal fun prepare(run: () -> Unit) {
        pending = run
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: Bitmap) = onBitmapLoaded(t)

    override fun onError(e: Throwable) = onLoadFailed(e)

    override fun onComplete() {}
}
