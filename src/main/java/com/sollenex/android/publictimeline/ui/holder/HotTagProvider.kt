/*
 * Renders the timeline item of view type 6 as a four-column grid of hot tags. Gson parses the
 * item's data string into HotTag objects, and each bind gives them to a new HotTagAdapter along
 * with the host fragment. The grid is found under the hot_spot id inside this provider's own
 * layout. The field is reassigned at the start of each bind.
 */
package com.sollenex.android.publictimeline.ui.holder

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.rensara.framework.base.json.GsonProvider
import com.sollenex.android.R
import com.sollenex.android.community.adapter.HotTagAdapter
import com.sollenex.android.community.model.HotTag
import com.sollenex.android.community.model.PublicTimeline
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2

/**
 * 热门标签holder
 */

class HotTagProvider(private val hostFragment: PublicTimelineItemFragmentV2) : BaseItemProvider<Any, BaseViewHolder>() {
    /**
     * Points at the grid of the holder bound last; bindViews must run before it is read.
     */
    private lateinit var recyclerView: RecyclerView
    override fun viewType(): Int {
        return 6
    }

    override fun layout(): Int {
        return R.layout.cmy_timeline_hottag
    }

    override fun convert(helper: BaseViewHolder, item: Any?, position: Int) {
        // The item must be a PublicTimeline, or the cast throws ClassCastException.
        bindTimeline(helper, item as PublicTimeline, position)
    }

    fun bindTimeline(helper: BaseViewHolder, timeline: PublicTimeline, position: Int) {
        bindViews(helper)
        // Four spans per row, so the tags wrap into rows of four.
        val layoutManager = GridLayoutManager(hostFragment.context, 4)
        recyclerView.layoutManager = layoutManager
        // timeline.data must be a JSON array of hot tags.
        val topicList = GsonProvider.getGson().fromJson<ArrayList<HotTag>>(timeline.data, HotTagListType().type)
        val adpater = HotTagAdapter(hostFragment, topicList)
        recyclerView.adapter = adpater
    }

    private fun bindViews(holder: BaseViewHolder) {
        recyclerView = holder.getView(R.id.hot_spot)
    }
}
