package com.rensara.framework.utils.ext

import java.io.File
import java.io.FileOutputStream

/**
 * The bytes of this file, or of every file below this folder; 0 when it does not exist.
 */
fun File.folderSize(): Long =
    if (isDirectory) (listFiles() ?: emptyArray()).sumByLong { it.folderSize() } else if (exists()) length() else 0L

private inline fun Array<File>.sumByLong(size: (File) -> Long): Long {
    var total = 0L
    for (file in this) total += size(file)
    return total
}

/**
 * Writes [text] in UTF-8, after what the file holds when [append] is true. Missing folders are made.
 */
fun File.writeString(text: String, append: Boolean = false) {
    parentFile?.mkdirs()
    FileOutputStream(this, append).use { it.write(text.toByteArray(Charsets.UTF_8)) }
}
