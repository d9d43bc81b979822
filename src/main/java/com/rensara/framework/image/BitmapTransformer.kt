package com.rensara.framework.image

import android.graphics.Bitmap

/**
 * Changes a loaded bitmap before a [com.rensara.framework.image.view.NetImageView] shows it.
 */
interface BitmapTransformer {
    fun transform(source: Bitmap): Bitmap
}
