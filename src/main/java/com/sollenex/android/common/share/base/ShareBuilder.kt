/*
 * Base for a chained share flow. Callers set the message, activity, type and image callback, then
 * call showShareDialog, which opens a ShareDialog and hands over to the subclass's performShare.
 * Subclasses read the collected values through the protected getters. The class also keeps one
 * loading-dialog reference, dismissing any earlier dialog before showing a new one.
 */
package com.sollenex.android.common.share.base

import android.app.Activity
import android.app.Dialog
import com.sollenex.android.R
import com.sollenex.android.common.widget.ShareDialog
import com.sollenex.android.community.ShareImageProvider
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.commonui.widget.LoadingDialog

abstract class ShareBuilder {

    private var shareMessage: ShareMessage? = null
    private var activity: Activity? = null
    private var shareCallback: ShareImageProvider? = null

    private var shareDialog: ShareDialog? = null

    private var finished: Boolean = false

    protected fun getShareMessage(): ShareMessage? {
        return shareMessage
    }

    protected fun getShareType(): Int {
        return shareType
    }

    protected fun getCallback(): ShareImageProvider? {
        return shareCallback
    }

    protected fun getDialog(): ShareDialog? {
        return shareDialog
    }

    protected fun isFinished(): Boolean {
        return finished
    }

    private var loadingDialog: Dialog? = null

    /**
     * -1 means no type has been chosen. showShareDialog does nothing until setShareType supplies
     * another value.
     */
    private var shareType: Int = 0

    init {
        shareType = -1
    }

    open fun setShareMessage(shareMessage: ShareMessage?): ShareBuilder {
        this.shareMessage = shareMessage

        return this
    }

    open fun setActivity(activity: Activity?): ShareBuilder {
        this.activity = activity

        return this
    }

    open fun setShareType(shareType: Int): ShareBuilder {
        this.shareType = shareType

        return this
    }

    open fun setCallback(callback: ShareImageProvider?): ShareBuilder{
        this.shareCallback = callback

        return this
    }

    open fun showShareDialog() {
        // A missing activity, message or type ends the call silently, with no dialog and no
        // performShare.
        val activity = this.activity?:return
        val shareMessage = this.shareMessage?:return

        if (shareType == -1) return

        // Each call builds a new dialog and replaces the stored one, which getDialog then returns
        // to the subclass.
        shareDialog = ShareDialog(activity, shareMessage)
        shareDialog?.initViews()
        shareDialog?.showDialog()

        // performShare runs right after the dialog is shown.
        performShare()
    }

    /**
     * 显示加载框
     */
    fun showRequestingDialog(): Dialog? {

        if (activity == null) {
            return null
        }

        this.activity?.let {
            val loadingText = it.getString(R.string.requesting)
            return showLoadingDialog(loadingText)
        }

        return null
    }

    /**
     * @param message 显示出来的文字
     */
    fun showLoadingDialog(message: String): Dialog? {

        val activity = this.activity?:return null

        // No dialog is shown over a finishing activity. The null return tells the caller nothing
        // appeared.
        if (activity.isFinishing) {
            return null
        }

        // The previous dialog is dismissed first, so only the newest one stays on screen and in
        // loadingDialog.
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }

        loadingDialog = LoadingDialog(activity, message)
        loadingDialog?.show()

        return loadingDialog
    }

    fun dismissLoadingDialog() {
        // Only a showing dialog is dismissed and cleared. A hidden one keeps its reference.
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            try {
                loadingDialog?.dismiss()
                loadingDialog = null
            } catch (e: IllegalArgumentException) {
            }
        }

    }


    abstract fun performShare()

}
