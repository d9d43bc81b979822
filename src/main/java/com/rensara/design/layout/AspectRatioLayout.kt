/*
 * A RelativeLayout that ignores the height it is offered and forces its own height to its width
 * divided by a width/height ratio, which comes from an XML attribute or from setAspectRadio.
 */
package com.rensara.design.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.rensara.design.R

/**
 * 根据比例自动调整高度保证固定比例的layout
 * aspectRatio indicates the ratio of width / height
 */
open class AspectRatioLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Width divided by height; it starts as 1, which gives a square until the attribute or the
     * setter changes it.
     */
    private var aspectRatio = 1f

    init {
        // Reads fixed_aspectRadio with DesignTheme as the default style and falls back to 1; the
        // finally block recycles the TypedArray even if the read throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout, 0, R.style.DesignTheme).apply {
            try {
                aspectRatio = getFloat(R.styleable.AspectRatioLayout_fixed_aspectRadio, 1f)
            } finally {
                recycle()
            }
        }
    }

    fun setAspectRadio(ratio: Float) {
        aspectRatio = ratio
        // Calls requestLayout so the new ratio reaches onMeasure on the next layout pass.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Measures a second time with an exact height of width / ratio, so a width of 1080 and a
        // ratio of 1.5 give a height of 720.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(((MeasureSpec.getSize(widthMeasureSpec) / aspectRatio).toInt()), MeasureSpec.EXACTLY))
    }

}
