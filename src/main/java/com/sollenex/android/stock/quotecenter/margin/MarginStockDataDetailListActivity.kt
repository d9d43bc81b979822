/*
 * Shows a four-tab pager of margin trading rankings whose content depends on the
 * "MarginTradingType" extra. onCreate inflates the layout, then initCustomTitle reads the extras,
 * sets the screen title, fills the shared fragments list and wires the ViewPager to the tab
 * indicator. The inner adapter reads that same fragments list and the titles array, so both must
 * be filled before the adapter is attached. The Launcher companion builds the intents: one
 * overload serves the personal, concept and industry lists, and the other serves bank mode, which
 * also carries a title, a category and an industry code.
 */
package com.sollenex.android.stock.quotecenter.margin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import com.viewpagerindicator.TabPageIndicator
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.stock.quotecenter.margin.fragment.MarginCategoryListFragment
import com.sollenex.android.stock.quotecenter.margin.fragment.MarginStockListFragment
import com.sollenex.android.stock.quotecenter.margin.fragment.MarginStockListFragment2
import com.sollenex.temp.AppBaseActivity

class MarginStockDataDetailListActivity : AppBaseActivity() {

    private var tpIndicator: TabPageIndicator? = null
    private var tpViewPager: ViewPager? = null
    private var titles: Array<String>? = null
    /**
     * Pages in tab order; filled once in initCustomTitle and served by MarginStockDeatilAdapter by
     * index.
     */
    private val fragments = ArrayList<Fragment>()
    private var type: String = ""
    private var bankIndCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_margin_stock_data_detail_list)
        initCustomTitle()
    }

    private fun initCustomTitle() {
        // An empty type falls back to the personal ranking, so a launch without a usable type
        // still shows the stock list.
        type = intent.getStringExtra("MarginTradingType")
        if (TextUtils.isEmpty(type)) {
            type = "MarginTradingPersonal"
        }
        tpIndicator = findViewById<TabPageIndicator>(R.id.tp_indicator)
        tpViewPager = findViewById<ViewPager>(R.id.tp_view_pager)
        // Tab labels; getPageTitle indexes this array by page position, so it needs at least one
        // entry per fragment, four here.
        titles = resources.getStringArray(R.array.margin_tading_titles)
        // Each branch adds four pages that receive their tab index 0 to 3; an unmatched type adds
        // none, so the pager reports a count of zero and no title is set.
        when (type) {
            "MarginTradingPersonal" -> {
                setTitle("个股两融数据榜")
                fragments.add(MarginStockListFragment2.newInstance(0))
                fragments.add(MarginStockListFragment2.newInstance(1))
                fragments.add(MarginStockListFragment2.newInstance(2))
                fragments.add(MarginStockListFragment2.newInstance(3))
            }
            "MarginTradingConcept" -> {
                setTitle("概念两融数据榜")
                fragments.add(MarginCategoryListFragment.Factory.newInstance(0, "concept"))
                fragments.add(MarginCategoryListFragment.Factory.newInstance(1, "concept"))
                fragments.add(MarginCategoryListFragment.Factory.newInstance(2, "concept"))
                fragments.add(MarginCategoryListFragment.Factory.newInstance(3, "concept"))
            }
            "MarginTradingIndustry" -> {
                setTitle("行业两融数据榜")
                fragments.add(MarginCategoryListFragment.Factory.newInstance(0, "industry"))
                fragments.add(MarginCategoryListFragment.Factory.newInstance(1, "industry"))
                fragments.add(MarginCategoryListFragment.Factory.newInstance(2, "industry"))
                fragments.add(MarginCategoryListFragment.Factory.newInstance(3, "industry"))
            }
            "MarginTradingBank" -> {
                // These extras are put only by the second Launcher.start overload;
                // MarginTradingAdapter calls it with the clicked row's name as title and either
                // the row's industry code or its fallback category code.
                bankIndCode = intent.getStringExtra("MarginTradingBankIndCode")
                val category: String = intent.getStringExtra("MarginTradingCategory")
                val title: String = intent.getStringExtra("MarginTradingTitle")
                setTitle("$title-成分股")
                fragments.add(MarginStockListFragment.Factory.newInstance(0, category, bankIndCode))
                fragments.add(MarginStockListFragment.Factory.newInstance(1, category, bankIndCode))
                fragments.add(MarginStockListFragment.Factory.newInstance(2, category, bankIndCode))
                fragments.add(MarginStockListFragment.Factory.newInstance(3, category, bankIndCode))
            }
        }
        // The adapter is attached only after fragments is filled, because the ViewPager may query
        // getCount and getItem as soon as it has an adapter.
        val pager = tpViewPager
        if (pager != null) {
            pager.adapter = MarginStockDeatilAdapter(supportFragmentManager)
            // A limit of 3 retains three pages on each side of the current one, which with four
            // pages keeps every fragment alive while switching tabs.
            pager.offscreenPageLimit = 3
            val indicator = tpIndicator
            indicator?.setViewPager(pager)
            // The caller's starting tab, default 0, is applied after the indicator is bound so the
            // indicator follows the same page.
            pager.currentItem = intent.getIntExtra("MarginTradingPosition", 0)
        }
    }

    /**
     * Picks the night or day theme from AppEngine's night-mode flag.
     */
    override fun initAppRouter() {
        val appEngine: AppEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            setTheme(R.style.SNB_Theme)
        }
    }

    /**
     * Reads the activity's fragments and titles directly, so it reflects whatever initCustomTitle
     * put there.
     */
    private inner class MarginStockDeatilAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles!![position]
        }
    }

    companion object Launcher {
        /**
         * For the personal, concept and industry types, which need nothing beyond the type and the
         * starting tab.
         */
        fun start(context: Context, typeStr: String, position: Int) {
            val intentMarginDetail = Intent(context, MarginStockDataDetailListActivity::class.java)
            intentMarginDetail.putExtra("MarginTradingType", typeStr)
            intentMarginDetail.putExtra("MarginTradingPosition", position)
            context.startActivity(intentMarginDetail)
        }

        /**
         * For "MarginTradingBank", which also needs a title, a category and an industry code.
         */
        fun start(context: Context, typeStr: String, title: String, category: String, indCode: String, position: Int) {
            val intentMarginDetail = Intent(context, MarginStockDataDetailListActivity::class.java)
            intentMarginDetail.putExtra("MarginTradingType", typeStr)
            intentMarginDetail.putExtra("MarginTradingTitle", title)
            intentMarginDetail.putExtra("MarginTradingCategory", category)
            intentMarginDetail.putExtra("MarginTradingBankIndCode", indCode)
            intentMarginDetail.putExtra("MarginTradingPosition", position)
            context.startActivity(intentMarginDetail)
        }
    }

}
