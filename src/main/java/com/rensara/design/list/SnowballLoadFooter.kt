/*
 * A concrete load-more footer that inflates its own layout, shows a status text for each phase and
 * spins an icon while loading. The footer object from BaseLoadMoreView drives it: state changes
 * set the text, onLoading starts an endless rotation, and onLoadFinished cancels it and shows
 * success or failure. The footer then waits 500 ms before rebounding.
 */
package com.rensara.design.list

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.rensara.design.R
import com.rensara.design.util.ViewInflater

class SnowballLoadFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLoadMoreView(context, attrs, defStyleAttr) {

    private val descText: TextView
    private val iconImage: ImageView
    private val rotateAnimator: ObjectAnimator

    init {
        // Inflates straight into this view with attach set to true, so the view returned is used
        // only to look up the text and icon.
        val view = ViewInflater.inflate(context, R.layout.design_view_load_footer, this, true)
        descText = view.findViewById(R.id.tv_desc)
        iconImage = view.findViewById(R.id.iv_image)
        // One full turn per 1000 ms at constant speed, restarting from 0 degrees; a repeat count
        // of -1 makes it run until cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(iconImage, "rotation", 0f, 360f).apply {
            repeatCount = -1
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            duration = 1000
        }
    }

    override fun getLoadMoreView(): View {
        // Returns itself because the layout was already inflated into this FrameLayout.
        return this
    }

    override fun setHasMore(hasMore: Boolean) {
        if (hasMore) {
            descText.text = context.getString(R.string.design_text_load)
        } else {
            // Reached when the footer reports that no data is left, and it stays shown because the
            // base then mutes state changes.
            descText.text = context.getString(R.string.design_text_load_empty)
        }
    }

    override fun onPullToLoad() {
        descText.text = context.getString(R.string.design_text_load)
    }

    override fun onStartAnimation() {
    }

    override fun onReleaseToLoad() {
        descText.text = context.getString(R.string.design_text_release_load)
    }

    override fun onLoading() {
        rotateAnimator.start()
        descText.text = context.getString(R.string.design_text_loading)
    }

    override fun onLoadFinished(isSuccess: Boolean) {
        // Cancelling leaves the icon at whatever angle it had reached.
        rotateAnimator.cancel()
        if (isSuccess) {
            descText.text = context.getString(R.string.design_text_load_finish)
        } else {
            descText.text = context.getString(R.string.design_text_load_failed)
        }
    }

    override fun getFinishDelay(): Int {
        // Keeps the finish text on screen for 500 ms before the footer rebounds.
        return 500
    }

    override fun onPulling(dragging: Boolean, percent: Float, offset: Int) {
    }

    companion object
}
