/*
 * Frame layout holding four share entries inflated from its layout. bindShareListeners gives all
 * four one shared ShareClickListener. Every entry therefore opens the same share sheet for the
 * bound status, and the tapped view is passed only to show the sheet.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sollenex.android.R
import com.sollenex.android.community.model.Status
import com.sollenex.temp.AppBaseActivity

class PDShareView : FrameLayout {

  constructor(context: Context) : this(context, null, 0) {}

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    inflate(context, R.layout.post_detail_share_view, this)
  }

  fun bindShareListeners(status: Status, activity: AppBaseActivity) {
    val l = ShareClickListener(activity, status)
    findViewById<View>(R.id.share_to_wechat).setOnClickListener(l)
    findViewById<View>(R.id.share_to_wechat_timeline).setOnClickListener(l)
    findViewById<View>(R.id.share_to_qq).setOnClickListener(l)
    findViewById<View>(R.id.more).setOnClickListener(l)
  }
}
