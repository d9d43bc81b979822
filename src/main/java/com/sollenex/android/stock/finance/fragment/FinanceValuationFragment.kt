/*
 * Shows a stock's valuation history as a two-line chart against its industry, with a tab row to
 * choose the metric and a popup menu to choose the time range. The quote arrives through the
 * fragment arguments, and onViewCreated binds the views, wires the touch layer and starts the
 * first fetch. Every tab or menu choice goes through fetchValuation, which records the chosen type
 * and range. On a non-null response it stores the bean, updates the percentile gauge and rebuilds
 * the chart. Touches on the event view read the stored bean's items to place the press-info panel,
 * so the panel only shows values after a successful load.
 */
package com.sollenex.android.stock.finance.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.model.FinanceVoluationBean
import com.sollenex.android.stock.quotecenter.margin.ValuationPressInfoView
import com.sollenex.android.stock.view.IndexValuationView
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup
import com.sollenex.android.stock.view.TabTitleView
import com.sollenex.android.stock.view.ValuationLineChartView
import com.sollenex.android.stockchart.listener.ChartPressListener
import com.sollenex.android.stockchart.util.DensityUtil
import com.sollenex.android.stockchart.view.EventView
import com.sollenex.android.trade.view.StockDetailFundDialog
import com.sollenex.temp.BaseFragment
import com.sollenex.temp.stock.StockQuote

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class FinanceValuationFragment : BaseFragment() {

    /**
     * Taken from the quote in onViewCreated, or an empty string when the quote has none, and sent
     * as the symbol parameter on every fetch.
     */
    private var symbol = ""
    private var quote: StockQuote? = null
    val title = "估值数据"

    private var popupWindow: PopupWindow? = null
    /**
     * Index into RANGE_FILTERS of the checked menu row; it starts at 0 to match the first range
     * used by the initial fetch.
     */
    private var selectedRangeIndex = 0
    /**
     * Last non-null response; updatePressInfo reads its items, so they must line up with what the
     * chart draws.
     */
    private var valuationData: FinanceVoluationBean? = null
    /**
     * Last range and type passed to fetchValuation, readable from outside but set only there; a
     * tab click reuses range and a menu click reuses type.
     */
    var range = ""
        private set
    var type = ""
        private set
    private var pressListener: ChartPressListener? = null

    /**
     * Assigned in onCreateView, while the other lateinit views are assigned only in bindViews, so
     * nothing that touches them may run before onViewCreated gets that far.
     */
    lateinit var rootView: View
    lateinit private var tabTitle: TabTitleView
    lateinit private var switchButton: SNBTabSwitchButtonGroup
    lateinit private var valuationTextView: TextView
    lateinit private var industryAverageTextView: TextView
    lateinit private var selectLayout: LinearLayout
    lateinit private var selectTextView: TextView
    lateinit private var selectArrow: ImageView
    lateinit private var indexValuationView: IndexValuationView
    lateinit private var lineChartView: ValuationLineChartView
    lateinit private var pressInfoView: ValuationPressInfoView
    lateinit private var eventView: EventView
    lateinit private var contentLayout: View
    lateinit private var emptyLayout: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            // Filled by newInstance under the same key.
            quote = arguments!!.getParcelable("quote")
        }
        rootView = inflater.inflate(R.layout.fragment_finance_valuation, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a quote, nothing is bound or fetched and the view stays as inflated.
        val quote = quote ?: return
        symbol = quote.symbol ?: ""

        bindViews()
        initEventView()
        initFilterViews()
    }

    private fun initFilterViews() {
        tabTitle.setTitle(title, "", false, tagClickListener)
        tabTitle.setSubTitleMarginRight(0)

        val quote = quote
        // A quote type of 11 gets all four metrics; any other type, or a missing quote, gets the
        // three without V_PB.
        val filters = if (quote != null && quote.type == 11) ALL_FILTERS else SHORT_FILTERS

        // Tab titles follow the order of filters, so the index i in the click callback maps
        // straight back into the same array.
        val ss = Array(filters.size, init = { index -> (filters[index].str) })
        switchButton.setTitles(ss)
        switchButton.setOnSwitchButtonClickListener { _, i ->
            val valuationfilter = filters[i]
            valuationTextView.text = valuationfilter.des
            val type = valuationfilter.type
            // range here is the fragment property holding the last fetched range, because the
            // local range declared below is not in scope inside this lambda.
            fetchValuation(type, range)
            val trackEvent = TrackEvent(1600, 135)
            trackEvent.addProperty("tab_name", valuationfilter.str)
            EventTracker.track(trackEvent)
        }
        // The first fetch uses the first metric and the first range, which agrees with
        // selectedRangeIndex starting at 0.
        val type = filters[0].type ?: ""
        val range = RANGE_FILTERS[0].type
        fetchValuation(type, range)
        selectLayout.setOnClickListener {
            showFilterMenu()
        }
    }

    private fun bindViews() {
        tabTitle = rootView.findViewById(R.id.tab_title)
        switchButton = rootView.findViewById(R.id.switch_button)
        valuationTextView = rootView.findViewById(R.id.tv_valuation)
        industryAverageTextView = rootView.findViewById(R.id.tv_industry_average)
        indexValuationView = rootView.findViewById(R.id.index_valuation)
        selectLayout = rootView.findViewById(R.id.select_layout)
        selectTextView = rootView.findViewById(R.id.select_text_view)
        selectArrow = rootView.findViewById(R.id.select_image_view)
        lineChartView = rootView.findViewById(R.id.line_chart)
        pressInfoView = rootView.findViewById(R.id.press_info)
        eventView = rootView.findViewById(R.id.event_view)
        contentLayout = rootView.findViewById(R.id.ll_content)
        emptyLayout = rootView.findViewById(R.id.il_empty)
    }

    /**
     * Type and range are recorded before the request, so later tab or menu clicks combine with
     * this choice even if the request fails.
     */
    private fun fetchValuation(type: String, range: String) {
        this.type = type
        this.range = range
        val params = HashMap<String, String>()
        params.put("symbol", symbol)
        params.put("type", type)
        params.put("range", range)
        ApiManager.getHttpClient().fetchFinanceValuation(params, object : HttpCallback<FinanceVoluationBean>() {
            override fun onResponse(bean: FinanceVoluationBean?) {
                // The callback can arrive after the fragment is detached; view updates are skipped
                // then.
                if (!this@FinanceValuationFragment.isAdded) return
                if (bean != null) {
                    emptyLayout.visibility = View.GONE
                    contentLayout.visibility = View.VISIBLE
                    valuationData = bean
                    val updateDate = bean.updateDate
                    if (updateDate != null) {
                        // updateDate is turned into a Date from epoch milliseconds, and the
                        // formatted day is appended to the title.
                        val formatedDate = DateUtils.format(Date(updateDate), "yyyy-MM-dd")
                        tabTitle.setTitle(title, "${formatedDate}更新", false, tagClickListener)
                    }

                    // Use the first item that carries a percentile
                    var percentile = bean.items?.getOrNull(0)?.percentile
                    var index = 0
                    // The loop stops at the last index, so get(index) stays in bounds; for
                    // percentiles [null, null, 0.4] it reaches index 2 and uses 0.4, and if no
                    // item has one the gauge gets null.
                    while (percentile == null && index < (bean.items?.size ?: 0) - 1) {
                        index++
                        percentile = bean.items?.get(index)?.percentile
                    }
                    indexValuationView.setPerCent(percentile)
                    updateChart(bean)
                    // A new data set hides any panel left over from pressing on the old chart.
                    hidePressInfoPanel()
                } else {
                    // A null body is treated as no data, the same as an error.
                    emptyLayout.visibility = View.VISIBLE
                    contentLayout.visibility = View.INVISIBLE
                }
            }

            override fun onError(exception: SNBFClientException?) {
                if (!this@FinanceValuationFragment.isAdded) return
                emptyLayout.visibility = View.VISIBLE
                contentLayout.visibility = View.INVISIBLE
            }
        })
    }

    private fun updateChart(bean: FinanceVoluationBean) {

        // Two series in fixed order: industry values first and the stock's own values second,
        // matching the two colors added below.
        val dataPoints = ArrayList<List<ValuationLineChartView.DataPoint>>()
        val values1 = ArrayList<ValuationLineChartView.DataPoint>()
        val values2 = ArrayList<ValuationLineChartView.DataPoint>()

        // Tracked over both series so both lines share one vertical scale; null values never
        // replace a bound, and the bounds stay null only if every value is null.
        var maxValue: Double? = null
        var minValue: Double? = null

        if (bean.items != null) {
            for (item in bean.items!!) {
                val point1 = ValuationLineChartView.DataPoint()
                point1.time = item.timestamp
                point1.value = item.valueOfIndustry
                values1.add(point1)

                val point2 = ValuationLineChartView.DataPoint()
                point2.time = item.timestamp
                point2.value = item.value
                values2.add(point2)

                val value = item.value
                val industryValue = item.valueOfIndustry
                // While the bound is still null the current value is taken as is, even if it is
                // null, so the first non-null value seen sets it.
                if (minValue != null) {
                    if (value != null && minValue!! > value) {
                        minValue = value
                    }
                } else {
                    minValue = value
                }
                if (maxValue != null) {
                    if (value != null && maxValue!! < value) {
                        maxValue = value
                    }
                } else {
                    maxValue = value
                }
                if (minValue != null) {
                    if (industryValue != null && minValue!! > industryValue) {
                        minValue = industryValue
                    }
                } else {
                    minValue = industryValue
                }
                if (maxValue != null) {
                    if (industryValue != null && maxValue!! < industryValue) {
                        maxValue = industryValue
                    }
                } else {
                    maxValue = industryValue
                }
            }
            // When items is null nothing is drawn; an empty list still reaches the chart as two
            // empty series with a null range.
            dataPoints.add(values1)
            dataPoints.add(values2)

            val colors = ArrayList<Int>()
            colors.add(resources.getColor(R.color.colorFF6D00))
            colors.add(resources.getColor(R.color.primary_blue))

            lineChartView.build
                    .setLatestPoint(true, 3)
                    .setLatestLabels(true)
                    .setRange(if (maxValue != null && minValue != null) computeAxisRange(maxValue, minValue, lineChartView.horizontalLineCount) else null, 0)
                    .setData(dataPoints, colors)
                    .apply()
        }
    }

    /** Picks the smallest step in SCALE_STEPS whose tick range covers [minValue, maxValue]. */
    private fun computeAxisRange(maxValue: Double, minValue: Double, coordCount: Int): DoubleArray {
        // For maxValue 37.4, minValue 12.1 and a count of 4: max is 38, min is 12, scope is 26,
        // and tickSpacing is 26/4 = 6 by integer division. Steps 1, 2 and 5 are below 6. Step 10
        // gives ticks from 10 to 50, which cover 12..38, so [50.0, 10.0] is returned.
        val max = Math.ceil(maxValue).toInt()
        val min = Math.floor(minValue).toInt()
        val scope = max - min
        // A scope smaller than the count gives a spacing of 1, so step 1 is the first candidate.
        val tickSpacing = if (Math.abs(scope) < coordCount) 1
        else (Math.abs(scope)) / coordCount
        for (i in SCALE_STEPS.indices) {
            val step = SCALE_STEPS[i]
            if (step - tickSpacing < 0) continue
            val tickRange = computeTickRange(min, step, coordCount)
            // A step is skipped when its top falls below max or its bottom sits above min, and the
            // next larger step is tried.
            if (tickRange[0] < max || tickRange[1] > min) continue
            return tickRange
        }
        // Used when no step in the list covers the values.
        return doubleArrayOf(1000.0, -1000.0)
    }

    /**
     * Returns [top, bottom], top first, the same order computeAxisRange returns. The bottom is min
     * rounded down to a multiple of step, and the top is that plus ticks steps.
     */
    private fun computeTickRange(min: Int, step: Int, ticks: Int): DoubleArray {
        // Integer division truncates toward zero, so a negative min needs one step subtracted: min
        // -3 with step 5 gives 0, then -1, then -5.
        var startTick = min / step
        if (min < 0) {
            --startTick
        }
        startTick *= step
        val endTick = startTick + step * ticks
        return doubleArrayOf(endTick.toDouble(), startTick.toDouble())
    }

    private fun initEventView() {
        eventView.setType("small")
        eventView.setOnPressListener(object : ChartPressListener {
            override fun onPressDown(dx: Float, dy: Float) {
                pressListener?.onPressDown(dx, dy)
                // The panel follows eventView.pressedX rather than dx.
                updatePressInfo(eventView.pressedX, dy)
            }

            override fun onPressMove(dx: Float, dy: Float) {
                updatePressInfo(eventView.pressedX, dy)
                pressListener?.onPressMove(dx, dy)
            }

            override fun onPressRelease(dx: Float, dy: Float) {
                pressListener?.onPressRelease(dx, dy)
            }

            // Finishing a press clears both the crosshair and the valuation panel.
            override fun onPressFinish() {
                pressInfoView.hideCrosshair()
                pressListener?.onPressFinish()
                hidePressInfoPanel()
            }
        })
        eventView.setOnEventViewClickListener { _, _ ->
            pressInfoView.hideCrosshair()
        }
    }

    private fun hidePressInfoPanel() {
        pressInfoView.hideValuation()
    }

    /**
     * Maps x to a chart index. Inside the loaded items, the panel shows that item at the index's x
     * together with y's formatted value; otherwise only a crosshair is drawn at the raw touch
     * point.
     */
    private fun updatePressInfo(x: Float, y: Float) {
        val index = lineChartView.indexAt(x)
        // With no loaded data the bound is -1, so any index of 0 or more takes the crosshair
        // branch.
        if (index < (valuationData?.items?.size ?: -1)) {
            val item = valuationData?.items?.get(index)
            // The metric name shown in the panel is whatever valuationTextView currently holds,
            // which is set from des on tab clicks.
            val type = valuationTextView.text.toString()
            val px = lineChartView.xForIndex(index)
            val py = y
            val priceText = lineChartView.formatValueAt(y)
            pressInfoView.showValuation(item, type, px, py, priceText,
                    lineChartView.chartWidth, lineChartView.chartHeight,
                    lineChartView.chartStartY, lineChartView.chartEndY)
        } else {
            pressInfoView.showCrosshair(x, y,
                    lineChartView.chartWidth, lineChartView.chartHeight,
                    lineChartView.chartStartY, lineChartView.chartEndY)
        }
    }

    /**
     * Builds a fresh popup on every open, with one row per range filter, and places it below or
     * above the arrow depending on the room left.
     */
    private fun showFilterMenu() {
        val menuPopView = LayoutInflater.from(context).inflate(R.layout.menu_finance_indicator_list, null) as ViewGroup
        val menuContainer = menuPopView.findViewById<ViewGroup>(R.id.finance_filter_container)
        val iv_up = menuPopView.findViewById<ImageView>(R.id.iv_up)
        val iv_down = menuPopView.findViewById<ImageView>(R.id.iv_down)
        val filters = rangeFilters
        for (i in filters.indices) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_finance_indicator, menuPopView, false) as ViewGroup

            // The row's index travels in its tag and is read back in the click handler.
            view.tag = i

            val titleView = view.findViewById<CheckedTextView>(R.id.tv_finance_indicator)
            titleView.text = filters[i].str
            titleView.isChecked = i == selectedRangeIndex
            if (i == RANGE_FILTERS.size - 1) {
                val line = view.findViewById<View>(R.id.line)
                line.visibility = View.GONE
            }

            menuContainer.addView(view)

            view.setOnClickListener { view ->
                popupWindow?.dismiss()
                selectedRangeIndex = view.tag as Int
                val valuationfilter = rangeFilters[selectedRangeIndex]
                selectTextView.text = valuationfilter.str
                val range = valuationfilter.type
                // Keeps the current metric type and swaps only the range.
                fetchValuation(type, range)
                val trackEvent = TrackEvent(1600, 136)
                trackEvent.addProperty("range", valuationfilter.str)
                EventTracker.track(trackEvent)
            }
        }

        // Kept in the field so that a row click can dismiss it.
        popupWindow = PopupWindowWithMask(menuPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val activity = getActivity() ?: return
        val popup = popupWindow ?: return
        popup.setBackgroundDrawable(ColorDrawable(0))
        popup.isFocusable = true
        popup.isOutsideTouchable = false
        // Touches pass through TouchInterceptorNoOp, which consumes none of them.
        popup.setTouchInterceptor(TouchInterceptorNoOp)

        // Each row counts as 44 dp, plus 9 dp extra; if those map to 132 px and 27 px, three rows
        // give 423 px.
        val menuHeight = RANGE_FILTERS.size * DensityUtil.dpToPx(activity, 44f) + DisplayUtils.dpToPx(9f).toInt()
        val array = DensityUtil.getLocationOnScreen(selectArrow)
        val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup
        val split_container = contentView.getChildAt(0)
        // Both offsets are 15 dp, and x is measured from the right edge because of Gravity.RIGHT.
        val x = DensityUtil.dpToPx(getActivity(), 15f)
        val yOffset = DensityUtil.dpToPx(getActivity(), 15f)

        // array[1] is the arrow's vertical position on screen. If more than menuHeight remains
        // below it, the menu opens downward with the upward pointer shown; otherwise it is raised
        // by its full height plus the offset and the downward pointer is shown.
        if (DisplayUtils.getScreenHeight(context) - array[1] > menuHeight) {
            iv_up.visibility = View.VISIBLE
            iv_down.visibility = View.GONE
            popup.showAtLocation(split_container, Gravity.RIGHT or Gravity.TOP, x, array[1] + yOffset)
        } else {
            iv_up.visibility = View.GONE
            iv_down.visibility = View.VISIBLE
            popup.showAtLocation(split_container, Gravity.RIGHT or Gravity.TOP, x, array[1] - menuHeight - yOffset)
        }
    }

    /**
     * Handed to tabTitle; only the tip icon with a String tag reacts, and that tag becomes the
     * indicator name in the dialog.
     */
    val tagClickListener = View.OnClickListener { v ->
        if (v.id == R.id.iv_tip) {
            val tag = v.tag
            if (tag != null && v.tag is String) {
                val title = tag as String
                val dialog = StockDetailFundDialog(context)
                dialog.setIndicatorName(title)
                dialog.setDialogType(8)
                dialog.show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Stores the quote under the key that onCreateView reads back.
         */
        fun newInstance(quote: StockQuote): FinanceValuationFragment {
            val fragment = FinanceValuationFragment()
            val args = Bundle()
            args.putParcelable("quote", quote)
            fragment.setArguments(args)
            return fragment
        }

        private val ALL_FILTERS = arrayOf(
                FinanceValuationFilter.V_PE,
                FinanceValuationFilter.V_PB,
                FinanceValuationFilter.V_PS,
                FinanceValuationFilter.V_PCF)

        private val SHORT_FILTERS = arrayOf(
                FinanceValuationFilter.V_PE,
                FinanceValuationFilter.V_PS,
                FinanceValuationFilter.V_PCF)

        private val RANGE_FILTERS = arrayOf(
                FinanceValuationFilter.N_ONE,
                FinanceValuationFilter.N_FIVE,
                FinanceValuationFilter.N_TOTAL
        )

        /**
         * Candidate tick steps in ascending order; computeAxisRange takes the first step that is
         * wide enough and covers the data, so the order matters.
         */
        private val SCALE_STEPS = arrayOf(1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 500, 800, 1000, 2000, 5000, 8000, 10000, 20000, 50000, 80000, 100000, 500000, 1000000, 100000000)

        /**
         * Exposes RANGE_FILTERS; showFilterMenu builds its rows from this getter and reads it
         * again on click.
         */
        val rangeFilters: Array<FinanceValuationFilter>
            get() = RANGE_FILTERS
    }
}
