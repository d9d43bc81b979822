package com.sollenex.android.common.imagebrowse.inner

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment

import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest
import com.sollenex.android.R
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.model.ImageViewPosition

import java.io.File
import java.io.FileOutputStream

object ImageBrowseUtils {

    private const val FILE_SCHEME = "file://"

    /** The URLs of a comma-joined list, trimmed, empty ones dropped. */
    @JvmStatic
    fun parseUrls(urls: String?): List<String> {
        if (urls.isNullOrEmpty()) return emptyList()
        return urls.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** The index of [url] in [urls], or 0 when it isn't there. */
    @JvmStatic
    fun indexOfUrl(urls: List<String>?, url: String?): Int {
        if (urls == null || url == null) return 0
        return Math.max(0, urls.indexOf(url.trim()))
    }

    /** The on-screen position the image at [url] was opened from, if the caller gave one. */
    @JvmStatic
    fun findPosition(positions: List<ImageViewPosition>?, url: String): ImageViewPosition? =
            positions?.firstOrNull { it.url != null && it.url.trim() == url }

    @JvmStatic
    fun isLocalUrl(url: String): Boolean = url.startsWith(FILE_SCHEME) || url.startsWith("/")

    @JvmStatic
    fun toLocalPath(url: String): String = if (url.startsWith(FILE_SCHEME)) url.substring(FILE_SCHEME.length) else url

    /**
     * Saves the image at [url] as [fileName].jpg in the app's pictures folder, tells the media
     * scanner and shows a toast with the outcome.
     */
    @JvmStatic
    fun saveImage(context: Context, url: String, fileName: String) {
        val appContext = context.applicationContext
        val path = if (isLocalUrl(url)) toLocalPath(url) else url
        ImageLoader.load(ImageRequest().url(path)).subscribe({ bitmap ->
            val file = writeImage(appContext, bitmap, fileName)
            if (file == null) {
                ToastUtils.show(R.string.image_save_failed)
            } else {
                appContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                ToastUtils.show(R.string.image_saved)
            }
        }, { ToastUtils.show(R.string.image_save_failed) })
    }

    private fun writeImage(context: Context, bitmap: Bitmap, fileName: String): File? {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        if (!dir.exists() && !dir.mkdirs()) return null
        val file = File(dir, "$fileName.jpg")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            file
        } catch (e: Exception) {
            null
        }
    }
}
