/*
 * Shows the first stock event as a one-line summary, with either a detail label or a calendar
 * reminder icon, and picks one of three modes after layout. setBigEventDataAndSymbol stores the
 * list and fills the text. A posted step then sets eventState and enables either the whole view or
 * the icon. In the more-data and ellipsis modes the view's click listener opens
 * StockBigEventDialog with the full list. In calendar mode the icon's listener toggles a reminder
 * for the first event only. parentFragment and stockType are read only at click time, so they can
 * be set at any point before a tap.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.support.v4.app.Fragment
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.stock.model.StockBigEventData
import com.sollenex.android.stock.ui.CalendarReminder

class StockBigEventView : LinearLayout {

    private lateinit var mContext: Context
    private lateinit var tvContent: TextView
    private lateinit var tvDetailContext: TextView
    private lateinit var ivCalendar: ImageView

    private var bigEventData: List<StockBigEventData>? = null
    private var parentFragment: Fragment? = null
    private var stockType: Int? = null
    /**
     * Starts as DEAULF, which neither click listener handles, so taps do nothing until
     * updateContent's posted step has run.
     */
    private var eventState = StockBigEventEnum.DEAULF

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context: Context) {
        mContext = context
        View.inflate(mContext, R.layout.view_big_event, this)
        tvContent = findViewById(R.id.tv_content)
        tvDetailContext = findViewById(R.id.tv_detail_context)
        ivCalendar = findViewById(R.id.iv_calendar)
        // Both handled states open the same dialog. show() is called before setData, so the list
        // is handed to a dialog that is already displayed.
        setOnClickListener {
            when (eventState) {
                StockBigEventEnum.MOREDATA -> {

                    bigEventData?.let {
                        val dialog = StockBigEventDialog(context, parentFragment)
                        dialog.show()
                        dialog.setData(it)
                    }
                }
                StockBigEventEnum.ELLIPSIS -> {
                    bigEventData?.let {
                        val dialog = StockBigEventDialog(context, parentFragment)
                        dialog.show()
                        dialog.setData(it)
                    }
                }
                else -> {}
            }
        }
        ivCalendar.setOnClickListener {
            when (eventState) {
                StockBigEventEnum.CALENDAR -> {
                    bigEventData?.let {
                        if (it.size > 0) {
                            val data = it[0]
                            CalendarReminder.toggleCalendarReminder(context, data, parentFragment)
                            updateCalendarState(data, true)
                            // stockType is nullable, so an unset type is sent as the string
                            // "null".
                            val trackEvent = com.sollenex.android.events.TrackEvent(1600, 138)
                            trackEvent.addProperty("type", stockType.toString())
                            com.sollenex.android.events.EventTracker.track(trackEvent)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    fun setStockType(type: Int) {
        stockType = type
    }

    fun setParentFragment(parentFragment: Fragment) {
        this.parentFragment = parentFragment
    }

    /**
     * Requires a non-empty list, since index 0 is read directly. Only the first event's text is
     * shown, and the list size decides between the count label and the other modes.
     */
    fun setBigEventDataAndSymbol(bigEventData: List<StockBigEventData>) {
        this.bigEventData = bigEventData
        val data = bigEventData[0]
        updateContent(data, bigEventData.size)
    }

    private fun updateContent(data: StockBigEventData, size: Int) {
        val stringBuilder = StringBuilder()
        if (!data.title.isNullOrEmpty()) {
            stringBuilder.append(data.title)
            stringBuilder.append(" ")
        }
        if (!data.content.isNullOrEmpty()) {
            stringBuilder.append(data.content)
        }
        tvContent.text = stringBuilder.toString()
        // Ellipsis can only be checked once the TextView has a layout, so the mode is chosen in a
        // posted step. If the layout is still null at that point, eventState and the visibilities
        // keep their previous values.
        tvContent.post {
            val layout = tvContent.layout
            if (layout != null) {
                val lineCount = layout.lineCount
                // For example, three events set MOREDATA with the label "3条". One event whose last
                // line is cut off sets ELLIPSIS, and one event that fits sets CALENDAR. isEnabled
                // decides whether the whole view or only the icon takes taps.
                if (size > 1) {
                    eventState = StockBigEventEnum.MOREDATA
                    tvDetailContext.visibility = View.VISIBLE
                    ivCalendar.visibility = View.GONE
                    tvDetailContext.text = "${size}条"
                    isEnabled = true
                    ivCalendar.isEnabled = false
                } else {
                    if (layout.getEllipsisCount(lineCount - 1) > 0) {
                        eventState = StockBigEventEnum.ELLIPSIS
                        tvDetailContext.visibility = View.VISIBLE
                        ivCalendar.visibility = View.GONE
                        tvDetailContext.text = "详情"
                        isEnabled = true
                        ivCalendar.isEnabled = false
                    } else {
                        eventState = StockBigEventEnum.CALENDAR
                        tvDetailContext.visibility = View.GONE
                        ivCalendar.visibility = View.VISIBLE
                        isEnabled = false
                        ivCalendar.isEnabled = true
                        updateCalendarState(data, false)
                    }
                }
            }
        }
    }

    /**
     * Reads the reminder from CalendarReminder after any toggle, so the icon reflects the real
     * result. On a tap it tracks "0" if an event now exists and "1" if not.
     */
    private fun updateCalendarState(data: StockBigEventData, isClick: Boolean) {
        var state = "0"
        if (CalendarReminder.hasCalendarEvent(context, data)) {
            ivCalendar.setImageResource(R.drawable.icon_calendar_added)
        } else {
            state = "1"
            ivCalendar.setImageResource(R.drawable.icon_calendar_add)
        }
        if (isClick) {
            val trackEvent = com.sollenex.android.events.TrackEvent(1600, 139)
            trackEvent.addProperty("state", state)
            com.sollenex.android.events.EventTracker.track(trackEvent)
        }
    }

}
