package com.rensara.framework.image

import android.graphics.Bitmap
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * An observer of an [ImageTask] whose subscription can be taken with [getDisposable].
 */
abstract class ImageLoadCallback : Observer<Bitmap> {

    private var disposable: Disposable? = null

    abstract fun onSuccess(bitmap: Bitmap)

    abstract fun onFailure(e: Throwable)

    /** The subscription, to cancel the load; an already disposed one before it is subscribed. */
    fun getDisposable(): Disposable = disposable ?: Disposables.disposed()

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: Bitmap) = onSuccess(t)

    override fun onError(e: Throwable) = onFailure(e)

    override fun onComplete() {}
}
