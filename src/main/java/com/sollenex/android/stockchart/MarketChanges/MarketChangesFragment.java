/*
 * Hosts a MarketChangesView inside a FrameLayout that is built once, and polls minute price data
 * for it every 30 seconds. Stock, change events and click listener can be set before or after the
 * view exists: each setter stores the value and pushes it to the current view, and onCreateView
 * reapplies all stored values to every new view. A request runs only after setApiClient and a
 * non-zero setTimestamp, at most once per 3 seconds. Its result goes through applyTimeSharing into
 * the chart.
 */
package com.sollenex.android.stockchart.MarketChanges;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollenex.android.common.utils.RxUtil;
import com.sollenex.android.foundation.fragment.LazyLoadFragment;
import com.sollenex.android.stockchart.api.ChartApi;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class MarketChangesFragment extends LazyLoadFragment {

    public MarketChangesView chartView;

    private ChartApi apiClient;
    /**
     * Sent as the "timestamp" request option; while it is 0 no request is made.
     */
    private long timestamp;
    private ChartStock stock;
    /**
     * The periodic poll; replaced on each view creation and cancelled in onDestroy.
     */
    private Subscription refreshSubscription;


    private FrameLayout container;

    /**
     * Reversed copy of the list given to setChangesList, kept so a recreated view can be refilled.
     */
    private List<DyNamicData> changesData;

    private MarketChangesView.OnDynamicClickListener clickListener;

    /**
     * Cancelling the old poll first keeps repeated onCreateView calls from stacking timers.
     */
    private void startAutoRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        // Initial delay 0, so the first tick runs at once, still subject to the visibility and
        // 3-second checks.
        refreshSubscription = RxUtil.timer.schedulePeriodically(new Action0() {
                    @Override
                    public void call() {
                        refreshIfVisible();
                    }
                }, 0, 30, TimeUnit.SECONDS);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

    private void refreshIfVisible() {
        if (stock != null && isEffectivelyVisible()) {
            requestTimeSharing();
        }
    }

    /**
     * True only if this fragment and every ancestor fragment are resumed and have a true
     * user-visible hint, so a chart on a hidden page of a parent stops polling.
     */
    private boolean isEffectivelyVisible() {
        boolean visible = isResumed() && getUserVisibleHint();
        Fragment p = this;
        while (p.getParentFragment() != null) {
            p = p.getParentFragment();
            visible = visible && p.isResumed() && p.getUserVisibleHint();
        }
        return visible;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container survives view recreation; its previous chartView is replaced each time.
        if (this.container == null) {
            this.container = new FrameLayout(getContext());
            // Fixed height of 200 dp.
            this.container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ChartUtils.dpToPx(getContext(), 200f)));
        }
        chartView = new MarketChangesView(getActivity());
        chartView.setSimpleMode(true);
        chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // "1d" matches the period passed to the request callback.
        chartView.setPeriod("1d");

        // A new view starts empty, so stored state is reapplied here.
        if (stock != null) {
            chartView.setStock(stock);
        }
        if (changesData != null && changesData.size() > 0) {
            chartView.setChangesData(changesData);
        }
        if (clickListener != null) {
            chartView.setOnDynamicClickListener(clickListener);
        }

        // Drops the previous chartView so the container holds only the current one.
        this.container.removeAllViews();
        this.container.addView(chartView);

        startAutoRefresh();

        return this.container;
    }

    /**
     * Time of the last request start, used for the 3-second throttle.
     */
    private long lastRequestTime;

    private void requestTimeSharing() {
        // at most one request every 3 seconds
        if (apiClient == null || timestamp == 0 || System.currentTimeMillis() - lastRequestTime < 3000) {
            return;
        }
        // Recorded before the request, so a failed request still blocks another for 3 seconds.
        lastRequestTime = System.currentTimeMillis();
        Map<String, String> options = new HashMap<>();
        options.put("symbol", stock.getSymbol());
        options.put("indicator", "minute");
        options.put("timestamp", timestamp + "");
        apiClient.fetchTimeSharing(options, new ChartCallback<TimeSharingList>("1d") {
            @Override
            public void onError(Exception e) {
                // On error the chart keeps whatever data it had.
                e.printStackTrace();
            }

            @Override
            public void onSuccess(TimeSharingList timeshares) {
                applyTimeSharing(timeshares);
            }
        });
    }

    private void applyTimeSharing(TimeSharingList timeshares) {
        chartView.setData(timeshares);
        chartView.refresh();
    }

    public void setApiClient(ChartApi apiClient) {
        this.apiClient = apiClient;
    }

    public void setChangesList(List<DyNamicData> changesList) {
        // The caller's list is copied, not changed; [a, b, c] becomes [c, b, a]. The view matches
        // each minute to the first event with that minute, so after reversal the caller's last
        // such event wins.
        ArrayList<DyNamicData> reverseChangesList = new ArrayList<>(changesList);
        Collections.reverse(reverseChangesList);
        this.changesData = reverseChangesList;
        if (chartView != null) {
            chartView.setChangesData(reverseChangesList);
            chartView.refresh();
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Requests at once, whether or not the chart is visible.
        requestTimeSharing();
    }

    public void setClickListener(MarketChangesView.OnDynamicClickListener clickListener) {
        this.clickListener = clickListener;
        if (chartView != null) {
            chartView.setOnDynamicClickListener(clickListener);
        }
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
        if (chartView != null) {
            chartView.setStock(stock);
            // Refetches only when the view exists and the fragment is visible.
            refreshIfVisible();
        }
    }
}
