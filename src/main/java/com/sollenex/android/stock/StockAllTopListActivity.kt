/*
 * Shows one market's ranking lists as swipeable pages, one fragment per category type, with a tab
 * strip above them. It is launched through the companion start with a market, a list of types and
 * a start index, which onCreate reads before it builds the pager and wires the views. typeArray
 * maps each pager position to a type, and fragmentCache maps each type to its fragment; the
 * adapter callbacks, the refresh paths and the pruning all share these two. A local broadcast
 * about changed settings rebuilds typeArray, notifies the adapter, prunes the cache and then
 * redraws the tabs.
 */
package com.sollenex.android.stock

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.viewpagerindicator.TabPageIndicator
import com.sollenex.android.R
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.stock.cache.TopListManager
import com.sollenex.android.stock.fragment.AhTopListFragment
import com.sollenex.android.stock.fragment.StockTopListFragment
import com.sollenex.temp.AppBaseActivity

import java.util.concurrent.ScheduledThreadPoolExecutor

class StockAllTopListActivity : AppBaseActivity() {
    private var currentIndex: Int = 0
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var viewPager: ViewPager? = null
    private var tabIndicator: TabPageIndicator? = null
    private var refreshButton: ImageView? = null
    private var refreshAnimator: ObjectAnimator? = null
    private var executor: ScheduledThreadPoolExecutor? = null
    /**
     * Read on each repeat of the refresh animation: when true the animator is cancelled, so the
     * spin stops at the end of a full turn, not midway.
     */
    private var stopRequested: Boolean = false
    private var market = "CN"
    private var typeArray = ArrayList<String>()
    /**
     * Keys are type strings. A null value means destroyItem released that fragment but kept the
     * key, and getItem will then build a new one.
     */
    private var fragmentCache: HashMap<String, Fragment?> = HashMap()
    /**
     * Copied from the pager in initViewPager. isNearCurrent uses it to decide which fragments
     * destroyItem keeps.
     */
    private var offscreenPageLimit: Int = 1


    /**
     * Length of one 0 to 360 degree turn of the refresh button.
     */
    private val animDuration: Long = 500

    private val refreshInterval = 5L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.hide()
        }
        setContentView(R.layout.activity_stock_all_top_list)
        readIntentExtras()
        initViewPager()
        initViews()
        registerSettingReceiver()
    }

    private fun registerSettingReceiver() {
        // Reloads only for broadcasts whose KEY_CATEGORY equals this market's key or the combined
        // "cn,hk,us" key. A missing category is ignored.
        this.addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this, IntentFilter("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY")).subscribe(object: rx.functions.Action1<Any> {
            override fun call(o: Any?) {
                onSettingModified(o as Intent?)
            }
            fun onSettingModified(intent: Intent?) {
                val category = intent?.getStringExtra("KEY_CATEGORY")
                if (category != null && category == TopListManager.getMarketKey(market)
                    || category != null && category == "cn,hk,us") {
                    loadTopLists()
                }
            }
        }))
    }

    private fun readIntentExtras() {
        market = intent.getStringExtra(marketKey)
        currentIndex = intent.getIntExtra(currentIndexKey, 0)
        typeArray = intent.getStringArrayListExtra(typeArrayKey)
    }

    private fun initViews() {
        initActionBar()

        tabIndicator = findViewById(R.id.indicator)
        tabIndicator?.setViewPager(viewPager)
        val tag = DisplayUtils.resolveAttrColor(R.attr.attr_bg_color, this)
        tabIndicator?.setTextBackgroundColor(tag)
        // Set after the indicator is attached to the pager, so the tab for the start index is
        // marked as selected.
        viewPager?.currentItem = currentIndex
        val settingView: View = findViewById(R.id.to_setting)
        val shadowView: View = findViewById(R.id.shadow)
        if (market == "KCB") {
            settingView.visibility = View.GONE
            shadowView.visibility = View.GONE
            // Without the setting view, both sides get 8dp. Otherwise the right side gets 48dp,
            // and that wider padding is used only while the setting view is visible.
            tabIndicator?.setPadding(DisplayUtils.dpToPx(8f).toInt(), 0, DisplayUtils.dpToPx(8f).toInt(), 0)
        } else {
            settingView.visibility = View.VISIBLE
            shadowView.visibility = View.VISIBLE
            tabIndicator?.setPadding(DisplayUtils.dpToPx(8f).toInt(), 0, DisplayUtils.dpToPx(48f).toInt(), 0)
        }
        findViewById<View>(R.id.to_setting)?.setOnClickListener{ openTopListSettings() }
        // Runs after the branch above, so for GGT it overrides that branch: both views are hidden
        // and the padding is zero.
        if ("GGT" == market) {
            findViewById<View>(R.id.to_setting)?.setVisibility(View.GONE)
            findViewById<View>(R.id.shadow)?.setVisibility(View.GONE)
            tabIndicator?.setPadding(0, 0, 0, 0)
        }
        // Replaces the listener set in initActionBar. initActionBar must run first because it is
        // the method that assigns refreshButton.
        refreshButton?.setOnClickListener {
            startRefreshAnimation()
            refreshCurrentPage()
            val trackEvent = TrackEvent(2800, 80)
            trackEvent.addProperty("tab", TopListManager.getMarketName(market))
            EventTracker.track(trackEvent)
        }
    }

    private fun initActionBar() {
        findViewById<TextView>(R.id.action_title).text = TopListManager.getRankTitle(market)
        findViewById<View>(R.id.action_back).setOnClickListener { finish() }
        refreshButton = findViewById(R.id.action_refresh)
        // This listener only refreshes; initViews replaces it with one that also spins the button
        // and logs an event.
        refreshButton?.setOnClickListener { refreshCurrentPage() }
    }

    private fun loadTopLists() {
        // Prefers the categories the user made visible and falls back to the defaults. If both are
        // null, nothing changes.
        var list = TopListManager.getVisibleCategory(market)
        if (list == null) {
            list = TopListManager.getDefaultVisibleCategory(market)
        }
        if (list == null) {
            return
        }
        // Refills the same list instance that the adapter reads, so getCount and the positions
        // follow the new order at once.
        typeArray.clear()
        for (topListBean in list!!) {
            typeArray.add(topListBean.type)
        }
        if (pagerAdapter != null) {
            pagerAdapter!!.notifyDataSetChanged()
        }
        // The cache is pruned after notifying so destroyItem still finds the fragments of
        // removed types.
        pruneFragmentCache()
        tabIndicator?.notifyDataSetChanged()
    }

    /**
     * Removes every cache entry whose type is no longer in typeArray. Removing through the key
     * set's iterator also removes the entry from the map.
     */
    private fun pruneFragmentCache() {
        val keys = fragmentCache.keys
        val iterator = keys.iterator()
        while (iterator.hasNext()) {
            if (typeArray.indexOf(iterator.next()) < 0) {
                iterator.remove()
            }
        }
    }

    private fun refreshCurrentPage() {
        viewPager?.let {
            // The pager position is turned into a type through typeArray; position 2, for example,
            // refreshes the fragment cached under typeArray[2].
            val fragmentType = typeArray[it.getCurrentItem()]
            refreshFragment(fragmentType)
        }

    }

    private fun refreshFragment(type: String?) {
        // Only the two known fragment classes are reloaded. A missing or released (null) entry
        // does nothing.
        val fragment = fragmentCache[type]
        if (fragment is StockTopListFragment) {
            fragment.reload()
        } else if (fragment is AhTopListFragment) {
            fragment.reload()
        }
    }

    private fun startRefreshAnimation() {
        stopRequested = false
        if (refreshAnimator == null) {
            // A repeat count of 20 allows up to 21 turns, about 10.5 s at 500 ms each, unless
            // stopRequested ends it earlier. The animator is built once and reused on later
            // starts.
            refreshAnimator = ObjectAnimator.ofFloat(refreshButton, "rotation", *floatArrayOf(0f, 360f))
            refreshAnimator?.setDuration(animDuration)
            refreshAnimator?.setRepeatMode(ObjectAnimator.RESTART)
            refreshAnimator?.setRepeatCount(20)
            refreshAnimator?.setInterpolator(LinearInterpolator())
            refreshAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }
                override fun onAnimationEnd(animation: Animator?) {

                }
                override fun onAnimationCancel(animation: Animator?) {

                }
                override fun onAnimationRepeat(animation: Animator?) {
                    if (this@StockAllTopListActivity.stopRequested) {
                        refreshAnimator?.cancel()
                    }
                }
            })
        }
        refreshAnimator?.start()
    }

    fun initCustomTitle() {
        // Only sets the flag; the spin stops at the next repeat boundary.
        stopRequested = true
    }

    override fun onPause() {
        super.onPause()
        // Keeps the current position in TopListManager.unsetIndex. It falls back to 0 when there
        // is no pager.
        TopListManager.unsetIndex = viewPager?.currentItem?:0
    }

    override fun onDestroy() {
        super.onDestroy()
        // The animator is cancelled and dropped so its listener no longer runs after the activity
        // is gone.
        refreshAnimator?.cancel()
        refreshAnimator = null
        if (executor != null) {
            executor!!.shutdownNow()
        }
        executor = null
    }

    private fun openTopListSettings() {
        val category = TopListManager.getMarketKey(market)
        QuoteCenterTopListSettingActivity.start(this, category)
        val trackEvent = TrackEvent(2800, 76)
        trackEvent.addProperty("tab", TopListManager.getMarketName(market))
        trackEvent.addProperty("page", "2")
        EventTracker.track(trackEvent)
    }

    private fun isNearCurrent(type: String): Boolean {
        // True only for a type still in the list that lies within offscreenPageLimit of the
        // current page. With a limit of 1 and current page 3, the types at positions 2, 3 and 4
        // are near and the one at 5 is not.
        return typeArray.contains(type) && Math.abs((viewPager?.currentItem?:0) - typeArray.indexOf(type)) <= offscreenPageLimit
    }

    private fun initViewPager() {
        pagerAdapter = object : FragmentPagerAdapter(getSupportFragmentManager()) {

            private fun createFragment(market: String, type: String): Fragment {
                // The "ah" type gets its own fragment class. Every other type gets a
                // StockTopListFragment built for that type.
                return if ("ah" == type)
                    AhTopListFragment.newInstance(market)
                else
                    StockTopListFragment.newInstance(market, type)
            }

            override fun getItem(position: Int): Fragment {
                // Builds a fragment when the type has no entry or its entry was nulled by
                // destroyItem, and caches it under that type.
                if (!fragmentCache.containsKey(typeArray[position]) || fragmentCache[typeArray[position]] == null) {
                    val fragment = createFragment(market, typeArray[position])
                    fragmentCache[typeArray[position]] = fragment
                }
                return fragmentCache[typeArray[position]]!!
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // FragmentPagerAdapter can return an existing fragment from the FragmentManager
                // instead of calling getItem. Storing what it returns keeps the cache pointing at
                // the live instance.
                val obj = super.instantiateItem(container, position)
                if (obj is Fragment) {
                    fragmentCache[typeArray[position]] = obj
                }
                return obj
            }

            // Does not call super. It looks up the cache entry holding this object, skips it when
            // that type is near the current page, and otherwise nulls the entry and removes the
            // fragment in its own transaction. A fragment near the current page stays attached.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

                // Only fragments outside the offscreen range around the current page are released
                var superFragment: Fragment? = null
                for (type in fragmentCache.keys) {
                    if (isNearCurrent(type) || fragmentCache[type] != `object`) {
                        continue
                    }
                    superFragment = fragmentCache[type]
                    fragmentCache[type] = null
                }
                if (superFragment is Fragment) {
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.remove(superFragment!!).commit()
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return TopListManager.getIndicatorName(typeArray[position])
            }

            override fun getCount(): Int {
                return typeArray.size
            }

            override fun getItemPosition(`object`: Any): Int {
                // Returns the type's new index, so a page keeps its fragment when the list is
                // reordered. A fragment whose type was dropped gets POSITION_NONE, which leads to
                // destroyItem; this is why loadTopLists prunes after notifying.
                for (type in fragmentCache.keys) {
                    if (fragmentCache[type] == `object`) {
                        val index = typeArray.indexOf(type)
                        if (index >= 0) {
                            return index
                        }
                    }
                }
                return PagerAdapter.POSITION_NONE
            }

            override fun getItemId(position: Int): Long {
                // Derives the id from the type's hash, so the adapter's fragment tag follows the
                // type rather than the position when the list changes. Out-of-range positions use
                // the default id.
                if (position < typeArray.size) {
                    return typeArray[position].hashCode().toLong()
                }
                return super.getItemId(position)
            }
        }

        viewPager = findViewById(R.id.view_pager)
        // Reads the pager's own limit before the adapter is set. If the pager is missing, the
        // field keeps its initial 1.
        offscreenPageLimit = viewPager?.offscreenPageLimit?:offscreenPageLimit
        viewPager?.adapter=pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                // On every page change, the cache is cleared of stale types and the newly shown
                // page reloads its data.
                pruneFragmentCache()
                refreshFragment(typeArray[position])
                val trackEvent = TrackEvent(2800, 77)
                trackEvent.addProperty("tab", TopListManager.getMarketName(market))
                trackEvent.addProperty("page", "2")
                EventTracker.track(trackEvent)
            }
            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    protected override fun initAppRouter() {
        // In night mode the night theme is set instead of running the base routing.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

    companion object {
        val marketKey = "KEY_MARKET"
        val typeArrayKey = "KEY_TYPE_ARRAY"
        val currentIndexKey = "KEY_CURRENT_INDEX"

        /**
         * Puts the market, start index and type list into the extras under the keys above, which
         * readIntentExtras reads back in onCreate.
         */
        fun start(context: Context, market: String, typeArray: ArrayList<String>, currentIndex: Int) {
            val intent = Intent(context, StockAllTopListActivity::class.java)
            intent.putExtra(marketKey, market)
            intent.putExtra(currentIndexKey, currentIndex)
            intent.putStringArrayListExtra(typeArrayKey, typeArray)
            context.startActivity(intent)
        }
    }

    private val refreshRunnable= Runnable {
        runOnUiThread {
            startRefreshAnimation()
            refreshCurrentPage()
        }
    }
}
