/*
 * Binds an expandable RecyclerView list of fund portfolios grouped by FundType. Each group is an
 * entry of fundTypeList, and its children come from portfoliosByType: child position 0 is a header
 * row and positions 1..n are the portfolios, so portfolio indexes are always the child position
 * minus one. When listStyle is 1, fund layouts are used, with a show-more button and row clicks
 * that open screens. Any other value uses the global rank row layout without those actions.
 * Expanding a group turns its arrow and records a tracking event, and tapping a portfolio row
 * starts a stock list activity and records another event.
 */
package com.sollenex.android.stock.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.framework.App
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.stock.fragment.FundPortfolioFragment
import com.sollenex.android.stock.model.FundType
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.view.ExpandableGroupAdapter
import com.sollenex.color.StockColor
import com.sollenex.temp.stock.Stock
import java.util.Locale

/**
 * listStyle picks layouts and actions: 1 means the fund style, and any other value means the
 * global rank style.
 */
class FundPortfolioAdapter(fundTypeList: ArrayList<FundType>, fundMap: HashMap<FundType, ArrayList<OldPortFolio>>, private var listStyle: Int) : ExpandableGroupAdapter<FundPortfolioAdapter.GroupViewHolder, FundPortfolioAdapter.ChildViewHolder>() {

    /**
     * The setter is private, so only init assigns this list, and group positions index it
     * directly.
     */
    var fundTypeList: ArrayList<FundType>  //一级分组
        private set
    private var portfoliosByType: HashMap<FundType, ArrayList<OldPortFolio>>
    /**
     * These codes tag child rows, not groups: groupViewType marks the header at child position 0,
     * and childViewType marks portfolio rows.
     */
    private val groupViewType = 1
    private val childViewType = 2

    init {
        this.fundTypeList = fundTypeList
        this.portfoliosByType = fundMap
    }

    public override fun createGroupViewHolder(viewGroup: ViewGroup): GroupViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_title_common, viewGroup, false)
        // The show-more button stays visible only in the fund style.
        return GroupViewHolder(v, listStyle == 1)
    }

    public override fun createChildViewHolder(viewGroup: ViewGroup, viewType: Int): ChildViewHolder {
        val v: View
        // The header row is built with needStockView false, so all of its stock view fields stay
        // null.
        if (viewType == groupViewType) {
            v = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_title_common, viewGroup, false)
            return ChildViewHolder(v, false)
        } else {
            if (listStyle == 1) {
                v = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_item_common, viewGroup, false)
            } else {
                v = LayoutInflater.from(viewGroup.context).inflate(R.layout.stock_rank_global_list_item, viewGroup, false)
            }
            return ChildViewHolder(v, true)
        }
    }

    /**
     * The tab name sent with the event depends on listStyle, and bar_name is the type name of the
     * expanded group.
     */
    override fun onGroupExpanded(groupVH: GroupViewHolder, position: Int) {
        setArrow(groupVH.titleView, true)
        var tabTitle = ""
        if (this.listStyle == 1) {
            tabTitle = groupVH.itemView.context.getString(R.string.quote_center_tab_title_fund)
        } else {
            tabTitle = groupVH.itemView.context.getString(R.string.quote_center_tab_title_global)
        }

        val event = TrackEvent(2800, 28)
        event.put("tab", tabTitle)
        event.put("bar_name", fundTypeList[position].getTypeName())
        EventTracker.track(event)
    }

    override fun onGroupCollapsed(groupVH: FundPortfolioAdapter.GroupViewHolder, position: Int) {
        setArrow(groupVH.titleView, false)
    }

    /**
     * Sets only the left compound drawable, pointing down for expanded and right for collapsed. A
     * null view does nothing.
     */
    private fun setArrow(view: TextView?, expandState: Boolean) {
        if (expandState) {
            view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down_blue, 0, 0, 0)
        } else {
            view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right_blue, 0, 0, 0)
        }
    }

    override fun bindGroupViewHolder(viewHolder: GroupViewHolder, position: Int) {
        if (position < fundTypeList.size) {
            if (viewHolder.titleView != null) {
                viewHolder.titleView?.setText(fundTypeList[position].getTypeName())
            }

            // The arrow is reapplied from expandedStates for this position only when the
            // right-hand compound drawable (index 2) is absent.
            val drawable = viewHolder.titleView?.getCompoundDrawables()?.get(2)
            if (drawable == null) {
                setArrow(viewHolder.titleView, expandedStates[position])
            }

            if (listStyle == 1) {
                // In the fund style, show-more opens the fund page for this group's type.
                viewHolder.showMoreView?.setOnClickListener({ openFundPage(fundTypeList[position]) })
            }
        }
    }

    override fun bindChildViewHolder(viewHolder: ChildViewHolder, groupPos: Int, childPos: Int, viewType: Int) {
        // This is null when the group index is out of range or its type has no entry in the map;
        // then no portfolio data is bound.
        val portfolioList = ensureExpandedSize(groupPos)
        portfolioList?.let {
            // Child 0 is the header, so childPos 3 binds portfolioList[2]. The bound check keeps
            // the index inside the list.
            if (viewType == childViewType && childPos - 1 < portfolioList.size) {
                val portfolio = portfolioList[childPos - 1]

                viewHolder.nameView?.setText(portfolio.name)
                viewHolder.codeView?.setText(portfolio.symbol)
                viewHolder.imageView?.setImageUrl(buildAvatarUrl(portfolio.symbol))
                // The formatter fills the current and percent columns, and the colours come from
                // the shared StockColor instance.
                StockPortfolioTextFormatter.setPortfolioText(viewHolder.column2View, portfolio, "current")
                StockPortfolioTextFormatter.setPortfolioText(viewHolder.column3View, portfolio, "percent")
                StockPortfolioTextFormatter.setPortfolioColor(viewHolder.column2View, StockColor.instance(), portfolio, "current")
                StockPortfolioTextFormatter.setPortfolioColor(viewHolder.column3View, StockColor.instance(), portfolio, "percent")

                if (listStyle == 1) {
                    viewHolder.itemView.setOnClickListener {
                        // The whole group is converted to stocks and the tapped index is passed
                        // along, so the opened list starts at the tapped stock.
                        openStockList(StockUtils.stocksFromPortFolios(portfolioList), groupPos, childPos - 1)
                    }
                }
            }
        }

        val lp = viewHolder.itemView.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            val marginLayoutParams = lp as ViewGroup.MarginLayoutParams
            // Only the last child of a group gets a 10dp bottom gap. For example, 4 portfolios
            // give 5 children, so childPos 4 gets the gap. Every other row is reset to 0 because
            // holders are reused.
            if (childPos == getChildCount(groupPos) - 1) {
                marginLayoutParams.bottomMargin = DisplayUtils.dpToPx(10f).toInt()
            } else {
                marginLayoutParams.bottomMargin = 0
            }
        }
    }

    private fun buildAvatarUrl(symbol: String): String {
        // Inserts the symbol into the image URL pattern.
        return String.format(Locale.CHINA, "https://images.example/stocks/%s.png", symbol)
    }

    private fun openStockList(stocks: List<Stock>, groupPos: Int, childPos: Int) {
        val intent = IntentHelper.buildStockListIntentWithFlag(App.INSTANCE, stocks, childPos, true)
        // The extra marks where the screen was opened from. NEW_TASK is needed because the
        // activity starts from the application context, not from an activity.
        intent.putExtra("extra_come_from_type", 361)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.INSTANCE.startActivity(intent)

        val event = TrackEvent(2800, 30)
        event.put("type", "Acme-")

        var barName = ""
        // An out-of-range group index sends an empty bar name instead of throwing.
        if (groupPos < fundTypeList.size) {
            barName = fundTypeList[groupPos].getTypeName()
        }
        event.put("bar_name", barName)
        // childPos has already had the header offset removed, so it indexes stocks directly.
        event.put("symbol", stocks[childPos].getSymbol())
        EventTracker.track(event)
    }

    private fun openFundPage(type: FundType) {
        FundPortfolioFragment.start(App.INSTANCE, type)
    }

    override fun getGroupCount(): Int {
        return fundTypeList.size
    }

    override fun getChildCount(groupPos: Int): Int {
        val portfolios = ensureExpandedSize(groupPos)
        // The +1 counts the header row. A group without map data has 0 children, so it shows no
        // header.
        return if (portfolios != null) portfolios.size + 1 else 0
    }

    override fun getChildViewType(position: Int): Int {
        // Within a group, only position 0 is the header.
        return if (position == 0) groupViewType else childViewType
    }

    /**
     * Looks up a group's portfolio list by its type, and returns null on a bad index or a missing
     * key.
     */
    private fun ensureExpandedSize(i: Int): ArrayList<OldPortFolio>? {
        if (i < fundTypeList.size && portfoliosByType.containsKey(fundTypeList[i])) {
            return portfoliosByType[fundTypeList[i]]
        }
        return null
    }

    inner class GroupViewHolder : RecyclerView.ViewHolder {

        val titleView: TextView?
        val showMoreView: ImageView?

        constructor(itemView: View, canShowMore: Boolean) : super(itemView) {
            titleView = itemView.findViewById(R.id.title)
            showMoreView = itemView.findViewById(R.id.show_more)
            // Hides the show-more view when it is not allowed; if the layout lacks the view, the
            // safe call skips this.
            if (!canShowMore) {
                showMoreView?.visibility = View.GONE
            }
        }
    }

    inner class ChildViewHolder : RecyclerView.ViewHolder {
        var nameView: TextView? = null
        var codeView: TextView? = null
        var column2View: TextView? = null
        var column3View: TextView? = null
        /**
         * 頭像
         */
        var imageView: NetImageView? = null

        /**
         * When needStockView is false, no views are looked up, so every ?. call in
         * bindChildViewHolder does nothing for header rows.
         */
        constructor(itemView: View, needStockView: Boolean) : super(itemView) {
            if (needStockView) {
                nameView = itemView.findViewById(R.id.stock_name)
                codeView = itemView.findViewById(R.id.stock_code)
                column2View = itemView.findViewById(R.id.column_two)
                column3View = itemView.findViewById(R.id.column_three)
                imageView = itemView.findViewById(R.id.stock_image)
            }
        }
    }
}
