/*
 * Declares a listener for the start, bitmap result and error of an image load, each keyed by URL.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.graphics.Bitmap

interface ImageLoadCallbacks {
    interface Listener {
        fun onStart(url: String)

        fun onSuccess(url: String, bitmap: Bitmap)

        fun onError(url: String, msg: String?)
    }
}
