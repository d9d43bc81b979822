/*
 * A toolbar that shows its title in its own inflated TextView instead of the base toolbar's title
 * view, centered or start-aligned depending on the center_title attribute. The constructor reads
 * that attribute, sets 16dp content insets, adds the TextView and moves any title the base
 * constructor stored into it. After that, the title setters and getter go through the TextView,
 * and a logo is drawn as its left compound drawable.
 */
package com.rensara.design.toolbar

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.widget.TextView
import com.rensara.design.R
import com.rensara.design.util.DesignHelper
import com.rensara.design.util.ViewInflater

class SnowballToolbar : Toolbar {

    //标题是否居中
    private var centerTitle = true

    //标题
    private val titleView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.SnowballToolbar, 0, R.style.DesignTheme)
        try {
            centerTitle = ta.getBoolean(R.styleable.SnowballToolbar_center_title, true)
        } finally {
            // Recycling in finally releases the typed array even if reading the attribute throws.
            ta.recycle()
        }

        val padding = DesignHelper.helper.dpToPx(context, 16f).toInt()
        setContentInsetsRelative(padding, padding)

        titleView = ViewInflater.inflate(context, if (centerTitle) R.layout.design_view_center_text else R.layout.design_view_start_text, this, false) as TextView

        //添加标题
        addView(titleView)

        // A title from the layout attributes was stored by the base constructor; move it to titleView.
        val initialTitle = super.getTitle()
        if (!initialTitle.isNullOrEmpty()) {
            // Clearing the base title stops the base toolbar from showing a second copy next to
            // titleView.
            super.setTitle(null)
            titleView.text = initialTitle
        }
    }


    /**
     * 设置Toolbar左侧导航图标的颜色
     */
    fun setNavIconColor(@ColorInt color: Int) {
        // Does nothing when no navigation icon is set yet, so call it after the icon is assigned.
        if (navigationIcon != null) {
            navigationIcon!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun setTitle(resId: Int) {
        val title = context.getString(resId)
        title.let {
            setTitle(title)
        }
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun setTitle(title: CharSequence?) {
        // The base constructor can call setTitle before titleView is assigned, so the field is
        // still null then despite its non-null type; those early titles go to the base toolbar and
        // are moved over later in the constructor.
        if (titleView == null) {
            super.setTitle(title)
            return
        }
        titleView.text = title
    }

    override fun getTitle(): CharSequence {
        return titleView.text ?: ""
    }

    override fun setLogo(@DrawableRes resId: Int) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
    }

    override fun setLogo(drawable: Drawable?) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }
}
