/*
 * Loads the three parts of the capital-flow entry with three separate requests and writes each
 * into the shared CapitalFlowData as it answers, notifying the adapter every time. generation tags
 * each load, and reset and each new load bump it, so an answer captured under an older value is
 * dropped. answered counts the answers of the current load, and loaded becomes true only at the
 * third.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.CapitalDistribution;
import com.sollenex.android.stock.model.CapitalFlow;
import com.sollenex.android.stock.model.CapitalHistory;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.view.CapitalFlowLineChart;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the capital-flow tab's one entry: the day's distribution, the flow line and the daily
 * history (the last 20 days), each as it arrives. The entry counts as loaded once all three have
 * answered. A reset drops the answers of loads started before it.
 */
public class FundFlowPresenter {

    /**
     * Number of days of history asked for.
     */
    static final int HISTORY_DAYS = 20;

    private final CapitalFlowData data;
    private final StockQuote quote;
    private final BaseQuickAdapter adapter;
    /**
     * Bumped by reset and by load; each callback compares it with the value it captured.
     */
    private int generation;
    private int answered;

    public FundFlowPresenter(CapitalFlowData data, StockQuote quote, BaseQuickAdapter adapter) {
        this.data = data;
        this.quote = quote;
        this.adapter = adapter;
    }

    public void reset() {
        generation++;
        // Also clears loaded, so the entry reads as unloaded until a new load gets all three
        // answers.
        data.loaded = false;
    }

    public void load() {
        if (quote == null) {
            return;
        }
        // Example: a load runs with 1 and a reset makes it 2, so all three answers of that load
        // are ignored.
        final int current = ++generation;
        // Restarted so that a new load counts only its own answers.
        answered = 0;
        ApiManager.getHttpClient().getCapitalDistribution(quote.symbol, new HttpCallback<CapitalDistribution>() {
            @Override
            public void onResponse(CapitalDistribution distribution) {
                if (current == generation) {
                    data.capitalDistribution = distribution;
                    answer();
                }
            }
        });
        ApiManager.getHttpClient().getCapitalFlow(quote.symbol, new HttpCallback<CapitalFlow>() {
            @Override
            public void onResponse(CapitalFlow flow) {
                if (current == generation) {
                    data.flowLineItems = toPoints(flow);
                    answer();
                }
            }
        });
        ApiManager.getHttpClient().getCapitalHistory(quote.symbol, HISTORY_DAYS, new HttpCallback<CapitalHistory>() {
            @Override
            public void onResponse(CapitalHistory history) {
                if (current == generation) {
                    data.capitalHistory = history;
                    answer();
                }
            }
        });
    }

    private void answer() {
        answered++;
        // Only the third answer of a load sets loaded; after the first two it stays false, though
        // those parts already show.
        data.loaded = answered == 3;
        adapter.notifyDataSetChanged();
    }

    static List<CapitalFlowLineChart.FlowPoint> toPoints(CapitalFlow flow) {
        // A missing flow or point list gives null rather than an empty list.
        if (flow == null || flow.items == null) {
            return null;
        }
        List<CapitalFlowLineChart.FlowPoint> points = new ArrayList<>();
        // Points keep the response order, each with its timestamp and amount.
        for (CapitalFlow.Point point : flow.items) {
            points.add(new CapitalFlowLineChart.FlowPoint(point.timestamp, point.amount));
        }
        return points;
    }
}
