/*
 * Draws a horizontal row of same-size round dots, with one dot tinted in the active colour and the
 * rest in the inactive colour. Radius, spacing, colours and count come from the CircleIndicator
 * attributes, falling back to 5dp, 10dp, white and gray. Setting totalNumber rebuilds every dot
 * with the first one active. setActivePosition then only swaps the drawables of the old and new
 * dot.
 */
package com.rensara.design.banner

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.rensara.design.R
import com.rensara.design.util.DesignHelper

class CircleIndicator@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Every dot shows one of these two shared instances, so the colour filters applied at the end
     * of init also reach dots already built during attribute parsing.
     */
    private val activeDrawable: Drawable?
    private val inactiveDrawable: Drawable?
    private val defaultRadius: Float
    private val defaultSpacing: Float

    /**
     * Read only when init applies the colour filters, so assigning a new colour later does not
     * retint any dot.
     */
    @ColorInt
    var activeColor: Int = Color.WHITE

    @ColorInt
    var inactiveColor: Int = Color.GRAY

    /**
     * Read only inside buildDots, so new radius or spacing values take effect at the next change
     * of totalNumber.
     */
    var radius: Float
    var spacing: Float

    var totalNumber: Int = 0
        set(value) {
            // An unchanged count skips the rebuild, so the default of 0 read from XML builds
            // nothing.
            if (value == totalNumber) {
                return
            }
            field = value
            buildDots()
        }

    var currentPosition: Int = 0
        private set

    init {
        defaultRadius = DesignHelper.helper.dpToPx(context, 5f)
        defaultSpacing = DesignHelper.helper.dpToPx(context, 10f)

        radius = defaultRadius
        spacing = defaultSpacing

        activeDrawable = ContextCompat.getDrawable(context, R.drawable.design_circle_solid)
        inactiveDrawable = ContextCompat.getDrawable(context, R.drawable.design_circle_solid)

        // R.style.DesignTheme is the fallback style, so values missing from the XML come from it
        // before the hard-coded defaults.
        val styledAttrs = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CircleIndicator,
                0, R.style.DesignTheme)

        try {
            activeColor = styledAttrs.getColor(R.styleable.CircleIndicator_active_color, activeColor)
            inactiveColor = styledAttrs.getColor(R.styleable.CircleIndicator_inactive_color, inactiveColor)
            radius = styledAttrs.getDimension(R.styleable.CircleIndicator_circle_radius, defaultRadius)
            spacing = styledAttrs.getDimension(R.styleable.CircleIndicator_spacing, defaultSpacing)
            // Setting the count here builds the dots using the radius and spacing read just above.
            totalNumber = styledAttrs.getInteger(R.styleable.CircleIndicator_number, 0)
        } finally {
            styledAttrs.recycle()
        }

        activeDrawable?.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        inactiveDrawable?.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN)

        orientation = LinearLayout.HORIZONTAL
    }

    private fun buildDots() {
        removeAllViews()

        // The dot is the circle's diameter in whole pixels, e.g. a radius of 10px gives 20x20px
        // views.
        val dotSize = (radius * 2).toInt()

        (0..totalNumber - 1).forEachIndexed { index, _ ->
            val image = ImageView(context)
            val params = LinearLayout.LayoutParams(dotSize, dotSize)
            val icon: Drawable?

            if (index != 0) {
                // Only dots after the first get a left margin, so spacing is the gap between dots;
                // three 20px dots with 20px spacing span 100px.
                params.leftMargin = spacing.toInt()
                icon = inactiveDrawable
            } else {
                icon = activeDrawable
            }

            image.apply {
                layoutParams = params
                setImageDrawable(icon)
            }

            addView(image)
        }

        // The rebuilt dots start with the first one active
        currentPosition = 0
    }

    fun setActivePosition(position: Int) {
        // Out-of-range or unchanged positions are ignored, and with zero dots every position is
        // rejected.
        if (position < 0 || position > totalNumber - 1 || position == currentPosition) {
            return
        }

        (getChildAt(currentPosition) as ImageView).setImageDrawable(inactiveDrawable)

        (getChildAt(position) as ImageView).setImageDrawable(activeDrawable)

        currentPosition = position
    }
}
