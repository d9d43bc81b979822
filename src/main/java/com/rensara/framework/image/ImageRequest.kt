package com.rensara.framework.image

/**
 * One image to load: its URL (http, https, file:// or a plain file path) and, optionally, the
 * size the bitmap is decoded down to.
 */
class ImageRequest {

    var url: String? = null
        private set
    var width = 0
        private set
    var height = 0
        private set

    fun url(url: String?): ImageRequest = apply { this.url = url }

    fun setUrl(url: String?): ImageRequest = url(url)

    fun size(width: Int, height: Int): ImageRequest = apply {
        this.width = width
        this.height = height
    }

    fun setSize(width: Int, height: Int): ImageRequest = size(width, height)

    /** A request with a size is a small one: it is decoded down and cached apart. */
    val isSized: Boolean
        get() = width > 0 && height > 0

    internal val cacheKey: String
        get() = if (isSized) "$url@${width}x$height" else url.orEmpty()
}
