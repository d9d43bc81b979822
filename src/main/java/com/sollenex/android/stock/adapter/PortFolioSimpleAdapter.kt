/*
 * Shows each OldPortFolio as one content row with name, symbol, price and change, and opens the
 * stock quote list at the tapped entry. Adapter positions map one-to-one onto beanList, with no
 * header rows or offset. createHolder ignores the view type and always inflates the content
 * layout.
 */
package com.sollenex.android.stock.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rensara.framework.AppContext
import com.sollenex.android.R
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.color.StockColor
import com.sollenex.temp.stock.Stock

class PortFolioSimpleAdapter(
    val beanList: ArrayList<OldPortFolio>,
    private val barName: String?
) : RecyclerView.Adapter<PortFolioSimpleAdapter.PortFolioItemViewHolder>() {

    private fun createHolder(viewGroup: ViewGroup, viewType: Int): PortFolioItemViewHolder {
        return PortFolioItemViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.quote_center_list_content_item_common,
                viewGroup,
                false
            )
        )
    }

    /**
     * 数据绑定
     */
    private fun bindHolder(viewHolder: PortFolioItemViewHolder, position: Int) {
        // Positions past the end of beanList are left unbound and get no click listener.
        if (position < beanList.size) {
            val portFolio = beanList[position]
            viewHolder.stockNameView?.text = portFolio.name
            viewHolder.stockCodeView?.text = portFolio.symbol
            // Text and up/down colouring of the price and percent columns come from
            // StockPortfolioTextFormatter.
            StockPortfolioTextFormatter.setPortfolioText(viewHolder.column2View, portFolio, "current")
            StockPortfolioTextFormatter.setPortfolioText(viewHolder.column3View, portFolio, "percent")
            StockPortfolioTextFormatter.setPortfolioColor(viewHolder.column2View, StockColor.instance(), portFolio, "current")
            StockPortfolioTextFormatter.setPortfolioColor(viewHolder.column3View, StockColor.instance(), portFolio, "percent")
            // On each tap, the listener rebuilds the stock list from the whole beanList and opens
            // it at the position captured when this row was bound.
            viewHolder.itemView.setOnClickListener { _ ->
                val list = StockUtils.stocksFromPortFolios(beanList)
                openStock(list, position)
            }
        }
    }

    //进入行情
    private fun openStock(list: List<Stock>, position: Int) {
        // The activity is launched from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // added. A tracking event with the bar name and the tapped symbol is then sent.
        val intent = IntentHelper.buildStockListIntentWithFlag(AppContext.application, list, position, true)
        intent.putExtra("extra_come_from_type", 361)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContext.application.startActivity(intent)

        val track = TrackEvent(2800, 30)
        track.addProperty("type", "示例-")
        track.addProperty("bar_name", barName)
        track.addProperty("symbol", list[position].symbol)
        EventTracker.send(track)
    }

    /**
     * The fields are nullable because findViewById returns null when the layout lacks an id, and
     * binding writes to them through safe calls.
     */
    inner class PortFolioItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stockNameView: TextView? = itemView.findViewById(R.id.stock_name)
        val stockCodeView: TextView? = itemView.findViewById(R.id.stock_code)
        val column2View: TextView? = itemView.findViewById(R.id.column_two)
        val column3View: TextView? = itemView.findViewById(R.id.column_three)

    }

    override fun onBindViewHolder(holder: PortFolioItemViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortFolioItemViewHolder {
        return createHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return beanList.size
    }
}
