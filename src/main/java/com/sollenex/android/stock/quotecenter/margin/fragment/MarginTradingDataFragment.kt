/*
 * Shows a margin data card with a title, a date label, a tab switcher and a container that holds
 * one child list fragment per tab. The MarginTradingType argument decides which list fragment
 * class and category every tab uses. The first tab's page is built and attached while the view is
 * created; other pages are built on their first tap, then hidden and shown on later taps.
 * currentPage tracks the last page attached or shown, and refreshCurrentPage reloads it once the
 * inherited DeferredActionFragment sees the activity created.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.stock.debounce.setDebouncedClick
import com.sollenex.android.stock.quotecenter.margin.MarginStockDataDetailListActivity
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup
import com.sollenex.android.stockchart.util.ChartFormatUtil

class MarginTradingDataFragment : DeferredActionFragment() {
    private var rootView: View? = null
    private var titleLayout: RelativeLayout? = null
    private var timeView: TextView? = null
    private var titleView: TextView? = null
    private var replaceContainer: FrameLayout? = null
    private var tabSwitchGroup: SNBTabSwitchButtonGroup? = null

    /**
     * Filled in initViews, so reading it before onCreateView throws.
     */
    private lateinit var titles: Array<String>

    /**
     * Holds one lazily created page per tab position, 0 to 3. A null field means that tab has not
     * been opened yet.
     */
    private var firstPage: BaseMarginStockFragment? = null
    private var secondPage: BaseMarginStockFragment? = null
    private var thirdPage: BaseMarginStockFragment? = null
    private var fourthPage: BaseMarginStockFragment? = null
    private var currentPage: BaseMarginStockFragment? = null

    /**
     * The last tapped tab position, passed to the detail activity so it opens on the same tab.
     */
    private var selectedIndex = 0

    /**
     * initViews replaces this with the argument, or with an empty string when the argument is
     * missing. In that case no branch matches and no first page is attached.
     */
    private var marginType = "MarginTradingPersonal"

    private val timeListener = object : BaseMarginStockFragment.DateListener {
        // Wraps the date the first page reports in parentheses, so a value T shows as (T).
        override fun onDateChanged(time: String) {
            timeView?.text = "($time)"
        }
    }

    companion object Factory {
        fun newInstance(typeStr: String): MarginTradingDataFragment {
            val fragment = MarginTradingDataFragment()
            val bundle = Bundle()
            bundle.putString("MarginTradingType", typeStr)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_margin_trading_data_item, container, false)
        initViews(rootView!!)
        setupListeners()
        return rootView
    }

    private fun initViews(view: View) {
        marginType = arguments?.getString("MarginTradingType") ?: ""
        titles = resources.getStringArray(R.array.margin_tading_titles)
        titleLayout = view.findViewById(R.id.rl_title) as RelativeLayout
        timeView = view.findViewById(R.id.tv_time) as TextView
        titleView = view.findViewById(R.id.tv_title) as TextView
        replaceContainer = view.findViewById(R.id.rl_stock_replace) as FrameLayout
        // If dp2px turns 40dp into 120px and 50dp into 150px, the minimum height is 120 + 1 + 151
        // × 5 = 876px. The five rows match the 5 passed as maxShowCount to each page below.
        replaceContainer?.apply {
            // Room for the header row plus five list rows, each with a 1px divider
            minimumHeight = (ChartFormatUtil.dp2px(this@MarginTradingDataFragment.context, 40F) + 1 +
                    (ChartFormatUtil.dp2px(this@MarginTradingDataFragment.context, 50F) + 1) * 5).toInt()
        }
        tabSwitchGroup = view.findViewById(R.id.switch_button) as SNBTabSwitchButtonGroup
        tabSwitchGroup?.setTitles(titles)
        when (marginType) {
            "MarginTradingPersonal" -> {
                titleView?.text = "\u4e2a\u80a1\u4e24\u878d\u6570\u636e\u699c"
                firstPage = MarginStockListFragment2.newInstance(0, 5)
                firstPage?.setDateListener(timeListener)
            }
            "MarginTradingConcept" -> {
                titleView?.text = "\u6982\u5ff5\u4e24\u878d\u6570\u636e\u699c"
                firstPage = MarginCategoryListFragment.newInstance(0, "concept", 5)
                firstPage?.setDateListener(timeListener)
            }
            "MarginTradingIndustry" -> {
                titleView?.text = "\u884c\u4e1a\u4e24\u878d\u6570\u636e\u699c"
                firstPage = MarginCategoryListFragment.newInstance(0, "industry", 5)
                firstPage?.setDateListener(timeListener)
            }
        }
        attachPage(firstPage)
    }

    private fun setupListeners() {
        titleLayout?.setDebouncedClick {
            // The tap is ignored when the fragment has no context, such as after it is detached.
            context?.let {
                MarginStockDataDetailListActivity.start(it, marginType, selectedIndex)
            }
        }

        tabSwitchGroup?.setOnSwitchButtonClickListener(object : SNBTabSwitchButtonGroup.OnSwitchButtonClickListener {
            override fun onSwitchButtonClick(title: String, position: Int) {
                selectedIndex = position
                // The visible page is hidden first, in its own transaction. Tapping the already
                // open tab hides that page and then shows it again.
                hidePage()
                // Unlike the first page built in initViews, pages made here get no date listener.
                when (position) {
                    0 -> {
                        if (firstPage == null) {
                            firstPage = sendPageEvent(position)
                            attachPage(firstPage)
                        } else {
                            showPage(firstPage)
                        }
                    }
                    1 -> {
                        if (secondPage == null) {
                            secondPage = sendPageEvent(position)
                            attachPage(secondPage)
                        } else {
                            showPage(secondPage)
                        }
                    }
                    2 -> {
                        if (thirdPage == null) {
                            thirdPage = sendPageEvent(position)
                            attachPage(thirdPage)
                        } else {
                            showPage(thirdPage)
                        }
                    }
                    3 -> {
                        if (fourthPage == null) {
                            fourthPage = sendPageEvent(position)
                            attachPage(fourthPage)
                        } else {
                            showPage(fourthPage)
                        }
                    }
                }
            }
        })
    }

    fun refreshCurrentPage() {
        // The action waits on a background thread until onActivityCreated has run, then reloads on
        // the main thread. currentPage is read when the action runs, not when this is called, so a
        // tab switched in between gets the reload.
        runWhenReady {
            currentPage?.reload()
        }
    }

    /**
     * The tab position becomes the list type argument. An unknown marginType yields a
     * MarginStockListFragment2 built with no arguments.
     */
    private fun sendPageEvent(index: Int): BaseMarginStockFragment {
        when (marginType) {
            "MarginTradingPersonal" -> {
                return MarginStockListFragment2.newInstance(index, 5)
            }
            "MarginTradingConcept" -> {
                return MarginCategoryListFragment.newInstance(index, "concept", 5)
            }
            "MarginTradingIndustry" -> {
                return MarginCategoryListFragment.newInstance(index, "industry", 5)
            }
            else -> return MarginStockListFragment2()
        }
    }

    /**
     * Adds and shows the page in one transaction and makes it current. commitAllowingStateLoss
     * lets this run after state is saved, but the change may then be lost on restore. A null page
     * changes nothing.
     */
    private fun attachPage(page: BaseMarginStockFragment?) {
        if (page != null) {
            childFragmentManager
                    .beginTransaction()
                    .add(R.id.rl_stock_replace, page as Fragment)
                    .show(page)
                    .commitAllowingStateLoss()
            currentPage = page
        }
    }

    /**
     * Shows again a page already added to the container and makes it current.
     */
    private fun showPage(page: BaseMarginStockFragment?) {
        if (page != null) {
            childFragmentManager
                    .beginTransaction()
                    .show(page as Fragment)
                    .commitAllowingStateLoss()
            currentPage = page
        }
    }

    /**
     * Hides the current page without removing it. currentPage keeps pointing at it until
     * attachPage or showPage replaces it.
     */
    private fun hidePage() {
        if (currentPage != null) {
            childFragmentManager
                    .beginTransaction()
                    .hide(currentPage as Fragment)
                    .commitAllowingStateLoss()
        }
    }
}
