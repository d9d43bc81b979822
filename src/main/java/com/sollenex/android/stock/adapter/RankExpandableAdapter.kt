/*
 * Shows ranked quote lists as collapsible sections: each entry of titleList is a group, and its
 * rows come from titleMap under the same title, preceded by one column-header row. The base
 * ExpandableGroupAdapter drives view creation and binding through these overrides and reports
 * expand and collapse, which swap the title arrow and log a tracking event. Child row n (n ≥ 1)
 * shows portfolio n-1. Tapping it opens the stock list for the whole group, and the group's more
 * icon opens a full rank page whose type and sort order are looked up from the title.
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

import com.rensara.framework.AppContextHolder
import com.sollenex.android.R
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.stock.fragment.PortfolioListFragment2
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.view.ExpandableGroupAdapter
import com.sollenex.color.StockColor
import com.sollenex.temp.stock.Stock

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Group order follows titleList, and each title must also be a key of titleMap, or its group shows
 * no rows at all. tabTitle is only used as a tracking property.
 */
class RankExpandableAdapter(var titleList: ArrayList<String>, private var titleMap: HashMap<String, ArrayList<OldPortFolio>>, private var tabTitle: String) : ExpandableGroupAdapter<RankExpandableAdapter.GroupViewHolder, RankExpandableAdapter.ChildViewHolder>() {

        /**
         * Both values are view types for child rows: the header row and a portfolio row. They are
         * compared against the viewType passed to createChildViewHolder and bindChildViewHolder.
         */
        private val groupViewType = 1
        private val childViewType = 2

        override fun createGroupViewHolder(viewGroup: ViewGroup): GroupViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_title_common, viewGroup, false)
            return GroupViewHolder(view)
        }

        override fun bindGroupViewHolder(viewHolder: GroupViewHolder, groupPos: Int) {
            if (groupPos < titleList.size) {
                viewHolder.titleView?.text = titleList[groupPos]
                // Index 2 is the right-hand compound drawable, while setArrow places its arrow on
                // the left. So unless something else sets a right drawable, every bind redraws the
                // arrow from the base class's expandedStates for this group.
                if (viewHolder.titleView?.compoundDrawables?.get(2) == null) {
                    setArrow(viewHolder.titleView, expandedStates[groupPos])
                }

                // The title is read from titleList when the click happens, not when the group is
                // bound.
                viewHolder.showMoreView?.setOnClickListener { openRankPage(it.context, titleList[groupPos]) }
            }
        }

        override fun createChildViewHolder(viewGroup: ViewGroup, viewType: Int): ChildViewHolder {
            return when (viewType) {
                groupViewType -> {
                    val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_title_common, viewGroup, false)
                    ChildViewHolder(view)
                }
                childViewType -> {
                    val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_item_common, viewGroup, false)
                    ChildViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_list_content_item_common, viewGroup, false)
                    ChildViewHolder(view)
                }
            }
        }

        override fun bindChildViewHolder(viewHolder: ChildViewHolder, groupPos: Int, childPos: Int, viewType: Int) {
            val folios = ensureExpandedSize(groupPos)
            if (folios is ArrayList<*>) {
                // childPos is offset by one because row 0 is the header. The header row gives -1,
                // which always passes this check, while a row past the list end binds no text but
                // still gets its margin set below.
                if (childPos - 1 < folios.size) {
                    if (viewType == childViewType) {
                        val folio = folios[childPos-1]
                        viewHolder.nameView?.text = folio.name
                        viewHolder.codeView?.text = folio.symbol

                        // "逆回购" rows show current as a percentage and netProfit as a plain number,
                        // both with two decimals in neutral color. For example, 2.5 becomes
                        // "2.50%".
                        if (titleList[groupPos] == "逆回购") {
                            viewHolder.columnTwoView?.text = String.format(Locale.CHINA, "%.2f%%", folio.current)
                            viewHolder.columnThreeView?.text = String.format(Locale.CHINA, "%.2f", folio.netProfit)

                            viewHolder.columnTwoView?.setTextColor(StockColor.instance().getNeutralColor())
                            viewHolder.columnThreeView?.setTextColor(StockColor.instance().getNeutralColor())
                        } else {
                            StockPortfolioTextFormatter.setPortfolioText(viewHolder.columnTwoView, folio, "current")
                            StockPortfolioTextFormatter.setPortfolioText(viewHolder.columnThreeView, folio, "percent")
                            StockPortfolioTextFormatter.setPortfolioColor(viewHolder.columnTwoView, StockColor.instance(), folio, "current")
                            StockPortfolioTextFormatter.setPortfolioColor(viewHolder.columnThreeView, StockColor.instance(), folio, "percent")
                        }

                        viewHolder.itemView.setOnClickListener {
                            // The entire group is converted to stocks, so the detail screen can
                            // page through its siblings starting at the tapped one.
                            val stocks = StockUtils.stocksFromPortFolios(folios)
                            openStockDetail(stocks, groupPos, childPos - 1)
                        }
                    } else if (viewType == groupViewType) {
                        if (titleList[groupPos] == "逆回购") {
                            viewHolder.columnTwoView?.text = "年收益率"
                            viewHolder.columnThreeView?.text = "收益/十万"
                        } else {
                            viewHolder.columnTwoView?.text = viewHolder.itemView.context.getString(R.string.latest_price)
                            viewHolder.columnThreeView?.text = viewHolder.itemView.context.getString(R.string.stock_change_percentage)
                        }
                    }
                }
            }

            val params = viewHolder.itemView.layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                // Only the last row of a group gets a 10dp bottom gap. For a group with 3
                // portfolios, getChildCount is 4, so childPos 3 gets it. Other rows are reset to 0
                // because holders are recycled between positions.
                if (childPos == getChildCount(groupPos) - 1) {
                    params.bottomMargin = DisplayUtils.dpToPx(10f).toInt()
                } else {
                    params.bottomMargin = 0
                }
            }
        }
        private fun openStockDetail(stocks: List<Stock>, groupPos: Int, childPos: Int) {
            // The intent is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is added below.
            val intent = IntentHelper.buildStockListIntentWithFlag(AppContextHolder.appContext, stocks, childPos, true)
            intent.putExtra("extra_come_from_type", 361)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContextHolder.appContext.startActivity(intent)

            val event = TrackEvent(2800, 30)
            event.addProperty("type", "星河-")
            // groupPos is range-checked here, falling back to an empty bar name, but childPos is
            // used directly to read the symbol.
            event.addProperty("bar_name", if (groupPos < titleList.size) {
                titleList[groupPos]
            } else {
                ""
            })
            event.addProperty("symbol", stocks[childPos].symbol)
            EventTracker.track(event)
        }

        private fun openRankPage(context: Context, title: String) {
            // The page title gets the "星河-" prefix, matching the type property logged in
            // openStockDetail.
            PortfolioListFragment2.start(context, "星河-$title", getRankType(title), getSortOrder(title))
        }

        private fun getSortOrder(title: String): String {
            // Gainer lists and the bond and repo lists sort descending, and the two decliner lists
            // sort ascending. Unknown titles yield an empty string.
            return when (title) {
                "协议股票涨幅榜" -> "desc"
                "协议股票跌幅榜" -> "asc"
                "企债" -> "desc"
                "国债" -> "desc"
                "可转债" -> "desc"
                "逆回购" -> "desc"
                "做市股票涨幅榜" -> "desc"
                "做市股票跌幅榜" -> "asc"
                else -> ""
            }
        }

        private fun getRankType(title: String): String {
            // Each gainer/decliner pair shares one rank type and differs only by the order from
            // getSortOrder. For example, "做市股票跌幅榜" gives "xsbin" with "asc". Unknown titles give
            // an empty string.
            return when (title) {
                "协议股票涨幅榜" -> "xsbno"
                "协议股票跌幅榜" -> "xsbno"
                "企债" -> "corp"
                "国债" -> "national"
                "可转债" -> "convert"
                "逆回购" -> "repurchase"
                "做市股票涨幅榜" -> "xsbin"
                "做市股票跌幅榜" -> "xsbin"
                else -> ""
            }
        }


        override fun getGroupCount(): Int = titleList.size

        // One extra child row for the column header
        override fun getChildCount(groupPos: Int): Int = ensureExpandedSize(groupPos)?.size?.plus(1)?: 0

        /**
         * Returns the group's list only when groupPos is within titleList and its title is a key
         * in titleMap, and null otherwise. It creates nothing.
         */
        private fun ensureExpandedSize(groupPos: Int): ArrayList<OldPortFolio>? {
            return if (groupPos < titleList.size && titleMap.containsKey(titleList[groupPos])) {
                titleMap[titleList[groupPos]]
            } else null
        }

        // Position 0 is the column header row
        override fun getChildViewType(groupPos: Int): Int {
            // Only a value of 0 selects the header type. Every other value selects the portfolio
            // row type.
            return if (groupPos == 0) {
                groupViewType
            } else {
                childViewType
            }
        }

        override fun onGroupCollapsed(groupVH: GroupViewHolder, groupPos: Int) {
            setArrow(groupVH.titleView, false)
        }

        override fun onGroupExpanded(groupVH: GroupViewHolder, groupPos: Int) {
            // Expanding points the arrow down and logs the tab and the group title. Collapsing
            // only resets the arrow to point right.
            setArrow(groupVH.titleView, true)
            val event = TrackEvent(2800, 28)
            event.addProperty("tab", tabTitle)
            event.addProperty("bar_name", titleList[groupPos])
            EventTracker.track(event)
        }

        private fun setArrow(view: TextView?, isDown: Boolean) {
            if (isDown) {
                // Passing 0 for the other slots clears the top, right and bottom drawables.
                view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down_blue, 0, 0, 0)
            } else {
                view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right_blue, 0, 0, 0)
            }
        }

        inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Both holders look up their views once per inflation. The lookups are nullable, so
             * layouts missing an id bind without crashing.
             */
            val titleView: TextView? = itemView.findViewById(R.id.title)
            val showMoreView: ImageView? = itemView.findViewById(R.id.show_more)
        }

        inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView? = itemView.findViewById(R.id.stock_name)
            val codeView: TextView? = itemView.findViewById(R.id.stock_code)
            val columnTwoView: TextView? = itemView.findViewById(R.id.column_two)
            val columnThreeView: TextView? = itemView.findViewById(R.id.column_three)
        }
    }
