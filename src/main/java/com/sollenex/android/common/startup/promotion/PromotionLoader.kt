/*
 * Reads the clipboard, pulls out a promotion code, asks the server for its PromotionCommand, and
 * opens StartupNoticeActivity when the command's type is "activity". Control passes through
 * extractCode, then the asynchronous requestPromotion, whose success hands a non-null command to
 * the Callback. That callback tracks every returned command and then strips the used code from the
 * clipboard. A missing clipboard text, a missing code, a null response or a request error ends the
 * flow with the clipboard left as it was.
 */
package com.sollenex.android.common.startup.promotion

import android.content.Intent
import android.os.Bundle
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.ClipboardHelper
import com.sollenex.android.common.model.PromotionCommand
import com.sollenex.android.common.startup.StartupNoticeActivity
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException

/**
 * 解析剪贴板中的推广码，向服务器请求推广内容；类型为 activity 时弹出公告页。
 *
 * 由 [com.sollenex.android.common.startup.StartupNoticeLauncher] 触发。
 */
class PromotionLoader {

    fun load() {
        fetchPromotion()
    }

    /**
     * Every early return here happens before any network call, so text with no code never reaches
     * the server.
     */
    private fun fetchPromotion() {
        val context = AppEngine.getInstance().context
        val alertContent = ClipboardHelper.getText(context)
        if (alertContent == null) return
        val code = extractCode(alertContent)
        if (code == null || code.isEmpty()) return
        requestPromotion(code, object : Callback {
            override fun onPromotion(command: PromotionCommand) {
                if ("activity" == command.type) {
                    val context = AppEngine.getInstance().context
                    val intent = Intent(context, StartupNoticeActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable("extra_promotion", command)
                    intent.putExtras(bundle)
                    // NEW_TASK lets the activity start from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppEngine.getInstance().context.startActivity(intent)
                }
                // Tracking runs for every returned command, not only those of type "activity".
                this@PromotionLoader.onPromotion(command)

                // 用过的推广码从剪贴板中移除
                val newContent = alertContent.replace("^" + code + "^", "")
                val context = AppEngine.getInstance().context
                ClipboardHelper.setText(context, newContent)
            }
        })
    }

    // 推广码是以 "^" 分隔的倒数第二段
    private fun extractCode(alert: String): String? {
        // For example, "a^XYZ^b" splits into ["a", "XYZ", "b"], and "XYZ" is returned.
        if (alert.length > 0) {
            val split = alert.split("^")
            // Fewer than three segments, as in "a^b", means the code has no delimiter on both
            // sides, so null is returned.
            if (split.size >= 3) {
                return split[split.size - 2]
            }
        }
        return null
    }

    private fun requestPromotion(code: String, callback: Callback) {
        ApiManager.getHttpClient().getPromotionCommand(code, object : HttpCallback<PromotionCommand>() {
            override fun onSuccess(response: PromotionCommand?) {
                if (response != null) {
                    callback.onPromotion(response)
                }
            }

            // Errors are ignored, so a failed request shows nothing and keeps the clipboard
            // intact.
            override fun onError(error: SNBFClientException?) {
            }
        })
    }

    private fun onPromotion(command: PromotionCommand) {
        val e = TrackEvent(1000, 54)
        e.addProperty("url", command.url)
        e.addProperty("type", command.type)
        e.addProperty("UA", command.ua)
        e.addProperty("extra", command.extra)
        EventTracker.track(e)
    }

    interface Callback {
        fun onPromotion(command: PromotionCommand)
    }
}
