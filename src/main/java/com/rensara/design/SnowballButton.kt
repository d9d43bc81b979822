/*
 * A text view styled as a brand button. The constructor reads the mode, corner radius and ripple
 * flag from XML attributes. applyMode then turns the mode into a state-list background, a text
 * color and, on 6.0 and above, a ripple foreground. Setting mode, radius or enableRipper later
 * changes nothing until applyMode is called again. Radius must be set before that call because the
 * background is built from it.
 */
package com.rensara.design

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.support.annotation.IntDef
import android.support.annotation.RequiresApi
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.rensara.design.util.DesignHelper

/**
 * 品牌按钮
 *
 * @property radius 按钮圆角
 * @property mode 按钮样式  [MODE_DEFAULT]默认 [MODE_HOLO]HOLO样式 [MODE_PRIMARY]PRIMARY样式
 */
class SnowballButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {


    /**
     * Values for mode. Only these three are matched in applyMode, and any other value gets no
     * background.
     */
    companion object {
        /**
         *  默认 无样式
         */
        const val MODE_DEFAULT = 0

        /**
         * HOLO样式
         */
        const val MODE_HOLO = 1

        /**
         * PRIMARY样式
         */
        const val MODE_PRIMARY = 2
    }


    /**
     * 按钮圆角
     */
    var radius = 0f


    /**
     * 点击涟漪效果
     */
    var ripperDrawable: Drawable? = null

    /**
     * 默认背景
     */
    private var backgroundDrawable: Drawable? = null

    /**
     * 禁用背景
     */
    private var disabledDrawable: Drawable? = null

    /**
     * 按钮样式
     * @see Mode
     */
    var mode: Int = 0

    /**
     * 使能点击涟漪效果,仅 6.0 及以上生效
     */
    var enableRipper = true

    init {
        ripperDrawable = DesignHelper.getSelectableBackground(context = context)
        // Attributes are read with DesignTheme as the default style, so unset XML attributes fall
        // back to it before the literal defaults below.
        context.theme.obtainStyledAttributes(attrs, R.styleable.SnowballButton, 0, R.style.DesignTheme).apply {
            try {
                mode = getInt(R.styleable.SnowballButton_mode, 0)
                radius = getDimension(R.styleable.SnowballButton_radius, 0f)
                enableRipper = getBoolean(R.styleable.SnowballButton_ripper, true)
            } finally {
                this.recycle()
            }
        }
        // Runs after all three fields are read, since the background uses radius and the
        // foreground uses enableRipper.
        applyMode()
    }

    fun applyMode() {
        when (this.mode) {
            // Leaves whatever background the view already has.
            MODE_DEFAULT -> {
            }
            MODE_HOLO -> {
                backgroundDrawable = DesignHelper.getDrawableCompat(context = context, id = R.drawable.design_background_button_holo)
                disabledDrawable = DesignHelper.getDrawableCompat(context = context, id = R.drawable.design_background_button_holo_disable)
                buildStateBackground()
            }
            MODE_PRIMARY -> {
                backgroundDrawable = DesignHelper.getDrawableCompat(context = context, id = R.drawable.design_background_button_primary)
                disabledDrawable = DesignHelper.getDrawableCompat(context = context, id = R.drawable.design_background_button_primary_disable)
                buildStateBackground()
                // Only the primary style overrides the text color; holo keeps the text color it
                // had.
                setTextColor(DesignHelper.getColorCompat(context = context, id = R.color.design_blk_255))
            }
        }
        // View.foreground exists only from 6.0, so older versions get no ripple at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setRipper(enableRipper)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun setRipper(enable: Boolean) {
        if (enable) {
            this.foreground = ripperDrawable
        } else {
            this.foreground = null
        }
    }

    private fun buildStateBackground() {
        val drawable = StateListDrawable()
        backgroundDrawable?.run {
            // Entries are matched in insertion order, so the enabled entry goes first and the
            // negated state catches every disabled case. A null drawable simply leaves its state
            // without an entry.
            drawable.addState(intArrayOf(android.R.attr.state_enabled), DesignHelper.applyCornerRadius(this, radius))
        }
        disabledDrawable?.run {
            drawable.addState(intArrayOf(-android.R.attr.state_enabled), DesignHelper.applyCornerRadius(this, radius))
        }
        background = drawable
    }

    @IntDef(value = [MODE_DEFAULT, MODE_HOLO, MODE_PRIMARY])
    @Retention(AnnotationRetention.SOURCE)
    annotation class Mode

}
