package com.sollenex.android.common.imagebrowse.inner

object Constants {

    /**
     * The state of one page's origin-image load.
     */
    enum class ImageLoadStatus {
        IMAGE_LOAD_DEFAULT,
        IMAGE_LOAD_ORIGIN_START,
        IMAGE_LOAD_ORIGIN_END,
        IMAGE_LOAD_ORIGIN_FAIL
    }
}
