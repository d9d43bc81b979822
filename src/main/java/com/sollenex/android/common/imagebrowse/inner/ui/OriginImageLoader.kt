/*
 * Loads images through ImageLoader in two ways. loadImage reports each request to the
 * ImageLoadListener passed in, through the consumer classes. loadOriginImage reports to the
 * constructor's callback and uses loadStatus so an original in progress or already loaded is not
 * requested again, while a failure allows a retry. Every subscription goes into one
 * CompositeDisposable, and dispose cancels them all. A disposed CompositeDisposable in RxJava
 * disposes anything added to it later straight away.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.graphics.Bitmap

import com.rensara.framework.image.ImageLoadCallback
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest
import com.rensara.framework.log.debug.Logger
import com.sollenex.android.common.imagebrowse.inner.Constants
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import com.sollenex.android.common.imagebrowse.inner.listener.ImageLoadListener
import com.sollenex.android.community.model.PicSize

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class OriginImageLoader(private val callback: ImageLoadCallbacks.Listener?) {

    /**
     * This class writes START before an original load and FAIL after an error; END is only read
     * here.
     */
    var loadStatus = Constants.ImageLoadStatus.IMAGE_LOAD_DEFAULT

    private val disposables = CompositeDisposable()

    /* load method
     ****************************************/

    fun loadImage(url: String, listener: ImageLoadListener) {
        // There is no deduplication, so each call starts a new request.
        val builder = ImageRequest().url(url)
        disposables.add(
                ImageLoader.load(builder)
                        .subscribe(BitmapConsumer(listener, url), ErrorConsumer(listener, url))
        )
    }

    // 加载原始图片 (加一个状态变量用于判断现在加载原始图片的状态)
    fun loadOriginImage(originUrl: String, size: PicSize?) {
        // 原始图片正在加载或已加载完成时不再重复加载
        if (loadStatus != Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_START && loadStatus != Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_END) {
            loadStatus = Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_START
            Logger.d("开始加载原始图片loadOriginImage -> IMAGE_LOAD_ORIGIN_START")
            loadOriginImageInternal(originUrl, null)
        } else {
            Logger.d("loadOriginImage的状态为：" + loadStatus.name + "，所以被拦截了")
        }
    }

    private fun loadOriginImageInternal(url: String, size: PicSize?) {
        // Local URLs are turned into a path, and the resolved string, not the input, is what the
        // callback receives.
        val original = resolveUrl(url)
        val builder = ImageRequest().url(original)
        // Width and height are truncated with toInt before being passed to the request.
        if (size != null) {
            builder.size(size.width.toInt(), size.height.toInt())
        }
        // onStart fires before the request is subscribed.
        callback?.onStart(original)
        Logger.d("innerLoadOriginImage:$url")
        val disposable = ImageLoader.load(builder)
                .subscribeWith(object : ImageLoadCallback() {
                    override fun onSuccess(bitmap: Bitmap) {
                        Logger.d("innerLoadOriginImage:($url)onSuccess")
                        callback?.onSuccess(original, bitmap)
                    }

                    override fun onFailure(e: Throwable) {
                        Logger.d("innerLoadOriginImage:($url)onLoadError")
                        callback?.onError(original, e.message)
                        // FAIL is set after the error callback and reopens the guard in
                        // loadOriginImage.
                        loadStatus = Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_FAIL
                    }
                }).getDisposable()
        disposables.add(disposable)
    }

    /* utils
     ****************************************/

    fun resolveUrl(url: String): String = when {
        ImageBrowseUtils.isLocalUrl(url) -> ImageBrowseUtils.toLocalPath(url)
        else -> url
    }

    /* clear
     ****************************************/

    fun dispose() {
        // The guard makes repeated calls harmless.
        if (!disposables.isDisposed)
            disposables.dispose()
    }

    companion object


    /**
     * Forwards the bitmap with the URL captured when the request was made.
     */
    private class BitmapConsumer(private val listener: ImageLoadListener, private val url: String) : Consumer<Bitmap> {
        override fun accept(bitmap: Bitmap) {
            onLoaded(bitmap)
        }

        private fun onLoaded(bitmap: Bitmap) {
            listener.onSuccess(url, bitmap)
        }
    }

    private class ErrorConsumer(private val listener: ImageLoadListener, private val url: String) : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            onError(e)
        }

        private fun onError(e: Throwable?) {
            // The message is null when the throwable is null or carries no message.
            listener.onError(url, e?.message)
        }
    }
}
