/*
 * Shows one market's quote centre: a header of market modules and a swipeable pager with one
 * ranking-list page per visible category. A one-second background timer counts ticks while the
 * page is visible and resumed, then hops to the UI thread to refresh each module and the current
 * list at its own multiple of that count. The category list in typeList drives the pager adapter,
 * and fragmentCache maps each category to its page fragment, or to null once destroyed. A local
 * broadcast from the settings screen rebuilds typeList, prunes the cache and tells the adapter and
 * the tab indicator to redraw.
 */
package com.sollenex.android.stock.fragment

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollenex.android.R
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.base.AdManager
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.ThreadUtils
import com.sollenex.temp.BaseFragment
import com.sollenex.android.commonui.view.SnowBallADHeader
import com.sollenex.android.stock.QuoteCenterTopListSettingActivity
import com.sollenex.android.stock.StockAllTopListActivity
import com.sollenex.android.stock.cache.TopListManager
import com.sollenex.android.stock.view.CenterItemChangesView
import com.sollenex.android.stock.view.MultiPurposeInnerViewPager as MultiPurposeViewPager
import com.sollenex.android.stock.view.QuoteCenterHGTInfoView
import com.sollenex.android.stock.view.QuoteCenterHKEntranceView
import com.sollenex.android.stock.view.QuoteCenterHSEntranceView
import com.sollenex.android.stock.view.QuoteCenterHSInfoView
import com.sollenex.android.stock.view.QuoteCenterIndustryView
import com.sollenex.android.stock.view.QuoteCenterMarketIndexView
import com.sollenex.android.stock.view.QuoteCenterModuleBaseView
import com.sollenex.android.stock.view.QuoteCenterUSEntranceView
import com.sollenex.android.stock.view.RiseFallCountView
import com.sollenex.android.stock.view.USETFPlateView
import com.sollenex.common.StockTypeUtils
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1

/**
 * Needs to be built with newInstance, because readArguments force-reads the arguments bundle
 * during onCreate.
 */
class QuoteCenterFragment : BaseFragment() {
    /**
     * Counts timer ticks; refreshModules tests it against each step value with a modulo check, and
     * the timer resets it to zero at 150000.
     */
    private var refreshCounter = 0L
    /**
     * Non-null only while the periodic task runs; startTimer checks it so that a second
     * onViewCreated starts no second task.
     */
    private var timerSubscription: Subscription? = null
    // 大分类 ViewPager
    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var tabIndicator: com.viewpagerindicator.TabPageIndicator? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Holds the first non-idle scroll state of a gesture until the pager is idle again, as
     * onPageScrollStateChanged updates it only to or from idle.
     */
    var scrollState: Int = 0
    /**
     * Last selected page index, which lets onPageSelected skip tracking when the same page is
     * selected again.
     */
    var currentPage: Int = 0
    /**
     * The module list built for this market by setupHeader; it stays null for markets without
     * modules, such as KCB, so the timer then refreshes only the list page.
     */
    private var currentModules: ArrayList<QuoteCenterModuleBaseView>? = null
    private var headContainer: LinearLayout? = null
    var market: String = "CN"
        private set
    val typeList = arrayListOf<String>()
    /**
     * Keyed by category type. Null values mark pages that destroyItem removed, and getItem
     * rebuilds a page when its value is missing or null.
     */
    val fragmentCache = hashMapOf<String, Fragment?>()
    private var offscreenLimit: Int = 1 // 可见页数量

    private val cnModules = arrayListOf<QuoteCenterModuleBaseView>()
    private val hkModules = arrayListOf<QuoteCenterModuleBaseView>()
    private val usModules = arrayListOf<QuoteCenterModuleBaseView>()
    private val ggtModules = arrayListOf<QuoteCenterModuleBaseView>()

    /**
     * Each step is a tick count: at a 1 s tick, index views refresh every tick, rise/fall every 3,
     * the changes view and the current list every 5, and industry every 15. At tick 15 all four
     * fire; at tick 7 only the index does.
     */
    private val changesRefreshStep = 5L
    private val indexRefreshStep = 1L
    private val riseFallRefreshStep = 3L
    private val industryRefreshStep = 15L
    private val tickIntervalSeconds = 1L

    companion object {
        /**
         * Bundle key under which newInstance stores the market code and readArguments reads it
         * back.
         */
        private var marketKey: String = "KEY_MARKET"

        fun getMarketKey(): String {
            return marketKey
        }

        fun newInstance(market: String): QuoteCenterFragment {
            val fragment = QuoteCenterFragment()
            val bundle = Bundle()
            bundle.putString(getMarketKey(), market)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Reads the market before any view exists. The adapter and indicator notifications inside
     * reloadTypes do nothing here because both are still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.quote_center_page, container, false)
    }

    /**
     * The pager must exist before setupIndicatorAndRefresh binds the tab indicator to it, and the
     * header modules must exist before the timer's first tick.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerSettingReceiver()
        setupViewPager()
        setupIndicatorAndRefresh()
        startTimer()
    }

    /**
     * The task runs on a background scheduler and does no view work there. Each tick only bumps
     * the counter and posts refreshIfDue to the activity's UI thread. Ticks that arrive while the
     * tab is hidden or the fragment is paused are skipped without counting.
     */
    private fun startTimer() {
        if (timerSubscription == null) {
            // 当tab切换到别处后行情需要停止刷新，所以手动控制
            timerSubscription = ThreadUtils.backgroundScheduler
                .schedulePeriodically(Action0 {
                    if (userVisibleHint && isResumed) {
                        refreshCounter += 1
                        // 150000 is a multiple of 1, 3, 5 and 15. Wrapping to 0, which every step
                        // divides, keeps every refresh cadence in phase across the reset.
                        if (refreshCounter == 150000L) {
                            refreshCounter = 0L
                        }
                        activity?.runOnUiThread { refreshIfDue() }
                    }
                }, tickIntervalSeconds, tickIntervalSeconds, TimeUnit.SECONDS)
        }
    }

    /**
     * The timer is stopped only here, not on pause; the visibility check inside the task is what
     * halts refreshing in between.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
    }

    private fun stopTimer() {
        timerSubscription?.unsubscribe()
        timerSubscription = null
    }

    override fun onResume() {
        super.onResume()
        applySelectedTab()
    }

    /**
     * Takes a page index left in TopListManager, jumps the pager to it once and clears it back to
     * -1 so later resumes keep the user's page.
     */
    private fun applySelectedTab() {
        if (TopListManager.unsetIndex >= 0) {
            this.viewPager?.currentItem = TopListManager.unsetIndex
            TopListManager.unsetIndex = -1
        }
    }

    private fun readArguments() {
        // A missing market falls back to an empty string; that matches no market branch, so no
        // modules are built and refreshIfDue returns at once.
        this.market = arguments!!.getString(getMarketKey(), "")
        reloadTypes()
    }

    /**
     * Listens for local broadcasts from the top-list settings screen and reloads the categories
     * when a change concerns this market.
     */
    private fun registerSettingReceiver() {
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this.context, IntentFilter("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY")).subscribe(object : Action1<Any?> {
            override fun call(any: Any?) {
                onSettingChanged(any as Intent?)
            }

            private fun onSettingChanged(intent: Intent?) {
                val category = intent?.getStringExtra("KEY_CATEGORY")
                // Reloads when the category is this market's own key or the combined "cn,hk,us"
                // key; a broadcast with no category extra is ignored.
                if (category != null && category == TopListManager.getMarketKey(market)
                        || (category != null && category == "cn,hk,us")) {
                    reloadTypes()
                }
            }
        }))
    }

    /**
     * Uses the user's visible categories, or the market defaults when none are saved. Types with
     * an empty full indicator name are dropped, so typeList holds only pages that can be titled.
     * If both lookups return null, typeList and the cache keep their old contents.
     */
    private fun reloadTypes() {
        var types = TopListManager.getVisibleCategory(market)
        if (types == null) {
            types = TopListManager.getDefaultVisibleCategory(market)
        }
        types ?: return
        typeList.clear()
        types.forEach {
            if (!TextUtils.isEmpty(TopListManager.getIndicatorFullName(it.type))) {
                typeList.add(it.type)
            }
        }
        pruneFragmentCache()
        this.pagerAdapter?.notifyDataSetChanged()
        this.tabIndicator?.notifyDataSetChanged()
    }

    /**
     * Removes cache entries whose type has left typeList; iterating with an explicit iterator lets
     * entries be removed during the loop.
     */
    private fun pruneFragmentCache() {
        val iterator = fragmentCache.keys.iterator()
        while (iterator.hasNext()) {
            val t = iterator.next()
            if (typeList.indexOf(t) < 0) {
                iterator.remove()
            }
        }
    }

    /**
     * True when the type's page lies within offscreenLimit pages of the current item. With the
     * current item at 2 and a limit of 1, pages 1, 2 and 3 count as visible.
     */
    private fun isTypeVisible(type:String):Boolean {
        if (typeList.contains(type)) {
            val indexOfVisible = Math.abs((viewPager?.currentItem ?: 0) - typeList.indexOf(type))
            return indexOfVisible <= offscreenLimit
        }
        return false
    }

    private fun setupViewPager() {
        // The adapter is keyed by category type, not by position, so reordering or removing
        // categories moves pages instead of reusing the wrong fragment.
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // A page is built only when the cache has no live fragment for the type. A null
                // left by destroyItem therefore causes a fresh fragment.
                if (!fragmentCache.containsKey(typeList[position]) || fragmentCache[typeList[position]] == null) {
                    val fragment = createFragment(market, typeList[position])
                    fragmentCache[typeList[position]] = fragment
                }
                return fragmentCache[typeList[position]]!!
            }


            // The "ah" type gets its own list fragment; every other type shares
            // OneTopListFragment, parameterised by type.
            private fun createFragment(market: String, pos: String): Fragment {
                return when (pos) {
                    "ah" -> {
                        AhTopListFragment2.newInstance(market)
                    }
                    else -> {
                        OneTopListFragment.newInstance(market, pos)
                    }
                }
            }

            // The superclass may hand back a fragment the FragmentManager already holds under this
            // item id instead of calling getItem. Recording it keeps the cache pointing at the
            // fragment that is actually shown.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                if (fragment is Fragment) {
                    fragmentCache[typeList[position]] = fragment
                }
                return fragment
            }

            // Searches the cache for the destroyed fragment, but only among types outside the
            // visible window. A matching entry is set to null, and the fragment is removed
            // outright instead of being detached, so getItem later builds a new one. A fragment
            // still in the window stays untouched.
            override fun destroyItem(container: ViewGroup, position: Int, fragment: Any) {
                var outFragment: Fragment? = null
                for (key in fragmentCache.keys) {
                    if (!isTypeVisible(key) && fragmentCache[key] == fragment) {
                        outFragment = fragmentCache[key];
                        fragmentCache[key] = null
                    }
                }
                if (outFragment is Fragment) {
                    childFragmentManager.beginTransaction().remove(outFragment).commit()
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return TopListManager.getIndicatorName(typeList[position])
            }

            override fun getCount(): Int {
                return typeList.size
            }

            // Lets notifyDataSetChanged keep a fragment by returning its type's new index, or drop
            // it with POSITION_NONE when its type is no longer listed.
            override fun getItemPosition(`object`: Any): Int {
                for (key in fragmentCache.keys) {
                    if (fragmentCache[key] == `object`) {
                        val indexOfType = typeList.indexOf(key)
                        if (indexOfType >= 0) {
                            return indexOfType
                        }
                    }
                }
                return POSITION_NONE
            }

            // FragmentPagerAdapter tags fragments by item id, so hashing the type string makes a
            // restored fragment follow its category after a reorder.
            override fun getItemId(position: Int): Long {
                return if (position < typeList.size) {
                    typeList[position].hashCode().toLong()
                } else {
                    super.getItemId(position)
                }
            }
        }

        viewPager = view?.findViewById(R.id.view_pager)
        viewPager?.setSwipeInnerOnly(true);
        // Reads the pager's real offscreen limit so isTypeVisible and destroyItem agree with what
        // the pager keeps alive.
        offscreenLimit = viewPager?.offscreenPageLimit ?: offscreenLimit
        viewPager?.adapter = this.pagerAdapter;
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Pruning comes first, so the refresh below never reaches a fragment whose type was
            // removed. The newly selected list refreshes even when its index is unchanged.
            override fun onPageSelected(position: Int) {
                pruneFragmentCache()
                refreshFragment(typeList[position])
                if (currentPage == position) {
                    return
                }
                currentPage = position
                // 需要区分是点击还是滚动切换的
                val swipeValue = if ((ViewPager.SCROLL_STATE_DRAGGING == scrollState)) {
                    78
                } else if (ViewPager.SCROLL_STATE_SETTLING == scrollState) {
                    77
                } else {
                    0
                }
                if (swipeValue != 0) {
                    val event = TrackEvent(2800, swipeValue);
                    event.put("tab", TopListManager.getMarketName(market))
                    event.put("page", "1")
                    EventTracker.track(event)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Sequence drag, settle, idle gives 1, then stays 1, then 0. Only the move to or
                // from idle is stored, so a drag is never overwritten by the settling that follows
                // it.
                if (state == ViewPager.SCROLL_STATE_IDLE || scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    scrollState = state
                }
            }
        })
    }

    /**
     * Builds the header, then binds the indicator and the pull-to-refresh. Pulling down runs
     * refreshTab, which also ends the refresh.
     */
    private fun setupIndicatorAndRefresh() {
        setupHeader()

        tabIndicator = view?.findViewById(R.id.indicator) as com.viewpagerindicator.TabPageIndicator?
        tabIndicator?.setViewPager(viewPager)
        tabIndicator?.setTextBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_bg_color, context))

        refreshLayout = view?.findViewById(R.id.smart_refresh_layout) as SmartRefreshLayout?
        refreshLayout?.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(loader: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                refreshTab()
            }
        })
        refreshLayout?.setHeaderTriggerRate(1.0f)

        appBarLayout = view?.findViewById(R.id.appBarLayout) as AppBarLayout?

        val toSetting = view?.findViewById(R.id.to_setting) as View
        val titleDivider = view?.findViewById(R.id.title_divider) as View
        val shadow = view?.findViewById(R.id.shadow) as View
        // KCB hides the settings entry, divider and shadow, and keeps only 8 dp of side padding.
        // Other markets keep 48 dp on the right for the entry.
        if (market == "KCB") {
            toSetting.visibility = View.GONE
            titleDivider.visibility = View.GONE
            shadow.visibility = View.GONE
            tabIndicator?.setPadding(DisplayUtils.dpToPx(8f).toInt(), 0, DisplayUtils.dpToPx(8f).toInt(), 0)
        } else {
            toSetting.visibility = View.VISIBLE
            titleDivider.visibility = View.VISIBLE
            shadow.visibility = View.VISIBLE
            tabIndicator?.setPadding(DisplayUtils.dpToPx(8f).toInt(), 0, DisplayUtils.dpToPx(48f).toInt(), 0)
        }
        view?.findViewById<View>(R.id.to_setting)?.setOnClickListener { openTopListSetting() }
        //港股通单独隐藏设置入口
        if (market == "GGT") {
            view?.findViewById<View>(R.id.to_setting)?.visibility = View.GONE
            view?.findViewById<View>(R.id.shadow)?.visibility = View.GONE
            tabIndicator?.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Fills headContainer with the modules for the market; markets outside the four listed, such
     * as KCB, get only the title row.
     */
    private fun setupHeader() {
        headContainer = view?.findViewById(R.id.head_container)
        val titleToMore = view?.findViewById(R.id.title_to_more) as TextView
        titleToMore.text = TopListManager.getRankTitle(market)
        titleToMore.setOnClickListener {
            openAllTopList(true)
        }
        when (market) {
            "CN" -> this.buildCnModules()
            "US" -> this.buildUsModules()
            "HK" -> this.buildHkModules()
            "GGT" -> this.buildGgtModules()
        }
    }

    /**
     * Skips the tick entirely while the market's session is closed. GGT follows Hong Kong hours,
     * and an unknown market never refreshes.
     */
    private fun refreshIfDue() {
        when (market) {
            "CN" -> if (!StockTypeUtils.isCnOpen()) {
                return
            }
            "HK" -> if (!StockTypeUtils.isHkOpen()) {
                return
            }
            "US" -> if (!StockTypeUtils.isUsOpen()) {
                return
            }
            "GGT" -> if (!StockTypeUtils.isHkOpen()) {
                return
            }
            "KCB" -> if (!StockTypeUtils.isKcbOpen()) {
                return
            }
            else -> return
        }
        this.refreshModules()
    }

    /**
     * Checks each module against its step using the shared counter. Module types without a step
     * are never refreshed by the timer. The current list page then refreshes on the changes step,
     * so every 5 ticks.
     */
    private fun refreshModules() {
        val modules = currentModules
        if (modules?.isNotEmpty() == true) {
            for (i in modules.indices) {
                val module = modules[i]
                when {
                    module is QuoteCenterMarketIndexView -> {
                        if (refreshCounter % indexRefreshStep == 0L) {
                            module.refresh()
                        }
                    }
                    module is RiseFallCountView -> {
                        if (refreshCounter % riseFallRefreshStep == 0L) {
                            module.refresh()
                        }
                    }
                    module is QuoteCenterIndustryView -> {
                        if (refreshCounter % industryRefreshStep == 0L) {
                            module.refresh()
                        }
                    }
                    module is CenterItemChangesView -> {
                        if (refreshCounter % changesRefreshStep == 0L) {
                            module.refresh()
                        }
                    }
                }
            }
        }
        if (refreshCounter % changesRefreshStep == 0L) {
            refreshFragment(typeList[viewPager?.currentItem ?: return])
        }
    }

    /**
     * Sets the app bar behaviour's offset back to 0, which shows the collapsing header fully
     * expanded again.
     */
    private fun resetAppBarOffset() {
        val appBarLayout1 = appBarLayout ?: return
        val appBarLayoutParams = appBarLayout1.layoutParams
        if (appBarLayoutParams is CoordinatorLayout.LayoutParams) {
            val behavior = appBarLayoutParams.behavior
            if (behavior is AppBarLayout.Behavior) {
                behavior.setTopAndBottomOffset(0)
            }
        }
    }

    /**
     * Scrolls the current list to the top; other fragment types, or a missing cache entry, do
     * nothing.
     */
    private fun refreshCurrentFragment() {
        when (val fragment = fragmentCache [typeList[viewPager?.currentItem ?: return]]) {
            is OneTopListFragment -> fragment.scrollToTop()
            is AhTopListFragment2 -> fragment.scrollToTop()
        }
    }

    /**
     * Fully expands the header, scrolls the list to the top and starts the refresh layout's
     * automatic refresh.
     */
    override fun onParentRefresh() {
        resetAppBarOffset()
        refreshCurrentFragment()
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    /**
     * A manual pull refreshes every module at once, ignoring the step values and the open-market
     * check. The spinner then closes after a 1000 ms delay rather than when the data arrives.
     */
    private fun refreshTab() {
        refreshCurrentModules()
        refreshFragment(typeList[viewPager?.currentItem ?: return])
        refreshLayout?.finishRefresh(1000) // 手动结束刷新
    }

    /**
     * Does nothing when the type has no live fragment in the cache, for example after destroyItem
     * set its entry to null.
     */
    private fun refreshFragment(type: String) {
        when (val fragment = fragmentCache [type]) {
            is OneTopListFragment -> fragment.refresh()
            is AhTopListFragment2 -> fragment.refresh()
        }
    }

    /**
     * Picks the list from the market code rather than currentModules; for KCB and unknown markets
     * it resolves to null and nothing refreshes.
     */
    private fun refreshCurrentModules() {
        val currentModules: ArrayList<QuoteCenterModuleBaseView>? = when (market) {
            "CN" -> cnModules
            "US" -> usModules
            "HK" -> hkModules
            "GGT" -> ggtModules
            else -> null
        }
        if (currentModules?.isNotEmpty() == true) {
            for (i in currentModules.indices) {
                currentModules[i].refresh()
            }
        }
    }

    /**
     * Each builder needs a context and returns early without one. It adds the module roots to the
     * header in display order, keeps the same order in its list and sets that list as
     * currentModules for the timer. Clearing first keeps a second call from repeating modules in
     * the list.
     */
    private fun buildCnModules() {
        val context = this.context ?: return
        cnModules.clear()
        val marketIndexView = QuoteCenterMarketIndexView(context, QuoteCenterMarketIndexView.indexSymbols, "CN")
        val hsEntranceView = QuoteCenterHSEntranceView(context)
        val hsInfoView = QuoteCenterHSInfoView(context)
        val riseFallCountView = RiseFallCountView(context)
        val centerItemChangesView = CenterItemChangesView(context)
        addToHead(marketIndexView.rootView)
        addToHead(hsEntranceView.rootView)
        addToHead(hsInfoView.rootView)
        addToHead(riseFallCountView.rootView)
        addToHead(centerItemChangesView.rootView)
        cnModules.add(marketIndexView)
        cnModules.add(hsEntranceView)
        cnModules.add(hsInfoView)
        cnModules.add(riseFallCountView)
        cnModules.add(centerItemChangesView)
        // The changes view hosts a fragment, so it gets this fragment's child manager.
        centerItemChangesView.showFragment(childFragmentManager)
        currentModules = cnModules
    }

    private fun buildUsModules() {
        val context = this.context ?: return
        usModules.clear()
        // The US header shows two industry views, one for the "GICS" code and one for "0004"; both
        // refresh on the industry step.
        val marketIndexView = QuoteCenterMarketIndexView(context, QuoteCenterMarketIndexView.usIndexSymbols, "US")
        val usEntranceView = QuoteCenterUSEntranceView(context)
        val quoteCenterIndustryView = QuoteCenterIndustryView(context, "GICS")
        val usEtfIndustryView = QuoteCenterIndustryView(context, "0004")
        val etfPlateView = USETFPlateView(context)
        addToHead(marketIndexView.rootView)
        addToHead(usEntranceView.rootView)
        addToHead(quoteCenterIndustryView.rootView)
        addToHead(usEtfIndustryView.rootView)
        addToHead(etfPlateView.rootView)
        usModules.add(marketIndexView)
        usModules.add(usEntranceView)
        usModules.add(quoteCenterIndustryView)
        usModules.add(usEtfIndustryView)
        usModules.add(etfPlateView)
        currentModules = usModules
    }

    private fun buildHkModules() {
        val context = this.context ?: return
        hkModules.clear()
        val hkEntranceView = QuoteCenterMarketIndexView(context, QuoteCenterMarketIndexView.hkSymbols, "HK")
        val rwEntranceView = QuoteCenterHKEntranceView(context)
        var industryView = QuoteCenterIndustryView(context, "HS")
        addToHead(hkEntranceView.rootView)
        addToHead(rwEntranceView.rootView)
        addToHead(industryView.rootView)
        hkModules.add(hkEntranceView)
        hkModules.add(rwEntranceView)
        hkModules.add(industryView)
        currentModules = hkModules
    }

    /**
     * GGT has one module. Its info view type is not among the timer's refresh cases, so only a
     * pull-to-refresh updates it.
     */
    private fun buildGgtModules() {
        val context = this.context ?: return
        ggtModules.clear()
        val ggtView = QuoteCenterHGTInfoView(context)
        addToHead(ggtView.rootView)
        ggtModules.add(ggtView)
        currentModules = ggtModules
    }

    /**
     * Does nothing if the container was not found in the layout, and then the module views are
     * never attached.
     */
    private fun addToHead(view: View) {
        headContainer?.addView(view)
    }

    /**
     * Only the "quote" page id changes the header. With an ad, the header takes the ad's height
     * and refreshes after a short pull (0.1 rate) with drag capped at 1x. Without one, it uses 40
     * dp, a full pull and 3x drag.
     */
    override fun onAdPageUpdate(pageId: String) {
        if (refreshLayout == null) return
        if (pageId == "quote") {
            val adKey = AdManager.getInstance().getAdKey(pageId)
            val adView = AdManager.getInstance().createAdView(adKey, activity)
            val refreshHeader = refreshLayout?.refreshHeader as SnowBallADHeader?
            if (adView != null) {
                refreshHeader?.showAd(adView)
                setHeaderHeight(refreshHeader?.getAdHeight(adView))
                refreshLayout?.setHeaderTriggerRate(0.1f)
                refreshLayout?.setHeaderMaxDragRate(1.0f)
            } else {
                refreshHeader?.hideAd()
                setHeaderHeight(40f)
                refreshLayout?.setHeaderTriggerRate(1.0f)
                refreshLayout?.setHeaderMaxDragRate(3.0f)
            }
        }
    }

    /**
     * A null height, for example from a missing header, leaves the current height unchanged.
     */
    private fun setHeaderHeight(dp: Float?) {
        dp?.let { refreshLayout?.setHeaderHeight(it) }
    }

    /**
     * Opens the full ranking screen with the category list and current index, and tracks a
     * different event value for title taps than for other callers.
     */
    fun openAllTopList(fromTitle: Boolean) {
        this.context ?: return
        this.viewPager ?: return
        StockAllTopListActivity.start(this.context!!, market, typeList, this.viewPager!!.currentItem)
        val trackEvent = if (fromTitle) {
            TrackEvent(2800, 75)
        } else {
            TrackEvent(2800, 81)
        }
        trackEvent.put("tab", TopListManager.getMarketName(market))
        EventTracker.track(trackEvent)
    }

    /**
     * Opens the settings screen for this market's key; saving there sends the broadcast that
     * registerSettingReceiver reacts to.
     */
    private fun openTopListSetting() {
        this.context ?: return
        QuoteCenterTopListSettingActivity.start(this.context!!, TopListManager.getMarketKey(market))
        val event = TrackEvent(2800, 76)
        event.put("tab", TopListManager.getMarketName(market))
        event.put("page", "1")
        EventTracker.track(event)
    }
}
