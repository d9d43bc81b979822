/*
 * Shows a titled screen with a tappable banner above two tabbed pages, each page a fragment.
 * initCustomTitle fills the fragment list before initTabs wires up the tab indicator and the
 * pager, because the adapter made with the activity reads that list by position. Tab clicks set
 * the pager's page directly.
 */
package com.sollenex.android.stock

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.viewpagerindicator.SimpleTabIndicator
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.commonui.widget.NonSwipeableViewPager
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.stock.fragment.KcbAppliedFragment
import com.sollenex.android.stock.fragment.KcbQualifiedFragment
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.BaseFragment

class KCBStockListActivity : AppBaseActivity() {

    private var tabIndicator: SimpleTabIndicator? = null
    private var viewPager: NonSwipeableViewPager? = null

    private var bannerView: View? = null
    private val tabFragments = ArrayList<BaseFragment>(2)

    /**
     * Created when the activity is constructed; it reads tabFragments only when the pager asks for
     * pages.
     */
    private var pagerAdapter: CustomPagerAdapter? = CustomPagerAdapter(supportFragmentManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_kcb_stock_list)
        this.resetActionBarBackground()
        this.initCustomTitle()
        initTabs()
    }

    /**
     * Must run before initTabs, and the fragments are added in the same order as the two tab
     * titles.
     */
    private fun initCustomTitle() {
        this.tabFragments.add(KcbAppliedFragment.create())
        this.tabFragments.add(KcbQualifiedFragment.create())
    }

    private fun initTabs() {
        this.setTitle("科创板")
        this.tabIndicator = this.findViewById(R.id.indicator) as SimpleTabIndicator?
        this.tabIndicator?.setOnTabClickListener(object : SimpleTabIndicator.a {
            // Moves the pager to the index of the tapped tab.
            override fun a(simpleTabIndicator: SimpleTabIndicator?, s: String?, i: Int, b: Boolean) {
                val pager = viewPager
                pager?.setCurrentItem(i)
            }
        })

        val titles = arrayOf("已申报企业", "三板达标企业")
        this.tabIndicator?.setTitles(titles)

        this.initViewPager()

        bannerView = findViewById(R.id.banner)
        // 高度按 1125x351 的比例随屏幕宽度设置
        bannerView?.layoutParams?.height = DisplayUtils.getScreenWidth(this) * 351 / 1125
        // Integer arithmetic: a screen 1080 pixels wide gives 1080 * 351 / 1125 = 336 pixels.
        // Tapping the banner opens a fixed route and records a tracking event.
        bannerView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                UrlRouter.route("https://broker.example/open/partner", this@KCBStockListActivity)
                EventTracker.track(TrackEvent(2812, 1))
            }

        })
    }

    private fun initViewPager() {
        this.viewPager = this.findViewById(R.id.view_pager) as NonSwipeableViewPager?
        this.viewPager?.adapter = this.pagerAdapter
    }

    override fun initAppRouter() {
        val engine = AppEngine.getInstance()
        if (engine.isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

    inner class CustomPagerAdapter constructor(fragmentManager: FragmentManager?) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Returns the fragments built in initCustomTitle; the count is fixed at 2, matching the
         * two fragments added.
         */
        override fun getItem(position: Int): Fragment = tabFragments[position]

        override fun getCount(): Int = 2

    }

    companion object
}
