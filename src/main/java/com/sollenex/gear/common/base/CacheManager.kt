/*
 * Maps named cache subfolders, resolved through CacheHelper, to files, paths and sizes. Debug and
 * event log folders sit under "log", and both image caches sit under "image". Each size query over
 * a top-level folder therefore counts its subfolders too, and getTotalCacheSize adds four such
 * folder sizes.
 */
package com.sollenex.gear.common.base

import com.rensara.framework.file.cache.CacheHelper
import com.rensara.framework.log.debug.Logger
import com.rensara.framework.utils.ext.folderSize
import java.io.File
import java.io.IOException

/**
 * 缓存管理器
 */
object CacheManager {

    /**
     * 获取调试日志文件对象（用于文件写入）
     *
     * @param fileName 文件名
     */
    @Throws(IOException::class)
    fun getDebugLogFile(fileName: String) : File {
        // The caller chooses the file name; LogService passes a year-month-day stamp, which gives
        // one file per day.
        return CacheHelper.createCacheFile("log/log_debug", fileName)
    }

    /**
     * 获取事件日志文件对象（用于文件写入）
     *
     * @param fileName 文件名
     */
    @Throws(IOException::class)
    fun getEventLogFile(fileName: String) : File {
        return CacheHelper.createCacheFile("log/log_event", fileName)
    }

    fun getImageCachePath(): String {
        return CacheHelper.getCacheFile("image/image_cache").absolutePath
    }

    fun getSmallImageCachePath(): String {
        return CacheHelper.getCacheFile("image/image_small_cache").absolutePath
    }

    fun getDebugLogPath(): String {
        return CacheHelper.getCacheFile("log/log_debug").absolutePath
    }

    fun getEventLogPath(): String {
        return CacheHelper.getCacheFile("log/log_event").absolutePath
    }

    /**
     * 图片缓存文件大小
     */
    fun getImageCacheSize(): Long {
        return CacheHelper.getCacheFile("image").folderSize()
    }

    /**
     * 请求缓存文件大小
     */
    fun getNetworkCacheSize(): Long {
        return CacheHelper.getCacheFile("network").folderSize()
    }

    /**
     * 视频缓存文件大小
     */
    fun getVideoCacheSize(): Long {
        return CacheHelper.getCacheFile("video").folderSize()
    }

    /**
     * 日志文件大小
     */
    fun getLogCacheSize(): Long {
        return CacheHelper.getCacheFile("log").folderSize()
    }

    /**
     * 缓存文件总大小
     */
    fun getTotalCacheSize(): Long {
        // Sizes are added in the order network, image, video, log; if one throws, the error is
        // logged and the partial sum is returned, so a failing video lookup returns network plus
        // image only.
        var totalSize: Long = 0
        try {
            totalSize += getNetworkCacheSize()
            totalSize += getImageCacheSize()
            totalSize += getVideoCacheSize()
            totalSize += getLogCacheSize()
        } catch (e: Throwable) {
            Logger.error("getTotalCacheSize Error", e)
        }
        return totalSize
    }

}
