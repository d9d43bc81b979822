package com.rensara.framework.image

import com.rensara.framework.http.header.HeaderProvider

/**
 * How [ImageLoader] works: where it keeps downloaded images (sized requests apart from full ones),
 * the headers each request gets, and whether decoded bitmaps stay in memory.
 */
class ImageConfig {

    var cachePath: String? = null
        private set
    var smallImageCachePath: String? = null
        private set
    var headerProvider: HeaderProvider? = null
        private set
    var isMemoryCacheEnabled = false
        private set
    var isDebugLogEnabled = false
        private set

    fun setCachePath(path: String): ImageConfig = apply { cachePath = path }

    fun setSmallImageCachePath(path: String): ImageConfig = apply { smallImageCachePath = path }

    fun setHeaderProvider(provider: HeaderProvider?): ImageConfig = apply { headerProvider = provider }

    fun enableMemoryCache(enable: Boolean): ImageConfig = apply { isMemoryCacheEnabled = enable }

    fun enableDebugLog(enable: Boolean): ImageConfig = apply { isDebugLogEnabled = enable }
}
