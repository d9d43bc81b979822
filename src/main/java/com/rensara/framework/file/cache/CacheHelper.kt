package com.rensara.framework.file.cache

import com.rensara.framework.AppContext
import java.io.File
import java.io.IOException

/**
 * Folders and files under the app's cache folder, made on first use.
 */
object CacheHelper {

    /** The folder at [path] under the cache folder; made if missing. */
    @JvmStatic
    fun getCacheFile(path: String): File {
        val dir = File(AppContext.application.cacheDir, path)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /** The file [fileName] in the cache folder [path]; made empty if missing. */
    @JvmStatic
    fun createCacheFile(path: String, fileName: String): File {
        val file = File(getCacheFile(path), fileName)
        if (!file.exists() && !file.createNewFile()) throw IOException("cannot create $file")
        return file
    }
}
