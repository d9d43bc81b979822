/*
 * Extends WebView so that pages run with JavaScript and DOM storage, a thin bar painted over the
 * content shows load progress, and page events go to a single WebViewCallback set with
 * setListener. The Client and ChromeClient installed in init read the listener field on each
 * event, so setting or clearing it takes effect at once. With no listener, every callback falls
 * back to false, meaning not handled. Progress flows from onProgressChanged into the progress
 * field, which dispatchDraw reads after invalidate.
 */
package com.rensara.design.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's WebView: JavaScript on, a thin progress line along the top while a page loads, and
 * every page event handed to one [WebViewCallback].
 */
@SuppressLint("SetJavaScriptEnabled")
class SnowballWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var listener: WebViewCallback? = null
    /**
     * Starts at 100 so no bar is drawn before the first progress callback; dispatchDraw paints
     * only for values 0 to 99.
     */
    private var progress = 100
    private val progressPaint = Paint().apply { color = Color.BLUE }
    /**
     * Two density-independent pixels converted to screen pixels, e.g. 6 px at density 3.
     */
    private val progressHeight = 2 * resources.displayMetrics.density

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = Client()
        webChromeClient = ChromeClient()
        // All five download values are passed on unchanged; with no listener the download request
        // is ignored.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            listener?.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    fun setListener(listener: WebViewCallback?) {
        this.listener = listener
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setUrl(url: String?) {
        if (!url.isNullOrEmpty()) loadUrl(url)
    }

    /** Shows [data] as HTML with [url] as its base, or loads [url] when there is no data. */
    fun loadUrlWithData(url: String?, data: String?) {
        // Non-null data is shown with url as both base URL and history URL, so relative links in
        // the HTML resolve against it; null data falls to setUrl, which ignores a null or empty
        // url.
        if (data == null) setUrl(url) else loadDataWithBaseURL(url, data, "text/html", "UTF-8", url)
    }

    fun reloadPage() = reload()

    fun hasBackHistory(): Boolean = canGoBack()

    fun evaluateScript(script: String, callback: ValueCallback<String>?) {
        // Strips one leading javascript: prefix because evaluateJavascript takes the script body
        // itself; other scripts pass through unchanged.
        evaluateJavascript(script.removePrefix("javascript:"), callback)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The canvas scrolls with the content, so drawing at scrollX and scrollY keeps the bar on
        // the visible top edge; its length is width times percent, e.g. 432 px for 40 on a 1080 px
        // view.
        if (progress in 0..99) {
            val top = scrollY.toFloat()
            canvas.drawRect(scrollX.toFloat(), top, scrollX + width * progress / 100f, top + progressHeight, progressPaint)
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads ask the listener with the URL as a string, so it is
     * asked the same way whichever one the WebView calls.
     */
    private inner class Client : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
            listener?.shouldOverrideUrl(url) ?: false

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            listener?.shouldOverrideUrl(request.url?.toString()) ?: false

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            listener?.onPageStarted()
        }

        override fun onPageFinished(view: WebView, url: String?) {
            listener?.onPageFinished()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Passes whether the failed request was for the main frame, so the listener can tell a
            // failed page from a failed subresource.
            listener?.onLoadError(request.url?.toString(), error.errorCode, error.description?.toString(), request.isForMainFrame)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            listener?.onReceivedHttpError(view, request, errorResponse)
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // The value is stored before invalidate so the redraw sees it; reaching 100 hides the
            // bar.
            progress = newProgress
            invalidate()
            listener?.onProgressChanged(newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            listener?.onReceivedTitle(title)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Without a callback there is nowhere to deliver a choice, so the request is reported
            // as not handled.
            val callback = filePathCallback ?: return false
            // The listener gets a wrapper that hands the chosen URIs on as a typed array;
            // returning true means the listener has taken the chooser and must answer through that
            // callback.
            return listener?.onShowFileChooser(webView, ValueCallback { uris ->
                callback.onReceiveValue(uris?.filterNotNull()?.toTypedArray())
            }, fileChooserParams) ?: false
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
            listener?.onJsAlert(view, url, message, result) ?: false

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
            listener?.onJsConfirm(view, url, message, result) ?: false

        override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean =
            listener?.onJsPrompt(view, url, message, defaultValue, result) ?: false
    }
}
