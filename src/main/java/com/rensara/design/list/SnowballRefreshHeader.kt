/*
 * A concrete pull-to-refresh header that inflates its own layout with an icon, a status text and a
 * last-update line. While the user drags, the icon turns in step with pull progress; while
 * refreshing it spins without end. On finish the spin is cancelled and the status shows success or
 * failure. Only on success is the last-update line stamped with the current month, day and time.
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SnowballRefreshHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseRefreshView(context, attrs, defStyleAttr) {

    private val iconImage: ImageView
    private val descText: TextView
    private val lastUpdateText: TextView
    private val rotateAnimator: ObjectAnimator

    init {
        val view = ViewInflater.inflate(context, R.layout.design_view_refresh_header, this, true)
        iconImage = view.findViewById(R.id.iv_image)
        descText = view.findViewById(R.id.tv_desc)
        lastUpdateText = view.findViewById(R.id.tv_last_update)
        // One linear turn per second that repeats until onRefreshFinished cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(iconImage, "rotation", 0f, 360f).apply {
            repeatCount = -1
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            duration = 1000
        }
    }

    override fun getRefreshView(): View {
        // Returns itself because the layout was already inflated into this view.
        return this
    }

    override fun onPullToRefresh() {
        descText.text = context.getString(R.string.design_text_refresh)
    }

    override fun onStartAnimation() {

    }

    override fun onPulling(dragging: Boolean, percent: Float, offset: Int) {
        // Rotation follows the pull, so a percent of 0.5 gives 180 degrees; at 1 or more it keeps
        // the last angle set instead of jumping past a full turn.
        if (percent < 1) {
            iconImage.rotation = 360 * percent
        }
    }

    override fun onRefreshing() {
        rotateAnimator.start()
        descText.text = context.getString(R.string.design_text_refreshing)
    }

    override fun onReleaseToRefresh() {
        descText.text = context.getString(R.string.design_text_release_refresh)
    }

    override fun onRefreshFinished(isSuccess: Boolean) {
        rotateAnimator.cancel()
        if (isSuccess) {
            // Built on each success and formatted in the device's default locale.
            val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            // The formatted time fills the placeholder in the last-update string; a failed refresh
            // keeps the previous stamp.
            lastUpdateText.text = context.getString(R.string.design_text_last_update, dateFormat.format(Date()))
            descText.text = context.getString(R.string.design_text_refresh_finish)
        } else {
            descText.text = context.getString(R.string.design_text_refresh_failed)
        }
    }

    override fun getFinishDelay(): Int {
        // Holds the finish text for 500 ms before the header rebounds.
        return 500
    }

    companion object

}
