/*
 * Supplies a six-column scrollable table of applied entries, one row per element of beanList, with
 * fixed column widths worked out once from the screen width when the adapter is built. The table
 * framework asks for header and body holders, then binds each cell by row and column. Each bind
 * reads beanList and selectedStatus at that moment, so callers change them and then ask the table
 * to rebind. In the body, the prospectus column shows an icon that opens the document in a
 * WebViewActivity, or a dash when there is no URL, and the other columns show text, dates or a
 * dash.
 */
package com.sollenex.android.stock.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.FontSizeUtil
import com.sollenex.android.common.WebViewActivity
import com.sollenex.android.stock.model.KCBAppliedBean
import com.sollenex.android.stock.view.AutoAdjustSizeTextView
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter
import com.sollenex.android.stock.view.scrollabletable.TableAdapter.ScrollableTableViewHolder

/**
 * beanList is held as given, not copied, and is read on every bind and click; selectedStatus is
 * read only when the header is bound.
 */
class KcbAppliedTableAdapter(val beanList: ArrayList<KCBAppliedBean>, var selectedStatus:String, val context: Context)
    : ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {
    private val headerTitles = arrayOf("全部", "所属行业", "招股书", "审核状态", "更新日期", "受理日期")
    /**
     * Every slot is filled in init, so the !! in getColumnWidth holds for columns 0 to 5.
     */
    private val columnWidths = arrayOfNulls<Int>(6)

    init {
        val firstColumnWidth = DisplayUtils.dpToPx(70f).toInt()
        val spacing = DisplayUtils.dpToPx(8f).toInt()
        val padding = DisplayUtils.dpToPx(16f).toInt()
        // The screen width comes from the application context, not the constructor's context.
        val contentWidth = DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext()) - padding - spacing

        columnWidths[0] = firstColumnWidth
        // the remaining width is shared by columns 1..3 in the ratio 152:54:68
        val remainingWidth = contentWidth - columnWidths[0]!!
        // Worked example at a density of 3 on a 1080px screen: contentWidth is 1080-48-24=1008 and
        // remainingWidth is 798, giving 442, 157 and 198 after integer division, so at most a few
        // pixels are lost to truncation.
        columnWidths[1] = remainingWidth * 152 / 274
        columnWidths[2] = remainingWidth * 54 / 274
        columnWidths[3] = remainingWidth * 68 / 274
        columnWidths[4] = DisplayUtils.dpToPx(88f).toInt()
        columnWidths[5] = columnWidths[4]

        // The paddings are added after the ratio split so they don't change the shares of columns
        // 1 to 3. In the example the final widths are 258, 442, 157, 198, 288 and 360, which is
        // 1703px in all.
        columnWidths[0] = columnWidths[0]?.plus(padding)
        columnWidths[4] = columnWidths[4]?.plus(spacing)
        columnWidths[5] = columnWidths[5]?.plus(padding * 2)
    }

    override fun getColumnWidth(row: Int, col: Int): Int {
        // A column outside 0 to 5 throws an out-of-bounds exception.
        return columnWidths[col]!!
    }

    override fun getRowCount(): Int {
        return beanList.size
    }

    override fun getColumnCount(): Int {
        // This must stay equal to the size of columnWidths, or getColumnWidth fails for the extra
        // columns.
        return headerTitles.size
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, headerType: Int): RecyclerView.ViewHolder {
        return createHeaderHolder(parent, headerType)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, itemType: Int): RecyclerView.ViewHolder {
        return createBodyHolder(parent, itemType)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, col: Int) {
        // The cast holds because createHeaderHolder always returns a ScrollableTableViewHolder.
        bindHeader(holder as ScrollableTableViewHolder, col)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, row: Int, col: Int) {
        bindBodyCell(holder as KcbAppliedTableAdapter.CellViewHolder, row, col)
    }

    /**
     * These paddings are declared after init, which is fine because init doesn't read them; only
     * the bind methods use them.
     */
    private val edgePadding = DisplayUtils.dpToPx(16f).toInt()
    private val itemPadding = DisplayUtils.dpToPx(6f).toInt()

    fun createBodyHolder(parent: ViewGroup?, itemType: Int): KcbAppliedTableAdapter.CellViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.kcb_applied_table_item, parent, false)
        return CellViewHolder(view)
    }

    fun bindBodyCell(holder: CellViewHolder, row: Int, col: Int) {
        // Skips binding when the list has shrunk below the requested row.
        if (row >= beanList.size) {
            return
        }

        // The first column is 16sp and left-aligned, the rest 14sp and right-aligned. The same
        // size is passed as the auto-sizing view's maximum, converted to pixels.
        if (col == getFirstColumn()) {
            holder.textView?.gravity = Gravity.CENTER_VERTICAL
            holder.textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            if (holder.textView is AutoAdjustSizeTextView) {
                (holder.textView as AutoAdjustSizeTextView).setMaxTextSize(DisplayUtils.spToPx(16f))
            }
        } else {
            holder.textView?.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            holder.textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            if (holder.textView is AutoAdjustSizeTextView) {
                (holder.textView as AutoAdjustSizeTextView).setMaxTextSize(DisplayUtils.spToPx(14f))
            }
        }

        // Holders are recycled across cells, so any listener left from a prospectus cell is
        // cleared before each bind. A later setOnClickListener makes the view clickable again.
        holder.itemView.setOnClickListener(null)
        holder.itemView.isClickable = false
        if (col == getFirstColumn() + 2) {
            val bean = beanList[row]
            if (TextUtils.isEmpty(bean.prospectusUrl)) {
                holder.imageView?.visibility = View.GONE
                holder.textView?.visibility = View.VISIBLE
                // The trailing spaces push the dash left inside right-aligned text.
                holder.textView?.text = "--     "
            } else {
                holder.imageView?.visibility = View.VISIBLE
                holder.textView?.visibility = View.GONE
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The row is looked up in beanList again at click time, not captured as
                        // the bean bound here.
                        openProspectus(beanList[row])
                    }
                })
            }

        } else {
            val bean = beanList[row]

            // This resets a recycled holder that may have last shown the prospectus icon.
            holder.imageView?.visibility = View.GONE
            holder.textView?.visibility = View.VISIBLE
            // Only the industry column may wrap to two lines.
            holder.textView?.maxLines = if (col == 1) 2 else 1

            if (col == getFirstColumn() + 0) {
                holder.textView?.text = bean.name
            } else if (col == getFirstColumn() + 1) {
                setTextOrDash(holder.textView, bean.csrcIndustry)
            } else if (col == getFirstColumn() + 3) {
                setTextOrDash(holder.textView, bean.auditStatus)
            } else if (col == getFirstColumn() + 4) {
                setDateOrDash(holder.textView, bean.updateDate)
            } else if (col == getFirstColumn() + 5) {
                setDateOrDash(holder.textView, bean.acceptDate)
            }

        }

        // Columns 1 to 3 get 6dp on the left, the last column gets 16dp on both sides, and columns
        // 0 and 4 get 16dp on the left. bindHeader repeats this rule so headers line up with
        // cells.
        if (col == 1 || col == 2 || col == 3) {
            holder.itemView.setPadding(itemPadding, 0, 0, 0)
        } else if (col == getColumnCount() - 1) {
            holder.itemView.setPadding(edgePadding, 0, edgePadding, 0)
        } else {
            holder.itemView.setPadding(edgePadding, 0, 0, 0)
        }

        if (col == 4 || col == 5) {
            // The two date columns use the number typeface. Every other column is set back to
            // normal because its holder may have last shown a date.
            holder.textView?.typeface = FontSizeUtil.numberTypeface
        } else {
            holder.textView?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

    }

    private fun setTextOrDash(textView: TextView?, text: String?) {
        if (TextUtils.isEmpty(text)) {
            textView?.text = "--"
        } else {
            textView?.text = text
        }
    }

    /**
     * Only null gives a dash; zero is still formatted as a date.
     */
    private fun setDateOrDash(textView: TextView?, mills: Long?) {
        if (mills == null) {
            textView?.text = "--"
        } else {
            textView?.text = DateUtils.formatDate(mills, "yyyy-MM-dd")
        }
    }

    private fun openProspectus(bean: KCBAppliedBean?) {
        // Guards direct calls; the click listener is attached only when the URL is non-empty.
        if (TextUtils.isEmpty(bean?.prospectusUrl)) {
            return
        }

        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("extra_url_path", bean?.prospectusUrl)
        intent.putExtra("extra_title", bean?.name)
        context.startActivity(intent)
    }

    /**
     * The view fields are nullable because findViewById returns null if the layout lacks the id,
     * which is why every use goes through ?.
     */
    inner class CellViewHolder(itemView: View) : ScrollableTableViewHolder(itemView) {
        val textView: AutoAdjustSizeTextView?
        val imageView: ImageView?

        init {
            textView = itemView.findViewById<AutoAdjustSizeTextView>(R.id.text)
            imageView = itemView.findViewById<ImageView>(R.id.image)
        }
    }

    /** The column whose header shows the selected status and opens the status filter. */
    val statusColumnIndex: Int
        get() = getFirstColumn()

    fun createHeaderHolder(parent: ViewGroup?, headerType: Int): ScrollableTableViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.kcb_applied_table_head_item, parent, false)
        return ScrollableTableViewHolder(view)
    }

    /**
     * Binds nothing unless the inflated header layout's root is a TextView.
     */
    fun bindHeader(holder: ScrollableTableViewHolder?, col: Int) {
        val view = holder?.itemView
        if (view is TextView) {
            if (col == getFirstColumn()) {
                // The status column's header shows selectedStatus with a highlighted down arrow
                // instead of its fixed title, so a status change needs a header rebind to appear.
                view.text = selectedStatus
                view.gravity = Gravity.CENTER_VERTICAL

                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_highlight_new, 0)
                view.setTextColor(context.resources.getColor(R.color.blu_level3))
            } else {
                view.text = headerTitles[col]
                view.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT

                // Clears any arrow left by a recycled status header.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                view.setTextColor(DisplayUtils.getAttrColor(R.attr.attr_text_level1_color, context))
            }


            if (1 <= col && col <= 3) {
                view.setPadding(itemPadding, 0, 0, 0)
            } else if (col == getColumnCount() - 1) {
                view.setPadding(edgePadding, 0, edgePadding, 0)
            } else {
                view.setPadding(edgePadding, 0, 0, 0)
            }
        }
    }

    companion object
}
