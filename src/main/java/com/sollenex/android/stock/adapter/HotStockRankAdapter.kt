/*
 * Feeds an expandable list of hot-stock ranking groups: each string in titleList becomes a group
 * row, and that group's stocks are looked up in titleMap by the same string. A group's children
 * are one column-header row followed by one row per stock, so child index n shows stock n-1. Rows
 * in the group titled specialZoneTitle show latest price and percent as text, while other groups
 * show percent plus a trend icon. Tapping a stock opens a detail list positioned on it, and
 * tapping a group's icon opens a portfolio list or a ranking table. Expansion and taps are
 * reported through EventTracker.
 */
package com.sollenex.android.stock.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.framework.MainApplication
import com.sollenex.android.R
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.stock.StockRankMoreTableActivity
import com.sollenex.android.stock.fragment.PortfolioListFragment2
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.view.ExpandableGroupAdapter
import com.sollenex.color.StockColor
import com.sollenex.temp.stock.Stock

/**
 * Both constructor collections are read on every count and bind call, so changes to them show up
 * on the next rebind.
 */
class HotStockRankAdapter(private val titleList: ArrayList<String>, private val titleMap: HashMap<String, ArrayList<OldPortFolio>>) : ExpandableGroupAdapter<HotStockRankAdapter.GroupViewHolder, HotStockRankAdapter.ChildViewHolder>() {

    /**
     * Group title compared against titleList entries to switch both the child column layout and
     * the target opened from the group icon.
     */
    private val specialZoneTitle = "星云专区"
    /**
     * View types returned by getChildViewType; createChildViewHolder inflates the header layout
     * for this value and the stock-item layout for any other.
     */
    private val contentTitleType = 1
    private val itemType = 2

    fun getTitleList() = titleList

    override fun createGroupViewHolder(viewGroup: ViewGroup): GroupViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_title_common, viewGroup, false)
        return GroupViewHolder(view)
    }

    override fun createChildViewHolder(viewGroup: ViewGroup, viewType: Int): ChildViewHolder {
        val childViewHolder: ChildViewHolder
        if (viewType == contentTitleType) {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_title_common, viewGroup, false)
            childViewHolder = ChildViewHolder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_item_hot_stock, viewGroup, false)
            childViewHolder = ChildViewHolder(view)
        }
        return childViewHolder
    }

    /**
     * Flips the arrow and logs the expanded group's title; position indexes titleList directly, so
     * it must be in range.
     */
    override fun onGroupExpanded(groupVH: GroupViewHolder, position: Int) {
        setArrowIcon(groupVH.titleView, true)

        TrackEvent(2800, 28).apply {
            addProperty("tab", "示例热股")
            addProperty("bar_name", titleList[position])
            EventTracker.track(this)
        }
    }

    override fun onGroupCollapsed(groupVH: GroupViewHolder, position: Int) {
        setArrowIcon(groupVH.titleView, false)
    }

    /**
     * The left compound drawable shows the state, a down arrow when expanded and a right arrow
     * when collapsed; a null view is ignored.
     */
    private fun setArrowIcon(view: TextView?, isExpand: Boolean) {
        if (isExpand) {
            view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down_blue, 0, 0, 0)
        } else {
            view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right_blue, 0, 0, 0)
        }
    }


    override fun bindGroupViewHolder(viewHolder: GroupViewHolder, groupPos: Int) {
        with(viewHolder) {
            // Guards against a position beyond titleList, in which case the holder keeps whatever
            // it showed before.
            if (groupPos < titleList.size) {
                this.titleView?.text = titleList[groupPos]
                // The arrow is set from this group's expanded state only when the title has no
                // right-side compound drawable (index 2 of left, top, right, bottom).
                if (this.titleView?.compoundDrawables?.get(2) == null) {
                    setArrowIcon(this.titleView, expandedStates[groupPos])
                }
                this.iconView?.setOnClickListener { v ->
                    openGroupTarget(v.context, titleList[groupPos])
                }
            }
        }
    }

    override fun bindChildViewHolder(viewHolder: ChildViewHolder, groupPos: Int, childPos: Int, type: Int) {
        with(viewHolder) {
            // Null when the group has no entry in titleMap; then only the bottom margin below is
            // applied.
            ensureExpandedSize(groupPos)?.let { list ->
                val pos = childPos - 1
                if (pos < list.size) {
                    when (type) {
                        itemType -> {
                            val portfolio = list[pos]
                            this.nameView?.text = portfolio.name
                            this.codeView?.text = portfolio.symbol
                            // Special-zone rows fill columns two and three with current price and
                            // percent, both coloured by StockColor, and hide the trend icon.
                            if (titleList[groupPos] == specialZoneTitle) {
                                StockPortfolioTextFormatter.setPortfolioText(this.columnTwoView, portfolio, "current")
                                StockPortfolioTextFormatter.setPortfolioText(this.columnThreeTextView, portfolio, "percent")
                                StockPortfolioTextFormatter.setPortfolioColor(this.columnTwoView, StockColor.instance(), portfolio, "current")
                                StockPortfolioTextFormatter.setPortfolioColor(this.columnThreeTextView, StockColor.instance(), portfolio, "percent")
                                this.columnThreeTextView?.visibility = View.VISIBLE
                                this.columnThreeIconView?.visibility = View.GONE
                            } else {
                                // Other groups show percent in column two and a trend icon from
                                // increment, whose direction depends on isRedUp.
                                StockPortfolioTextFormatter.setPortfolioText(this.columnTwoView, portfolio, "percent")
                                StockPortfolioTextFormatter.setPortfolioColor(this.columnTwoView, StockColor.instance(), portfolio, "percent")
                                StockPortfolioTextFormatter.setTrendIcon(this.columnThreeIconView, portfolio.increment, StockColor.instance().isRedUp())
                                this.columnThreeTextView?.visibility = View.GONE
                                this.columnThreeIconView?.visibility = View.VISIBLE
                            }
                            // The whole group list is converted, so the detail screen receives
                            // every stock of the group with the tapped one selected by childPos -
                            // 1.
                            this.itemView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val stocks = StockUtils.stocksFromPortFolios(list)
                                    openStockDetail(stocks, groupPos, childPos - 1)
                                }
                            })
                        }
                        // The header's column captions follow the same special-zone split as the
                        // item rows.
                        contentTitleType -> {
                            if (titleList[groupPos] == specialZoneTitle) {
                                this.columnTwoView?.text = this.itemView.context.getString(R.string.latest_price)
                                this.columnThreeView?.text = this.itemView.context.getString(R.string.stock_change_percentage)
                            } else {
                                this.columnTwoView?.text = this.itemView.context.getString(R.string.stock_change_percentage)
                                this.columnThreeView?.text = "趋势"
                            }
                        }
                    }
                }
            }
            val layoutParams = this.itemView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                // Only the last child of a group gets the 10dp gap: with 5 stocks getChildCount is
                // 6, so childPos 5 gets the margin and childPos 0 to 4 get 0.
                if (childPos == getChildCount(groupPos) - 1) {
                    layoutParams.bottomMargin = DisplayUtils.dpToPx(10f).toInt()
                } else {
                    layoutParams.bottomMargin = 0
                }
            }
        }
    }

    /**
     * Starts the detail list from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * added, and then logs the tapped symbol.
     */
    private fun openStockDetail(stocks: List<Stock>, trackPos: Int, stockPos: Int) {
        val intent = IntentHelper.buildStockListIntentWithFlag(MainApplication.instance, stocks, stockPos, true)
        intent.putExtra("extra_come_from_type", 313)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        MainApplication.instance.startActivity(intent)

        TrackEvent(2800, 30).apply {
            addProperty("type", "示例-")
            // An out-of-range group index logs an empty bar name instead of throwing.
            addProperty("bar_name", if (trackPos < titleList.size) titleList[trackPos] else "")
            // stockPos comes from a child already checked against the list size, so this index is
            // within stocks.
            addProperty("symbol", stocks[stockPos].symbol)
            EventTracker.track(this)
        }
    }

    /**
     * The special-zone title opens a portfolio list; every other title opens the ranking table.
     */
    private fun openGroupTarget(context: Context, title: String) {
        if (title == specialZoneTitle) {
            PortfolioListFragment2.start(context, "示例-专区", "dj", "desc")
        } else {
            openRankMore(context, title)
        }
    }

    private fun openRankMore(context: Context, title: String) {
        // The table type comes from periodToType, and the page name is a fixed prefix followed by
        // the title.
        context.startActivity(StockRankMoreTableActivity.newIntent(context, periodToType(title), "示例-沪深$title"))
        TrackEvent(2800, 29).apply {
            addProperty("bar_name", title)
            EventTracker.track(this)
        }
    }

    /**
     * Maps a title to a table type, for example "24小时最热" gives 2; any unknown title falls back to
     * 1.
     */
    private fun periodToType(period: String) = when (period) {
        "1小时最热" -> 1
        "24小时最热" -> 2
        else -> 1
    }

    override fun getGroupCount() = titleList.size

    /**
     * Stock count plus one header row, for example 5 stocks gives 6; a group missing from titleMap
     * gives 0, so it shows no header either.
     */
    override fun getChildCount(groupPos: Int) = ensureExpandedSize(groupPos)?.size?.let { it + 1 } ?: 0

    /**
     * Depends only on childPos, so every group starts with exactly one header row.
     */
    override fun getChildViewType(childPos: Int): Int {
        return if (childPos == 0) {
            contentTitleType
        } else {
            itemType
        }
    }

    // Stocks of the given group, or null when the group index or its title is unknown
    private fun ensureExpandedSize(groupPos: Int) = if (groupPos < titleList.size && titleMap.containsKey(titleList[groupPos])) titleMap[titleList[groupPos]] else null

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.title)
        val iconView = itemView.findViewById<ImageView>(R.id.show_more)
    }

    /**
     * One holder class serves both child layouts; an id absent from the inflated layout leaves
     * that field null, and binds reach the fields through safe calls.
     */
    inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.stock_name)
        val codeView = itemView.findViewById<TextView>(R.id.stock_code)
        val columnTwoView = itemView.findViewById<TextView>(R.id.column_two)
        val columnThreeView = itemView.findViewById<TextView>(R.id.column_three)
        val columnThreeTextView = itemView.findViewById<TextView>(R.id.column_three_text)
        val columnThreeIconView = itemView.findViewById<ImageView>(R.id.column_three_icon)
    }
}
