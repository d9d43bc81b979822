/*
 * Builds a quote-center module that shows US ETF categories in a three-column grid and opens a
 * ranking screen from the title or from any cell. initView inflates the layout and sets up the
 * grid, the divider and an adapter that holds the same ArrayList as etfList. loadData fetches the
 * categories, and updateEtfList refills that shared list in place before redrawing. Each cell
 * formats the current value and percent change and colors the text by the sign of the change.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.SNBClientManager
import com.sollenex.android.common.listener.SafeClickListener
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.USETFRankActivity
import com.sollenex.android.stock.model.USETFType
import com.sollenex.color.StockColorHelper
import java.util.Locale

/**
 * 美股ETF板块
 */
class USETFPlateView(context: Context) : QuoteCenterModuleBaseView(context) {
    override fun initView(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.quote_center_plate_view, null)
        this.titleView = rootView?.findViewById(R.id.plate_title)
        this.recyclerView = rootView?.findViewById(R.id.recycler_view)
        val layoutManager = GridLayoutManager(context, 3)
        this.recyclerView?.layoutManager = layoutManager
        // The divider drawable follows the app's night-mode flag at build time. It is set only
        // when it loaded, since setDrawable takes a non-null drawable; otherwise the decoration
        // keeps its default divider.
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        var divider: Drawable? = null
        if (AppEngine.getInstance().isNightMode()) {
            divider = ContextCompat.getDrawable(context, R.drawable.quote_center_industry_grid_divider_compat_night)
        } else {
            divider = ContextCompat.getDrawable(context, R.drawable.quote_center_industry_grid_divider_compat_day)
        }
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        this.recyclerView?.addItemDecoration(dividerItemDecoration)
        // Nested scrolling is off, so the grid does not pass its scrolls to an enclosing scrolling
        // parent.
        this.recyclerView?.isNestedScrollingEnabled = false
        etfList = ArrayList()
        // The adapter keeps this list reference, which is why updateEtfList changes the list
        // instead of replacing it.
        adapter = USETFPlateAdapter(etfList)
        this.recyclerView?.adapter = adapter
        titleView?.setOnClickListener(PlateTitleClickListener(context))
    }

    override fun loadData() {
        val client = SNBClientManager.getSnowBallClient()
        client.getStockApi().getUSETFTypes(object : HttpCallback<List<USETFType>>() {
            // A null body, or any error, leaves the current list and grid unchanged.
            override fun onResponse(etfType: List<USETFType>?) {
                if (etfType != null) {
                    updateEtfList(etfType)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
            }
        })
    }

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: USETFPlateAdapter? = null

    /**
     * Clearing and then adding keeps the adapter's reference valid. notifyDataSetChanged redraws
     * all cells because no per-item changes are reported.
     */
    private fun updateEtfList(etfs: List<USETFType>) {
        etfList?.clear()
        etfList?.addAll(etfs)
        adapter?.notifyDataSetChanged()
    }

    private var etfList: ArrayList<USETFType>? = null

    /**
     * The title opens USETFRankActivity without extras, whereas a cell tap passes its own category
     * through USETFRankActivity.start.
     */
    private class PlateTitleClickListener internal constructor(private val context: Context) : View.OnClickListener {

        override fun onClick(v: View?) {
            val intent = Intent(this.context, USETFRankActivity::class.java)
            this.context.startActivity(intent)
        }
    }

    class USETFPlateAdapter(private var etfs: List<USETFType>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItemHolder(holder as USETFViewHolder, position)
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): USETFViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.quote_center_us_etf_grid_item, parent, false)
            return this.USETFViewHolder(view)
        }

        /**
         * A position past the end of the list, or a null list, leaves the holder as it was.
         */
        fun bindItemHolder(holder: USETFViewHolder, position: Int) {
            this.etfs?.let {
                if (position < it.size) {
                    val etf = it[position]
                    holder.bind(etf, position)
                }
            }
        }

        /**
         * The count is fixed at three, one full row of the three-column grid, whatever the list
         * size.
         */
        override fun getItemCount(): Int {
            return 3
        }

        inner class USETFViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val parentNameView: TextView = itemView.findViewById(R.id.parent_name)
            private val nameView: TextView = itemView.findViewById(R.id.child_name)
            private val percentView: TextView = itemView.findViewById(R.id.child_current_percent)

            fun bind(bean: USETFType, position: Int) {
                this.parentNameView.text = bean.parentName
                this.nameView.text = bean.name

                // For example, percent 1.234 and current 12.5 give "12.50 +1.23%". A null current
                // gives "-- +1.23%", and a null percent shows "--". Locale.CHINA fixes the decimal
                // point. Only positive values get a plus sign, so zero shows as 0.00%.
                val percent = bean.percent
                var percentStr = "--"
                if (percent != null) {
                    percentStr = String.format(Locale.CHINA, "%.2f%%", percent)
                    if (percent > 0) {
                        percentStr = "+" + percentStr
                    }
                }
                val current = bean.current
                var currentStr = "-- " + percentStr
                if (current != null) {
                    currentStr = String.format(Locale.CHINA, "%.2f %s", current, percentStr)
                }
                this.percentView.text = currentStr
                // A missing percent is colored as a change of zero.
                if (percent == null) {
                    this.percentView.setTextColor(StockColorHelper.getInstance().getColor(0.0))
                } else {
                    this.percentView.setTextColor(StockColorHelper.getInstance().getColor(percent.toDouble()))
                }

                itemView.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        USETFRankActivity.start(itemView.context, bean);
                    }
                })
            }
        }
    }
}
