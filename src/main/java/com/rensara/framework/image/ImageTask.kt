package com.rensara.framework.image

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * One image load: an [Observable] that loads off the main thread and emits the bitmap on it, then
 * completes, or fails. It can also hand the bitmap to a callback ([setCallback], [into]).
 */
class ImageTask internal constructor(
    private val loader: ImageLoader,
    val request: ImageRequest
) : Observable<Bitmap>() {

    private var imageCallback: ImageCallback? = null
    private var bitmapCallback: BitmapCallback? = null

    private fun source(): Observable<Bitmap> = Observable.fromCallable { loader.fetch(request) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    override fun subscribeActual(observer: Observer<in Bitmap>) {
        if (observer is BitmapObserver) {
            observer.prepare { source().subscribe(observer) }
        } else {
            source().subscribe(observer)
        }
    }

    /** For Kotlin callers that pass function objects. */
    @JvmSynthetic
    fun subscribe(onNext: (Bitmap) -> Unit, onError: (Throwable) -> Unit): Disposable =
        subscribe(Consumer { onNext(it) }, Consumer { onError(it) })

    fun setCallback(callback: ImageCallback): ImageTask = apply { imageCallback = callback }

    fun into(callback: BitmapCallback): ImageTask = apply { bitmapCallback = callback }

    /** Starts the load for the callback set with [setCallback] or [into]. */
    fun submit(): Disposable = subscribe({ bitmap ->
        imageCallback?.onBitmapLoaded(bitmap)
        bitmapCallback?.onBitmapReady(bitmap)
    }, { e ->
        imageCallback?.onLoadFailed(e)
        bitmapCallback?.onBitmapFailed(e)
    })

    fun execute(): Disposable = submit()
}
