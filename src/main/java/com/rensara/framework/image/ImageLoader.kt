/*
 * Turns an ImageRequest into a Bitmap on the calling thread. fetch tries the memory cache by
 * cacheKey, then a local path, then the disk cache or a download, and decodes the file down to the
 * requested size. load only wraps the request in an ImageTask. init replaces the config and builds
 * or drops the memory cache. Disk files are named by the MD5 of the URL alone, so requests for one
 * URL at different sizes in the same folder share a file and differ only in decoding and
 * memory-cache key.
 */
package com.rensara.framework.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Loads images from http(s) URLs or files. Downloads go to the disk cache that [ImageConfig] names
 * (sized requests to the small-image folder) and carry the headers of its [HeaderProvider]; with the
 * memory cache on, decoded bitmaps are kept too. Callers write `ImageLoader.load(..)`,
 * `ImageLoader.INSTANCE`, `ImageLoader.instance` or `ImageLoader.Companion`.
 */
object ImageLoader {

    /**
     * Both fields are the object itself, for callers that reach it by these names.
     */
    @JvmField
    val instance = this

    @JvmField
    val Companion = this

    /**
     * init replaces the config as a whole; the field is volatile so loading threads see the new
     * one.
     */
    @Volatile
    private var config = ImageConfig()

    private var memoryCache: LruCache<String, Bitmap>? = null

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    @JvmStatic
    fun init(context: Context, config: ImageConfig) {
        this.config = config
        memoryCache = if (config.isMemoryCacheEnabled) {
            // One eighth of the maximum heap in KB, matching sizeOf, which also counts in KB: a
            // 256 MB heap gives 32768 KB.
            val kb = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
            object : LruCache<String, Bitmap>(kb) {
                override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
            }
        } else {
            null
        }
    }

    /** A load of [request]; nothing happens until it is subscribed or submitted. */
    @JvmStatic
    fun load(request: ImageRequest): ImageTask = ImageTask(this, request)

    @JvmStatic
    fun with(request: ImageRequest): ImageTask = load(request)

    /** The file [request] was downloaded to, or null when it is not on disk. */
    @JvmStatic
    fun getCacheFile(request: ImageRequest): File? {
        val url = request.url ?: return null
        localFile(url)?.let { return if (it.exists()) it else null }
        val file = cacheFile(request)
        return if (file.exists()) file else null
    }

    @JvmStatic
    fun getCachedFile(request: ImageRequest): File? = getCacheFile(request)

    /** Loads [request] on the calling thread. */
    @Throws(IOException::class)
    internal fun fetch(request: ImageRequest): Bitmap {
        val url = request.url
        if (url.isNullOrEmpty()) throw IOException("no image url")
        // A hit skips disk and decoding; the key includes the size, so one URL at two sizes holds
        // two bitmaps.
        memoryCache?.get(request.cacheKey)?.let { return it }
        val file = localFile(url) ?: download(request, url)
        val bitmap = decode(file, request.width, request.height)
            ?: throw IOException("cannot decode image from $url")
        memoryCache?.put(request.cacheKey, bitmap)
        if (config.isDebugLogEnabled) Logger.debug("image ${request.cacheKey} ${bitmap.width}x${bitmap.height}")
        return bitmap
    }

    private fun localFile(url: String): File? = when {
        url.startsWith("file://") -> File(url.removePrefix("file://"))
        url.startsWith("/") -> File(url)
        else -> null
    }

    private fun download(request: ImageRequest, url: String): File {
        val target = cacheFile(request)
        // A non-empty file under the target name counts as complete, because downloads write it
        // only by renaming a finished temp file.
        if (target.exists() && target.length() > 0) return target
        val builder = Request.Builder().url(url)
        config.headerProvider?.getHeaders(URL(url))?.forEach { (name, value) -> builder.header(name, value) }
        client.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            val body = response.body() ?: throw IOException("empty body for $url")
            target.parentFile?.mkdirs()
            // The temp file sits in the target's folder, so renameTo stays within one folder; a
            // unique name keeps concurrent downloads of one URL from writing into the same file.
            val part = File.createTempFile(target.name, ".part", target.parentFile)
            part.outputStream().use { out -> body.byteStream().copyTo(out) }
            if (!part.renameTo(target)) throw IOException("cannot write $target")
        }
        return target
    }

    private fun cacheFile(request: ImageRequest): File {
        // Sized requests use the small-image path, falling back to the main path; with neither
        // set, files go to the image subfolder of the app cache folder.
        val path = if (request.isSized) config.smallImageCachePath ?: config.cachePath else config.cachePath
        val dir = if (path != null) File(path) else File(AppContext.application.cacheDir, "image")
        return File(dir, md5(request.url.orEmpty()))
    }

    private fun decode(file: File, width: Int, height: Int): Bitmap? {
        if (!file.exists()) throw IOException("no such image file $file")
        val options = BitmapFactory.Options()
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.path, options)
            var sample = 1
            // The sample size becomes the largest power of two that keeps both sides at or above
            // the request: a 1000x800 file asked for at 200x200 gets 4 and decodes to 250x200.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2
            options.inSampleSize = sample
            options.inJustDecodeBounds = false
        }
        return BitmapFactory.decodeFile(file.path, options)
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
