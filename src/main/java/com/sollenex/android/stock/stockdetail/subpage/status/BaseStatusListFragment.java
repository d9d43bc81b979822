/*
 * Backs the stock-detail tabs that show a RecyclerView of Status items. loadData builds the list
 * and adapter, wires item clicks and scroll tracking, and registers a local broadcast receiver
 * that drops deleted statuses; onDestroyView unregisters that receiver and releases the adapter.
 * Two exposure mechanisms share the scroll listener. reportExposure keeps a start time per visible
 * status id and logs a duration event for an id that leaves the visible range after more than 2000
 * ms. The hot-status tracking runs only while hotTrackingEnabled is true: it collects
 * RECOMMEND_STOCK_HOT_STATUS ids seen long enough and sends them to markStatusesRead. Subclasses
 * load the data and must call super.loadData before touching adapter.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.CommonLinearLayoutManager;
import com.sollenex.android.community.CommentOperationListener;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.RequestListener;
import com.sollenex.android.stock.stockdetail.StockDetailSubPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.view.StatusLoadMoreView;
import com.sollenex.temp.AppBaseActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action0;

public abstract class BaseStatusListFragment extends StockDetailSubPage implements CommentOperationListener {

    /**
     * These three are created in loadData and stay null until then; the callers here either check
     * for null or run from listeners that loadData registers.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected StockDetailStatusAdapter adapter;

    /**
     * Time of the first scroll state change since the tab was last shown. A value of 0 means no
     * scroll has happened yet, and onHidden uses that to skip the duration event.
     */
    private long scrollStartTime;

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_page_list_fragment;
    }

    /**
     * Removes the status whose id arrives as delete_status_id and refreshes the adapter. Without
     * the extra, the id defaults to 0. If no status matches, the list is only refreshed. The loop
     * breaks right after removing from the list returned by getData, so iteration does not go on
     * over the changed list.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long statusId = intent.getLongExtra("delete_status_id", 0);
            if (adapter != null) {
                List<Status> statuses = adapter.getData();
                for (Status status : statuses) {
                    if (status.getStatusId() == statusId) {
                        statuses.remove(status);
                        break;
                    }
                }
                adapter.refreshItems();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration at the end of loadData, so the receiver lives only as long
        // as the view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteReceiver);
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Exposure is measured only after loadData has built the list. Becoming visible stamps
        // start times for the items currently on screen.
        if (isVisibleToUser && layoutManager != null && adapter != null) {
            reportExposure();
        }
    }

    @Override
    public void loadContent() {
        // Before loadData has found the list view there is nothing to scroll back to the top.
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }

    /**
     * Maps a status id to the time reportExposure first saw it in the visible range. The entry is
     * removed once the status is found outside that range.
     */
    private LongSparseArray<Long> exposureStartTimes = new LongSparseArray<>();

    @Override
    public void loadData() {
        recyclerView = (RecyclerView) findView(R.id.nested_list_view);
        if (recyclerView == null) {
            return;
        }
        layoutManager = new CommonLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The host activity must be an AppBaseActivity, or this cast throws.
        adapter = new StockDetailStatusAdapter((AppBaseActivity) getActivity());
        adapter.setEmptyView(R.layout.empty_view, recyclerView);
        adapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(adapter);
        adapter.setSymbol(stockQuote.symbol);
        adapter.setStatusActionListener(this);
        adapter.setLoadMoreView(new StatusLoadMoreView());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Reads the fragment's own adapter field rather than the callback parameter. An
                // item that is not a Status does nothing.
                Object item = BaseStatusListFragment.this.adapter.getItem(position);
                if (!(item instanceof Status)) {
                    return;
                }
                Status status = (Status) item;

                // The click is tracked with the symbol, status id and quote type before the status
                // is opened.
                TrackEvent trackEvent = new TrackEvent(1600, 11);
                trackEvent.addProperty("symbol", stockQuote.symbol);
                trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                trackEvent.addProperty("type", String.valueOf(stockQuote.type));
                EventTracker.track(trackEvent);


                // The source handed to openStatus depends first on whether the status is a hot
                // recommendation. Otherwise it depends on whether this page's title is the STATUS
                // tab, and then on the status type stored in preferences.
                String source = "";
                if ("RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                    source = "";
                } else if (TextUtils.equals(getTitle(), TabPageController.TabTitle.STATUS.value)) {
                    String selectedType = AppPreferences.getStockStatusSelectedType("");
                    source = "".equals(selectedType) ?
                            "" : "";
                }
                StatusUtils.openStatus(status, getActivity(), source, 1, stockQuote.symbol);

                // Statuses with mark 2 log one more event carrying their promotion id. Any
                // exception while building or tracking it is only logged.
                if (status.getMark() == 2) {
                    try {
                        TrackEvent event = new TrackEvent(1600, 26);
                        event.addProperty("", String.valueOf(status.getPromotionId()));
                        EventTracker.track(event);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Window y of the first child at the previous scroll callback. It starts at 0, so the
            // first movement only records a position and reports nothing.
            private int lastTop = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // hot状态曝光收集
                if (hotTrackingEnabled) {
                    // getChildCount serves as the number of visible items, so the last visible
                    // position is first plus count minus 1.
                    updateHotStatusExposure(layoutManager.findFirstVisibleItemPosition(), layoutManager.getChildCount());
                }

                // Compares the first child's current window y with the stored one. An unchanged y
                // returns early, so no exposure pass runs.
                int location[] = new int[2];
                View childView = recyclerView.getChildAt(0);
                if (childView != null) {
                    childView.getLocationInWindow(location);
                    if (location[1] == lastTop) {
                        return;
                    } else {
                        // Exposure is reported only when the previously stored y is positive,
                        // which leaves out the first callback after lastTop starts at 0.
                        if (lastTop > 0) {
                            reportExposure();
                        }
                        lastTop = location[1];
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // hot状态曝光数据上报
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hotTrackingEnabled) {
                    collectVisibleHotStatuses();
                }

                // Every scroll state change logs an event. scrollStartTime is set only on the
                // first change after onShown, so onHidden measures from that moment.
                EventTracker.track(createTrackEvent(1600, 127));
                if (scrollStartTime == 0) {
                    scrollStartTime = System.currentTimeMillis();
                }
            }
        });
        // Deletions broadcast by other screens reach deleteReceiver only after this call.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deleteReceiver, new IntentFilter("com.sollenex.android.action.statusDelete"));

    }

    /**
     * Treats every data item between the first and last visible positions as seen now, and gives
     * newly visible ids a start time. It then walks exposureStartTimes and drops each id that is
     * not in the visible set. If that id was visible for more than 2000 ms, a background event
     * with its duration is also scheduled. Example: a status first seen at 1000 and gone at 3500
     * has a duration of 2500 and is reported; one gone at 2500 has 1500 and is dropped without an
     * event.
     */
    public void reportExposure() {

        ArrayMap<Long, Long> exposureEndTimes = new ArrayMap<>();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        final long exposureEndTime = System.currentTimeMillis();
        try {

            // The loop is bounded by the data size, so positions past the data are not read. Any
            // exception is logged, and the cleanup pass below still runs.
            for (int i = first; i <= last && i < adapter.getData().size(); i++) {
                Status status = adapter.getData().get(i);
                exposureEndTimes.put(status.getStatusId(), exposureEndTime);
                if (exposureStartTimes.get(status.getStatusId()) == null) {
                    exposureStartTimes.put(status.getStatusId(), exposureEndTime);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        for (int key = 0; key < exposureStartTimes.size(); key++) {
            final Long statusId = exposureStartTimes.keyAt(key);
            // Ids that are still visible keep their original start time.
            if (exposureEndTimes.get(statusId) == null) {

                final Long exposureStartTime = exposureStartTimes.get(statusId);
                if ((exposureEndTime - exposureStartTime) > 2000) {
                    // The event is built and tracked on a background scheduler, using the final
                    // copies of the id and both times captured here.
                    ThreadUtils.BackgroundScheduler.schedule(new Action0() {
                        @Override
                        public void call() {
                            TrackEvent event = BaseStatusListFragment.this.createTrackEvent(1600, 119);
                            event.addProperty("status_id", String.valueOf(statusId));
                            event.addProperty("duration", String.valueOf((exposureEndTime - exposureStartTime)));
                            EventTracker.track(event);
                        }
                    });
                }

                exposureStartTimes.remove(statusId);
            }
        }

    }

    /** hot状态曝光********************************************************/

    // 列表头可见position
    int visibleFirstPosition = 0;
    // 列表尾可见position
    int visibleLastPosition = 0;
    // 是否支持hot状态上报
    boolean hotTrackingEnabled = false;
    // 处于可见状态的hot状态ID及其开始可见的时间
    Map<Long, Long> hotStatusShownTimes = new HashMap<>();
    // 实际待上报的hot状态列表
    Set<Long> pendingReadIds = new HashSet<>();
    // 已上报的hot状态ID列表
    Set<Long> readIds = new HashSet<>();

    /**
     * Called on each scroll with the first visible position and the child count. Example: first 3
     * and count 5 give a last position of 7. When first rises above the stored first position, the
     * hot status at the old position is queued as read if shown for more than 1000 ms, and
     * otherwise forgotten. The same check runs for the old last position when last rises above it.
     */
    private void updateHotStatusExposure(int firstVisibleItem, int visibleItemCount) {

        int lastVisibilityItem = firstVisibleItem + visibleItemCount - 1;

        try {
            // 剔除下滑过程中未满足1s的序列
            if (firstVisibleItem > visibleFirstPosition) {
                // Every item fetched here is cast to Status. Any exception from the cast or from
                // the views is caught and logged at the end.
                Status status = (Status) adapter.getItem(visibleFirstPosition);
                if (status != null && "RECOMMEND_STOCK_HOT_STATUS".equals(status.getType()) && hotStatusShownTimes.containsKey(status.getStatusId())) {
                    long statusId = status.getStatusId();
                    long duration = System.currentTimeMillis() - hotStatusShownTimes.get(statusId);

                    if (duration > 1000) {
                        pendingReadIds.add(statusId);
                    } else {
                        hotStatusShownTimes.remove(statusId);
                    }
                }
            }

            // The stored edges change only after the checks above, so each check compares against
            // the previous callback's positions.
            if (visibleFirstPosition != firstVisibleItem) {
                visibleFirstPosition = firstVisibleItem;
            }

            // 剔除下滑过程中未满足1s的序列
            if (lastVisibilityItem > visibleLastPosition) {
                Status status = (Status) adapter.getItem(visibleLastPosition);
                if (status != null && "RECOMMEND_STOCK_HOT_STATUS".equals(status.getType()) && hotStatusShownTimes.containsKey(status.getStatusId())) {
                    long statusId = status.getStatusId();
                    long duration = System.currentTimeMillis() - hotStatusShownTimes.get(statusId);

                    if (duration > 1000) {
                        pendingReadIds.add(statusId);
                    } else {
                        hotStatusShownTimes.remove(statusId);
                    }
                }
            }

            if (visibleLastPosition != lastVisibilityItem) {
                visibleLastPosition = lastVisibilityItem;
            }

            // A hot item at either edge gets a start time only once it is more than half on
            // screen. An id that is already timed keeps its earlier time.
            Status status = (Status) adapter.getItem(firstVisibleItem);
            if (status != null && "RECOMMEND_STOCK_HOT_STATUS".equals(status.getType()) && isFirstItemHalfVisible()
                    && !hotStatusShownTimes.containsKey(status.getStatusId())) {
                hotStatusShownTimes.put(status.getStatusId(), System.currentTimeMillis());
            }

            Status status1 = (Status) adapter.getItem(lastVisibilityItem);
            if (status1 != null && "RECOMMEND_STOCK_HOT_STATUS".equals(status1.getType()) && isLastItemHalfVisible()
                    && !hotStatusShownTimes.containsKey(status1.getStatusId())) {
                hotStatusShownTimes.put(status1.getStatusId(), System.currentTimeMillis());
            }


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * top + height is the part of the first child below the list's top edge. Example: height 200
     * and top -80 give 120 > 100, so true; top -120 gives 80, so false. The list must have at
     * least one child.
     */
    private boolean isFirstItemHalfVisible() {
        View firstChild = recyclerView.getChildAt(0);
        int height = firstChild.getHeight();
        return firstChild.getTop() + height > height / 2;
    }

    /**
     * The visible part of the last child is the list height minus the child's top. Example: list
     * 1000, child top 900, child height 300: 100 > 150 is false.
     */
    private boolean isLastItemHalfVisible() {
        int lastIndex = recyclerView.getChildCount() - 1;
        View lastChild = recyclerView.getChildAt(lastIndex);
        int lastChildHeightHalf = lastChild.getHeight() / 2;

        return recyclerView.getHeight() - lastChild.getTop() > lastChildHeightHalf;
    }

    private void collectVisibleHotStatuses() {
        try {
            int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
            // The last index comes from the child count, so the first and last children are the
            // ones that may be cut off.
            int lastIndex = firstVisibleIndex + recyclerView.getChildCount() - 1;

            // Middle hot items are always queued. The first and last are queued only if more than
            // half visible. Any exception here is swallowed without logging.
            for (int index = firstVisibleIndex; index <= lastIndex; index++) {
                Status status = (Status) adapter.getItem(index);
                if (status != null && "RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                    if (index == firstVisibleIndex) {
                        if (isFirstItemHalfVisible()) {
                            pendingReadIds.add(status.getStatusId());
                        }
                    } else if (index == lastIndex) {
                        if (isLastItemHalfVisible()) {
                            pendingReadIds.add(status.getStatusId());
                        }
                    } else {
                        pendingReadIds.add(status.getStatusId());
                    }
                }
            }

            submitReadStatuses();
        } catch (Exception e) {

        }

    }

    // 发送待上报的序列
    private void submitReadStatuses() {
        // A request is sent only when something is queued and the queued count differs from the
        // count already confirmed. On success every queued id joins readIds. Nothing shown here
        // removes ids from pendingReadIds, so each request carries all ids queued so far.
        if (pendingReadIds.size() > 0 && pendingReadIds.size() != readIds.size()) {
            String statusIds = NumberFormatUtil.join(pendingReadIds.toArray(), "");

            ApiManager.getService().markStatusesRead(statusIds, new RequestListener<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    readIds.addAll(pendingReadIds);
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    // A failed read report is shown to the user as an error toast, and readIds
                    // stays unchanged.
                    ToastUtils.showError(e);
                }
            });


        }
    }


    @Override
    public void onShown() {
        super.onShown();
        // Resets the scroll timer, so each visit starts measuring at its own first scroll.
        scrollStartTime = 0;
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // The time from the first scroll to hiding is logged only if the user scrolled during this
        // visit. The timer is then reset, so a second onHidden logs nothing.
        if (scrollStartTime > 0) {
            TrackEvent trackEvent = new TrackEvent(1600, 134);
            trackEvent.addProperty("symbol", stockQuote.symbol);
            trackEvent.addProperty("tab_name", getTitle());
            trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - scrollStartTime));
            EventTracker.track(trackEvent);

            scrollStartTime = 0;
        }
    }

    @Override
    public void onCommentOperated(long statusId, int action) {
    }
}
