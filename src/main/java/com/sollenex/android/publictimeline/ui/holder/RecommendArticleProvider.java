/*
 * Binds the timeline row that shows a horizontal strip of recommended articles parsed from the
 * row's JSON data. bind parses status.getData(), restores the saved scroll position, and wires a
 * close button to a popup whose action passes the timeline id and rid to ReduceRecommendListener.
 * A scroll listener writes the offset where the strip stopped back into the row's JSON. On each
 * scroll-state change it also works out exposure on a background scheduler, with exposureTimes
 * holding start times across those calls. The view fields point at whichever holder was bound
 * last, because one provider serves every row of this type.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.model.RecommendArticle;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.android.community.adapter.RecommendAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendArticleProvider extends BaseItemProvider {
    private RecyclerView containerView;
    private TextView titleView;
    private ImageView closeButton;
    private RecommendAdapter adapter;
    private PublicTimelineItemFragmentV2 fragment;
    /**
     * Receives the reduce request and is called only from onReduceClick.
     */
    private ReduceRecommendListener listener;
    /**
     * Set from the fragment in bind and later cast by setWindowAlpha, so the popup can dim the
     * window only after a bind has run.
     */
    private Context context;

    public RecommendArticleProvider(@NonNull PublicTimelineItemFragmentV2 fragment, ReduceRecommendListener reduceRecommendListener) {
        this.fragment = fragment;
        this.listener = reduceRecommendListener;
    }

    /**
     * Rebinds the holder's views and returns early when parsing yields null. When the data has no
     * elements, it also strips the scroll and close listeners a recycled holder may still carry.
     */
    public void bind(BaseViewHolder helper, final PublicTimeline status, final int pos) {
        bindViews(helper);
        final JsonObject content = GsonProvider.Holder.get().fromJson(status.getData(), JsonObject.class);
        if (content == null) {
            return;
        }
        context = fragment.getContext();
        JsonArray elements = new JsonArray();
        if (!JsonUtils.isMissing(content, "elements")) {
            elements = content.get("elements").getAsJsonArray();
        } else {
            containerView.clearOnScrollListeners();
            closeButton.setOnClickListener(null);
            return;
        }
        String rid = "";
        String recommendId = "";
        if (!JsonUtils.isMissing(content, "rid")) {
            rid = content.get("rid").getAsString();
        }
        if (!JsonUtils.isMissing(content, "id")) {
            recommendId = content.get("id").getAsString();
        }

        // Elements are parsed in order, so a visible adapter position indexes this list directly
        // in reportExposure.
        final List<RecommendArticle> recommendArticles = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            RecommendArticle recommendArticle = new Gson().fromJson(elements.get(i), RecommendArticle.class);
            recommendArticles.add(recommendArticle);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false);
        containerView.setLayoutManager(linearLayoutManager);
        containerView.clearOnScrollListeners();
        containerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int scrollState = 0;  // 停止滚动

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The offset is saved only on a move from a moving state to idle, so the stored
                // value is where the strip came to rest. Writing it back into status data is what
                // lets the next bind of this row restore it.
                if (scrollState != 0 && newState == 0) {
                    int scrollX = recyclerView.computeHorizontalScrollOffset();
                    content.addProperty("scroll", scrollX);
                    status.setData(GsonProvider.Holder.get().toJson(content));
                }
                scrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);

                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItem = layoutManager
                            .findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager
                            .findLastVisibleItemPosition();
                    // This runs on every state change, not only on idle. The visible range is read
                    // here on the calling thread and passed in, and only the exposure bookkeeping
                    // runs in the background.
                    ThreadUtils.BackgroundScheduler.execute(() ->  forwardExposure(firstVisibleItem, lastVisibleItem, recommendArticles));
                }
            }
        });

        // Falls back to the default title when name is missing or is a JSON null.
        String recommendTitle = (content.has("name") && !content.get("name").isJsonNull()) ? content.get("name").getAsString() : "推荐文章";
        titleView.setText(recommendTitle);
        closeButton.setVisibility(View.VISIBLE);
        // A new adapter is created on each bind, so it carries this row's elements, rid and
        // recommendId.
        adapter = new RecommendAdapter(fragment, 1003, elements, rid);
        adapter.setRecommendId(recommendId);
        containerView.setAdapter(adapter);
        // 7.初始化scroll位置
        if (content.has("scroll")) {
            // 7.1获取上次滑动距离
            int lastScrollX = content.get("scroll").getAsInt();
            // 7.2 计算上次滑动距离在adapter的position 和 offset
            // 144为 item的宽度
            int itemWidth = (int) DisplayUtils.dpToPx(144.0F);
            // Worked example with itemWidth at 432px: lastScrollX 1000 gives position 1000/432 =
            // 2, then 3, and offset 1296 - 1000 = 296. Item 3 is then placed 296px from the left
            // edge, where it stood when scrolling stopped.
            int position = lastScrollX / itemWidth;
            position += 1;
            int offset = itemWidth * position - lastScrollX;
            // 7.3 实现滑动
            ((LinearLayoutManager) containerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
        // The popup and its view are created on each bind, and the listeners below capture this
        // row's status and rid, so a recycled holder acts only on the row it now shows.
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_close_pop, null);
        TextView closeTv = view.findViewById(R.id.tv_reduce_recommend);
        PopupWindow pop = createPopupWindow(view);
        String finalRid = rid;
        closeButton.setOnClickListener((v) -> {
            showPopupWindow(pop, v);
        });
        pop.setOnDismissListener(() -> {
            restoreAlpha();
        });
        closeTv.setOnClickListener((v) -> {
            onReduceClick(pop, status, finalRid, v);
        });
    }

    private void showPopupWindow(PopupWindow pop, View v) {
        // Places the popup 150dp left of the close button's right edge and 15dp up, then dims the
        // whole window to half alpha until the dismiss listener restores it.
        pop.showAsDropDown(closeButton, (int) (closeButton.getWidth() - DisplayUtils.dpToPx(150)), (int) -DisplayUtils.dpToPx(15));
        setWindowAlpha(0.5f);
    }

    private void restoreAlpha() {
        setWindowAlpha(1.0f);
    }

    private void onReduceClick(PopupWindow pop, PublicTimeline status, String rid, View v) {
        // Dismissing first fires the dismiss listener, which restores full alpha before the
        // listener is told.
        pop.dismiss();
        listener.reduceRecommendArticle(status.getTimelineId(), rid);
    }

    /**
     * Maps a status id to the time it first became visible. Entries persist across scroll events
     * and are removed once their exposure has ended.
     */
    private LongSparseArray<Long> exposureTimes = new LongSparseArray<>();

    /**
     * Items in [first, last] count as visible, so the last visible position is counted too. The
     * indices refer to statusIdList, the list of the row that registered the scroll listener.
     */
    private void reportExposure(int firstVisibleItem, int lastVisibleItem, List<RecommendArticle> statusIdList) {
        if (containerView == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // One timestamp is shared by every item in this pass, so start times and durations line
        // up.
        long now = System.currentTimeMillis();
        Map<Long, Long> maps = new ArrayMap<>();

        // A negative first position, which findFirstVisibleItemPosition returns when nothing is
        // visible, is clamped to 0. An existing start time is kept, so a span runs from first
        // sight.
        for (int i = Math.max(firstVisibleItem, 0); i <= lastVisibleItem; i++) {
            maps.put(statusIdList.get(i).getStatusId(), now);

            if (exposureTimes.get(statusIdList.get(i).getStatusId()) == null) {
                exposureTimes.put(statusIdList.get(i).getStatusId(), now);
            }
        }

        // 上报曝光数据
        for (int i = exposureTimes.size() - 1; i >= 0; i--) {
            // Walking backward keeps the remaining indices valid while ended entries are removed.
            // An id absent from this pass's visible set has ended its exposure.
            Long k = exposureTimes.keyAt(i);
            if (maps.get(k) == null) { // 曝光状态结束
                Long start = exposureTimes.get(k);
                long diff = now - start;
                // Only spans over one second are tracked. An item seen at t=0 and gone at t=1500
                // reports duration 1500, one gone at t=800 reports nothing, and both are removed.
                if (diff > 1000) {
                    TrackEvent trackEvent = new TrackEvent(1100, 60);
                    trackEvent.addParam("status_id", String.valueOf(k));
                    trackEvent.addParam("duration", String.valueOf(diff));
                    EventTracker.track(trackEvent);
                }
                exposureTimes.remove(k);
            }
        }
    }

    private void forwardExposure(int firstVisibleItem, int lastVisibleItem, List<RecommendArticle> statusIdList) {
        reportExposure(firstVisibleItem, lastVisibleItem, statusIdList);
    }

    private PopupWindow createPopupWindow(View view) {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The focusable flag together with outside touch lets a tap outside the popup dismiss it.
        PopupWindow popupWindow = new PopupWindow(view, width, height, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        return popupWindow;
    }

    public void setWindowAlpha(float alpha) {
        // Requires that bind has set context and that it is an AppBaseActivity, or the cast fails.
        AppBaseActivity activity = (AppBaseActivity) context;
        Window myWindow = activity.getWindow();

        WindowManager.LayoutParams params = myWindow.getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private void bindViews(BaseViewHolder holder) {
        titleView = holder.getView(R.id.recommend_title);
        containerView = holder.getView(R.id.recommend_container);
        closeButton = holder.getView(R.id.recommend_close);

        // Forces the strip to wrap its content height on each bind.
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        containerView.setLayoutParams(layoutParams);
    }

    @Override
    public int viewType() {
        // View type 8 routes rows to this provider. The layout is shared with
        // UserStockRecommendProvider.
        return 8;
    }

    @Override
    public int layout() {
        return R.layout.timeline_recommend_container;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object status, int position) {
        // Rows routed here must be PublicTimeline, or the cast throws.
        bind(baseViewHolder, (PublicTimeline) status, position);
    }

    /**
     * Implemented by the owner to act on a reduce tap, using the row's timeline id and its rid,
     * which is empty when the data had none.
     */
    public interface ReduceRecommendListener {
        void reduceRecommendArticle(long statusId, String rid);
    }
}
