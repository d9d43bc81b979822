/*
 * Shows a day-grouped timeline of stock alert entries in a RecyclerView, with a date header above
 * each day. getGroupTimeAt truncates an item's timestamp to local midnight, and the header ids
 * come from it. Consecutive items from the same day therefore get the same id and share one header
 * built by createTimeViewHolder and bindTimeViewHolder. convert fills each row and colours its
 * state label from the option type or the item's colour. It then draws connecting timeline
 * segments by comparing the item's day with its neighbours' days. Both truncateToDay and
 * getWeekdayName reuse one Calendar field and overwrite its time on every call.
 */
package com.sollenex.android.stock.adapter

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.R
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.stock.ConfigOptionEnum
import com.sollenex.android.stock.StockDetailActivity
import com.sollenex.android.stock.model.ConfigOptionChildData
import com.sollenex.temp.stock.Stock
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.common.utils.TimeFormatUtil
import com.sollenex.android.common.widget.industry.decoration.IndustryListener
import com.sollenex.color.StockColorHelper
import com.sollenex.common.StockTypeUtils

import java.util.Calendar

/**
 * optionType chooses the state-label styling and the tracking event id; a null value is handled
 * the same way as any type other than BIGEVENT.
 */
internal class ConfigOptionalAdapter(private var optionType: ConfigOptionEnum?) : BaseQuickAdapter<ConfigOptionChildData, ConfigOptionalAdapter.ChildVH>(R.layout.stock_item_config_optional_child_view), IndustryListener {

    private val appEngine = StockColorHelper.getInstance()
    /**
     * Shared scratch Calendar; every user sets timeInMillis first, so fields left over from an
     * earlier call do not change the result.
     */
    private val calendar = Calendar.getInstance()

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createTimeViewHolder(parent)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTimeViewHolder(holder as TimeViewHolder, position)
    }

    // Items of the same day share one header id
    override fun getHeaderId(position: Int): Long {
        // Returns -1 for positions inside the adapter's own header views or when there is no data;
        // otherwise the position is shifted by headerLayoutCount. For example, with one header
        // view, position 3 maps to item 2 and returns midnight of that item's day.
        return if (position < headerLayoutCount || data == null || data.isEmpty()) {
            -1
        } else {
            getGroupTimeAt(position - headerLayoutCount)
        }
    }

    fun getGroupTimeAt(headPosition: Int): Long {
        // headPosition is an index into data, not an adapter position; an out-of-range index or
        // empty data yields -1.
        if (headPosition < 0 || data == null || data.isEmpty() || data.size <= headPosition) {
            return -1
        }
        val data = data
        val bean = data[headPosition] as ConfigOptionChildData
        return truncateToDay(bean.timestamp)
    }

    override fun convert(viewHolder: ChildVH, item: ConfigOptionChildData?) {
        // Index into data, used below to look up the days of the neighbouring items.
        val position = viewHolder.layoutPosition - headerLayoutCount
        if (item != null) {
            viewHolder.timeText.text = TimeFormatUtil.formatTime(item.timestamp)
            viewHolder.contentDesc.text = item.text
            val current = NumberFormatUtil.formatPrice(item.current)
            val percent = NumberFormatUtil.formatPercent(item.percent, 2)
            viewHolder.percentText.text = "$current $percent"
            viewHolder.titleText.text = item.name
            viewHolder.stateText.text = item.stareType
            viewHolder.percentText.setTextColor(appEngine.getChangeColor(item.percent))
            // BIGEVENT always uses the fixed blue colour and blue circle icon; every other type,
            // and a null type, takes its colour from item.color through resolveColor and
            // getCircleDrawableRes.
            if (optionType != null) {
                when (optionType) {
                    ConfigOptionEnum.BIGEVENT -> {
                        viewHolder.stateText.setTextColor(ContextCompat.getColor(mContext, R.color.primary_blue))
                        viewHolder.stateText.setDefaultBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_blue))
                        // mutate() gives this view its own copy of the background drawable, so
                        // setting alpha to 25 of 255 (about 10% opacity) does not fade a drawable
                        // shared with other rows.
                        val drawable = viewHolder.stateText.background.mutate() as Drawable
                        drawable.alpha = 25
                        viewHolder.stateIcon.setImageResource(R.drawable.bg_gradient_blue_circle)
                    }
                    else -> {
                        viewHolder.stateText.setTextColor(appEngine.resolveColor(item.color))
                        viewHolder.stateText.setDefaultBackgroundColor(appEngine.resolveColor(item.color))
                        val drawable = viewHolder.stateText.background.mutate() as Drawable
                        drawable.alpha = 25
                        viewHolder.stateIcon.setImageResource(appEngine.getCircleDrawableRes(item.color))
                    }
                }
            } else {
                viewHolder.stateText.setTextColor(appEngine.resolveColor(item.color))
                viewHolder.stateText.setDefaultBackgroundColor(appEngine.resolveColor(item.color))
                val drawable = viewHolder.stateText.background.mutate() as Drawable
                drawable.alpha = 25
                viewHolder.stateIcon.setImageResource(appEngine.getCircleDrawableRes(item.color))
            }
            // The market tag is shown only for US or HK types; otherwise it is GONE so it takes no
            // space.
            if (StockTypeUtils.isUsStock(item.type)) {
                viewHolder.marketIcon.visibility = View.VISIBLE
                viewHolder.marketIcon.setImageResource(DisplayUtils.getAttrResId(R.attr.attr_icon_tag_us, mContext.theme))
            } else if (StockTypeUtils.isHkStock(item.type)) {
                viewHolder.marketIcon.visibility = View.VISIBLE
                viewHolder.marketIcon.setImageResource(DisplayUtils.getAttrResId(R.attr.attr_icon_tag_hk, mContext.theme))

            } else {
                viewHolder.marketIcon.visibility = View.GONE
            }
            // Timeline segments are hidden where a day group starts or ends
            if (position != 0&&getGroupTimeAt(position - 1)<=getGroupTimeAt(position)) {
                if (position != data.size-1&&getGroupTimeAt(position)<=getGroupTimeAt(position+1)) {
                    viewHolder.topLine.visibility = View.VISIBLE
                    viewHolder.bottomLine.visibility = View.VISIBLE
                    viewHolder.bottomHeightView.visibility = View.VISIBLE
                } else {
                    viewHolder.topLine.visibility = View.VISIBLE
                    viewHolder.bottomLine.visibility = View.INVISIBLE
                    if (position == data.size-1) {
                        viewHolder.bottomHeightView.visibility = View.VISIBLE
                    }else{
                        viewHolder.bottomHeightView.visibility = View.GONE
                    }
                }
            } else {
                viewHolder.topLine.visibility = View.INVISIBLE
                // position == data.size-1 is tested first, so the last item never compares against
                // a day past the end of data.
                if (position == data.size-1||getGroupTimeAt(position)>getGroupTimeAt(position+1)) {
                    viewHolder.bottomLine.visibility = View.INVISIBLE
                    viewHolder.bottomHeightView.visibility = View.GONE
                }else{
                    viewHolder.bottomLine.visibility = View.VISIBLE
                    viewHolder.bottomHeightView.visibility = View.VISIBLE
                }
            }
            // Each bind replaces the listener with one that captures the current item, so a
            // recycled view opens the stock it now shows.
            viewHolder.itemView.setOnClickListener {
                StockDetailActivity.start(mContext, Stock(item.name, item.symbol))
                // Event 1206 is sent only for BIGEVENT, and 1205 for every other type including
                // null; both carry the symbol and the name.
                if (optionType != null) {
                    when (optionType) {
                        ConfigOptionEnum.BIGEVENT -> {
                            val event = TrackEvent(1206, 1)
                            event.addProperty("symbol", item.symbol)
                            event.addProperty("tag", item.name)
                            EventTracker.track(event)
                        }
                        else -> {
                            val event = TrackEvent(1205, 1)
                            event.addProperty("symbol", item.symbol)
                            event.addProperty("tag", item.name)
                            EventTracker.track(event)
                        }
                    }
                } else {
                    val event = TrackEvent(1205, 1)
                    event.addProperty("symbol", item.symbol)
                    event.addProperty("tag", item.name)
                    EventTracker.track(event)
                }
            }
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binding does not search the
     * view tree again.
     */
    internal inner class ChildVH(itemView: View) : BaseViewHolder(itemView) {
        val topLine = itemView.findViewById<View>(R.id.v_line_top)
        val stateIcon = itemView.findViewById<ImageView>(R.id.iv_states)
        val bottomLine = itemView.findViewById<View>(R.id.v_line_bottom)
        val timeText = itemView.findViewById<TextView>(R.id.tv_time)
        val titleText = itemView.findViewById<TextView>(R.id.tv_title)
        val percentText = itemView.findViewById<TextView>(R.id.tv_percent)
        val stateText = itemView.findViewById<XmlCustomTextView>(R.id.tv_state)
        val contentDesc = itemView.findViewById<TextView>(R.id.tv_content_des)
        val bottomHeightView = itemView.findViewById<View>(R.id.v_bottom_height)
        val marketIcon = itemView.findViewById<ImageView>(R.id.iv_stock_market)
    }

    inner class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView

        init {
            textView = itemView.findViewById(R.id.tv_time)
        }
    }

    /**
     * Inflates with attachToRoot false, so the header gets layout params from parent without being
     * added to it here.
     */
    fun createTimeViewHolder(parent: ViewGroup): TimeViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val itemView = inflater.inflate(R.layout.stock_item_config_optional_group_time_view, parent, false)
        return TimeViewHolder(itemView)
    }

    fun bindTimeViewHolder(holder: TimeViewHolder, position: Int) {
        // Converts the header position to a data index the same way getHeaderId does, so the title
        // shows the same day as the header id.
        val headPosition = position - headerLayoutCount
        val bean = getGroupTimeAt(headPosition)
        holder.textView.text = formatGroupTitle(bean)
    }

    /**
     * Builds the formatted date, a space, then the weekday label for the given midnight timestamp.
     */
    fun formatGroupTitle(timestamp: Long): String {
        val date = TimeFormatUtil.formatDate(timestamp)
        val day = getWeekdayName(timestamp)
        return "$date $day"
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to a short weekday label; any other value yields an empty string.
     */
    fun getWeekdayName(timestamp: Long): String {
        calendar.timeInMillis = timestamp
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            Calendar.SUNDAY -> "周日"
            else -> ""
        }
    }

    /**
     * Clears hour, minute, second and millisecond in the default time zone, so 14:35 and 09:10 on
     * the same date both give that date's 00:00.
     */
    private fun truncateToDay(timestamp: Long): Long {
        calendar.timeInMillis = timestamp
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

}
