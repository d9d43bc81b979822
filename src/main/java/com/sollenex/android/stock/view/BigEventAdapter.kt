/*
 * Binds a list of stock event records into RecyclerView rows that show a title, content text and a
 * calendar icon. Rows are inflated from one layout and bound by position. Each bind asks
 * CalendarReminder for the reminder state to pick the icon. A tap on the icon toggles the
 * reminder, reads the state back and sends a tracking event. setData swaps the whole list and
 * redraws every row.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.stock.model.StockBigEventData
import com.sollenex.android.stock.ui.CalendarReminder

/**
 * 股票事件Adapter
 */
class BigEventAdapter(private var context: Context, private var data: List<StockBigEventData> = ArrayList(), private var fragment: Fragment? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemHolder is the only place this adapter creates holders.
        bindItemHolder(holder as BigEventViewHolder, position)
    }

    fun createItemHolder(viewGroup: ViewGroup, viewType: Int): BigEventViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_big_event_dialog_item, viewGroup, false)
        return BigEventViewHolder(view)
    }

    fun bindItemHolder(holder: BigEventViewHolder, position: Int) {
        val nowData = data[position]
        holder.titleView.text = nowData.title
        holder.contentView.text = nowData.content
        updateCalendarState(holder, nowData, false)
        // The listener captures this row's record, and each bind replaces it, so a recycled holder
        // acts on the record it was last bound to.
        holder.calendarView.setOnClickListener {
            CalendarReminder.toggleCalendarReminder(context, nowData, fragment)
            updateCalendarState(holder, nowData, true)
        }
    }

    /**
     * The state is read back from CalendarReminder rather than flipped locally, so after a tap the
     * icon shows what the toggle produced. The tracked state is "0" when an event now exists and
     * "1" when none does. Tracking runs only when isClick is true.
     */
    private fun updateCalendarState(holder: BigEventViewHolder, data: StockBigEventData, isClick: Boolean) {
        var state = "0"
        if (CalendarReminder.hasCalendarEvent(context, data)) {
            holder.calendarView.setImageResource(R.drawable.icon_calendar_added)
        } else {
            state = "1"
            holder.calendarView.setImageResource(R.drawable.icon_calendar_add)
        }
        if (isClick) {
            val trackEvent = com.sollenex.android.events.TrackEvent(1600, 139)
            trackEvent.addProperty("state", state)
            com.sollenex.android.events.EventTracker.track(trackEvent)
        }
    }

    fun setData(data: List<StockBigEventData>) {
        this.data = data
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class BigEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val contentView: TextView = itemView.findViewById(R.id.tv_content)
        val calendarView: ImageView = itemView.findViewById(R.id.iv_calendar)
    }

}
