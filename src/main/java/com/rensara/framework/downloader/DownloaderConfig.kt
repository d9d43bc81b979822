package com.rensara.framework.downloader

/**
 * Settings of [Downloader]: in debug mode each download's steps go to the log.
 */
class DownloaderConfig {

    var isDebug = false
        private set

    fun setDebug(debug: Boolean): DownloaderConfig = apply { isDebug = debug }
}
