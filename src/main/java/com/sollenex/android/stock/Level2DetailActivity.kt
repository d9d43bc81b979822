/*
 * Shows a level-2 detail screen for one StockQuote passed in the launch Intent. The screen has a
 * collapsible chart area, a header with name, code, price, change and percent, and a body that
 * switches between two fragments by tab. The companion launcher puts the quote and a page number
 * into the Intent. onCreate reads both, restores the expanded flag from shared preferences, builds
 * the views and binds MessageService. While resumed, a PushController is given a StockSubscription
 * for the quote and started, then stopped on pause; header updates arrive as QuoteUpdateEvent
 * through EventBus between onStart and onStop, and the bound service is handed to the same
 * PushController.
 */
package com.sollenex.android.stock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pingan.paphone.utils.SharedPrefUtils
import com.rensara.framework.utils.ext.ViewExtensions
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.message.client.MessageService
import com.sollenex.android.stock.fragment.Level2DetailQJPKFragment
import com.sollenex.android.stock.fragment.Level2DetailZBWTFragment
import com.sollenex.android.stockchart.fragment.IndicatorSelectFragment
import com.sollenex.color.StockColorHelper
import com.sollenex.common.StockTypeUtils
import com.sollenex.gear.common.LocalBinder
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.PushController
import com.sollenex.temp.stock.QuoteUpdateEvent
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.StockQuoteSubscriber
import com.sollenex.temp.stock.StockSubscription
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Level-2 stock detail page.
 */
class Level2DetailActivity : AppBaseActivity() {

    /**
     * Assigned in onCreate from the "quote" extra; the launcher starts this activity only when a
     * quote is given.
     */
    private lateinit var quote: StockQuote
    /**
     * Changed by the tab clicks; showCurrentPage acts only on 1 or 2 and leaves both fragments as
     * they are for any other value.
     */
    private var pageType = 1 // 1 = QJPK page, 2 = ZBWT page
    /**
     * Whether the chart container is shown; stored under stockInfoKey so the choice carries over
     * to later launches, true when nothing is stored.
     */
    private var expanded = true

    private val stockInfoKey = "key_level2_stock_info"

    /**
     * Holds the chart fragment, and is the view that updateArrowState shows or removes.
     */
    private val flStockContainer: FrameLayout by ViewExtensions.bindView(this, R.id.fl_stock_container)
    private val iv_back: ImageView by ViewExtensions.bindView(this, R.id.iv_back)
    private val titleBarqjpk: TextView by ViewExtensions.bindView(this, R.id.page_type_qjpk)
    private val titleBarzbwt: TextView by ViewExtensions.bindView(this, R.id.page_type_zbwt)
    /**
     * Tapping this header toggles expanded (see bindExpandToggle).
     */
    private val stockInfoLayout: LinearLayout by ViewExtensions.bindView(this, R.id.stock_info_layout)
    private val stockName: TextView by ViewExtensions.bindView(this, R.id.stock_name)
    private val stockSymbol: TextView by ViewExtensions.bindView(this, R.id.stock_symbol)
    private val stockPrice: TextView by ViewExtensions.bindView(this, R.id.stock_price)
    private val stockChange: TextView by ViewExtensions.bindView(this, R.id.stock_change)
    private val stockPercent: TextView by ViewExtensions.bindView(this, R.id.stock_percent)
    private val stockArrow: ImageView by ViewExtensions.bindView(this, R.id.stock_arrow)

    /**
     * Each stays null until first needed; showCurrentPage adds each page fragment once and
     * afterwards only hides or shows it, so switching tabs creates no new instance.
     */
    private var chartFragment: IndicatorSelectFragment? = null
    private var qjpkFragment: Level2DetailQJPKFragment? = null
    private var zbwtFragment: Level2DetailZBWTFragment? = null
    private var colorHelper: StockColorHelper = StockColorHelper.getInstance()
    /**
     * startQuotePolling gives it a subscription and starts it, stopQuotePolling stops it, and
     * attachMessageService passes it the bound service.
     */
    private val quotePoller: PushController = PushController(StockQuoteSubscriber(2000L))

    /**
     * Non-null only after onServiceConnected; onDestroy unbinds only when it is set.
     */
    private var messageService: MessageService? = null

    // -------------------------------------------------------------------------
    // Launcher
    // -------------------------------------------------------------------------
    companion object {

        fun startQjpk(context: Context?, quote: StockQuote?) {
            launch(context, quote, 1)
        }

        fun startZbwt(context: Context?, quote: StockQuote?) {
            launch(context, quote, 2)
        }

        /**
         * Does nothing when either argument is null. The extra names here must match the ones
         * onCreate reads.
         */
        private fun launch(context: Context?, quote: StockQuote?, page: Int) {
            if (context != null && quote != null) {
                val intent = Intent(context, Level2DetailActivity::class.java).apply {
                    putExtra("quote", quote)
                    putExtra("arg_page_type", page)
                }
                context.startActivity(intent)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------
    override fun initAppRouter() {
        // In night mode the night theme is set and the base implementation is skipped.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level2_detail)

        // Restores the stored expanded choice before updateArrowState applies it.
        expanded = SharedPrefUtils.getBoolean(this, stockInfoKey, true)

        quote = intent.getParcelableExtra<StockQuote>("quote")
        // Falls back to page 1 when the extra is absent.
        pageType = intent.getIntExtra("arg_page_type", 1)

        val supportActionBar = supportActionBar
        // The screen uses its own back button and tab row instead of the action bar.
        supportActionBar!!.hide()

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        // quote is set above, so the chart, the first page fragment and the header can all be
        // built from it here.
        bindExpandToggle()
        loadChartFragment()
        updateArrowState()
        bindPageTabClicks()
        showCurrentPage()
        // Fills the header from the launch quote so it shows values before any QuoteUpdateEvent
        // arrives.
        updateQuoteViews(quote.current, quote.change, quote.percent, quote.volume)

        val intent = Intent(this, MessageService::class.java)
        // BIND_AUTO_CREATE creates the service if needed; serviceConnection later passes it to
        // quotePoller.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun bindPageTabClicks() {
        titleBarqjpk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pageType = 1
                showCurrentPage()
            }
        })
        titleBarzbwt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pageType = 2
                showCurrentPage()
            }
        })
    }

    /**
     * Hides the other page's fragment only if it exists, then adds the chosen one on first use or
     * shows it again. Example: starting on page 1 adds the first fragment; tapping tab 2 hides it
     * and adds the second; tapping tab 1 again hides the second and shows the first.
     */
    private fun showCurrentPage() {
        updateTabSelection()
        if (pageType == 1) {
            // The null check happens here; the hide helper reads the field itself with !!.
            zbwtFragment?.let { hideZbwtFragment() }
            if (qjpkFragment == null) {
                addQjpkFragment()
            } else {
                // commitAllowingStateLoss lets the change go through even after state was saved,
                // though it may then be lost on restore.
                supportFragmentManager.beginTransaction().show(qjpkFragment!!).commitAllowingStateLoss()
            }
        } else if (pageType == 2) {
            qjpkFragment?.let { hideQjpkFragment() }
            if (zbwtFragment == null) {
                addZbwtFragment()
            } else {
                supportFragmentManager.beginTransaction().show(zbwtFragment!!).commitAllowingStateLoss()
            }
        }
    }

    /**
     * For a pageType other than 1 or 2, neither tab is selected.
     */
    private fun updateTabSelection() {
        titleBarqjpk.isSelected = pageType == 1
        titleBarzbwt.isSelected = pageType == 2
    }

    private fun addQjpkFragment() {
        // Both page fragments go into the same fl_detail_container, which is why the other one is
        // hidden first.
        qjpkFragment = Level2DetailQJPKFragment.newInstance(quote)
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_detail_container, qjpkFragment!!)
            .commitAllowingStateLoss()
    }

    private fun addZbwtFragment() {
        zbwtFragment = Level2DetailZBWTFragment.newInstance(quote)
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_detail_container, zbwtFragment!!)
            .commitAllowingStateLoss()
    }

    /**
     * Callers must ensure the field is non-null; showCurrentPage checks before calling both hide
     * helpers.
     */
    private fun hideQjpkFragment() {
        supportFragmentManager.beginTransaction()
            .hide(qjpkFragment!!)
            .commitAllowingStateLoss()
    }

    private fun hideZbwtFragment() {
        supportFragmentManager.beginTransaction()
            .hide(zbwtFragment!!)
            .commitAllowingStateLoss()
    }

    private fun bindExpandToggle() {
        stockInfoLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggle, persist under stockInfoKey, then update the arrow and container.
                expanded = !expanded
                SharedPrefUtils.putBoolean(this@Level2DetailActivity, stockInfoKey, expanded)
                updateArrowState()
            }
        })
    }

    /**
     * Expanded shows the chart container with an up arrow; collapsed sets it to GONE, so it takes
     * no space, with a down arrow.
     */
    private fun updateArrowState() {
        if (expanded) {
            stockArrow.setImageResource(R.drawable.arrow_up)
            flStockContainer.setVisibility(View.VISIBLE)
        } else {
            stockArrow.setImageResource(R.drawable.arrow_down)
            flStockContainer.setVisibility(View.GONE)
        }
    }

    /**
     * Delivered on the main thread, so views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuotecUpdate(event: QuoteUpdateEvent) {
        val q = event.quote
        updateQuoteViews(q.current, q.change, q.percent, q.volume)
    }

    /**
     * Name and code always come from the launch quote; price, change and percent come from the
     * arguments. Price colour uses current minus the last close: with a last close of 10.00, a
     * current of 10.50 gets colorHelper's colour for 0.50 and 9.80 the one for -0.20. Change and
     * percent are coloured from their own values.
     */
    fun updateQuoteViews(current: Double, change: Double, percent: Float, volume: Double) {
        // Shows "--" when the name or code is null.
        stockName.text = quote.name ?: "--"
        stockSymbol.text = quote.code ?: "--"

        stockPrice.text = StockTypeUtils.formatPrice(quote.getTickSize(), current)
        stockPrice.setTextColor(colorHelper.getColor(current - quote.getLastClose()))

        stockChange.text = NumberFormatUtil.formatSigned(change)
        stockChange.setTextColor(colorHelper.getColor(change))

        // percent arrives as a Float and is widened to Double for formatting and colour.
        stockPercent.text = NumberFormatUtil.formatSigned(percent.toDouble(), 2)
        stockPercent.setTextColor(colorHelper.getColor(percent.toDouble()))
    }

    private fun loadChartFragment() {
        // The chart fragment is created and committed only once; later calls run only the posted
        // block.
        if (chartFragment == null) {
            chartFragment = IndicatorSelectFragment()
            val chartStock = StockUtils.toChartStock(quote)
            // The fragment receives the chart form of the quote under "extra_stock".
            Bundle().let { bundle ->
                bundle.putParcelable("extra_stock", chartStock)
                chartFragment!!.setArguments(bundle)
            }
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fl_stock_container, chartFragment!!)
            // The replace transaction is committed unless the activity is going away.
            if (!isFinishing()) {
                transaction.commitAllowingStateLoss()
            }
        }
        // Posted so the three calls run on a later turn of the main loop, after this method and
        // onCreate have returned.
        Handler().post(object : Runnable {
            override fun run() {
                chartFragment!!.prepareLayout()
                chartFragment!!.hideBottomPanel()
                chartFragment!!.refreshLabels()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // messageService is null until the service has connected.
        if (messageService != null) {
            unbindService(serviceConnection)
        }
    }

    public override fun onStart() {
        super.onStart()
        // Paired with onStop, so quote events update the header only while the screen is started.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause.
        startQuotePolling()
    }

    override fun onPause() {
        super.onPause()
        stopQuotePolling()
    }

    /**
     * Each resume builds and binds a new subscription before the poller starts.
     */
    private fun startQuotePolling() {
        registerQuoteListener()
        quotePoller.start()
    }

    private fun stopQuotePolling() {
        quotePoller.stop()
    }

    private fun registerQuoteListener() {
        val subscription = StockSubscription(quote, 1)
        quotePoller.bindSubscription(subscription)
    }

    // -------------------------------------------------------------------------
    // Service connection
    // -------------------------------------------------------------------------
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The binder is cast to LocalBinder and its service to MessageService; a binder of
            // another type throws ClassCastException.
            messageService = (iBinder as LocalBinder<*>).getService() as MessageService
            attachMessageService(messageService)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Only the poller is cleared; messageService keeps its reference, so onDestroy still
            // unbinds.
            attachMessageService(null)
        }
    }

    /**
     * Passes the service, or null on disconnect, on to quotePoller.
     */
    fun attachMessageService(service: MessageService?) {
        quotePoller.bindConnection(service)
    }

    override fun supportsSwipeBack(): Boolean {
        return true
    }
}
