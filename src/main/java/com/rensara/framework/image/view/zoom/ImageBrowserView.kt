/*
 * Displays one zoomable image. A loaded bitmap is fitted to the view by a base matrix, and pinch,
 * double tap and drag change a second zoom matrix laid on top of it. The product of the two
 * becomes the image matrix. scale tracks the zoom level within 1 to 4, and each return to 1 resets
 * the zoom so the image snaps back to its fitted place. fit runs again when the bitmap or the view
 * size changes, which drops any zoom.
 */
package com.rensara.framework.image.view.zoom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest
import io.reactivex.disposables.Disposable

/**
 * Shows one image of a browser: loads it from a URL, fits it to the view, and zooms it by pinch
 * (1x to 4x) or double tap, panning while zoomed. Taps, long presses and touches go to the
 * [Listener].
 */
class ImageBrowserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    interface Listener {
        fun onLoaded()
        fun onError(e: Throwable?)
        fun onTouch(event: MotionEvent): Boolean
        fun onClick()
        fun onLongClick()
    }

    private var listener: Listener? = null
    private var loading: Disposable? = null
    /**
     * base fits the drawable to the view, while zoom holds the user's scale and pan in view
     * coordinates.
     */
    private val base = Matrix()
    private val zoom = Matrix()
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onClick()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            listener?.onLongClick()
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // At 1x a double tap zooms to 2x about the tap point. When already zoomed, it scales
            // by 1/scale, back to 1x, where zoomBy clears the pan.
            if (scale > 1f) zoomBy(1f / scale, e.x, e.y) else zoomBy(2f, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // Panning happens only while zoomed. dx and dy are scroll distances, so they are
            // negated to move the image with the finger.
            if (scale <= 1f) return false
            zoom.postTranslate(-dx, -dy)
            apply()
            return true
        }
    })

    init {
        // The MATRIX scale type makes the imageMatrix set by apply control drawing.
        scaleType = ScaleType.MATRIX
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun loadImage(url: String?) {
        // Disposing the earlier load stops a slow earlier image from replacing this one.
        loading?.dispose()
        if (url.isNullOrEmpty()) {
            listener?.onError(IllegalArgumentException("no image url"))
            return
        }
        loading = ImageLoader.load(ImageRequest().url(url)).subscribe({ bitmap -> show(bitmap) }, { e ->
            loading = null
            listener?.onError(e)
        })
    }

    private fun show(bitmap: Bitmap) {
        loading = null
        setImageBitmap(bitmap)
        fit()
        listener?.onLoaded()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    private fun fit() {
        val d = drawable ?: return
        // Before layout the view is 0 x 0, so fitting waits for onSizeChanged.
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        // CENTER scales uniformly to fit inside the view and centres the image. For example,
        // 1000x500 into 500x500 gives 0.5x at a y offset of 125.
        base.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        zoom.reset()
        scale = 1f
        apply()
    }

    private fun zoomBy(factor: Float, x: Float, y: Float) {
        // Clamping works on the target level. At scale 3, a pinch factor of 2 targets 6, which is
        // capped to 4, so zoom is scaled by 4/3.
        val target = (scale * factor).coerceIn(MIN_SCALE, MAX_SCALE)
        val applied = target / scale
        scale = target
        zoom.postScale(applied, applied, x, y)
        // At 1x, the accumulated pan and rounding error are cleared so the fitted view comes back
        // exactly.
        if (scale == MIN_SCALE) zoom.reset()
        apply()
    }

    private fun apply() {
        imageMatrix = Matrix(base).apply { postConcat(zoom) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        listener?.onTouch(event)
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // Returning true claims every touch stream so the detectors see whole gestures, and the
        // listener's return value is ignored.
        return true
    }

    override fun onDetachedFromWindow() {
        loading?.dispose()
        loading = null
        super.onDetachedFromWindow()
    }

    companion object {
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 4f
    }
}
