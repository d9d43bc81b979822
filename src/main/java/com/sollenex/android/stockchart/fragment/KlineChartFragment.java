package com.sollenex.android.stockchart.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonElement;
import com.sollenex.android.stockchart.api.ChartApi;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.fragment.listener.chart.ChartSettingsAdapter;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.android.stockchart.listener.DragListener;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * The day K-line of one stock on a screen of its own (a stock's winners list, a branch's
 * operations): the host hears the chart's drags and presses, the K-line setting comes from the
 * host's provider, and a stock switched in later brings the chart's events of the source it is
 * shown for (a branch's, with its id) through the repository.
 */
public class KlineChartFragment extends ChartFragment {

    public interface KlineSettingProvider {
        KlineSetting provideKlineSetting();
    }

    public DragListener hostListener;
    public ChartPressListener hostCallback;
    private ChartApi repository;
    private String pendingSource;
    private String pendingBranchId;
    private boolean pendingExtra;

    public void setRepository(ChartApi repository) {
        this.repository = repository;
    }

    public void setKlineSettingProvider(final KlineSettingProvider provider) {
        setChartSettingsAdapter(new ChartSettingsAdapter() {
            @Override
            public KlineSetting getKlineSetting() {
                return provider.provideKlineSetting();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null && !getArguments().containsKey("extra_period")) {
            getArguments().putString("extra_period", "day");
        }
        super.onCreate(savedInstanceState);
        dragListener = hostListener;
        pressListener = hostCallback;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingExtra && klineChartView != null) {
            pendingExtra = false;
            updateStock(stock, false, pendingSource, pendingBranchId);
        }
    }

    /**
     * Shows the stock; before the chart's views exist the stock is kept and loaded with them.
     */
    public void updateStock(ChartStock stock, boolean animate, String source, String branchId) {
        if (klineChartView == null) {
            this.stock = stock;
            pendingSource = source;
            pendingBranchId = branchId;
            pendingExtra = true;
            return;
        }
        updateStock(stock, true, false);
        if (repository == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("source", source);
        params.put("branch_id", branchId);
        repository.getChartExtra(params, new ChartCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement response) {
                if (response != null && response.isJsonObject()) {
                    loadExitRightData(response);
                }
            }
        });
    }
}
