/*
 * Shows a post's cover image with its HTML-formatted title. bind fills both and then applies the
 * title size for the given font level, and setFontSizeLevel can later resize the title on its own.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.FontSizeUtil
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.community.model.Status

class PDCoverView(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        View.inflate(context, R.layout.post_detail_cover_view, this)
    }

    /**
     * Last font level applied; starts at 1 and is overwritten by both bind and setFontSizeLevel.
     */
    private var fontSizeLevel = 1

    fun bind(status: Status, fontSize: Int) {
        fontSizeLevel = fontSize
        findViewById<NetImageView>(R.id.cover_image).setImageUrl(status.coverPic)
        findViewById<TextView>(R.id.post_title).text = SNBHtmlUtil.fromHtml(status.title, context)
        // Applied after the text is set, so the title size always matches the level passed to
        // bind.
        setFontSizeLevel(fontSizeLevel)
    }

    fun setFontSizeLevel(fontSizeLevel: Int) {
        this.fontSizeLevel = fontSizeLevel
        // Size is set in dip from the FontSizeUtil value for the level, so a level keeps the same
        // size across screen densities.
        findViewById<TextView>(R.id.post_title).setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTitleSize(fontSizeLevel).toFloat())
    }
}
