/*
 * Shows a scrolling list of per-order delegation records for one stock quote, fed both by pushed
 * updates and by paged HTTP requests. The fragment binds to MessageService, and once connected
 * hands the service to a PushController. startUpdates gives that controller a subscription for the
 * quote and starts it. Pause, hide and view destruction stop it. Pushed TradeDelegationEvents
 * reach the fragment through EventBus on the main thread, and matching ones either replace the
 * list or prepend one row. Pulling up asks the HTTP client for more records keyed by the last
 * row's timestamp and appends them. RecyclerAdapter renders time, side, price and volume, coloring
 * price against the previous close.
 */
package com.sollenex.android.stock.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.utils.ext.findByViewProperty
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.base.util.FloatRounder
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.stock.cache.TradeDelegationSubscriber
import com.sollenex.android.common.push.event.TradeDelegationEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.message.client.MessageService
import com.sollenex.android.stock.model.TradeDelegationDataBean
import com.sollenex.android.stock.model.TradeDelegationItemBean
import com.sollenex.android.stock.view.PanKouItemAnimator
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.gear.common.ServiceBinder
import com.sollenex.temp.BaseFragment
import com.sollenex.temp.stock.PushController
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.SubscriptionParam
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * level2 逐笔委托
 */
class Level2DetailZBWTFragment : BaseFragment() {
    private val recyclerView: RecyclerView by findByViewProperty(R.id.recycler_view)
    private val smartRefreshLayout: SmartRefreshLayout by findByViewProperty(R.id.smart_refresh_layout)
    private var stockQuote: StockQuote? = null
    private lateinit var adapter: RecyclerAdapter

    /**
     * One controller is shared by startUpdates, stopUpdates, subscribeQuote and
     * attachMessageService, so subscription, connection and running state all live in it; the
     * subscriber is built with 2 * 1000L = 2000.
     */
    private val scheduler = PushController(TradeDelegationSubscriber(2 * 1000L))

    private var messageService: MessageService? = null

    /**
     * Holds whether bindService returned true, so onDestroyView unbinds only a binding that was
     * actually made; Android throws IllegalArgumentException when unbinding a connection that was
     * never bound.
     */
    private var serviceBound = false

    companion object {
        fun newInstance(quote: StockQuote?): Level2DetailZBWTFragment {
            return Level2DetailZBWTFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("quote", quote)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The quote is read here, before onViewCreated, because setupViews and the subscription
        // both depend on it.
        stockQuote = arguments?.getParcelable<StockQuote>("quote")
        return inflater.inflate(R.layout.fragment_level2_zhubiweituo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews unwraps context and stockQuote with !!, so it runs only when both are
        // present; otherwise adapter stays uninitialized.
        if (context != null && stockQuote != null) {
            setupViews()
        }

        //连接ipc服务
        val intent = Intent(context, MessageService::class.java)
        // A null activity counts as not bound.
        serviceBound = activity?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) ?: false
        //注册eventbus, receive eventbus data
        EventBus.getDefault().register(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide through fragment transactions do not trigger onPause or onResume, so
        // visibility changes start and stop updates here as well.
        when (hidden) {
            true -> this.stopUpdates()
            false -> this.startUpdates()
        }
    }

    override fun onPause() {
        super.onPause()
        this.stopUpdates()
    }

    override fun onResume() {
        super.onResume()
        this.startUpdates()
    }

    private fun startUpdates() {
        // The subscription is rebound before every start, so the controller always has the current
        // quote with parameter 1.
        this.subscribeQuote()
        this.scheduler.start()
    }

    private fun stopUpdates() {
        this.scheduler.stop()
    }

    private fun subscribeQuote() {
        this.scheduler.bindSubscription(SubscriptionParam(stockQuote, 1))
    }

    /**
     * Called with the connected service, or with null when the service disconnects.
     */
    fun attachMessageService(service: MessageService?) {
        this.scheduler.bindConnection(service)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Updates stop before EventBus is unregistered and the service is unbound.
        this.stopUpdates()
        //反注册 eventbus
        EventBus.getDefault().unregister(this)
        //解绑ipc服务
        if (serviceBound) {
            // Unbinds whenever bindService succeeded, even if no connection has delivered a
            // service yet.
            activity?.unbindService(serviceConnection)
            serviceBound = false
        }
    }

    //region eventbus接受ipc推送数据
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onDetailUpdate(event: TradeDelegationEvent) {
        // The event is sticky, so one posted before register is delivered on registration; events
        // for other symbols are ignored and stay sticky.
        val quote = stockQuote
        if (!TextUtils.equals(quote?.getSymbol(), event.symbol)) {
            return
        }
        // Removing the matched sticky event stops it from being redelivered to a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event)
        // Ends any load-more spinner still running, whichever way the data arrived.
        this.smartRefreshLayout.finishLoadMore()
        // A full update replaces all rows; otherwise only the first item goes in at the top, e.g.
        // items [a, b] with isFullUpdate false prepends just a.
        when (event.isFullUpdate) {
            true -> adapter.setNewData(event.items)
            else -> adapter.addData(0, event.items[0])
        }
    }
    //endregion

    //region setupViews
    private fun setupViews() {
        this.smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh fetches nothing and just closes the indicator after 300 ms,
                // since pushed events keep the list current.
                smartRefreshLayout.finishRefresh(300)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }
        })

        adapter = RecyclerAdapter(context!!, stockQuote!!)
        // The header is a separate view, so data index 0 passed to addData is still the first
        // record row below it.
        val header = layoutInflater.inflate(R.layout.view_line_tran, recyclerView, false)
        adapter.setHeaderView(header)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = PanKouItemAnimator()
    }
    //endregion

    //region loadMore
    fun loadMore() {
        // The oldest shown row is the last one; with an empty list, the current time is sent
        // instead.
        val lastItem = adapter.getData().lastOrNull()
        ApiManager.getHttpClient().fetchTradeDelegations(stockQuote!!.symbol, lastItem?.timestamp ?: System.currentTimeMillis(), object : HttpCallback<TradeDelegationDataBean>() {
            override fun onError(error: SNBFClientException) {
                // Passing false marks the load as failed in the refresh layout.
                smartRefreshLayout.finishLoadMore(false)
            }

            override fun onResponse(resp: TradeDelegationDataBean) {
                // Fetched records are appended after the existing rows.
                adapter.addData(resp.items)
                smartRefreshLayout.finishLoadMore()
            }
        })
    }
    //endregion

    //region view holder
    class WeiTuoHolder(view: View) : BaseViewHolder(view) {
        var timeView: TextView? = view.findViewById(R.id.tv_time)
        var sideView: TextView? = view.findViewById(R.id.tv_orientation)
        var priceView: TextView? = view.findViewById(R.id.tv_price)
        var volumeView: TextView? = view.findViewById(R.id.tv_num)
        /**
         * Set alongside the side text: the side color for real rows, 0 for placeholders.
         */
        var sideColor: Int? = null
    }
    //endregion

    //region recycler adapter
    class RecyclerAdapter(context: Context, private val quote: StockQuote) :
            BaseQuickAdapter<TradeDelegationItemBean, WeiTuoHolder>(R.layout.item_level2_zhubiweituo) {

        private val colorUtil: ChartColorUtil = ChartColorUtil(context)

        override fun createBaseViewHolder(view: View?): WeiTuoHolder {
            return WeiTuoHolder(view!!)
        }

        override fun convert(holder: WeiTuoHolder?, bean: TradeDelegationItemBean?) {
            if (holder == null) {
                return
            }
            // A null bean renders a row of "--" with the neutral change color of a zero
            // difference.
            if (bean == null) {
                //placeholder
                holder.timeView?.text = "--"
                holder.sideView?.text = "--"
                holder.priceView?.text = "--"
                holder.priceView?.setTextColor(colorUtil.getChangeColor(0.0))
                holder.volumeView?.text = "--"
                holder.sideColor = 0
                return
            }
            holder.timeView?.text = DateUtils.formatTime(bean.timestamp)
            // Side 1 shows 买, and every other value shows 卖.
            holder.sideView?.text = if (bean.side == 1) "买" else "卖"
            holder.sideView?.setTextColor(colorUtil.getSideColor(bean.side))
            holder.priceView?.text = FloatRounder.format(bean.current)
            // Price color follows the difference from the previous close: current 10.5 with
            // lastClose 10.0 calls getChangeColor(0.5).
            holder.priceView?.setTextColor(colorUtil.getChangeColor(bean.current - quote.lastClose))
            holder.volumeView?.text = StockUtils.formatVolumeText(bean.trade_volume, quote)
            holder.sideColor = colorUtil.getSideColor(bean.side)
        }


    }
    //endregion

    //region private methods
    private val serviceConnection = object : ServiceConnection {
        // Only the scheduler drops the service here. messageService keeps its reference, and
        // onDestroyView still unbinds.
        override fun onServiceDisconnected(componentName: ComponentName) {
            attachMessageService(null)
        }

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The binder is cast to ServiceBinder to reach the service, which is kept in
            // messageService and passed to the controller.
            messageService = (iBinder as ServiceBinder).getService() as MessageService
            attachMessageService(messageService)
        }
    }
    //endregion
}
