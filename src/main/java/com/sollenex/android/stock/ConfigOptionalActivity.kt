/*
 * Shows a paged, newest-first list of watchlist items for one user, in one of two kinds chosen by
 * a ConfigOptionEnum extra. It supports pull-to-refresh, load-more for older items and a 3-second
 * poll for newer ones. Every load goes through loadData. Until the portfolio named "全部" has been
 * found to hold stocks, loadData runs that portfolio check; after that it fetches the list
 * directly. fetchOptionalList takes its time cursor and direction from childDataList, which
 * applyList keeps in step with the adapter. Polling runs only between onResume and onPause, and a
 * local broadcast reloads the list only while the screen is resumed.
 */
package com.sollenex.android.stock

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.SilentSubscriber
import com.sollenex.android.base.util.ThreadUtils
import com.sollenex.android.common.search.USearchActivity
import com.sollenex.android.common.widget.industry.decoration.IndustryItemDecoration
import com.sollenex.android.common.widget.industry.decoration.IndustryListener
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.ConfigOptionalAdapter
import com.sollenex.android.stock.model.ConfigOptionChildData
import com.sollenex.android.stock.model.Portfolio
import com.sollenex.common.StockTypeUtils
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.PortfolioStock
import rx.Subscription
import rx.functions.Action0
import java.util.concurrent.TimeUnit

class ConfigOptionalActivity : AppBaseActivity(), View.OnClickListener {
    private lateinit var actionBack: ImageView
    private lateinit var actionTitle: TextView
    private lateinit var actionIcon: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: ConfigOptionalAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Handle of the periodic poll started in initCustomTitle; cancelPolling unsubscribes it.
     */
    private var subscription: Subscription? = null
    private var portfolios: ArrayList<Portfolio>? = null
    /**
     * Set only after the "全部" portfolio returns at least one stock. While it is false, every load,
     * including each poll tick, repeats the portfolio check instead of fetching the list.
     */
    private var portfolioLoaded = false
    private var hasStocks = false
    private var userId: Long = 0
    private var optionType: ConfigOptionEnum? = null
    /**
     * True between onResume and onPause; the broadcast listener reloads only while this is set.
     */
    private var isResumed = false
    /**
     * True while an UPREFERSH request is pending, so poll ticks skip rather than stack up
     * requests; both callbacks clear it.
     */
    private var upRequestInFlight = false
    /**
     * Mirrors the adapter data after each applyList. Its first and last timestamps are the cursors
     * for newer and older pages.
     */
    private var childDataList = ArrayList<ConfigOptionChildData>()


    /**
     * The extra keys used in start must match the ones read in onCreate.
     */
    companion object Launcher {
        private const val PARAM_USER_ID = "arg_user_id"
        private const val PARAM_PORTFOLIO_LIST = "portfolios"
        private const val EXTRA_TYPE = "extra_type"

        fun start(context: Context, portfolios: ArrayList<Portfolio>, userId: Long, type: ConfigOptionEnum) {
            val intent = Intent(context, ConfigOptionalActivity::class.java)
            intent.putParcelableArrayListExtra(PARAM_PORTFOLIO_LIST, portfolios)
            intent.putExtra(PARAM_USER_ID, userId)
            intent.putExtra(EXTRA_TYPE, type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stock_activity_config_optional)

        // A missing extra gives null: the title stays empty and every type switch falls to its
        // else branch, so the list is requested as "dynamic".
        optionType = intent.getSerializableExtra(EXTRA_TYPE) as ConfigOptionEnum?
        portfolios = intent.getParcelableArrayListExtra<Portfolio>(PARAM_PORTFOLIO_LIST)
        // -1 when the launcher did not supply a user id.
        userId = intent.getLongExtra(PARAM_USER_ID, -1)

        initActionBar()
        initRecyclerView()
        // Runs after both init methods, because the load callbacks touch adapter and
        // refreshLayout, which those methods assign.
        loadData(ConfigRefershEnum.REFERSH)
        // A local broadcast with this action triggers a full reload; a broadcast that arrives
        // while the screen is paused is dropped.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this, IntentFilter(
                "com.sollenex.android.action_ABNORMAL_INFO_IMPORTANT_EVENT_SETTING_UPSERT_SUCCESS"))
                .subscribe(object : SilentSubscriber<Intent>() {
                    override fun onNext(intent: Intent) {
                        if (isResumed) {
                            loadData(ConfigRefershEnum.REFERSH)
                        }
                    }
                }))
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // Polling restarts on every resume; initCustomTitle cancels any earlier timer first.
        initCustomTitle()
    }

    private fun initActionBar() {
        val actionBar = supportActionBar
        // The platform action bar is hidden; the back, title and icon views from the layout take
        // its place.
        actionBar?.hide()
        actionBack = findViewById(R.id.action_back)
        actionTitle = findViewById(R.id.action_title)
        actionIcon = findViewById(R.id.action_icon)
        actionTitle.text = optionType?.des

        // The icon comes from a theme attribute, so it follows the day or night theme chosen in
        // initAppRouter.
        actionIcon.setImageResource(ResourceUtils.resolveThemeResourceId(R.attr.attr_icon_tool_setting_linear, theme))
        actionBack.setOnClickListener(this)
        actionIcon.setOnClickListener(this)
    }

    private fun initRecyclerView() {
        adapter = ConfigOptionalAdapter(optionType)
        refreshLayout = findViewById(R.id.smart_refresh_layout)
        recyclerView = findViewById(R.id.recycler_view)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // A 1-pixel header combined with setHeaderAndEmpty(true) keeps the header shown together
        // with the empty view.
        val headerView = View(this)
        headerView.minimumHeight = 1
        adapter.setHeaderView(headerView)
        adapter.setHeaderAndEmpty(true)
        recyclerView.adapter = adapter
        // The decoration needs the adapter to implement IndustryListener; the cast throws if it
        // does not.
        recyclerView.addItemDecoration(IndustryItemDecoration(adapter as IndustryListener))

        // Paging comes from the adapter's load-more, so the refresh layout's own load-more is
        // turned off.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadData(ConfigRefershEnum.REFERSH)
                when (optionType) {
                    ConfigOptionEnum.CHANGES -> EventTracker.track(TrackEvent(1205, 2))
                    ConfigOptionEnum.BIGEVENT -> EventTracker.track(TrackEvent(1206, 2))
                    else -> EventTracker.track(TrackEvent(1205, 2))
                }

            }
        })

        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // DOWNREFERSH fetches items older than the last one held.
                loadData(ConfigRefershEnum.DOWNREFERSH)
                when (optionType) {
                    ConfigOptionEnum.CHANGES -> EventTracker.track(TrackEvent(1205, 3))
                    ConfigOptionEnum.BIGEVENT -> EventTracker.track(TrackEvent(1206, 3))
                    else -> EventTracker.track(TrackEvent(1205, 3))
                }
            }
        })
    }

    private fun loadPortfolioStocks() {
        // If portfolios is null, empty or has no entry named "全部", no request is made and no
        // callback runs.
        if (portfolios?.isEmpty() == false) {
            for (portfolio in portfolios!!) {
                if (portfolio.name == "全部") {
                    ApiManager.getHttpClient().getPortfolioStocks(userId, portfolio.id, 1, 1, 10000,
                            object : HttpCallback<List<PortfolioStock>>() {
                                override fun onResponse(stocks: List<PortfolioStock>?) {
                                    // A null response counts as no stocks.
                                    if (stocks == null) {
                                        hasStocks = false
                                    } else {
                                        hasStocks = !stocks.isEmpty()
                                    }

                                    if (hasStocks) {
                                        portfolioLoaded = true
                                        adapter.setEmptyView(createEmptyView())
                                        // Whichever load kind triggered the check, the first list
                                        // fetch after it is always a full REFERSH.
                                        fetchOptionalList(ConfigRefershEnum.REFERSH)
                                    } else {
                                        // With no stocks the add-stock prompt is shown and both
                                        // spinners stop. portfolioLoaded stays false, so the next
                                        // load checks again.
                                        adapter.setEmptyView(createAddStockEmptyView())
                                        refreshLayout.finishRefresh()
                                        adapter.loadMoreComplete()
                                    }
                                }

                                override fun onErrorResponse(error: SNBFClientException) {
                                    // A failed check shows the plain empty view and leaves
                                    // portfolioLoaded false.
                                    adapter.setEmptyView(createEmptyView())
                                    refreshLayout.finishRefresh()
                                    adapter.loadMoreComplete()
                                }
                            })
                    // Only the first matching portfolio is requested.
                    return
                }
            }
        }
    }


    /**
     * Example: held timestamps run from 5000 down to 3000. UPREFERSH then sends "5001" with "0",
     * DOWNREFERSH sends "2999" with "-50", and REFERSH sends the current time with "-50".
     */
    private fun fetchOptionalList(cre: ConfigRefershEnum) {
        val requestTime = getRequestTime(cre).toString()
        val direction = getPageDirection(cre)
        val type = when (optionType) {
            ConfigOptionEnum.CHANGES -> "dynamic"
            ConfigOptionEnum.BIGEVENT -> "event"
            else -> "dynamic"
        }
        // The flag is raised before the request and cleared in both callbacks, so the poll can
        // resume afterwards.
        if (cre == ConfigRefershEnum.UPREFERSH) upRequestInFlight = true
        ApiManager.getHttpClient().getOptionalList(requestTime, direction, type, object : HttpCallback<List<ConfigOptionChildData>>() {
            override fun onResponse(list: List<ConfigOptionChildData>?) {
                if (cre == ConfigRefershEnum.UPREFERSH) upRequestInFlight = false
                applyList(list, cre)
                refreshLayout.finishRefresh()
                // Only a load-more updates the adapter's load-more state: a non-empty page allows
                // further pages, and an empty one ends paging.
                if (cre == ConfigRefershEnum.DOWNREFERSH) {
                    if (list.isNullOrEmpty() == false) {
                        adapter.loadMoreComplete()
                    } else {
                        adapter.loadMoreEnd()
                    }
                }
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                if (cre == ConfigRefershEnum.UPREFERSH) upRequestInFlight = false
                refreshLayout.finishRefresh()
                // Marks load-more as failed after any failed fetch, whatever its kind.
                adapter.loadMoreFail()
            }
        })
    }


    // "0" when fetching newer items of a non-empty list, "-50" otherwise
    private fun getPageDirection(cre: ConfigRefershEnum): String {
        // An empty list has no cursor, so every kind, including a poll, is sent with "-50"
        // alongside the current time from getRequestTime.
        if (childDataList.size == 0) {
            return "-50"
        } else if (cre == ConfigRefershEnum.UPREFERSH) {
            return "0"
        } else if (cre == ConfigRefershEnum.DOWNREFERSH) {
            return "-50"
        }
        return "-50"
    }


    private fun createAddStockEmptyView(): View {
        val emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_for_add_stock, null, false)
        val addStockImg = emptyView.findViewById<ImageView>(R.id.add_stock_image)
        val emptyTextView = emptyView.findViewById<TextView>(R.id.tv_desc)
        val type = when (optionType) {
            ConfigOptionEnum.CHANGES -> "添加自选,查看自选异动"
            ConfigOptionEnum.BIGEVENT -> "添加自选,查看自选大事"
            else -> "添加自选"
        }
        emptyTextView.text = type
        addStockImg.setOnClickListener {
            // Opens the search screen with request code 100 and the pop-in and fade-out
            // animations.
            startActivityForResultWithAnimation(Intent(this@ConfigOptionalActivity,
                    USearchActivity::class.java), 100, R.anim.pop_in, R.anim.default_fade_out)
        }
        return emptyView
    }

    private fun createEmptyView(): View {
        // Shown when stocks exist but the list is empty, or when the portfolio check fails.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null, false)
        val emptyTextView = emptyView.findViewById<TextView>(R.id.empty_data_desc)
        val type = when (optionType) {
            ConfigOptionEnum.CHANGES -> "暂无自选异动"
            ConfigOptionEnum.BIGEVENT -> "暂无自选大事"
            else -> "暂无数据"
        }
        emptyTextView.text = type
        return emptyView
    }


    /**
     * UPREFERSH prepends and DOWNREFERSH appends; both return early on a null or empty result,
     * leaving the cursors unchanged. Any other kind replaces the adapter data with whatever came
     * back.
     */
    fun applyList(list: List<ConfigOptionChildData>?, isRefersh: ConfigRefershEnum) {
        when (isRefersh) {
            ConfigRefershEnum.UPREFERSH -> {
                if (list == null || list.isEmpty()) return
                // Inserting at index 0 keeps the list newest-first. The cursor math in
                // getRequestTime relies on that order.
                adapter.addData(0, list)
                adapter.notifyDataSetChanged()
            }
            ConfigRefershEnum.DOWNREFERSH -> {
                if (list == null || list.isEmpty()) return
                adapter.addData(list)
                adapter.notifyDataSetChanged()
            }
            else -> {
                adapter.setNewData(list)
            }
        }
        // Requires the adapter's data to be an ArrayList; the cast throws otherwise.
        childDataList = adapter.data as ArrayList<ConfigOptionChildData>
    }


    override fun onPause() {
        super.onPause()
        isResumed = false
        // Stops the poll while the screen is hidden; onResume starts it again.
        cancelPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelPolling()
    }

    override fun initAppRouter() {
        // Night mode applies the night theme; otherwise the base class chooses the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }

    }

    // Polls for newer items every 3 seconds
    fun initCustomTitle() {
        // Only one timer runs at a time. The first tick comes after 3 seconds and then every 3
        // seconds on a background worker.
        cancelPolling()
        subscription = ThreadUtils.backgroundWorker.schedulePeriodically(Action0 {
            // Ticks outside trading, pre-market and after-hours times do nothing.
            if (StockTypeUtils.isTradingTime() || StockTypeUtils.isAfterHoursTime() || StockTypeUtils.isPreMarketTime()) {
                // loadData is posted to the UI thread because it changes views and shared flags. A
                // tick is skipped while an earlier UPREFERSH is still pending.
                runOnUiThread { if (!upRequestInFlight) loadData(ConfigRefershEnum.UPREFERSH) }
            }
        }, 3, 3, TimeUnit.SECONDS)
    }

    private fun loadData(cre: ConfigRefershEnum) {
        if (portfolioLoaded) {
            fetchOptionalList(cre)
        } else {
            loadPortfolioStocks()
        }
    }

    fun cancelPolling() {
        subscription?.unsubscribe()
    }


    fun getRequestTime(isRefersh: ConfigRefershEnum): Long {
        if (childDataList.size != 0) {
            if (isRefersh == ConfigRefershEnum.UPREFERSH) {
                // Stepping one past the newest or oldest timestamp starts the request just beyond
                // the items already held. Example: newest 5000 gives 5001.
                return childDataList[0].timestamp + 1L
            } else if (isRefersh == ConfigRefershEnum.DOWNREFERSH) {
                return childDataList[childDataList.size - 1].timestamp - 1L
            }
        }
        // REFERSH, or any kind on an empty list, starts from the current time.
        return System.currentTimeMillis()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.action_back -> finish()
            // Opens the settings screen that matches the type and tracks the tap; with no type the
            // tap does nothing.
            R.id.action_icon -> {
                when (optionType) {
                    ConfigOptionEnum.CHANGES -> {
                        startActivity(Intent(this, AbnormalInfoSettingActivity::class.java))
                        EventTracker.track(TrackEvent(1205, 0))
                    }
                    ConfigOptionEnum.BIGEVENT -> {
                        startActivity(Intent(this, ImportantEventSettingActivity::class.java))
                        EventTracker.track(TrackEvent(1206, 0))
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
