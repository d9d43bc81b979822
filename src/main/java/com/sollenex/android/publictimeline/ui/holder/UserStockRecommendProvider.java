/*
 * Binds a timeline row that shows a horizontal strip of recommended users or of recommended
 * stocks, chosen by the type field of the row's JSON data. One user adapter and one stock adapter
 * are created the first time each is needed and refreshed with updateData on later binds, each
 * tagged with the row's timeline id. A scroll listener saves the offset where the strip stops back
 * into the row data. The next bind turns that offset into a position and a pixel offset to restore
 * it.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.SNBRecyclerView;
import com.sollenex.android.community.adapter.RecommendAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public class UserStockRecommendProvider extends BaseItemProvider {
    private SNBRecyclerView containerView;
    private TextView titleView;
    /**
     * Kept across binds and shared by every USER row this provider binds; the stock adapter does
     * the same for STOCK rows.
     */
    private RecommendAdapter userAdapter;
    private RecommendAdapter stockAdapter;
    private PublicTimelineItemFragmentV2 fragment;

    public UserStockRecommendProvider(@NonNull PublicTimelineItemFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public void bind(BaseViewHolder helper, final PublicTimeline status, final int pos) {
        bindViews(helper);
        // Expects the data to parse to an object holding type, id and elements, and none of these
        // is checked before use.
        final JsonObject content = GsonProvider.Holder.get().fromJson(status.getData(), JsonObject.class);
        String type = content.get("type").getAsString();
        String rid = content.get("id").getAsString();
        JsonArray elements = content.get("elements").getAsJsonArray();
        // A target key of any value makes the stock adapter show its target; user rows ignore it.
        Boolean hasTarget = !JsonUtils.isMissing(content, "target");
        containerView.setInterceptTouch(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false);
        containerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the horizontal strip does not pass its scroll to an
        // enclosing scrolling parent.
        containerView.setNestedScrollingEnabled(false);
        containerView.clearOnScrollListeners();
        containerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int scrollState = 0;  // 停止滚动

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Saving only on the move to idle keeps the stored offset at the resting place.
                // Status data is rewritten so the offset survives rebinding.
                if (scrollState != 0 && newState == 0) {
                    int scrollX = recyclerView.computeHorizontalScrollOffset();
                    content.addProperty("scroll", scrollX);
                    status.setData(GsonProvider.Holder.get().toJson(content));
                }
                scrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // A type other than USER or STOCK changes neither the title nor the adapter, so the
        // container keeps whatever it last showed.
        if ("USER".equals(type)) {
            String recommendTitle = (content.has("name") && content.get("name") != null) ? content.get("name").getAsString() : "推荐用户";
            titleView.setText(recommendTitle);
            if (userAdapter == null) {
                userAdapter = new RecommendAdapter(fragment, 1001, elements, rid);
            } else {
                userAdapter.updateData(elements);
            }
            userAdapter.setTimelineId(status.getTimelineId());
            containerView.setAdapter(userAdapter);
        } else if ("STOCK".equals(type)) {
            String recommendTitle = (content.has("name") && content.get("name") != null) ? content.get("name").getAsString() : "你可能感兴趣的股票";
            titleView.setText(recommendTitle);
            if (stockAdapter == null) {
                stockAdapter = new RecommendAdapter(fragment, 1002, elements, rid);
            } else {
                stockAdapter.updateData(elements);
            }
            stockAdapter.setTargetVisible(hasTarget);
            stockAdapter.setTimelineId(status.getTimelineId());
            containerView.setAdapter(stockAdapter);
        }

        // 7.初始化scroll位置
        if (content.has("scroll")) {
            // 7.1获取上次滑动距离
            int lastScrollX = content.get("scroll").getAsInt();
            // 7.2 计算上次滑动距离在adapter的position 和 offset
            int itemWidth = (int) DisplayUtils.dpToPx(154.0F);
            // With itemWidth at 462px, lastScrollX 500 gives position 1, then 2, and offset 924 -
            // 500 = 424, placing item 2 at 424px from the left edge.
            int position = lastScrollX / itemWidth;
            position += 1;
            int offset = itemWidth * position - lastScrollX;
            // 7.3 实现滑动
            ((LinearLayoutManager) containerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
    }

    private void bindViews(BaseViewHolder holder) {
        titleView = holder.getView(R.id.recommend_title);
        containerView = holder.getView(R.id.recommend_container);
    }

    @Override
    public int viewType() {
        // View type 3 routes rows here, and it reuses the article strip's layout.
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.timeline_recommend_container;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object status, int position) {
        bind(baseViewHolder, (PublicTimeline) status, position);
    }
}
