/*
 * Feeds a RecyclerView with the relays of one status, showing a single placeholder row when there
 * are none. The relay list is created lazily by addRelays, so getItemCount, getItemViewType and
 * clear check whether it is initialized before touching it. The font size level is read from
 * preferences at construction and kept current by a listener registered in init. Owners must call
 * unregisterListener when done, since nothing else removes that listener. Tapping a relay row
 * opens StatusDetailActivity with the relay's id.
 */
package com.sollenex.android.community.status.report

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.preferences.SnowballPreferences
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusRelay
import com.sollenex.android.community.status.comment.viewholder.EmptyViewHolder
import com.sollenex.android.foundation.storage.KeyValueStorage
import com.sollenex.android.tactic.adapter.RecyclerAdapter

class StatusDetailRelayAdapter(context: Context?, private val status: Status) : RecyclerAdapter(context) {

    private lateinit var mStatusRelayList: ArrayList<StatusRelay.Relay>

    /**
     * Reacts only to the font size key and updates the level used by later binds; rows already
     * bound keep their old size until rebound.
     */
    private val fontSizeListener = object : KeyValueStorage.OnChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: KeyValueStorage, key: String) {
            if (key == mContext.getString(R.string.key_font_size_level)) {
                fontSizeLevel = sharedPreferences.getInt(key, 1)
            }
        }
    }

    /**
     * Defaults to level 1 when the preference has never been set.
     */
    private var fontSizeLevel: Int = SnowballPreferences.edit().getInt(ResourceUtils.getString(R.string.key_font_size_level), 1)

    /**
     * Runs after the property initializers above, so the listener object already exists when it is
     * registered.
     */
    init {
        SnowballPreferences.edit().addListener(fontSizeListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_ITEM) {
            val view = mLayoutInflater.inflate(R.layout.cmy_list_item_relay, parent, false)
            holder = RelayViewHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.widget_empty_view, parent, false)
            holder = EmptyViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty holder appears only at position 0 of an empty list, so this branch never
        // indexes mStatusRelayList.
        if (holder is EmptyViewHolder) {
            val drawableRes: Int
            if (AppEngine.getInstance().isNightMode()) {
                drawableRes = R.drawable.empty_default_night
            } else {
                drawableRes = R.drawable.empty_default
            }
            holder.bindEmpty(ResourceUtils.getString(R.string.status_detail_relay_empty_message), drawableRes)
        } else {
            val relay = mStatusRelayList[position] ?: return
            (holder as RelayViewHolder).bind(relay, status, fontSizeLevel)
            // The listener captures this position's relay, so each bind replaces the click target
            // for a recycled row.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val i = Intent(mContext, StatusDetailActivity::class.java)
                    i.putExtra("status_id", relay.id)
                    mContext.startActivity(i)
                }
            })
        }
    }

    /**
     * Never returns 0: with 0 relays or no list the count is 1, for the placeholder row; with 3
     * relays it is 3.
     */
    override fun getItemCount(): Int {
        return  if (this::mStatusRelayList.isInitialized) {
            Math.max(mStatusRelayList.size, 1)
        } else 1
    }

    /**
     * Matches getItemCount: an empty or missing list yields TYPE_EMPTY for the single row, and any
     * relay makes every row TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return if (this::mStatusRelayList.isInitialized && mStatusRelayList.size > 0) TYPE_ITEM else TYPE_EMPTY
    }

    /**
     * Appends rather than replaces, so pages accumulate; null or empty batches leave the list, and
     * the empty state, unchanged.
     */
    fun addRelays(statusRelay: StatusRelay) {
        if (statusRelay.items == null || statusRelay.items!!.size == 0) {
            return
        }
        if (!this::mStatusRelayList.isInitialized) {
            mStatusRelayList = ArrayList<StatusRelay.Relay>()
        }
        if (statusRelay.items != null) {
            mStatusRelayList.addAll(statusRelay.items!!)
        }
    }

    /**
     * Keeps the list object, so after clearing, the adapter shows the placeholder again.
     */
    fun clear() {
        if (this::mStatusRelayList.isInitialized) {
            mStatusRelayList.clear()
        }
    }

    /**
     * Pairs with the registration in init.
     */
    fun unregisterListener() {
        SnowballPreferences.edit().removeListener(fontSizeListener)
    }

    companion object {
        private const val TYPE_ITEM = 1
        private const val TYPE_EMPTY = 0
    }
}
