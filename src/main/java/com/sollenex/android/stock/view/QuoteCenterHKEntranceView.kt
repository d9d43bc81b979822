/*
 * Builds the Hong Kong market entrance panel of the quote center. initView inflates a layout and
 * binds five rows to click handlers. Four rows open an in-app screen, passing market extras where
 * needed. One row hands a fixed web address to UrlRouter. After each tap, the handler records a
 * TrackEvent whose first argument is 2800 and whose second is a code specific to that row. The
 * handler classes keep only the Context they are given and share no state with the view.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.sollenex.android.R
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.listener.SafeClickListener
import com.sollenex.android.stock.HKNewStockCalendarActivity
import com.sollenex.android.stock.MarginTradingListActivity
import com.sollenex.android.stock.WarrantTableActivity
import com.sollenex.android.stock.stockselector.StockSelectorListActivity

class QuoteCenterHKEntranceView(context: Context) : QuoteCenterModuleBaseView(context) {

    override fun initView(context: Context) {
        // The layout is inflated with a null parent, so it is not attached here and the root's XML
        // layout parameters are not applied. The result goes into the inherited entranceView,
        // which every lookup below searches.
        entranceView = LayoutInflater.from(context).inflate(R.layout.quotes_center_hk_enter_container, null)

        // Lookups here have no null check, so each of these ids must exist in the layout or
        // setOnClickListener throws.
        entranceView.findViewById<View>(R.id.enter_stock_selector_rl).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                StockSelectorListActivity.start(context, "hk")
                // The event is logged after the selector starts, so if starting it throws, nothing
                // is recorded. The "hk" tag matches the market passed to the selector.
                logEntranceType("hk")
            }
        })

        entranceView.findViewById<View>(R.id.enter_new_stock_calendar_rl).setOnClickListener(HKCalendarClickListener(context))

        entranceView.findViewById<View>(R.id.enter_securities_margin_trading_rl).setOnClickListener(HKMarginClickListener(context))

        entranceView.findViewById<View>(R.id.enter_warrant_rl).setOnClickListener(HKWarrantClickListener(context))

        entranceView.findViewById<View>(R.id.enter_hk_open_account_rl).setOnClickListener(HKOpenAccountClickListener(context))
    }

    /**
     * This is a nested, not inner, class, so it holds no reference to the enclosing view, only the
     * Context passed to its constructor.
     */
    class HKCalendarClickListener : SafeClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            val intent = Intent(context, HKNewStockCalendarActivity::class.java)
            intent.putExtra("extra_type", "hk")
            // No new-task flag is set, so context needs to be one that can start an activity
            // directly, such as an Activity.
            context.startActivity(intent)
            var event = TrackEvent(2800, 39)
            EventTracker.track(event)
        }
    }

    class HKWarrantClickListener : SafeClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            val intent = Intent(context, WarrantTableActivity::class.java)
            intent.putExtra("EXTRA_EXCHANGE_AREA", "HK")
            // The exchange area is added as a direct extra, while the option flag goes into a
            // Bundle first. putExtras merges that Bundle into the same extras, so the warrant
            // screen receives both values together.
            val bundle = Bundle()
            bundle.putBoolean("extra_is_option", true)
            intent.putExtras(bundle)
            context.startActivity(intent)
            var event = TrackEvent(2800, 41)
            EventTracker.track(event)
        }
    }

    class HKMarginClickListener : SafeClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            val intent = Intent(context, MarginTradingListActivity::class.java)
            intent.putExtra("EXTRA_EXCHANGE_AREA", "HK")
            context.startActivity(intent)
            val event = TrackEvent(2800, 40)
            EventTracker.track(event)
        }
    }

    class HKOpenAccountClickListener : SafeClickListener {
        private var context: Context

        constructor(context: Context) {
            this.context = context
        }

        override fun onSafeClick(v: View) {
            // This row launches no activity class. Where the address leads depends on how
            // UrlRouter resolves it.
            val uri = "https://broker.example/activity/open?r=300023001&utm_term=hangqingggkh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app"
            UrlRouter.open(uri, context)
            var event = TrackEvent(2800, 42)
            EventTracker.track(event)

        }
    }

    // Tracks a tap on the stock selector entrance together with its market type
    private fun logEntranceType(type: String) {
        val event = TrackEvent(2800, 47)
        // The type parameter lets the single code 47 tell selector taps apart by market: this view
        // sends "hk" and the HS entrance view sends "cn".
        event.addParam("type", type)
        EventTracker.track(event)
    }
}
