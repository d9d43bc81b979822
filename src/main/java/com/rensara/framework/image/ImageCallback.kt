package com.rensara.framework.image

import android.graphics.Bitmap

/**
 * Told of a load started by [ImageTask.submit]: the bitmap, or the failure.
 */
abstract class ImageCallback {
    abstract fun onBitmapLoaded(drawable: Bitmap)

    open fun onLoadFailed(e: Throwable) {
        com.rensara.framework.log.debug.Logger.error("image load failed", e)
    }
}
