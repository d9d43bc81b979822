/*
 * Inflates a module with four entrances and binds a click handler to each. Every handler opens its
 * destination with the construction context: a stock selector list, a fragment hosted in
 * SingleFragmentActivity, or a routed URL. After navigating, each handler logs a TrackEvent under
 * category 2800 with its own event number. Three handlers are nested classes that keep only the
 * context, while the selector handler logs through logTypeEvent.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.sollenex.android.R
import com.sollenex.android.base.UrlBuilder
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.listener.SafeClickListener
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.stock.UsExtHoursFragment
import com.sollenex.android.stock.stockselector.StockSelectorListActivity

class QuoteCenterUSEntranceView(context: Context) : QuoteCenterModuleBaseView(context) {

    override fun initView(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.quotes_center_us_entrance, null)

        // Starts the selector list and records the type event for it.
        rootView.findViewById<View>(R.id.entrance_stock_selector).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                StockSelectorListActivity.start(context, "")
                logTypeEvent("")
            }
        })

        rootView.findViewById<View>(R.id.entrance_rank).setOnClickListener(RankClickListener(context))

        rootView.findViewById<View>(R.id.entrance_topic).setOnClickListener(TopicClickListener(context))

        rootView.findViewById<View>(R.id.entrance_kaihu).setOnClickListener(KaihuClickListener(context))
    }

    /**
     * Hosts UsExtHoursFragment in a SingleFragmentActivity and logs event 2800/43.
     */
    class RankClickListener(val context: Context) : SafeClickListener() {
        override fun onSafeClick(v: View) {
            val intent = SingleFragmentActivity.createIntent(context, UsExtHoursFragment::class.java)
            context.startActivity(intent)
            EventTracker.track(TrackEvent(2800, 43))
        }
    }

    /**
     * Routes to the special page with tag=us through UrlRouter and logs event 2800/36.
     */
    class TopicClickListener(val context: Context) : SafeClickListener() {
        override fun onSafeClick(v: View) {
            UrlRouter.route(UrlBuilder.buildUrl("/broker/specialPage?tag=us"), context)
            EventTracker.track(TrackEvent(2800, 36))
        }
    }

    /**
     * Routes through UrlRouter and logs event 2800/44.
     */
    class KaihuClickListener(val context: Context) : SafeClickListener() {
        override fun onSafeClick(v: View) {
            UrlRouter.route("", context)
            EventTracker.track(TrackEvent(2800, 44))
        }
    }

    /**
     * All selector taps share event 2800/47; they are told apart only by the type property.
     */
    private fun logTypeEvent(type: String) {
        val trackEvent = TrackEvent(2800, 47)
        trackEvent.addProperty("type", type)
        EventTracker.track(trackEvent)
    }
}
