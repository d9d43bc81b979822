/*
 * Bound service that receives log text and cache commands from clients over a Messenger, then
 * writes or uploads logs. Debug and event messages go into separate subjects; each subject is
 * buffered for ten seconds and written in batches to a per-day file in the matching cache folder.
 * Uid commands either inspect the debug log folder or gzip each debug log file into the event log
 * folder and upload it. Both files are deleted after a successful upload. Subscriptions start in
 * onCreate and are disposed in onDestroy.
 */
package com.sollenex.gear.common.event

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Messenger
import com.rensara.framework.log.debug.LogPrinter
import com.rensara.framework.log.debug.Logger
import com.rensara.framework.network.BaseResponse
import com.rensara.framework.utils.ext.writeString
import com.sollenex.gear.common.base.CacheManager
import com.sollenex.gear.common.network.ApiObserver
import com.sollenex.gear.common.network.CommonApiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class LogService : Service() {

    companion object

    private val disposables = CompositeDisposable()                 // RxJava操作管理
    /**
     * The callback splits incoming messages: text payloads go to dispatchLogMessage and uid
     * payloads go to dispatchCacheCommand, each with its type code.
     */
    private val messenger   = Messenger(EventHandler(object : EventHandler.EventCallback {
            override fun onDataEvent(data: String, type: Int) {
                dispatchLogMessage(data, type)
            }

            override fun onUidEvent(uid: Long, type: Int) {
                dispatchCacheCommand(uid, type)
            }
        }))                                                             // 进程间通信信使
    /**
     * A PublishSubject keeps no history, so messages sent after onDestroy disposes the
     * subscriptions are lost.
     */
    private val debugLogSubject: PublishSubject<String> = PublishSubject.create() // Debug日志信息发送器
    private val eventLogSubject: PublishSubject<String> = PublishSubject.create() // Event日志信息发送器
    private val executor        = Executors.newSingleThreadExecutor()             // 线程池

    /**
     * 过滤空的日志列表
     */
    object DebugLogFilter : Predicate<List<String>> {
        // The time buffer emits a list at every interval even when nothing arrived; empty lists
        // are dropped here so no file is opened for them.
        override fun test(t: List<String>): Boolean {
            return t.isNotEmpty()
        }
    }

    /**
     * 日志写入异常处理
     */
    object DebugLogErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger.e(e)
        }
    }

    /**
     * 过滤空的日志列表
     */
    object EventLogFilter : Predicate<List<String>> {
        override fun test(t: List<String>): Boolean {
            return t.isNotEmpty()
        }
    }

    /**
     * 日志写入异常处理
     */
    object EventLogErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger.e(e)
        }
    }

    override fun onCreate() {
        super.onCreate()
        subscribeDebugLogs()
        subscribeEventLogs()
    }

    /**
     * 订阅日志信息
     */
    private fun subscribeDebugLogs() {
        // A timed buffer runs on RxJava's computation scheduler, so batches are written off the
        // main thread; an exception thrown by the write reaches DebugLogErrorHandler and ends this
        // subscription.
        val disposable = debugLogSubject
            .observeOn(Schedulers.trampoline())
            .buffer(10, TimeUnit.SECONDS) // 时间缓存，每10秒触发一次事件
            .filter(DebugLogFilter) // 是否为空
            .subscribe(object : Consumer<List<String>> {
                override fun accept(t: List<String>) {
                    writeDebugLogs(t)
                }
            }, DebugLogErrorHandler)

        addDisposable(disposable)
    }

    /**
     * 订阅事件日志信息
     */
    private fun subscribeEventLogs() {
        // Mirrors the debug pipeline; a failed event write likewise ends this subscription after
        // EventLogErrorHandler logs it.
        val disposable = eventLogSubject
            .observeOn(Schedulers.trampoline())
            .buffer(10, TimeUnit.SECONDS) // 时间缓存，每10秒触发一次事件
            .filter(EventLogFilter) // 是否为空
            .subscribe(object : Consumer<List<String>> {
                override fun accept(t: List<String>) {
                    writeEventLogs(t)
                }
            }, EventLogErrorHandler)

        addDisposable(disposable)
    }

    /**
     * 添加订阅管理
     */
    private fun addDisposable(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the composite cancels both buffer subscriptions, and items still held in a
        // buffer are not written.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return messenger.binder
    }

    /**
     * 处理日志消息
     */
    private fun dispatchLogMessage(message: String, type: Int) {
        // Type 1 is debug and type 2 is event; any other type is ignored. Both types also echo the
        // text to the "info" printer when one is registered as a LogPrinter.
        when(type) {
            // 调试日志
            1 -> {
                debugLogSubject.onNext(message)
                (Logger.getPrinter("info") as LogPrinter?)?.print(message)
            }

            // 事件日志
            2 -> {
                eventLogSubject.onNext(message)
                (Logger.getPrinter("info") as LogPrinter?)?.print(message)
            }
        }
    }

    /**
     * 写入调试日志数据
     */
    private fun writeDebugLogs(list: List<String>) {
        // The day stamp is taken when the batch is written, not when each message arrived, so a
        // batch crossing midnight lands in the new day's file.
        val time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val logFile = CacheManager.getDebugLogFile(time)
        list.forEach {
            // 文件写入
            logFile.writeString(it, true)
        }
    }

    /**
     * 写入事件日志数据
     */
    private fun writeEventLogs(list: List<String>) {
        val time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val logFile = CacheManager.getEventLogFile(time)
        list.forEach {
            // 文件写入
            logFile.writeString(it, true)
        }
    }

    /**
     * 处理日志缓存相关命令
     */
    private fun dispatchCacheCommand(uid: Long, type: Int) {
        // Type 1 checks the debug log folder, type 2 uploads cached logs, and any other type does
        // nothing.
        when(type) {
            1 -> {
                ensureLogDirectory(uid)
            }

            2 -> {
                uploadCachedLogs(uid)
            }
        }
    }

    /**
     * 检查调试日志目录是否存在
     */
    private fun ensureLogDirectory(uid: Long) {
        // 首先，获取到文件缓存
        val originPath = CacheManager.getDebugLogPath()
        val originFile = File(originPath)

        if (originFile.exists() && originFile.isDirectory) {

        }
    }

    /**
     * 上传缓存日志文件
     */
    private fun uploadCachedLogs(uid: Long) {
        // 首先，获取到文件缓存
        val originPath = CacheManager.getDebugLogPath()
        val originFile = File(originPath)

        if (!originFile.exists() || !originFile.isDirectory) {
            return
        }
        originFile.listFiles().forEach {
            // For uid 42 and a source file named a, the archive is 42-a.tar.gz in the event log
            // folder; the source text is read whole and written through GZIP.
            var gzFile = File(CacheManager.getEventLogPath(), "$uid-${it.name}.tar.gz")
            // 将文件使用 Gzip 格式压缩
            GZIPOutputStream(FileOutputStream(gzFile)).bufferedWriter().use { writer ->
                writer.write(FileInputStream(it).bufferedReader().use { reader -> reader.readText() })
            }
            // 处理上传文件
            var requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), gzFile)
            // Every part carries the same upload name, built from the uid alone, whichever source
            // file it came from.
            var part = MultipartBody.Part.createFormData("file", "$uid.tar.gz", requestBody)
            // 上传文件
            val observable = CommonApiProvider.api
                .uploadOfflineFile(part, uid, "test")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // Each file is uploaded separately on the io scheduler with results delivered on the
            // main thread, and each callback holds only its own archive and source.
            observable.subscribe(LogUploadCallback(gzFile, it))
        }
    }

    /**
     * 日志上传回调
     */
    class LogUploadCallback(
        private val gzFile: File,
        private val sourceFile: File
    ) : ApiObserver<BaseResponse>() {

        /**
         * Files are deleted only on success; after a failure or API error both stay, and the next
         * upload command recompresses the source over the old archive.
         */
        override fun onSuccess(result: BaseResponse) {
            Logger.info("upload xdc event log success")
            // 删除 Gz 文件
            gzFile.delete()
            // 删除源文件
            sourceFile.delete()
        }

        override fun onFailure(error: Throwable) {
            Logger.error("upload xdc event log error", error)
        }

        override fun onApiError(errorCode: Int, message: String?) {
            Logger.warn("upload xdc event log error: $errorCode --- $message")
        }
    }

}
