/*
 * Shows one stock's header quote above a list of its individual trade ticks, and keeps both
 * current while the screen is visible. launch passes the quote in the intent; onCreate reads it,
 * fills the header, sets up the list and binds MessageService, whose connection is handed to
 * quotePoller. onResume binds a subscription and starts the poller, and onPause stops it. Between
 * onStart and onStop, EventBus delivers QuoteUpdateEvent to redraw the header and sticky
 * DetailUpdateEvent to replace, append or prepend ticks. Pulling up to load more sends the last
 * listed tick's timestamp to ItemListLoader.fetchItems, and the resulting DetailUpdateEvent closes
 * the load indicator.
 */
package com.sollenex.android.stock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.base.util.FloatRounder
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.message.client.MessageService
import com.sollenex.android.stock.cache.ItemListLoader
import com.sollenex.android.stock.view.PanKouItemAnimator
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.android.stockchart.util.ChartFormatUtil
import com.sollenex.color.StockColorHelper
import com.sollenex.common.StockTypeUtils
import com.sollenex.gear.common.LocalBinder
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.PushController
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.StockQuoteSubscriber
import com.sollenex.temp.stock.StockSubscription
import com.sollenex.temp.stock.TradeTick
import com.sollenex.temp.stock.QuoteUpdateEvent
import com.sollenex.temp.stock.event.DetailUpdateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Level2PanKouHistoryActivity : AppBaseActivity() {

    private lateinit var quote: StockQuote
    private var messageService: MessageService? = null
    private lateinit var adapter: RecyclerAdapter
    private var colorHelper: StockColorHelper = StockColorHelper.getInstance()
    /**
     * The poller is built with no subscription or connection; subscribeQuote and attachService
     * supply them separately, so neither the resume order nor the service bind order blocks the
     * other.
     */
    private val quotePoller: PushController = PushController(StockQuoteSubscriber(2000L))

    private val stockName: TextView by bindView(R.id.stock_name)
    private val stockPrice: TextView by bindView(R.id.stock_price)
    private val stockChange: TextView by bindView(R.id.stock_change)
    private val stockPercent: TextView by bindView(R.id.stock_percent)
    private val stockVolume: TextView by bindView(R.id.stock_volume)
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private val smartRefreshLayout: SmartRefreshLayout by bindView(R.id.smart_refresh_layout)

    override fun initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level2_pankou_history)
        // The extra must be present: a null from getParcelableExtra makes the non-null cast throw,
        // so the screen is meant to be opened through launch.
        quote = intent.getParcelableExtra("quote") as StockQuote
        title = "逐笔成交"
        refreshQuoteViews(
            quote.current,
            quote.change,
            quote.percent.toFloat(),
            quote.volume
        )

        // Pull-to-refresh only closes its indicator after 300 ms; just load-more starts a request
        // for further ticks.
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                initCustomTitle()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                smartRefreshLayout.finishRefresh(300)
            }
        })

        adapter = RecyclerAdapter(this, quote)
        adapter.setHeaderView(layoutInflater.inflate(R.layout.view_line_tran, recyclerView, false))
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = PanKouItemAnimator()

        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // messageConnection.
        bindService(Intent(this, MessageService::class.java), messageConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding made in onCreate is released whether or not a connection was delivered.
        unbindService(messageConnection)
    }

    override fun onStart() {
        super.onStart()
        // Registering here also delivers any sticky DetailUpdateEvent posted while the screen was
        // stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        startPolling()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    /**
     * Price, change, percent and volume come in as arguments so both the intent quote and update
     * events can feed the header, while name, tickSize and lastClose are always read from the
     * stored quote.
     */
    fun refreshQuoteViews(price: Double, change: Double, percent: Float, volume: Double) {
        stockName.text = quote.name ?: "--"
        stockPrice.text = StockTypeUtils.formatPrice(quote.tickSize, price)
        // The price color follows the sign of the price minus the last close.
        stockPrice.setTextColor(colorHelper.getColor(price - quote.lastClose))
        stockChange.text = NumberFormatUtil.formatSigned(change)
        stockChange.setTextColor(colorHelper.getColor(change))
        stockPercent.text = NumberFormatUtil.formatSigned(percent.toDouble(), 2)
        stockPercent.setTextColor(colorHelper.getColor(percent.toDouble()))
        stockVolume.text = StockUtils.formatVolumeWithType(volume, quote)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuotecUpdate(event: QuoteUpdateEvent) {
        // TextUtils.equals treats two null symbols as equal and a single null as unequal.
        if (TextUtils.equals(quote.symbol, event.quote?.symbol)) {
            refreshQuoteViews(
                event.quote.current,
                event.quote.change,
                event.quote.percent,
                event.quote.volume
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onDetailUpdate(event: DetailUpdateEvent) {
        if (quote.symbol == event.symbol) {
            // Removing the sticky copy stops the same event from being redelivered on the next
            // register in onStart.
            EventBus.getDefault().removeStickyEvent(event)
            smartRefreshLayout.finishLoadMore()
            val details = event.ticks.toList()
            try {
                // A snapshot that is not incremental replaces the list, an incremental snapshot is
                // appended after the current rows, and any other event inserts only its first tick
                // at the top.
                if (event.snapshot && !event.incremental) {
                    adapter.setNewData(details)
                } else if (event.snapshot && event.incremental) {
                    adapter.addData(details)
                } else {
                    // An empty tick list makes details[0] throw here, and the catch below only
                    // prints it.
                    adapter.addData(0, details[0])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun initCustomTitle() {
        val symbol = quote.symbol
        // With no rows there is no timestamp to page from, so the load indicator is closed and
        // nothing is requested.
        val timestamp = adapter.data.lastOrNull()?.timestamp ?: run {
            smartRefreshLayout.finishLoadMore()
            return
        }
        ItemListLoader.fetchItems(symbol, timestamp)
    }

    class RecyclerAdapter(context: Context, private val stock: StockQuote) :
        BaseQuickAdapter<TradeTick, BaseViewHolder>(R.layout.item_level2_pankou_history) {

        private val colorUtil: ChartColorUtil = ChartColorUtil(context)

        /**
         * Every holder is created as a PanKouHolder, which is what lets convert cast it.
         */
        override fun createBaseViewHolder(view: View?): BaseViewHolder = createPanKouHolder(view)

        protected fun createPanKouHolder(view: View?): PanKouHolder{
            return PanKouHolder(view!!)
        }

        override fun convert(helper: BaseViewHolder?, item: TradeTick?) {
            fillRow(helper as PanKouHolder?,item)
        }

        protected fun fillRow(holder: PanKouHolder?, tick: TradeTick?) {
            if (holder == null) return

            // A null tick still resets every view, so a recycled row never shows the previous
            // tick's values.
            if (tick == null) {
                holder.timeView?.text = "--"
                holder.priceView?.text = "--"
                holder.priceView?.setTextColor(colorUtil.getColor(0.0))
                holder.numView?.text = "--"
                holder.color = Color.TRANSPARENT
                return
            }

            holder.timeView?.text = DateUtils.formatTime(tick.timestamp)
            holder.priceView?.text = FloatRounder.format(tick.price)
            // Row prices are colored against lastClose, as the header price is.
            holder.priceView?.setTextColor(colorUtil.getColor(tick.price - stock.lastClose))

            holder.numView?.text = ChartFormatUtil.formatVolume(convertToLots(tick.volume.toFloat(), stock))
            // The trade side picks the volume color, and the same color is stored on the holder.
            holder.numView?.setTextColor(colorUtil.getColor(tick.side))

            holder.color = colorUtil.getColor(tick.side)
        }

        // Only stock and fund types are converted to lots; everything else yields 0
        fun convertToLots(rawValue: Float, stock: StockQuote): Double {
            // For a stock type with rawValue 350 and lotSize 100, 350 / 100 is 3.5 and Math.round
            // gives 4; a lotSize of 0 falls through to 0.0 rather than dividing.
            val lotSize = stock.lotSize
            if ((ChartFormatUtil.isStockType(stock.type) || ChartFormatUtil.isFundType(stock.type)) && lotSize != 0) {
                val lotCount = Math.round(rawValue / lotSize)
                return lotCount.toDouble()
            } else {
                return 0.0
            }
        }
    }

    class PanKouHolder(view: View) : BaseViewHolder(view) {
        /**
         * Each view is nullable, so a layout lacking one of these ids leaves that field null and
         * fillRow skips it.
         */
        val timeView = itemView.findViewById(R.id.tv_time) as TextView?
        val priceView = itemView.findViewById(R.id.tv_price) as TextView?
        val numView = itemView.findViewById(R.id.tv_num) as TextView?
        var color: Int? = null
    }


    private inner class MessageServiceConnection : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // Kept on the activity.
            this@Level2PanKouHistoryActivity.messageService = (iBinder as LocalBinder<*>).getService() as MessageService
            attachService(this@Level2PanKouHistoryActivity.messageService)
        }

        /**
         * The poller gets a null connection, so it has no service to use until the next
         * onServiceConnected.
         */
        override fun onServiceDisconnected(componentName: ComponentName) {
            // Only the poller is detached; messageService stays set.
            attachService(null)
        }
    }

    /**
     * This property is initialized with the activity object, so it is already set when onCreate
     * binds and onDestroy unbinds.
     */
    private val messageConnection = MessageServiceConnection()

    private fun startPolling() {
        // The subscription is rebound on every resume, before the poller starts.
        subscribeQuote()
        quotePoller.start()
    }

    private fun stopPolling() {
        quotePoller.stop()
    }

    private fun subscribeQuote() {
        val subscription = StockSubscription(quote, 1)
        quotePoller.bindSubscription(subscription)
    }

    fun attachService(service: MessageService?) {
        quotePoller.bindConnection(service)
    }

    companion object Launcher {
        /**
         * A null context or quote returns without starting anything.
         */
        fun launch(context: Context?, quote: StockQuote?) {
            if (context == null || quote == null) {
                return
            }
            val intent = Intent(context, Level2PanKouHistoryActivity::class.java)
            intent.putExtra("quote", quote as Parcelable)
            context.startActivity(intent)
        }
    }

    override fun supportsSwipeBack(): Boolean = true
}
