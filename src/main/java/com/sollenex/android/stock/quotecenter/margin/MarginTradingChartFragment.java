/*
 * Shows one margin-trading chart, or an empty placeholder when there is no data. newInstance
 * stores the data and a tab index in the fragment arguments. onViewCreated reads them back, binds
 * the chart and empty views, and draws. setData swaps in new data later and redraws through the
 * same refreshChart path.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.temp.BaseFragment;

import org.jetbrains.annotations.NotNull;

public class MarginTradingChartFragment extends BaseFragment {
    private QuoteCenterMarginTradingView chartView;
    private View emptyView;
    private FundMarginTradingBean marginData;

    private int tabIndex;


    /**
     * The keys must match the ones onViewCreated reads. The data must be Serializable to go into
     * the Bundle.
     */
    public static MarginTradingChartFragment newInstance(int tabName, FundMarginTradingBean marginData) {
        MarginTradingChartFragment fragment = new MarginTradingChartFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_data", marginData);
        args.putInt("extra_tabname", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_margin_trading_summary_chart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments both fields keep their defaults, null data and tab 0, so refreshChart
        // shows only the empty view.
        if (getArguments() != null) {
            marginData = (FundMarginTradingBean) getArguments().getSerializable("extra_data");
            tabIndex = getArguments().getInt("extra_tabname");
        }
        bindViews(view);
    }

    private void bindViews(View rootView) {
        chartView = rootView.findViewById(R.id.chart_view);
        emptyView = rootView.findViewById(R.id.empty_view_for_all);
        refreshChart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("jdoe", "onResume()");
    }

    private void refreshChart() {
        // Exactly one of the two views is visible: the chart when data exists, the empty view
        // otherwise.
        chartView.setVisibility(marginData == null ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(marginData == null ? View.VISIBLE : View.GONE);

        if (marginData != null) {
            // Tabs 0, 1 and 2 map to line chart types 2, 3 and 4. Any other index leaves the
            // chart's current type and still shows the data.
            switch (tabIndex) {
                case 0:
                    chartView.setLineChartType(2);
                    break;

                case 1:
                    chartView.setLineChartType(3);
                    break;

                case 2:
                    chartView.setLineChartType(4);
                    break;

                default:
                    break;
            }
            chartView.showData(marginData);
        }
    }

    /**
     * Call only after onViewCreated has run, because refreshChart uses the views bound there.
     * Passing null switches back to the empty view.
     */
    public void setData(FundMarginTradingBean marginData) {
        this.marginData = marginData;
        refreshChart();
    }
}
