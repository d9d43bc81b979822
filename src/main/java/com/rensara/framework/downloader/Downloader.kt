package com.rensara.framework.downloader

/**
 * Holds the [DownloaderConfig] that [DownloadManager] works by.
 */
object Downloader {

    @Volatile
    var config = DownloaderConfig()
        private set

    @JvmStatic
    fun init(config: DownloaderConfig) {
        this.config = config
    }
}
