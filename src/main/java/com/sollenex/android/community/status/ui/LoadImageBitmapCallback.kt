/*
 * Subscriber callback that puts each loaded bitmap into the wrapped ImageView, replacing what it
 * showed.
 */
package com.sollenex.android.community.status.ui

import android.graphics.Bitmap
import android.widget.ImageView

class LoadImageBitmapCallback(private val view: ImageView) : Function1<Bitmap, Unit> {
  override fun invoke(p1: Bitmap) {
    view.setImageBitmap(p1)
  }
}
