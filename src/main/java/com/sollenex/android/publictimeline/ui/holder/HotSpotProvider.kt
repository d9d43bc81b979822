/*
 * Renders the timeline item of view type 5 as a horizontal list of hot spots. Gson parses the
 * item's data string into HotSpot objects, and each bind sets them on a new HotSpotAdapter. The
 * recyclerView field holds the most recently bound row, so it is reassigned at the start of every
 * bind before use.
 */
package com.sollenex.android.publictimeline.ui.holder

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.rensara.framework.base.json.GsonProvider
import com.sollenex.android.R
import com.sollenex.android.community.adapter.HotSpotAdapter
import com.sollenex.android.community.model.HotSpot
import com.sollenex.android.community.model.PublicTimeline
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2

/**
 * 热点话题holder
 */

class HotSpotProvider(private val hostFragment: PublicTimelineItemFragmentV2) : BaseItemProvider<Any, BaseViewHolder>() {

    /**
     * Points at the hot_spot list of the holder bound last; replaced on each bind.
     */
    private lateinit var recyclerView: RecyclerView

    override fun viewType(): Int {
        return 5
    }

    override fun layout(): Int {
        return R.layout.cmy_timeline_hotspot
    }

    override fun convert(helper: BaseViewHolder, item: Any?, position: Int) {
        // The item must be a PublicTimeline, or the cast throws ClassCastException.
        bindTimeline(helper, item as PublicTimeline, position)
    }


    fun bindTimeline(helper: BaseViewHolder, timeline: PublicTimeline, position: Int) {
        bindViews(helper)

        // Each bind makes a new horizontal, non-reversed layout manager and adapter, replacing
        // whatever the recycled holder had.
        val layoutManager = LinearLayoutManager(hostFragment.context, LinearLayoutManager.HORIZONTAL, false)

        recyclerView.layoutManager = layoutManager
        val adapter = HotSpotAdapter(hostFragment.context, null)
        // timeline.data must be a JSON array of hot spots; the type token keeps the generic
        // element type at runtime.
        val topicList = GsonProvider.getGson().fromJson<ArrayList<HotSpot>>(timeline.data, HotSpotListType().type)
        adapter.setData(topicList)
        recyclerView.adapter = adapter
    }

    private fun bindViews(holder: BaseViewHolder) {
        recyclerView = holder.getView(R.id.hot_spot)
    }
}
