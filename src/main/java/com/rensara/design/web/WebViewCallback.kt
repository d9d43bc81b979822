package com.rensara.design.web

import android.net.Uri
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * Each WebView event is passed to one method here. When a JS dialog or file chooser method returns
 * true, it has to complete the JsResult or filePathCallback itself, otherwise the page keeps
 * waiting for an answer.
 */
interface WebViewCallback {

    /**
     * 当前webView的当前进度
     * @param newProgress
     */
    fun onProgressChanged(newProgress: Int)

    /**
     * 1.当前webView的当前页的标题
     * 2.html的title标签的内容
     * @param title
     */
    fun onReceivedTitle(title: String?)

    /**
     * 资源请求错误
     * @param url
     */
    fun onLoadError(url: String?, errorCode: Int?, description: String?, isMainFrame: Boolean)


    /**
     * 主动跳转
     * @param url
     * @return true 不做后续的加载处理
     * @return false 接着做后续的加载处理
     */
    fun shouldOverrideUrl(url: String?): Boolean

    /**
     * request要被发送前的回调
     */
    fun onPageStarted()

    /**
     * 文件下载事件
     * @param url
     * @param userAgent
     * @param contentDisposition
     * @param mimetype
     * @param contentLength
     */
    fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?,
                        mimetype: String?, contentLength: Long?)

    /**
     * It takes no arguments, so an implementation that needs the URL must keep it from earlier
     * callbacks.
     */
    fun onPageFinished()
    /**
     * 当html中有上传文件时的回调
     * @param filePathCallback
     * @param fileChooserParams
     */
    fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri?>?>?,
                          fileChooserParams: WebChromeClient.FileChooserParams?): Boolean

    /**
     * 当前加载的页面发生错误,且错误的请求是mainuel
     * @param errorResponse
     */
    fun onReceivedHttpError(view: WebView?, failingUrl: WebResourceRequest?, errorResponse: WebResourceResponse?)


    /**
     * 对应js的alert事件
     * @param view
     * @param url
     * @param message 对话框显示的内容
     * @param result
     * @return : true 表示JsAlert被消耗, false 表示JsAlert需要继续处理
     */
    fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean

    /**
     * 对应js的confirm事件
     * @param view
     * @param url
     * @param message 对话框显示的内容
     * @param result
     * @return : true 表示JsAlert被消耗, false 表示JsAlert需要继续处理
     */
    fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean

    /**
     * 对应js的prompt事件
     * @param view
     * @param url
     * @param message 对话框显示的内容
     * @param defaultValue 默认值
     * @param result
     * @return : true 表示JsAlert被消耗, false 表示JsAlert需要继续处理
     */
    fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean
}
