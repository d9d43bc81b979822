/*
 * Shows the buy and sell order-book levels of one quote in two lists, each with a detail panel for
 * its selected level. The quote comes from the fragment arguments, and the adapters are set up
 * only when it is present. While visible, the fragment polls getPanKouDetail every two seconds
 * with the selected buy and sell level numbers, refills both lists and rebinds both detail panels.
 * Tapping a row changes the selection and fetches at once. Refresh stops when the fragment is
 * paused or hidden and restarts when it resumes or is shown.
 */
package com.sollenex.android.stock.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.model.PanKouDataBean
import com.sollenex.android.stock.model.PanKouDetailBean
import com.sollenex.android.stock.view.level2.DetailLevel2View
import com.sollenex.android.stock.view.level2.OrderItem
import com.sollenex.android.stock.view.level2.PankouLevel
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.common.StockTypeUtils
import com.sollenex.temp.BaseFragment
import com.sollenex.temp.stock.StockQuote

/**
 * 全景盘口
 */
class Level2DetailQJPKFragment : BaseFragment() {
    private val rvBuyDelegate = bindView<RecyclerView>(R.id.rv_buy)
    private val rvSellDelegate = bindView<RecyclerView>(R.id.rv_sell)
    private val buyDetailViewDelegate = bindView<DetailLevel2View>(R.id.buy_detail_view)
    private val sellDetailViewDelegate = bindView<DetailLevel2View>(R.id.sell_detail_view)

    private val rvBuy: RecyclerView by rvBuyDelegate
    private val rvSell: RecyclerView by rvSellDelegate
    private val buyDetailView: DetailLevel2View by buyDetailViewDelegate
    private val sellDetailView: DetailLevel2View by sellDetailViewDelegate

    /**
     * Read from the arguments in onCreateView; while it is null, loadPanKou returns without a
     * request.
     */
    private var quote: StockQuote? = null
    private var buyAdapter: RecyclerAdapter? = null
    private var sellAdapter: RecyclerAdapter? = null

    /**
     * Zero-based selected rows; the request and the labels add one, so row 0 is level 1 ("买1").
     */
    private var buyPosition = 0
    private var sellPosition = 0

    /**
     * Runs the repeating refresh posts on the thread that created the fragment.
     */
    private val handler = Handler()

    companion object {
        fun newInstance(quote: StockQuote?): Level2DetailQJPKFragment {
            val fragment = Level2DetailQJPKFragment()
            val bundle = Bundle()
            // Stored under the key "quote", the same key onCreateView reads.
            bundle.putParcelable("quote", quote)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        quote = arguments?.getParcelable("quote")
        return inflater.inflate(R.layout.fragment_level2_quanjingpankou, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a quote the adapters stay null and no item click listeners are set.
        if (quote != null) {
            setupAdapters()
        }
    }

    /**
     * Requires quote to be non-null, since the !! asserts throw otherwise.
     */
    fun setupAdapters() {
        buyAdapter = RecyclerAdapter(context, quote!!, true)
        sellAdapter = RecyclerAdapter(context, quote!!, false)

        rvBuy.adapter = buyAdapter
        rvSell.adapter = sellAdapter

        // A tap highlights the row and shows its current data in the detail panel right away, then
        // requests fresh data for the new level.
        buyAdapter?.setOnItemClickListener { _, _, position ->
            buyPosition = position
            buyAdapter?.setSelectedPosition(position)
            bindDetail(buyDetailView, "买" + (position + 1), buyAdapter?.getItem(position) as PanKouDetailBean?)
            loadPanKou()
        }

        sellAdapter?.setOnItemClickListener { _, _, position ->
            sellPosition = position
            sellAdapter?.setSelectedPosition(position)
            bindDetail(sellDetailView, "卖" + (position + 1), sellAdapter?.getItem(position) as PanKouDetailBean?)
            loadPanKou()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            stopRefresh()
        } else {
            startRefresh()
        }
    }

    override fun onPause() {
        super.onPause()
        stopRefresh()
    }

    override fun onResume() {
        super.onResume()
        startRefresh()
    }

    /**
     * Loads now and posts itself again after 2000 ms, so it repeats until stopRefresh removes the
     * pending post.
     */
    private fun startRefresh() {
        loadPanKou()
        handler.postDelayed({ startRefresh() }, 2000)
    }

    private fun stopRefresh() {
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    fun loadPanKou() {
        val q = quote ?: return
        val client = ApiManager.getHttpClient()
        // Level numbers are one-based: selected index 1 asks for level 2.
        client.getPanKouDetail(q.symbol, buyPosition + 1, sellPosition + 1,
            object : HttpCallback<PanKouDataBean?>() {
                override fun onSuccess(bean: PanKouDataBean?) {
                    // The response lists replace the adapter data; a null bean or null list is
                    // passed on as null.
                    buyAdapter?.setNewData(bean?.buy_list as List<Any>?)
                    sellAdapter?.setNewData(bean?.sell_list as List<Any>?)
                    // Rebinds the panels from the stored positions, so the selection carries over
                    // each refresh.
                    bindDetail(buyDetailView, "买" + (buyPosition + 1), buyAdapter?.getItem(buyPosition) as PanKouDetailBean?)
                    bindDetail(sellDetailView, "卖" + (sellPosition + 1), sellAdapter?.getItem(sellPosition) as PanKouDetailBean?)
                }

                override fun onFailure(e: SNBFClientException?) {
                }
            })
    }

    fun bindDetail(detailView: DetailLevel2View, desc: String, bean: PanKouDetailBean?) {
        // A null bean leaves the panel as it was.
        if (bean == null) return

        // The bean's number becomes the level's count, and its count, widened to Long, becomes the
        // amount.
        val level = PankouLevel().apply {
            label = desc
            count = bean.number
            amount = bean.count.toLong()
        }

        // Each order in order_list becomes one entry labelled with its toString text.
        bean.order_list.forEach {
            val orderItem = OrderItem().apply {
                label = it.toString()
            }
            level.entries.add(orderItem)
        }

        // The quote is converted to the chart stock type that the view takes.
        detailView.setData(level, StockUtils.toChartStock(quote))
    }

    /**
     * Adapter for one side of the book; isBuy picks the highlight colour and the colour of the
     * holder's position badge.
     */
    class RecyclerAdapter(
        private val context: Context?,
        private val quote: StockQuote,
        private val isBuy: Boolean
    ) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_level2_pankou_detail) {

        /**
         * Index of the highlighted row, so the first row starts selected.
         */
        private var selectedPosition = 0
        private val chartColorUtil = ChartColorUtil(context)

        override fun convert(helper: BaseViewHolder?, item: Any?) {
            // The casts route each row to the typed bindDetail with a PanKouDetailHolder.
            bindDetail(helper as PanKouDetailHolder?, item as PanKouDetailBean?)
        }

        /**
         * Every row gets a PanKouDetailHolder, which the cast in convert relies on.
         */
        override fun createBaseViewHolder(view: View?): BaseViewHolder {
            return createPanKouDetailHolder(view)
        }

        protected fun createPanKouDetailHolder(view: View?): PanKouDetailHolder {
            return PanKouDetailHolder(view!!, isBuy)
        }

        protected fun bindDetail(holder: PanKouDetailHolder?, bean: PanKouDetailBean?) {
            if (holder == null) return

            // The shown row number is one-based: adapter position 0 shows 1.
            holder.getTvPosition().text = (holder.adapterPosition + 1).toString()
            // A missing bean shows dashes, in the colour for a zero change.
            if (bean == null) {
                holder.getTvPrice().text = "--"
                holder.getTvPrice().setTextColor(
                    chartColorUtil.getColor(0.0)
                )
                holder.getTvNum().text = "--"
            } else {
                holder.getTvPrice().text = StockTypeUtils.formatPrice(
                    quote.getTickSize(),
                    bean.price
                )
                // The colour follows the change from last close: a price of 10.5 against a last
                // close of 10.2 passes 0.3, a positive change.
                holder.getTvPrice().setTextColor(
                    chartColorUtil.getColor(
                        bean.price - quote.lastClose
                    )
                )
                // The volume text is formatted by StockUtils with the quote.
                holder.getTvNum().text = StockUtils.formatVolumeText(bean.count.toLong(), quote)
            }
            // Only the selected row gets the buy or sell background; the other rows are set
            // transparent, which also resets recycled views.
            if (holder.adapterPosition == selectedPosition) {
                holder.getLlBg().setBackgroundColor(
                    ResourceUtils.getColor(if (isBuy) R.color.toolbar_button_buy_color else R.color.toolbar_button_sell_color)
                )
            } else {
                holder.getLlBg().setBackgroundColor(
                    ResourceUtils.getColor(R.color.transparent)
                )
            }
        }

        /**
         * Rebinds all rows so the old highlight is cleared and the new one is drawn.
         */
        fun setSelectedPosition(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up the row's views once; the position badge gets its buy or sell colour when the
     * holder is created.
     */
    class PanKouDetailHolder(view: View, isBuy: Boolean) : BaseViewHolder(view) {
        private val llBg: LinearLayout
        private val llPosition: XmlCustomLinearLayout
        private val tvPosition: TextView
        private val tvPrice: TextView
        private val tvNum: TextView

        init {
            llBg = view.findViewById(R.id.ll_bg)
            llPosition = view.findViewById(R.id.ll_position)
            tvPosition = view.findViewById(R.id.tv_position)
            tvPrice = view.findViewById(R.id.tv_price)
            tvNum = view.findViewById(R.id.tv_num)
            llPosition.setDefaultBackgroundColor(
                if (isBuy) ResourceUtils.getColor(R.color.toolbar_button_buy_color) else ResourceUtils.getColor(
                    R.color.toolbar_button_sell_color
                )
            )
        }

        fun getLlBg() = llBg
        fun getTvPosition() = tvPosition
        fun getTvPrice() = tvPrice
        fun getTvNum() = tvNum
    }
}
