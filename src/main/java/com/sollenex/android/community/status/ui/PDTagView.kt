/*
 * Frame layout showing either a stock tag or a hashtag tag for a status, picked by the card type.
 * It also acts as the HandlerCallback that records tag taps as tracking events. bindTag stores the
 * status before it gives either tag a WeakHandler on this view, so messages from the tags find
 * status set.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sollenex.android.R
import com.sollenex.android.base.util.WeakHandler
import com.sollenex.android.base.util.HandlerCallback
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.Topic
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.status.ui.view.StatusCardStockTag
import com.sollenex.android.status.ui.view.StatusCardTopic
import com.sollenex.color.StockColorHelper
import com.sollenex.temp.stock.Stock

class PDTagView : FrameLayout, HandlerCallback {

  /**
   * Set by bindTag and read by handleMessage for the "from" property. Reading it before bindTag
   * throws UninitializedPropertyAccessException.
   */
  lateinit var status: Status

  constructor(context: Context) : this(context, null, 0) {}

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    inflate(context, R.layout.post_detail_tag_view, this)
  }

  /**
   * Message 113 carries a parcelable "stock" and message 118 carries a "topic". Other codes are
   * ignored. If the parcelable is missing, nothing is tracked.
   */
  override fun handleMessage(msg: Message) {
    when (msg.what) {
      113 -> {
        val stock: Stock? = msg.data?.getParcelable("stock")
        // Bundle.getLong returns 0 when the key is absent, so the property would then read "0".
        val statusId: Long? = msg.data?.getLong("status_id")
        stock?.let {
          val trackEvent = TrackEvent(1000, 34)
          trackEvent.addProperty("symbol", stock.symbol)
          trackEvent.addProperty("status_id", statusId.toString())
          trackEvent.addProperty("source", "statusdetail")
          trackEvent.addProperty("from", status.from)
          EventTracker.track(trackEvent)
        }
      }
      118 -> {
        val topic: Topic? = msg.data?.getParcelable("topic")
        val statusId: Long? = msg.data?.getLong("status_id")
        topic?.let {
          val trackEvent = TrackEvent(1000, 40)
          trackEvent.addProperty("topic_name", it.tag)
          trackEvent.addProperty("status_id", statusId.toString())
          trackEvent.addProperty("source", "statusdetail")
          trackEvent.addProperty("from", status.from)
          EventTracker.track(trackEvent)
        }
      }
    }
  }

  fun bindTag(status: Status) {
    this.status = status
    // For any other card type neither tag is made visible; only this view's own visibility is set.
    when {
      status.card.type == "short_stock" -> {
        val tag = findViewById<StatusCardStockTag>(R.id.status_card_short_stock_tag)
        tag.visibility = View.VISIBLE
        tag.bind(StockColorHelper.getInstance(), status)
        // The dispatcher is assigned after bind, pointing back at this view's handleMessage.
        tag.msgDispatcher = WeakHandler(this)
      }
      status.card.type == "hashtag" -> {
        val tag = findViewById<StatusCardTopic>(R.id.status_card_hash_tag)
        tag.visibility = View.VISIBLE
        tag.bind(status)
        tag.msgDispatcher = WeakHandler(this)
      }
      else -> {
        this.visibility = View.VISIBLE
      }
    }
  }
}
