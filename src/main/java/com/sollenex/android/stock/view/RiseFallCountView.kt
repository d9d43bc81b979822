/*
 * Shows a market breadth module: a bar chart of how many stocks fall in each change bucket, the up
 * and down totals with arrow icons, and a three-segment state line for the down, flat and up
 * counts. Construction inflates the layout, draws eleven zero-count placeholder bars and an even
 * 1/1/1 state line, and applies the user's color scheme. It then requests the distribution. A
 * successful response goes through updateDistribution, which splits the items between the state
 * line and the chart and redraws both. Tapping the module opens the limit up/down statistics
 * screen and records a tracking event.
 */
package com.sollenex.android.stock.view

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.preferences.SnowballPreferences
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.FontSizeUtil
import com.sollenex.android.common.listener.SafeClickListener
import com.sollenex.android.common.widget.StateLineView
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.LimitUpAndDownStatisticsActivity
import com.sollenex.android.stock.model.RiseFallDistribution
import com.sollenex.android.stockchart.util.DensityUtil
import com.sollenex.chart.data.BarData
import com.sollenex.chart.data.BarDataSet
import com.sollenex.chart.data.BarItem
import com.sollenex.chart.formatter.AxisValueFormatter
import com.sollenex.chart.view.SimpleBarChart
import com.sollenex.color.StockColorHelper
import java.util.ArrayList
import java.util.Collections

class RiseFallCountView(context: Context) : QuoteCenterModuleBaseView(context, false) {

    private var chartView: SimpleBarChart? = null

    private var downIconView: ImageView? = null
    private var upIconView: ImageView? = null
    private var downNumberView: TextView? = null
    private var upNumberView: TextView? = null

    private var stateLineView: StateLineView? = null

    private val colorUtil = StockColorHelper.getInstance()

    /**
     * Reads the context from rootView, so it works only after initView has assigned rootView, and
     * every helper below depends on that order.
     */
    private val viewContext: Context
        get() = rootView.context

    init {

        // initView must run first because loadData's callback writes into the views it looks up,
        // and the placeholder chart gives the module content while the request is pending.
        initView(context)
        loadData()
    }

    override fun initView(context: Context) {
        // Inflated with no parent, so the root's XML layout params are not resolved against a
        // container here.
        rootView = LayoutInflater.from(context).inflate(R.layout.quotes_center_state_line_container, null)
        chartView = rootView.findViewById(R.id.chartView) as SimpleBarChart?
        downIconView = rootView.findViewById(R.id.iv_down_icon) as ImageView?
        upIconView = rootView.findViewById(R.id.iv_up_icon) as ImageView?
        downNumberView = rootView.findViewById(R.id.tv_down_number) as TextView?
        upNumberView = rootView.findViewById(R.id.tv_up_number) as TextView?
        stateLineView = rootView.findViewById(R.id.state_line) as StateLineView?

        setupViews()
    }

    override fun loadData() {
        ApiManager.getHttpClient().fetchRiseFallDistribution(object : HttpCallback<RiseFallDistribution>() {

            override fun onResponse(riseFallDistribution: RiseFallDistribution?) {
                // A null response, or one whose items are missing or empty, changes nothing and
                // leaves the placeholder or last drawn values on screen.
                if (riseFallDistribution != null && riseFallDistribution.items != null && riseFallDistribution.items.size > 0) {
                    updateDistribution(riseFallDistribution)
                }
            }

            // Failures are ignored in the same way, so the previous display stays.
            override fun onErrorResponse(exception: SNBFClientException) {
            }
        })
    }

    private fun updateDistribution(riseFallDistribution: RiseFallDistribution) {
        // countList feeds the state line and must end up as down, flat, up to match
        // stateLineColors. Type 12 goes to index 0, type 5 just after a down count already there
        // (else to index 0) and type 11 to the end. For example, arrival order 12, 5, 11 and
        // order 5, 11, 12 both give [down, flat, up].
        val countList = ArrayList<Int>()
        // Stays 0 until a down count is inserted at the front, then becomes 1 so that a later flat
        // count lands after it.
        var flatIndex = 0
        val chartItems = ArrayList<RiseFallDistribution.ItemsBean>()
        for (itemsBean in riseFallDistribution.items) {
            val count = itemsBean.count.toString()
            // 11 为上涨家数, 12 为下跌家数, 5 为平盘, 15-18 不参与展示
            when (itemsBean.type) {
                11 -> {
                    upNumberView?.text = count
                    countList.add(itemsBean.count)
                }
                5 -> {
                    countList.add(flatIndex, itemsBean.count)
                    // The flat count feeds the state line and also becomes its own bar in the
                    // chart.
                    chartItems.add(itemsBean)
                }
                12 -> {
                    downNumberView?.text = count
                    countList.add(0, itemsBean.count)
                    flatIndex = 1
                }
                // Types 13 and 14 go only to the chart, unlike 11 and 12, which feed only the
                // totals and the state line.
                13 -> chartItems.add(itemsBean)
                14 -> chartItems.add(itemsBean)
                15,
                16,
                17,
                18 -> {
                }
                else -> chartItems.add(itemsBean)
            }
        }

        // If no chart items arrived, renderChart returns early and the placeholder bars stay.
        renderChart(chartView, chartItems)
        if (stateLineView != null) {
            // The colors are re-read on each call so that the segments follow the current scheme.
            stateLineView!!.builder.setData(countList, stateLineColors).commit()
        }
    }

    fun setupViews() {
        // Eleven zero bars keep the axis labels visible before any data arrives.
        renderChart(chartView, buildDefaultItems())
        if (stateLineView != null) {
            setupStateLine(stateLineView!!)
        }
        // Runs after the chart and state line are built so that it can recolor their data as well.
        applyStockColors()

        rootView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                LimitUpAndDownStatisticsActivity.start(viewContext)
                EventTracker.track(TrackEvent(2800, 45))
            }
        })

    }

    private fun renderChart(chartView: SimpleBarChart?, items: List<RiseFallDistribution.ItemsBean>?) {
        // Null or empty input leaves the chart's current data untouched.
        if (chartView == null || items == null || items.size == 0) {
            return
        }

        // Sorts the caller's list in place using ItemsBean's own ordering, so bar order follows
        // that comparison rather than arrival order.
        Collections.sort(items)

        // 每根柱子的涨跌方向: 平为 0, 跌为 -1, 涨为 1
        val barItems = ArrayList<BarItem>()

        val ItemsBean = items.size
        for (i in 0..ItemsBean - 1) {
            val item = items[i]
            val barItem = BarItem(item.name, item.count.toFloat())
            // Type 5 is flat, types 14 and 1-4 fall, and types 13 and 6-9 rise. For example, the
            // default type 3 bar "3-5" is drawn falling and type 7 is drawn rising. Any other type
            // skips setTrend and keeps BarItem's default.
            if (item.type == 5) {
                barItem.setTrend(0)
            } else if (item.type == 14 ||
                    item.type > 0 && item.type < 5) {
                barItem.setTrend(-1)
            } else if (item.type == 13 ||
                    item.type > 5 && item.type <= 9) {
                barItem.setTrend(1)
            }

            barItems.add(barItem)
        }

        val barDataSet = BarDataSet("", barItems)
        barDataSet.setRiseColor(colorUtil.getColor(1.0))
        barDataSet.setFallColor(colorUtil.getColor(-1.0))
        barDataSet.setFlatColor(ContextCompat.getColor(viewContext, R.color.color666666))

        val dataSets = ArrayList<BarDataSet>()
        dataSets.add(barDataSet)
        val paddingLeft = DisplayUtils.dip2px(viewContext, 10f)
        // The usable width is the screen width less 10dp on each side.
        val width = (DisplayUtils.getScreenWidth(viewContext) - (paddingLeft * 2).toInt().toFloat()).toFloat()
        val barWidth = DensityUtil.dip2px(viewContext, 23f)
        // Splits the leftover width into 10 gaps for 11 bars. For example, a width of 1040px and a
        // barWidth of 69px give (1040 - 759) / 10 = 28.1px between bars. The count of 11 is fixed
        // here, whatever items.size is.
        val groupSpace = (width - 11 * barWidth) / 10
        chartView.data = BarData(dataSets)
        chartView.prepare()
        chartView.legend.hide()
        chartView.drawPaint.typeface = FontSizeUtil.getTypeface(viewContext)
        // Gives one x grid slot to each bar.
        chartView.xGrid.setCount(barDataSet.items.size)
        chartView.xGrid.setStartOffset(0f)
        chartView.xGrid.setEndOffset(0f)
        chartView.xLabel.setPaddingTop(15)
        chartView.xLabel.setPaddingBottom(5)
        chartView.xLabel.paint.textSize = DisplayUtils.dip2px(chartView.context, 10f)
        chartView.setBarSpace(groupSpace)
        chartView.setGroupSpace(0f)
        chartView.setPadding(0)
        chartView.setMaxXLabelTextLength(4)
        chartView.setMinHeight(DisplayUtils.dip2px(viewContext, 2f))
        chartView.setReverseDrawing(true)
        chartView.applyDefaults()
        chartView.setDrawValueText(true)
        // Casts the chart's context to Activity, so the view must be created with an Activity
        // context. The zero line color below relies on the same cast.
        chartView.setValueTextColor(ResourceUtils.getAttrColor(R.attr.attr_text_level3_color, chartView.context as Activity))
        chartView.setBarWidth(barWidth)
        chartView.setZeroLineColor(ResourceUtils.getAttrColor(R.attr.attr_line, chartView.context as Activity))
        // Y-axis labels are blanked, and each bar shows its own value text instead.
        chartView.yLabel.setValueFormatter(AxisValueFormatter { f -> "" })
        // Value text drops the fraction, so 12.0 is drawn as "12".
        chartView.setSimpleBarChartValueTextFormatter(SimpleBarChart.ValueTextFormatter { v -> v.toInt().toString() })
        chartView.postInvalidate()
    }

    /**
     * Builds eleven zero-count items in display order. Index 0 is type 14 and index 10 is type 13.
     * Indexes 1-9 use the index as their type, with names mirrored around the middle: 1 and 9 are
     * ">7", 2 and 8 are "5-7", 3 and 7 are "3-5", 4 and 6 are "0-3", and 5 is "0".
     */
    private fun buildDefaultItems(): List<RiseFallDistribution.ItemsBean> {
        val items = ArrayList<RiseFallDistribution.ItemsBean>()

        for (i in 0..10) {
            val itemBean = RiseFallDistribution.ItemsBean()
            if (i == 0) {
                itemBean.type = 14
                itemBean.name = viewContext.resources.getString(R.string.distribution_dropstop)
            } else if (i == 10) {
                itemBean.type = 13
                itemBean.name = viewContext.resources.getString(R.string.distribution_harden)
            } else {
                itemBean.type = i
                if (i == 1 || i == 9) {
                    itemBean.name = ">7"
                } else if (i == 2 || i == 8) {
                    itemBean.name = "5-7"
                } else if (i == 3 || i == 7) {
                    itemBean.name = "3-5"
                } else if (i == 4 || i == 6) {
                    itemBean.name = "0-3"
                } else if (i == 5) {
                    itemBean.name = "0"
                }
            }
            itemBean.count = 0
            items.add(itemBean)
        }

        return items
    }

    private fun setupStateLine(stateLineView: StateLineView) {
        // Three equal counts draw even down, flat and up segments until real counts replace them.
        val countList = ArrayList<Int>()
        countList.add(1)
        countList.add(1)
        countList.add(1)
        val builder = StateLineView.Builder.of(stateLineView)
        // Sizes are given in dp and converted to pixels, and setData pairs the placeholder counts
        // with the down, flat and up colors.
        builder.setLineHeight(DensityUtil.dip2px(viewContext, 6f)).setLineSpace(DensityUtil.dip2px(viewContext, 3f)).setCornerRadius(DensityUtil.dip2px(viewContext, 4f)).setMarkHeight(DensityUtil.dip2px(viewContext, 5f)).setStrokeWidth(DensityUtil.dip2px(viewContext, 0.5f)).setData(countList, stateLineColors).commit()
    }

    private fun applyStockColors() {
        val stockColorKey = viewContext.getString(R.string.key_stock_color)
        // The default value equals the compared value, so an unset preference counts as
        // red-down-green-up.
        val isRedDownGreenUp = SnowballPreferences.getString(viewContext, stockColorKey, viewContext.getString(R.string.value_red_down_green_up)) == viewContext.getString(R.string.value_red_down_green_up)
        // Text colors come from the color helper, where the sign picks the fall or rise color,
        // while the icons below follow the stored preference instead.
        downNumberView?.setTextColor(colorUtil.getColor(-10.0))
        upNumberView?.setTextColor(colorUtil.getColor(10.0))

        if (isRedDownGreenUp) {
            downIconView?.setImageResource(R.drawable.stock_state_red_down)
            upIconView?.setImageResource(R.drawable.stock_state_green_up)
        } else {
            downIconView?.setImageResource(R.drawable.stock_state_green_down)
            upIconView?.setImageResource(R.drawable.stock_state_red_up)
        }

        // Re-applies the three segment colors to the existing state line.
        stateLineView?.builder?.setColors(stateLineColors)?.commit()

        // Recolors every data set already on the chart, such as the placeholder bars, and redraws
        // it. Without chart data there is nothing to recolor.
        if (chartView != null && chartView!!.data != null) {
            val dataSetList = chartView!!.data.dataSets
            if (dataSetList != null) {
                for (dataSet in dataSetList) {
                    dataSet.setRiseColor(colorUtil.getColor(1.0))
                    dataSet.setFallColor(colorUtil.getColor(-1.0))
                    dataSet.setFlatColor(ContextCompat.getColor(viewContext, R.color.color666666))
                }

                chartView!!.postInvalidate()
            }
        }
    }

    /**
     * The order is down, flat, up, which must match the order in which updateDistribution builds
     * countList. A new list is built on every access.
     */
    private val stateLineColors: List<Int>
        get() {
            val colorUtil = StockColorHelper.getInstance()
            val colors = ArrayList<Int>()
            colors.add(colorUtil.getColor(-1.0))
            colors.add(ContextCompat.getColor(viewContext, R.color.color666666))
            colors.add(colorUtil.getColor(1.0))
            return colors
        }
}
