/*
 * Binds margin trading rows to a RecyclerView. type_ decides which pair of metrics fills the first
 * two value columns, and the third column always shows item.percent, colored by StockColor.
 * Callers load rows through setData, which swaps in a new list, or appendData, which adds to the
 * current one; both also set type_ and redraw every row. A row click opens either the bank-mode
 * detail list for a category or the single stock margin page.
 */
package com.sollenex.android.stock.quotecenter.margin

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.stock.debounce.setDebouncedClick
import com.sollenex.android.stock.model.MarginListData.DataEntry
import com.sollenex.color.StockColor
import com.sollenex.temp.stock.StockQuote

class MarginTradingAdapter(
    val context: Context?,
    entries: MutableList<DataEntry>?,
    var category: String? = "",
    var categoryCode: String? = "",
    var type: Boolean = false // 为 true 时点击直接进入个股两融页
) : RecyclerView.Adapter<MarginTradingAdapter.StockViewHolder>() {

    /**
     * Read-only from outside; only setData replaces the list, and it stores the caller's list
     * instance itself rather than a copy.
     */
    var entries: MutableList<DataEntry>? = entries
        private set

    /**
     * Metric selector from 0 to 3, set by setData or appendData; any other value fills neither of
     * the first two lines.
     */
    private var type_: Int = 0
    private var colorHelper: StockColor = StockColor.instance()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockViewHolder {
        return StockViewHolder(LayoutInflater.from(context).inflate(R.layout.margin_trading_adapter_item, parent, false))
    }

    override fun getItemCount(): Int {
        return entries?.size ?: 0
    }

    override fun onBindViewHolder(holder: StockViewHolder, position: Int) {
        val item = entries!![position]
        holder.tvStockName.text = item.getName()
        holder.tvStockSymbol.text = item.getSymbol()
        holder.tvStockSymbol.visibility = if (item.getSymbol().isNullOrEmpty()) View.GONE else View.VISIBLE
        // Example: type_ 3 shows the balance amount with balancePercent, while type_ 2 shows the
        // same amount with marginTradingAmtBalanceRatio.
        when (type_) {
            0 -> {
                holder.tvStockLine1.text = NumberFormatUtil.formatAmount(item.marginTradingBuyAmt)
                holder.tvStockLine2.text = NumberFormatUtil.formatPercent(item.marginTradingBuyAmtRatio, 2)
            }
            1 -> {
                holder.tvStockLine1.text = NumberFormatUtil.formatAmount(item.marginTradingNetBuyAmt)
                holder.tvStockLine2.text = NumberFormatUtil.formatPercent(item.marginTradingNetBuyAmtRatio, 2)
            }
            2 -> {
                holder.tvStockLine1.text = NumberFormatUtil.formatAmount(item.marginTradingAmtBalance)
                holder.tvStockLine2.text = NumberFormatUtil.formatPercent(item.marginTradingAmtBalanceRatio, 2)
            }
            3 -> {
                holder.tvStockLine1.text = NumberFormatUtil.formatAmount(item.marginTradingAmtBalance)
                holder.tvStockLine2.text = NumberFormatUtil.formatPercent(item.balancePercent, 2)
            }
        }
        holder.tvStockLine3.text = NumberFormatUtil.formatPercent(item.percent, 2)
        holder.tvStockLine3.setTextColor(colorHelper.getColor(item.percent))
        holder.rootView.setDebouncedClick {
            // Category rows open the detail list in bank mode on its first tab; the row's own
            // industry code is used when present, and categoryCode only when it is empty.
            if (!type && !category.isNullOrEmpty()) {
                MarginStockDataDetailListActivity.start(
                    context!!, "MarginTradingBank",
                    item.getName(),
                    category!!,
                    if (item.getIndCode().isNullOrEmpty()) categoryCode!! else item.getIndCode(),
                    0
                )
            } else {
                // Only name and symbol are passed on to the single stock page.
                val stockQuote = StockQuote()
                stockQuote.name = item.getName()
                stockQuote.symbol = item.getSymbol()
                SingleStockMarginActivity.start(context, stockQuote)
            }
        }
    }

    fun setData(type: Int, list: MutableList<DataEntry>) {
        type_ = type
        entries = list
        notifyDataSetChanged()
    }

    fun appendData(type: Int, list: List<DataEntry>) {
        type_ = type
        // When entries is null nothing is added, since there is no list to append to.
        entries?.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Looks up the five views once per inflated row so binding does not repeat findViewById.
     */
    class StockViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view
        val tvStockName: TextView = view.findViewById(R.id.tv_stock_name)
        val tvStockSymbol: TextView = view.findViewById(R.id.tv_stock_symbol)
        val tvStockLine1: TextView = view.findViewById(R.id.tv_stock_one)
        val tvStockLine2: TextView = view.findViewById(R.id.tv_stock_two)
        val tvStockLine3: TextView = view.findViewById(R.id.tv_stock_third)
    }
}
