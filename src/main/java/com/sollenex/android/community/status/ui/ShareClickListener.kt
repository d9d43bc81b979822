/*
 * Click listener that builds a fresh ActionSheet on every click. It fills the sheet with the
 * status's share content and an image provider, then shows it with the clicked view. The provider
 * defers to StatusUtils.getShareImage, so an image is requested for a share type only when the
 * sheet calls getShareImage.
 */
package com.sollenex.android.community.status.ui

import android.view.View
import com.google.gson.JsonObject
import com.sollenex.android.base.util.StatusUtils
import com.sollenex.android.common.widget.ActionSheet
import com.sollenex.android.community.ShareImageProvider
import com.sollenex.android.community.model.Status
import com.sollenex.temp.AppBaseActivity
import rx.Observable

class ShareClickListener(private val activity: AppBaseActivity, private val status: Status) : View.OnClickListener {

  override fun onClick(v: View) {
    val actionSheet = ActionSheet(activity)
    actionSheet.setMode(1)
    actionSheet.setShareContent(StatusUtils.getShareContent(status))
    actionSheet.setShareImageProvider(object : ShareImageProvider {
      override fun getShareImage(type: Int): Observable<JsonObject> {
        return StatusUtils.getShareImage(status, type, activity)
      }
    })
    actionSheet.show(v)
  }
}
