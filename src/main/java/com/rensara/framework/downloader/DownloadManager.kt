/*
 * Runs each download on an RxJava io thread. fetch streams the response into a .part file beside
 * the destination and reports progress; download turns that progress and the outcome into
 * notifications and DownloadEvents. All downloads share one event stream, so observers tell them
 * apart by tag. The notification id is used only to cancel the notification when no finished or
 * error builder is given.
 */
package com.rensara.framework.downloader

import com.rensara.framework.log.debug.Logger
import com.rensara.framework.message.notification.NotificationCenter
import com.rensara.framework.message.notification.builder.NotificationBuilder
import com.rensara.framework.message.notification.builder.ProgressNotificationBuilder
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads files off the main thread over HTTP, shows the running, finished or failed
 * notification under one id and publishes each step as a [DownloadEvent].
 */
object DownloadManager {

    private val client = OkHttpClient()

    /**
     * Serialized because downloads on different io threads can call onNext at the same time; as a
     * PublishSubject it gives subscribers only the events sent after they subscribe.
     */
    private val events: Subject<DownloadEvent> = PublishSubject.create<DownloadEvent>().toSerialized()

    fun observeEvents(): Observable<DownloadEvent> = events

    fun download(
        task: DownloadTask,
        notificationId: Int,
        running: ProgressNotificationBuilder?,
        finished: NotificationBuilder?,
        error: NotificationBuilder?
    ) {
        Schedulers.io().scheduleDirect {
            try {
                val file = fetch(task) { percent ->
                    events.onNext(DownloadEvent(task.tag, percent, false, null, null))
                    running?.let { NotificationCenter.notify(it.setProgress(percent)) }
                }
                // With no finished builder, the progress notification is cancelled rather than
                // left at its last percent.
                finished?.let { NotificationCenter.notify(it) } ?: NotificationCenter.cancel(notificationId)
                events.onNext(DownloadEvent(task.tag, 100, true, file, null))
            } catch (e: Exception) {
                Logger.error("download of ${task.url} failed", e)
                error?.let { NotificationCenter.notify(it) } ?: NotificationCenter.cancel(notificationId)
                // A failure is published as a completed event with progress 0, no file and the
                // exception.
                events.onNext(DownloadEvent(task.tag, 0, true, null, e))
            }
        }
    }

    private fun fetch(task: DownloadTask, onProgress: (Int) -> Unit): File {
        val url = task.url ?: throw IOException("no url to download")
        val target = task.destination ?: throw IOException("no destination for $url")
        if (Downloader.config.isDebug) Logger.debug("download $url to $target")
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            val body = response.body() ?: throw IOException("empty body for $url")
            val total = body.contentLength()
            target.parentFile?.mkdirs()
            val part = File(target.path + ".part")
            var done = 0L
            // shown starts at -1, so the first report after the explicit 0 comes at 4 percent and
            // each later one needs 5 points more. With a total of 1000 bytes, reports come at 40
            // bytes (4%), then at 9%, 14% and so on.
            var shown = -1
            onProgress(0)
            part.outputStream().use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    done += n
                    // When the length is unknown, contentLength is -1 and percent stays 0, so
                    // nothing past the opening 0 is reported before completion.
                    val percent = if (total > 0) (done * 100 / total).toInt() else 0
                    if (percent >= shown + 5) {
                        shown = percent
                        onProgress(percent)
                    }
                }
            }
            // The body is written to the .part file first, so the destination is replaced only
            // after the whole transfer succeeds.
            if (target.exists()) target.delete()
            if (!part.renameTo(target)) throw IOException("cannot write $target")
        }
        return target
    }
}
