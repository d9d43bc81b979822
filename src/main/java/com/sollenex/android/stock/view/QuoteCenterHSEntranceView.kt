/*
 * Builds the HS market entrance panel of the quote center by inflating a layout in initView and
 * wiring eight rows to click handlers. Each handler opens one destination: an activity Intent, a
 * fragment hosted by SingleFragmentActivity, or an address built by TradeUrls and opened through
 * UrlRouter. It then records a TrackEvent whose first argument is 2800 and whose second is a
 * per-row code. Every lookup is null-checked, so the layout may leave out any row, and that row
 * simply gets no listener. The handler classes are nested and hold only the Context passed to
 * them.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import com.sollenex.android.R
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.listener.SafeClickListener
import com.sollenex.android.stock.CompanyReportActivity
import com.sollenex.android.stock.CompanyReportCalendarActivity
import com.sollenex.android.stock.HSBigDealListActivity
import com.sollenex.android.stock.fragment.HotStockFragment
import com.sollenex.android.stock.quotecenter.margin.QuoteCenterMarginTradingActivity
import com.sollenex.android.stock.stockselector.StockSelectorListActivity
import com.sollenex.android.stock.winnerslist.WinnerslistActivity
import com.sollenex.android.trade.TradeUrls

class QuoteCenterHSEntranceView(context: Context) : QuoteCenterModuleBaseView(context) {

    override fun initView(context: Context) {
        // The layout is inflated without a parent, so nothing is attached here. The listeners are
        // bound against the inherited entranceView.
        entranceView = LayoutInflater.from(context).inflate(R.layout.quotes_center_hs_entrance, null)

        // One var is reused for every lookup and reassigned before each null check, so a missing
        // id affects only its own row.
        var view = entranceView.findViewById<View>(R.id.stock_strategy)
        if (view != null) {
            view.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // This is the same selector the HK view opens, but with market "cn". The same
                    // string is sent as the tracking parameter, so the market and the event tag
                    // stay matched.
                    StockSelectorListActivity.start(context, "cn")
                    logEntranceType("cn")
                }
            })
        }

        view = entranceView.findViewById<View>(R.id.stock_hs_open)
        if (view != null) {
            view.setOnClickListener(HSOpenClickListener(context))
        }

        view = entranceView.findViewById<View>(R.id.stock_bill_board)
        if (view != null) {
            view.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    WinnerslistActivity.start(context)
                    logBillBoardEvent()
                }
            })
        }

        view = entranceView.findViewById<View>(R.id.stock_hot_stock)
        if (view != null) {
            view.setOnClickListener(HotStockClickListener(context))
        }

        view = entranceView.findViewById<View>(R.id.stock_hs_report)
        if (view != null) {
            view.setOnClickListener(HSReportClickListener(context))
        }

        view = entranceView.findViewById<View>(R.id.stock_hs_report_calendar)
        if (view != null) {
            view.setOnClickListener(HSReportCalendarClickListener(context))
        }

        view = entranceView.findViewById<View>(R.id.stock_hs_big_deal)
        if (view != null) {
            view.setOnClickListener(HSBigDealClickListener(context))

        }

        view = entranceView.findViewById<View>(R.id.stock_hs_margin)
        if (view != null) {
            view.setOnClickListener(HSMarginClickListener(context))
        }
    }

    class HSOpenClickListener : SafeClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            // A fixed query fragment is given to TradeUrls.buildUrl, and UrlRouter opens whatever
            // address it returns. This view never holds the full address.
            UrlRouter.open(TradeUrls.buildUrl("snb_from=hqtab"), context)

            var trackEvent = TrackEvent(2800, 62)
            EventTracker.track(trackEvent)
        }
    }

    class HotStockClickListener : SafeClickListener {
        /**
         * Unlike the other handlers, context here is a public var. Code holding this listener can
         * replace the Context used for the launch.
         */
        var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            // This row opens HotStockFragment inside SingleFragmentActivity, using the Intent that
            // createIntent builds, rather than a dedicated activity class.
            val intent = SingleFragmentActivity.createIntent(context, HotStockFragment::class.java)
            context.startActivity(intent)
            EventTracker.track(TrackEvent(2800, 63))
        }
    }

    class HSReportClickListener : SafeClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            val intent = Intent(context, CompanyReportActivity::class.java)
            context.startActivity(intent)
            EventTracker.track(TrackEvent(2800, 68))
        }
    }

    class HSReportCalendarClickListener : SafeClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            val intent = Intent(context, CompanyReportCalendarActivity::class.java)
            context.startActivity(intent)
            EventTracker.track(TrackEvent(2800, 69))
        }
    }

    /**
     * This class implements View.OnClickListener directly rather than SafeClickListener. It
     * therefore overrides onClick, whose View parameter is nullable and is not used.
     */
    class HSBigDealClickListener : View.OnClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onClick(v: View?) {
            val intent = Intent(context, HSBigDealListActivity::class.java)
            context.startActivity(intent)
            EventTracker.track(TrackEvent(2800, 70))
        }
    }

    class HSMarginClickListener : SafeClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            val intent = Intent(context, QuoteCenterMarginTradingActivity::class.java)
            // As in every handler in this view, tracking runs after startActivity, so a launch
            // that throws records no event.
            context.startActivity(intent)
            EventTracker.track(TrackEvent(2800, 72))
        }
    }

    /**
     * Called by the anonymous bill board listener after WinnerslistActivity.start returns. Unlike
     * logEntranceType, it attaches no parameter to the event.
     */
    private fun logBillBoardEvent() {
        EventTracker.track(TrackEvent(2800, 64))
    }

    // Tracks a tap on the stock selector entrance together with its market type
    private fun logEntranceType(type: String) {
        // This uses code 47, the same as the HK view's selector tap. Only the type parameter added
        // next separates the two markets in the tracked data.
        val event = TrackEvent(2800, 47)
        event.addParam("type", type)
        EventTracker.track(event)
    }
}
