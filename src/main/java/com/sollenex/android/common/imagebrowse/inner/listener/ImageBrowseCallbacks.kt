package com.sollenex.android.common.imagebrowse.inner.listener

/**
 * What a page asks of the browser screen: close at once, or close with the exit animation.
 */
interface ImageBrowseCallbacks {
    fun finishWithBack()

    fun initCustomTitle()
}
