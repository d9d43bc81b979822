/*
 * Receives the decoded bitmap of a load; a failure is only logged unless onBitmapFailed is
 * overridden.
 */
package com.rensara.framework.image

import android.graphics.Bitmap

/**
 * The target of `ImageLoader.with(request).into(callback).execute()`.
 */
abstract class BitmapCallback {
    abstract fun onBitmapReady(bitmap: Bitmap)

    open fun onBitmapFailed(e: Throwable) {
        com.rensara.framework.log.debug.Logger.error("image load failed", e)
    }
}
