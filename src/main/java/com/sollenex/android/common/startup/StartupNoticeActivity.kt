/*
 * Shows a full-screen promotion notice built from the PromotionCommand passed in the launching
 * intent. onCreate copies the command's fields into local properties, and loadImage then fetches
 * the picture asynchronously into the image view. bindClicks wires two exits: tapping the notice
 * routes to the command's url, and the close button only dismisses. Both exits send a tracking
 * event carrying the same copied fields and finish without a transition animation.
 */
package com.sollenex.android.common.startup

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import com.rensara.framework.image.BitmapObserver
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest
import com.rensara.framework.utils.ext.view
import com.sollenex.android.R
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.model.PromotionCommand
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent

class StartupNoticeActivity : Activity() {
    private val mNoticeImage by view<ImageView>(R.id.iv_notice)
    private val mCloseButton by view<ImageButton>(R.id.ib_close)
    private val mNoticeLayout by view<RelativeLayout>(R.id.rl_general_notice)

    private var picUrl = ""

    private var url = ""

    private var ua = ""

    private var type = ""

    /**
     * Nullable because the command's extra may be absent; it is passed to tracking unchanged.
     */
    private var extra: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_general_notice)
        // The key must match the one PromotionLoader uses with putParcelable, or no command is
        // found.
        val promotionCommand = intent.getParcelableExtra<PromotionCommand>(EXTRA_PROMOTION)
        picUrl = promotionCommand.picurl
        url = promotionCommand.url
        ua = promotionCommand.ua
        type = promotionCommand.type
        extra = promotionCommand.extra
        // The image arrives later on the observer, so the notice can appear before its picture.
        loadImage()
        bindClicks()
    }

    private fun loadImage() {
        val request = ImageRequest().url(picUrl)
        ImageLoader.load(request).subscribeWith(object : BitmapObserver() {

            override fun onBitmapLoaded(bitmap: Bitmap) {
                mNoticeImage.setImageBitmap(bitmap)
            }

        }).start()
    }

    private fun bindClicks() {
        mNoticeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Routing starts before finish so the next screen is launched while this context
                // is still alive.
                UrlRouter.route(url, this@StartupNoticeActivity)
                trackEvent(56)
                finish()
                // Zero animations make the notice vanish with no exit transition; the close
                // handler does the same.
                overridePendingTransition(0, 0)
            }
        })
        mCloseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                trackEvent(57)
                finish()
                overridePendingTransition(0, 0)
            }
        })
    }

    /**
     * Each tracked event carries the five command fields, so the routing click and the close click
     * differ only by event code.
     */
    private fun trackEvent(event: Int) {
        val e = TrackEvent(1000, event)
        e.addProperty("url", url)
        e.addProperty("type", type)
        e.addProperty("UA", ua)
        e.addProperty("extra", extra)
        e.addProperty("picurl", picUrl)
        EventTracker.track(e)
    }

    companion object {
        private const val EXTRA_PROMOTION = "extra_promotion"
    }


}
