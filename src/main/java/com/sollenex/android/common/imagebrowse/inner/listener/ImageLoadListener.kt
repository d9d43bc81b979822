/*
 * Reports an image load result: a URL's bitmap, or its failure with an optional message.
 */
package com.sollenex.android.common.imagebrowse.inner.listener

import android.graphics.Bitmap

interface ImageLoadListener {
    fun onSuccess(url: String, bitmap: Bitmap)

    fun onError(url: String, msg: String?)
}
