/*
 * Binds a timeline item whose data field holds JSON into a horizontally scrolling grid, spanCount
 * rows high, of SearchTodayHots entries. Each bind reparses the JSON, reads an optional style flag
 * for compact mode and an optional saved scroll index, builds a new TodayHotsAdapter and restores
 * that position. A scroll listener, kept one per RecyclerView in a weak map, records the first
 * fully visible item when scrolling settles and toggles the edge gradient. If the JSON had a
 * scroll key, the listener writes the new index back into the timeline's data so a later rebind
 * resumes there.
 */
package com.sollenex.android.publictimeline.ui.holder

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.google.gson.JsonObject
import com.rensara.framework.base.json.GsonProvider
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.common.model.SearchTodayHots
import com.sollenex.android.common.utils.JsonUtils
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.community.adapter.TodayHotsAdapter
import com.sollenex.android.community.model.PublicTimeline
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2
import java.util.WeakHashMap

class TodayHotsProvider(private val hostFragment: PublicTimelineItemFragmentV2,
                        private val tabPosition: Int,
                        private val adapter: PublicTimelineAdapterV2)
    : BaseItemProvider<PublicTimeline, BaseViewHolder>() {

    /**
     * Identifies this provider in the multi-type adapter, so items whose type is 12 are bound
     * here.
     */
    override fun viewType(): Int = 12

    override fun layout(): Int = R.layout.ugc_timeline_today_hots

    override fun convert(helper: BaseViewHolder, data: PublicTimeline, position: Int) =
            bindTimeline(helper, data, position)

    /**
     * These are provider-wide fields, not per-holder ones, so every bind and every listener reads
     * and overwrites the same values.
     */
    private var scrollPosition = 0 // 今日都在说滚动到的坐标
    private var isCompactStyle = false // 是否为紧凑模式

    private lateinit var recyclerView: RecyclerView
    private lateinit var divider: View
    private lateinit var bgView: View
    private lateinit var tvTitle: TextView
    private lateinit var todayHotsAdapter: TodayHotsAdapter
    /**
     * The weak keys let recycled-away RecyclerViews be collected, and each view keeps only its
     * latest listener.
     */
    private val scrollListeners = WeakHashMap<RecyclerView, RecyclerView.OnScrollListener>()

    /**
     * These fields are reassigned on every bind, so afterwards they point at the most recently
     * bound holder's views.
     */
    private fun bindViews(helper: BaseViewHolder) {
        recyclerView = helper.getView(R.id.recycler_view)
        divider = helper.getView(R.id.divider)
        bgView = helper.getView(R.id.view)
        tvTitle = helper.getView(R.id.tv_title)
    }

    fun bindTimeline(holder: BaseViewHolder, timeline: PublicTimeline, position: Int) {
        bindViews(holder)
        val jsonObject = GsonProvider.getGson().fromJson(timeline.data, JsonObject::class.java)
        // Nothing is bound when the list is missing, so the holder keeps whatever it showed
        // before.
        if (JsonUtils.isNullOrEmpty(jsonObject, "list")) return
        val listJson = jsonObject["list"].asJsonArray
        if (jsonObject.has("style")) {
            // Without a style key the previous bind's compact flag stays in effect.
            isCompactStyle = jsonObject["style"].asInt == 1
        }
        val gson = GsonProvider.getGson()
        var hots = gson.fromJson<ArrayList<SearchTodayHots>>(listJson, SearchTodayHotsTypeToken().type)
        // fromJson can return null, for example for JSON null, so both null and empty lists stop
        // the bind here.
        if (null == hots || hots.size == 0) return
        val gridLayoutManager = GridLayoutManager(hostFragment.context, spanCount, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = gridLayoutManager
        todayHotsAdapter = TodayHotsAdapter(hostFragment.context, hots, isCompactStyle, tabPosition)
        recyclerView.adapter = todayHotsAdapter
        recyclerView.setHasFixedSize(true)
        // 添加 snapHelper，实现 snap 效果
        if (recyclerView.onFlingListener == null) {
            val snapHelper = GridSnapHelper()
            snapHelper.attachToRecyclerView(recyclerView)
        }
        // 恢复时的位置
        if (jsonObject.has("scroll")) {
            scrollPosition = jsonObject["scroll"].asInt
            gridLayoutManager.scrollToPosition(scrollPosition)
        }
        // 滚动停止后更新位置与渐变背景
        scrollListeners[recyclerView]?.let { recyclerView.removeOnScrollListener(it) }
        // The listener captures a local copy, because the bgView field may later point at another
        // holder's view.
        val rowBgView = bgView
        val scrollListener = object : RecyclerView.OnScrollListener() {
            private var lastScrollState = 0  //存储上一次的滚动状态
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // This acts only on the change into idle, so one fling that settles reports once.
                if (lastScrollState != RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val first = gridLayoutManager.findFirstCompletelyVisibleItemPosition() //拿到第一个全部显示出来的item position
                    // first is -1 when no item is fully visible. Matching positions are skipped,
                    // so the event is not tracked twice.
                    if (first >= 0 && scrollPosition != first) {
                        scrollPosition = first
                        // 控制渐变背景，没有滚到最右则一直显示
                        rowBgView.visibility = if (scrollPosition + spanCount >= hots.size || isCompactStyle) View.GONE else View.VISIBLE
                        // 数据恢复后重新赋值
                        if (jsonObject.has("scroll")) {
                            // The position is written back only when the item arrived with a
                            // scroll key.
                            jsonObject.addProperty("scroll", scrollPosition)
                            timeline.data = GsonProvider.getGson().toJson(jsonObject)
                        }
                        EventTracker.track(TrackEvent(1100, 67))
                    }
                }
                lastScrollState = newState
                super.onScrollStateChanged(recyclerView, newState)
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
        scrollListeners[recyclerView] = scrollListener
        // 控制渐变背景
        if (isCompactStyle) {
            bgView.visibility = View.GONE
        } else {
            bgView.visibility = View.VISIBLE
            bgView.background = ResourceUtils.getDrawable(
                    if (AppEngine.getInstance().isNightMode()) R.drawable.gradient_blk_level9_night
                    else R.drawable.gradient_blk_level9)
            val bvlp = bgView.layoutParams
            // The width scales 120 of a 375-unit screen width; on a 1080 px screen that is
            // 1080*120/375 = 345.6, truncated to 345.
            bvlp.width = (DisplayUtils.getScreenWidth(hostFragment.context) * 120 * 1.0 / 375).toInt()
            bgView.layoutParams = bvlp
        }
        // 控制分割线
        divider.visibility = if (adapter.shouldShowDivider(position)) View.VISIBLE else View.GONE
        // Compact mode uses a narrower title inset, 13dp instead of 18dp.
        val left = if (isCompactStyle) DisplayUtils.dpToPx(13f) else DisplayUtils.dpToPx(18f)
        tvTitle.setPadding(left.toInt(), 0, 0, 0)
        // This event is tracked on every bind, including rebinds of the same item.
        EventTracker.track(TrackEvent(1100, 69))
    }

    companion object {
        /**
         * This is shared by all instances. It sets both the grid's row count and the end-of-list
         * test in the scroll listener.
         */
        private var spanCount = 3
        fun getSpanCount(): Int = spanCount
    }

}
