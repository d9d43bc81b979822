/*
 * Shows a remote or local image in an ImageView. Each load cancels the previous subscription,
 * shows the placeholder and subscribes to ImageLoader. On success it either plays the cached GIF
 * or shows the bitmap, transformed if a transformer is set, and reports the size to the Listener.
 * The loading field holds the one live subscription, and cancel, a new load, a resource or
 * detaching from the window disposes of it. The setters are read when a result arrives, so they
 * also affect a load already under way.
 */
package com.rensara.framework.image.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.rensara.framework.image.BitmapTransformer
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest
import io.reactivex.disposables.Disposable
import pl.droidsonroids.gif.GifDrawable
import java.io.File

/**
 * An ImageView that loads its image from a URL through [ImageLoader]. It shows the placeholder
 * while loading and the fail image when the load fails; with auto play on, a GIF plays. A new load
 * cancels the one before.
 */
open class NetImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    interface Listener {
        fun onSuccess(width: Int?, height: Int?, animated: Boolean)
        fun onFailure(e: Throwable?)
    }

    private var placeHolder: Drawable? = null
    private var failImage: Drawable? = null
    private var transformer: BitmapTransformer? = null
    private var listener: Listener? = null
    private var autoPlay = false
    private var loading: Disposable? = null

    /** The URL of the last load, or null after a resource or file was set. */
    var url: String? = null
        private set

    fun setPlaceHolderImage(drawable: Drawable?) {
        placeHolder = drawable
    }

    fun setFailImage(drawable: Drawable?) {
        failImage = drawable
    }

    fun setTransformer(transformer: BitmapTransformer?) {
        this.transformer = transformer
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setImageUrl(url: String?) = load(url, 0, 0)

    fun loadImage(url: String?) = load(url, 0, 0)

    fun loadImage(url: String?, width: Int, height: Int) = load(url, width, height)

    fun loadImageWithSize(url: String?, width: Int, height: Int) = load(url, width, height)

    fun loadUrl(url: String?) = load(url, 0, 0)

    fun load(url: String?) = load(url, 0, 0)

    /** Shows a local image file decoded down to about [width] x [height]. */
    fun loadLocalImage(path: String, width: Int, height: Int) = load(File(path).absolutePath, width, height)

    /**
     * The pending load is disposed of first so that it cannot replace the resource when it
     * finishes.
     */
    fun loadResource(resId: Int) {
        cancel()
        url = null
        setImageResource(resId)
    }

    /**
     * The width and height are not used.
     */
    fun loadResource(resId: Int, width: Int, height: Int) = loadResource(resId)

    fun loadDrawableRes(resId: Int, width: Int, height: Int) = loadResource(resId)

    /** Stops the load under way, if any. */
    fun cancel() {
        loading?.dispose()
        loading = null
    }

    private fun load(url: String?, width: Int, height: Int) {
        cancel()
        this.url = url
        // A null or empty URL fails at once without a request. The fail image or placeholder
        // shows, and the listener gets an IllegalArgumentException.
        if (url.isNullOrEmpty()) {
            showFailure(IllegalArgumentException("no image url"))
            return
        }
        setImageDrawable(placeHolder)
        val request = ImageRequest().url(url)
        // The size is set only when both sides are positive, so the 0 x 0 of the plain overloads
        // leaves the request unsized.
        if (width > 0 && height > 0) request.size(width, height)
        loading = ImageLoader.load(request).subscribe({ bitmap -> show(request, bitmap) }, { e -> showFailure(e) })
    }

    private fun show(request: ImageRequest, bitmap: Bitmap) {
        loading = null
        // With auto play on, the cached file for the request is checked for a GIF. If it is one,
        // the decoded bitmap is not shown and the transformer is not applied.
        val gif = if (autoPlay) gifOf(ImageLoader.getCacheFile(request)) else null
        if (gif != null) {
            setImageDrawable(gif)
            gif.start()
            listener?.onSuccess(gif.intrinsicWidth, gif.intrinsicHeight, true)
            return
        }
        // The listener gets the transformed size. For example, a 200x200 bitmap through
        // RoundCornerTransformer with margin 10 reports 180x180.
        val shown = transformer?.transform(bitmap) ?: bitmap
        setImageBitmap(shown)
        listener?.onSuccess(shown.width, shown.height, false)
    }

    private fun showFailure(e: Throwable) {
        loading = null
        // With no fail image, the placeholder stays shown.
        setImageDrawable(failImage ?: placeHolder)
        listener?.onFailure(e)
    }

    private fun gifOf(file: File?): GifDrawable? {
        if (file == null || !file.exists()) return null
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Only the header is read, through inJustDecodeBounds, to get the MIME type without
        // decoding pixels.
        BitmapFactory.decodeFile(file.path, options)
        if (options.outMimeType != "image/gif") return null
        return try {
            GifDrawable(file)
        } catch (e: Exception) {
            null
        }
    }

    override fun onDetachedFromWindow() {
        // Disposing on detach stops a late result from touching a view that has left the window.
        cancel()
        super.onDetachedFromWindow()
    }
}
