/*
 * Shows a recommended-topics row as a two-column grid inside the timeline. bindItem reads the
 * item's JSON and takes its list array. It turns that array into TopicRecommend objects and
 * installs a new TopicRecommendAdapter on the row's RecyclerView. It then sets the bottom divider
 * and records a tracking event.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.community.adapter.TopicRecommendAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.TopicRecommend;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

import java.util.ArrayList;

public class TopicRecommendProvider extends BaseItemProvider {

    private PublicTimelineItemFragmentV2 fragment;
    private PublicTimelineAdapterV2 adapter;
    private PublicTimelineCategory category;
    private int position;
    private WeakHandler msgDispatcher;

    private RecyclerView recyclerView;
    private View divider;

    private TopicRecommendAdapter topicAdapter;

    @Override
    public void convert(BaseViewHolder holder, Object item, int position) {
        bindItem(holder, (PublicTimeline) item, position);
    }

    public TopicRecommendProvider(@NonNull PublicTimelineItemFragmentV2 fragment, PublicTimelineAdapterV2 adapter, @NonNull PublicTimelineCategory category, int position, WeakHandler msgDispatcher) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.category = category;
        this.position = position;
        this.msgDispatcher = msgDispatcher;

    }

    /**
     * A new layout manager and adapter are created on every bind, replacing whatever the recycled
     * RecyclerView held before.
     */
    public void bindItem(BaseViewHolder helper, PublicTimeline timeline, int position){
        bindViews(helper);

        JsonObject map = GsonProvider.getGson().fromJson(timeline.getData(), JsonObject.class);
        // Returns early, without touching the grid, divider or tracking, when JsonUtils reports
        // the list field as empty.
        if (JsonUtils.isFieldEmpty(map, "list")) {
            return ;
        }
        JsonArray items = map.get("list").getAsJsonArray();

        // The anonymous TypeToken keeps the ArrayList<TopicRecommend> element type, so Gson can
        // build typed items from the array.
        ArrayList<TopicRecommend> recommend = GsonProvider.getGson().fromJson(items, new TypeToken<ArrayList<TopicRecommend>>() {
        }.getType());

        // An empty parsed list also stops the bind, so the event below is tracked only when at
        // least one topic was parsed.
        if (recommend == null || recommend.size() == 0) {
            return ;
        }
        // Two spans in vertical orientation lay the topics out two per row; for example, five
        // topics fill three rows.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(fragment.getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        topicAdapter = new TopicRecommendAdapter(fragment.getContext(), recommend);
        recyclerView.setAdapter(topicAdapter);
        // setHasFixedSize tells the RecyclerView that changes to its items will not change its own
        // size.
        recyclerView.setHasFixedSize(true);

        // The divider follows the adapter's isLastItemAll for this row's position, and the
        // tracking event is sent on every successful bind, including rebinds of a recycled row.
        boolean isLastItemAll = adapter.isLastItemAll(position);
        divider.setVisibility(isLastItemAll ? View.VISIBLE : View.GONE);
        //埋点
        EventTracker.track(new TrackEvent(1100, 71));
    }

    private void bindViews(BaseViewHolder view) {
        recyclerView = view.getView(R.id.recycler_view);
        divider = view.getView(R.id.divider);
    }

    /**
     * View type 13 routes these rows to this provider.
     */
    @Override
    public int viewType() {
        return 13;
    }

    @Override
    public int layout() {
        return R.layout.ugc_timeline_topic_recommend;
    }
}
