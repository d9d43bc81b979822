package com.rensara.framework.downloader

import java.io.File

/**
 * The state of a download: its progress in percent while running; once completed, the file it
 * wrote ([result]) or the [error].
 */
class DownloadEvent internal constructor(
    val tag: String?,
    val progress: Int,
    val isCompleted: Boolean,
    val result: File?,
    val error: Throwable?
)
