/*
 * Shows OldPortFolio entries in a RecyclerView list and opens the stock quote list when a content
 * row is tapped. When type is "repurchase", the list holds two groups, each led by a title row and
 * a column-header row, and offset tells how many beanList entries belong to the first group. For
 * any other type, each row is a beanList entry. getItemViewType, bindHolder and toRealPosition
 * must agree on this row plan, so setOffset has to be called before binding.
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
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.color.StockColor
import com.sollenex.temp.stock.Stock

import java.util.Locale

class OldPortFolioAdapter(
        val beanList: ArrayList<OldPortFolio>,
        private val type: String?,
        private val barName: String?) : RecyclerView.Adapter<OldPortFolioAdapter.PortFolioViewHolder>() {
    /**
     * These view type ids are returned by getItemViewType and matched in createHolder; they only
     * need to differ from each other.
     */
    private val titleType = 10
    private val subtitleType = 1
    private val itemType = 2

    //第二组数据的起始偏移，每组前各有一条title和一条字段行
    private var offset: Int = 0
    /**
     * 设置偏移量
     */
    fun setOffset(off: Int) {
        // This only stores the value and refreshes nothing, so rows already bound keep the old
        // layout until the adapter is notified of a change.
        this.offset = off
    }

        /**
         * 创建ViewHolder
         */
        private fun createHolder(viewGroup: ViewGroup, viewType: Int): OldPortFolioAdapter.PortFolioViewHolder {
            // Every branch builds the same holder class and only the inflated layout differs;
            // unknown view types fall back to the content layout.
            return when (viewType) {
                titleType -> {//标题
                    val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_title_common, viewGroup, false)
                    PortFolioViewHolder(root)
                }
                subtitleType -> {//字段表
                    val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_title_common, viewGroup, false)
                    PortFolioViewHolder(root)
                }
                itemType -> {//内容
                    val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_item_common, viewGroup, false)
                    PortFolioViewHolder(root)
                }
                else -> {
                    val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_item_common, viewGroup, false)
                    PortFolioViewHolder(root)
                }
            }
        }

        /**
         * 数据绑定
         */
        private fun bindHolder(holder: OldPortFolioAdapter.PortFolioViewHolder, position: Int) {
            // Repurchase rows are laid out as 0 for the first title, 1 for its header, 2..offset+1
            // for first-group content, offset+2 for the second title, offset+3 for its header,
            // then the rest. With offset 3 and 6 beans, positions 5 and 6 are the second title and
            // header, and 7..9 are content.
            if (type == "repurchase") {//回购
                if (position == 0) {//附加title
                    holder.titleView?.text = holder.itemView.context.getString(R.string.buy_back_shen_min)
                } else if (position == offset + 2) {
                    holder.titleView?.text = holder.itemView.context.getString(R.string.buy_back_hu_min)
                } else if (position == 1 || position == offset + 3) {//附加subtitle
                    bindTitles(holder, position)
                } else {
                    bindContent(holder, position)
                }
            } else {//其它
                bindContent(holder, position)
            }

            // Only content rows get a click listener; the position captured at bind time is
            // converted to a beanList index before opening.
            if (getItemViewType(position) == itemType) {
                holder.itemView.setOnClickListener { i ->
                    val list = StockUtils.stocksFromPortFolios(beanList)
                    openStock(list, toRealPosition(position))
                }
            }
        }

        //进入行情
        private fun openStock(list: List<Stock>, position: Int) {
            // The activity is started from the application context rather than an Activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is added.
            val intent = IntentHelper.buildStockListIntentWithFlag(AppContext.application, list, position, true)
            intent.putExtra("extra_come_from_type", 361)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.application.startActivity(intent)

            // After the launch, a tracking event records the bar name and the tapped symbol.
            val track = TrackEvent(2800, 30)
            track.addProperty("type", "示例-")
            track.addProperty("bar_name", barName)
            track.addProperty("symbol", list[position].symbol)
            EventTracker.send(track)
        }

        /**
         * Maps an adapter position to a beanList index by subtracting the header rows before it.
         * With offset 3, position 4 becomes 2. Position 7 becomes 5, which is not below offset, so
         * it drops to 3. Other types return the position unchanged.
         */
        private fun toRealPosition(orginalPostion: Int): Int {
            var position = orginalPostion
            if(type == "repurchase") {
                position -= 2//减去第一组的title和字段行
                if(position - offset > -1) {
                    position -= 2
                }
            }
            return  position
        }

        /**
         * 数据正文填充
         */
        private fun bindContent(holder: OldPortFolioAdapter.PortFolioViewHolder, orginalPostion: Int) {
            val position = toRealPosition(orginalPostion)

            // Rows whose index falls outside beanList are not filled in.
            if (position < beanList.size) {
                val portFolio = beanList[position]
                holder.stockNameView?.text = portFolio.name
                holder.stockCodeView?.text = portFolio.symbol
                if (type == "repurchase") {//回购
                    holder.column2View?.setTextColor(StockColor.instance().textColor)
                    holder.column3View?.setTextColor(StockColor.instance().textColor)
                    // Values get two decimals, so current 2.5 gives "2.50%" and netProfit 0.123
                    // gives "0.12".
                    holder.column2View?.text = String.format(Locale.CHINA, "%.2f%%", portFolio.current)
                    holder.column3View?.text = String.format(Locale.CHINA, "%.2f", portFolio.netProfit)
                    // Both branches set the margin because holders are recycled. The last row of
                    // each group (index offset-1 or the final index) gets a 10dp gap, and every
                    // other row is reset to 0.
                    val layoutParams = holder.itemView.layoutParams
                    if (position != offset - 1 && position != beanList.size - 1) {
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            layoutParams.bottomMargin = 0
                        }
                    } else {
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            layoutParams.bottomMargin = DisplayUtils.dpToPx(10f).toInt()
                        }
                    }
                } else {//其它组合
                    StockPortfolioTextFormatter.setPortfolioText(holder.column2View, portFolio, "current")
                    StockPortfolioTextFormatter.setPortfolioText(holder.column3View, portFolio, "percent")
                    StockPortfolioTextFormatter.setPortfolioColor(holder.column2View, StockColor.instance(), portFolio, "current")
                    StockPortfolioTextFormatter.setPortfolioColor(holder.column3View, StockColor.instance(), portFolio, "percent")
                }
            }
        }

    /**
     * Fills the column headings with rate and per-unit profit labels for repurchase, and with
     * price and change labels otherwise.
     */
    private fun bindTitles(holder: OldPortFolioAdapter.PortFolioViewHolder, position: Int) {
            //column title
            if (type == "repurchase") {//回购
                holder.column2View?.text = holder.itemView.context.getString(R.string.column_title_bond_buy_back_profit_rate)
                holder.column3View?.text = holder.itemView.context.getString(R.string.column_title_bond_buy_back_profit_unit)
            } else {
                holder.column2View?.text = holder.itemView.context.getString(R.string.latest_price)
                holder.column3View?.text = holder.itemView.context.getString(R.string.stock_change_percentage)
            }
    }

    /**
     * One holder serves all three layouts. findViewById returns null for ids the layout lacks, so
     * the fields are nullable and binding uses safe calls.
     */
    inner class PortFolioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stockNameView: TextView? = itemView.findViewById(R.id.stock_name)
        val stockCodeView: TextView? = itemView.findViewById(R.id.stock_code)
        val column2View: TextView? = itemView.findViewById(R.id.column_two)
        val column3View: TextView? = itemView.findViewById(R.id.column_three)
        val titleView: TextView? = itemView.findViewById(R.id.title)

        init {
            // Hides the show_more view when the layout contains one.
            val more = itemView.findViewById<View>(R.id.show_more)
            more?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OldPortFolioAdapter.PortFolioViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: OldPortFolioAdapter.PortFolioViewHolder, position: Int) = bindHolder(holder, position)

    /**
     * For repurchase, only the four title and header positions differ; every other position is a
     * content row.
     */
    override fun getItemViewType(position: Int): Int {
        if (type == "repurchase") {
            if (position == 0 || position == offset + 2) {
                return titleType
            } else if (position == 1 || position == offset + 3) {
                return subtitleType
            }
        }

        return itemType
    }

    override fun getItemCount(): Int {
        // Two title rows and two header rows are added, so 6 beans give 10 rows.
        return if (type == "repurchase") {
            beanList.size + 4
        } else {
            beanList.size
        }
    }
}
