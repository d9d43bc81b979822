package com.rensara.framework.downloader

import java.io.File

/**
 * One file to download: from [url] to [destination], with a [tag] that its events carry.
 */
class DownloadTask {

    var tag: String? = null
        private set
    var url: String? = null
        private set
    var destination: File? = null
        private set

    fun setTag(tag: String?): DownloadTask = apply { this.tag = tag }

    fun setUrl(url: String?): DownloadTask = apply { this.url = url }

    fun setDestination(dir: String, fileName: String): DownloadTask = apply { destination = File(dir, fileName) }
}
