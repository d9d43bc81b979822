/*
 * Shows a percentile on a 0 to 100 scale as a coloured label and a marker icon placed along a
 * horizontal scale. setPerCent sets the text and colour at once, then posts the positioning so it
 * runs after layout, when the icon, label and scale widths are known. Margins are measured from a
 * fixed 16 dp start padding, and the label is clamped so it never overhangs either end of the
 * scale.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.stockchart.util.ChartFormatUtil

class IndexValuationView : RelativeLayout {
    private var llPercent: LinearLayout? = null
    private var tvPercent: TextView? = null
    private var ivLocation: ImageView? = null
    private var llValuationIndex: LinearLayout? = null

    private var startPadding: Int = 0

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // Converted to pixels once; every margin computed in setPerCent is offset by this padding.
        startPadding = ChartFormatUtil.dpToPx(context, 16f).toInt()
        inflate(context, R.layout.index_valuation_view, this)
        llPercent = findViewById(R.id.ll_percent)
        tvPercent = findViewById(R.id.tv_percent)
        ivLocation = findViewById(R.id.iv_location)
        llValuationIndex = findViewById(R.id.ll_valuation_index)
    }

    fun setPerCent(percent: Double?) {
        tvPercent!!.text =
            if (percent == null || percent == 0.toDouble()) "0.00%" else NumberFormatUtil.formatPercent(
                percent,
                2
            )

        // 将百分比转换成整数 0 - 100
        val percentTemp = percent?.toInt() ?: 0
        // Truncation decides the band: 29.9 becomes 29 and is green, 30 to 69 are yellow and 70 to
        // 100 are red; values above 100 match no branch and keep the previous colour and icon.
        if (percentTemp < 30) {
            tvPercent!!.setTextColor(resources.getColor(R.color.grn))
            ivLocation!!.setImageDrawable(ResourceUtils.resolveThemeDrawable(R.attr.attr_valuation_green, context.theme))
        } else if (percentTemp < 70) {
            tvPercent!!.setTextColor(resources.getColor(R.color.colorFFB834))
            ivLocation!!.setImageDrawable(
                ResourceUtils.resolveThemeDrawable(
                    R.attr.attr_valuation_yellow,
                    context.theme
                )
            )
        } else if (percentTemp <= 100) {
            tvPercent!!.setTextColor(resources.getColor(R.color.red))
            ivLocation!!.setImageDrawable(ResourceUtils.resolveThemeDrawable(R.attr.attr_valuation_red, context.theme))
        }

        // Posted so the widths are read after the latest layout pass; read earlier, they could
        // still be zero.
        post {
            val locationWidth = ivLocation!!.getWidth()
            val valuationIndexWidth = llValuationIndex!!.getWidth()
            val percentWidth = llPercent!!.getWidth()
            // Example: percent 50 on a 600 px scale gives 300, and with a 48 px start padding the
            // marker centre lands at 348.
            val realWidth = ((percent ?: 0.0) * valuationIndexWidth / 100).toInt()
            var realWidthTemp: Int = startPadding + realWidth


            // location位置
            val layoutParamsLocation = ivLocation!!.getLayoutParams() as LinearLayout.LayoutParams
            // Centres the icon on that point, so a 20 px icon gets a left margin of 338.
            layoutParamsLocation.leftMargin = realWidthTemp - locationWidth / 2
            ivLocation!!.setLayoutParams(layoutParamsLocation)

            // valuation位置
            val layoutParamsVal = llPercent!!.getLayoutParams() as LinearLayout.LayoutParams
            realWidthTemp = realWidthTemp - percentWidth / 2

            // 校准
            // 超过边界
            if (realWidthTemp < startPadding) {
                realWidthTemp = startPadding
            }
            // With a 100 px label the margin is kept between 48 and 548, so at percent 0 or 100
            // the label sits flush with the scale ends instead of being centred on the point.
            if (realWidthTemp + percentWidth > startPadding + valuationIndexWidth) {
                realWidthTemp = startPadding + valuationIndexWidth - percentWidth
            }

            layoutParamsVal.leftMargin = realWidthTemp
            llPercent!!.setLayoutParams(layoutParamsVal)
        }
    }
}
