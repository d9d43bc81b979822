/*
 * Lays out a six-column scrollable table of companies and their financial figures as a
 * ScrollableTableAdapter with header and body cells. Column widths are computed once in init from
 * the screen width and cached for getColumnWidth. Each body cell inflates one layout that holds
 * both a two-line name column and a single value text. setContentVisible shows one of them per
 * column, and bindBodyCell fills it from the row's bean. Header and body cells get matching
 * padding so their text lines up.
 */
package com.sollenex.android.stock.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.stock.model.KCBQualifiedBean
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter
import com.sollenex.android.stock.view.scrollabletable.TableAdapter.ScrollableTableViewHolder

class KcbQualifiedAdapter(private var beanList: ArrayList<KCBQualifiedBean>, private var context: Context) : ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {

    /**
     * One width per column, indexed like headTitles; init sets all six entries, so the cast in
     * getColumnWidth does not meet null.
     */
    private val columnWidths = arrayOfNulls<Int>(6)
    private val headTitles = arrayOf("名称", "最新市值", "近两年净利润", "近一年营收", "近三年研发", "近三年经营现金流")
    private var horizontalPadding:Int = 0
    private var SmallPadding:Int = 0

    init {
        columnWidths[0] = DisplayUtils.dp2px(70f).toInt()//第一列比较窄，主要展示名称
        horizontalPadding = DisplayUtils.dp2px(16f).toInt()
        SmallPadding = DisplayUtils.dp2px(8f).toInt()
        // Example at 1080 px wide and 3 px per dp: 1080 - 96 - 210 = 774, so column 1 is
        // 774*85/270 = 243 and column 2 is 774*100/270 = 286 after integer division.
        val width =  (DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext()) - horizontalPadding*2 - columnWidths[0]!!)//减去内部列和左边列的大小，剩下的就是右侧表格总大小
        columnWidths[1] = width * 85 / 270
        columnWidths[2] = width * 100 / 270
        columnWidths[3] = columnWidths[1]
        columnWidths[4] = columnWidths[2]
        // With column 2 at 286: 286*195/100 is 557 in integer arithmetic, so this gives 557 + 48 =
        // 605. The extra horizontalPadding pays for the right padding set on the last column.
        columnWidths[5] =  columnWidths[2]!! * 195 / 100 + horizontalPadding
        // Runs last, so the split above used the bare 70 dp; in the example, column 0 ends up at
        // 210 + 48 = 258.
        columnWidths[0] = columnWidths[0]?.plus(horizontalPadding)//pading也需要加上
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, column: Int): RecyclerView.ViewHolder {
        return createHeadViewHolder(parent, column)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, column: Int): RecyclerView.ViewHolder {
        return createBodyViewHolder(parent, column)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, column: Int) {
        bindHeadCell(holder as ScrollableTableViewHolder?, column)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
        bindBodyCell(holder as ContentViewHolder, row, column)
    }

    /**
     * The width depends only on the column index x; y is ignored.
     */
    override fun getColumnWidth(y: Int, x: Int): Int {
        return columnWidths[x] as Int
    }

    override fun getRowCount(): Int {
        return beanList.size
    }

    override fun getColumnCount(): Int {
        return headTitles.size
    }

    fun createBodyViewHolder(parent: ViewGroup?, column: Int): ContentViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.kcb_qualified_table_item, parent, false)
        return ContentViewHolder(itemView)
    }

    fun bindBodyCell(holder: ContentViewHolder, row: Int, column: Int) {
        // Rows past the end of beanList return early and keep whatever the recycled holder showed
        // before.
        if (row >= beanList.size) return
        holder.setContentVisible(column)
        val componentBean = beanList[row]
        val text = holder.getItemText()
        // Columns are matched against their index plus valueOffset; the first column sets name and
        // symbol, and each of the others formats one numeric field.
        if (column == 0 + valueOffset) {
            holder.getFirstColumnText1()?.setText(componentBean.name)
            holder.getFirstColumnText2()?.setText(componentBean.symbol)
        } else if (column == 1 + valueOffset) {
            setValueText(text, componentBean.marketCapital)
        } else if (column == 2 + valueOffset) {
            setValueText(text, componentBean.netProfit2y)
        } else if (column == 3 + valueOffset) {
            setValueText(text, componentBean.revenue1y)
        } else if (column == 4 + valueOffset) {
            setValueText(text, componentBean.researchFee3y)
        } else if (column == 5 + valueOffset) {
            setValueText(text, componentBean.operatingCashFlow3y)
        }
        // The last column also gets right padding, which is covered by the extra horizontalPadding
        // added to its width in init.
        if (holder.itemView is View) {
            if (column == getColumnCount() - 1) {
                holder.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            }
            else{
                holder.itemView.setPadding(horizontalPadding, 0, 0, 0)
            }
        }
    }

    /**
     * A null value shows as "--"; otherwise the value goes to formatNumberCn with 2 as the second
     * argument.
     */
    private fun setValueText(text: TextView?, value: Double?) {
        if (value == null) {
            text?.text = "--"
        } else {
            text?.text = StockUtils.formatNumberCn(value, 2)
        }
    }

    fun createHeadViewHolder(parent: ViewGroup?, column: Int): ScrollableTableViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.kcb_applied_table_head_item, parent, false)
        return ScrollableTableViewHolder(itemView)
    }

    fun bindHeadCell(holder: ScrollableTableViewHolder?, column: Int) {
        val itemView = holder?.itemView
        // Only a TextView root is filled; any other header layout is left untouched.
        if (itemView != null && itemView is TextView) {
            itemView.text = headTitles[column]
            if (column == valueOffset) {
                itemView.gravity = Gravity.CENTER_VERTICAL
            } else {
                itemView.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
            // The last column gets horizontalPadding on both sides, columns 0 and 4 get it on the
            // left only, and columns 1 to 3 get SmallPadding; for example, column 2 starts 8 dp
            // from its edge.
            if (column == getColumnCount() - 1) {
                itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            }
            else if(1 > column || 3 < column){
                itemView.setPadding(horizontalPadding, 0, 0, 0)
            }
            else{
                itemView.setPadding(SmallPadding, 0, 0, 0)
            }
        }
    }

    /**
     * Each body cell holds both the first-column layout and the value frame, and setContentVisible
     * keeps exactly one of them visible for the given column.
     */
    inner class ContentViewHolder(itemView: View) : ScrollableTableViewHolder(itemView) {

        private var firstText1: TextView? = itemView.findViewById(R.id.table_item_first_column_text1)
        private var firstText2: TextView? = itemView.findViewById(R.id.table_item_first_column_text2)

        private var firstColumn: LinearLayout? = itemView.findViewById(R.id.table_item_first_column)
        private var contentFrame: FrameLayout? = itemView.findViewById(R.id.table_item_content)
        private var itemText: TextView? = itemView.findViewById(R.id.table_item_text)

        fun getItemText(): TextView? = itemText
        fun getFirstColumnText1(): TextView? = firstText1
        fun getFirstColumnText2(): TextView? = firstText2

        fun setContentVisible(column: Int) {
            if (column == 0) {
                contentFrame?.setVisibility(View.GONE)
                firstColumn?.setVisibility(View.VISIBLE)
            } else {
                contentFrame?.setVisibility(View.VISIBLE)
                firstColumn?.setVisibility(View.GONE)
            }
        }
    }

    companion object
}
