/*
 * A card that shows an Original column's article count and follower count. Tapping the card opens
 * OriginalColumnActivity for the column's user and records a TrackEvent carrying the author id.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.community.OriginalColumnActivity
import com.sollenex.android.community.model.Original
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import java.util.Locale

class PDColumnView : FrameLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.post_detail_column_view, this)
    }

    fun bindOriginal(original: Original) {
        val description = findViewById<TextView>(R.id.original_column_description)
        // original.user and its followersCount must be non-null. Otherwise the !! throws a
        // NullPointerException before any text is set.
        val content = String.format(Locale.CHINA,
                "%s篇文章，%s人关注",
                NumberFormatUtil.formatCount(original.total),
                NumberFormatUtil.formatCount(original.user?.followersCount!!))

        description.text = content
        // The user id is captured once at bind time and may be null.
        val userId = original.user?.userId
        // Each call to bindOriginal replaces the previous click listener.
        setOnClickListener {
            val intent = Intent(context, OriginalColumnActivity::class.java)
            intent.putExtra("extra_user_id", userId)
            context.startActivity(intent)
            val eventRevenue = TrackEvent(1700, 17)
            // If userId is null, toString() yields the text "null".
            eventRevenue.addProperty("author_id", userId.toString());
            EventTracker.track(eventRevenue)
        }
    }
}
