/*
 * Shows a branch's operation history as a list under a K-line chart and lets the user pick which
 * row's stock the chart shows. onCreate reads the quote and branch id from the arguments.
 * onCreateView builds the list, requests the branch's history, then attaches or reuses the chart
 * fragment. When the history arrives the chart is pointed at the first row's stock; each tap
 * re-fetches the quote for the tapped row and moves the list's selection. The whole history comes
 * from one request, with refresh and load-more both turned off.
 */
package com.sollenex.android.stock.fund.longhu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.IndicatorSettingsHelper;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.stock.SalesDepartmentDetailActivity;
import com.sollenex.android.stock.adapter.OperationHistoryAdapter;
import com.sollenex.android.stock.cache.TimeSharingRepository;
import com.sollenex.android.stock.model.OperationHistory;
import com.sollenex.android.stockchart.fragment.KlineChartFragment;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class OperationHistoryFragment extends BaseFragment {


    private StockQuote quote;
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private OperationHistoryAdapter adapter;
    private KlineChartFragment chartFragment;
    /**
     * Identifies the branch, both for the history request and as the id passed with every chart
     * update.
     */
    private String  branchId;

    public static OperationHistoryFragment newInstance(StockQuote quote, String branchId) {
        OperationHistoryFragment fragment = new OperationHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        // These keys must match the ones onCreate reads.
        bundle.putString("branch_id", branchId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            branchId = getArguments().getString("branch_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_operation_history, container, false);
        initViews();
        initChart();
        return rootView;
    }

    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout_operation_history);
        refreshLayout.setEnableRefresh(false);
        // Both gestures are off because loadHistory loads the whole history once.
        refreshLayout.setEnableLoadMore(false);
        FrameLayout chartContainer = rootView.findViewById(R.id.long_hu_chart_fragment_container);

        ViewGroup.LayoutParams params = chartContainer.getLayoutParams();

        // Integer math with the multiplication first: a 2400 px tall screen gives 2400 * 27 / 100
        // = 648 px.
        params.height = DisplayUtils.getScreenHeight(getContext()) * 27 / 100;

        listView = rootView.findViewById(R.id.operation_history_list_view);
        adapter = new OperationHistoryAdapter(getActivity());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });
        // Called before initChart in onCreateView, so the request is already under way while the
        // chart fragment is set up.
        loadHistory();
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // The cast holds because the adapter's items are the OperationHistory list set in
        // loadHistory.
        OperationHistory history = (OperationHistory) adapter.getItem(position);
        // The chart changes later, when the quote request answers, while the selection below
        // changes at once.
        fetchQuote(false,history.getSymbol());

        adapter.setSelectedPosition(position);
        // Notifying a change rebinds the visible rows so all of them reflect the new selected position,
        // not just the tapped one.
        adapter.notifyDataSetChanged();
    }

    private void initChart() {
        chartFragment = (KlineChartFragment) getChildFragmentManager().findFragmentByTag("long_hu_chart_fragment_tag");

        if (null == chartFragment) {
            Bundle extras = new Bundle();
            extras.putParcelable("extra_stock", StockUtils.toChartStock(quote));
            chartFragment = new KlineChartFragment();
            chartFragment.setArguments(extras);
            chartFragment.setRepository(new TimeSharingRepository(this));
            // Both casts require the host activity to be a SalesDepartmentDetailActivity.
            chartFragment.hostListener = (SalesDepartmentDetailActivity) getActivity();
            chartFragment.hostCallback = (SalesDepartmentDetailActivity) getActivity();


            //如果当前上下文已经onResume，需要替换即可
            if (((AppBaseActivity) getActivity()).isPageResumed()) {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.long_hu_chart_fragment_container, chartFragment, "long_hu_chart_fragment_tag");
                transaction.commit();
            }

        }

        // Set outside the null check, so it applies both to a newly created chart fragment and to
        // one found by tag.
        chartFragment.setKlineSettingProvider(new KlineChartFragment.KlineSettingProvider() {
            @Override
            public KlineSetting provideKlineSetting() {
                return IndicatorSettingsHelper.getKlineSetting(getActivity());
            }
        });

    }

    private void loadHistory(){
        ApiManager.getHttpClient().getOperationHistory(branchId, new ClientCallback<ArrayList<OperationHistory>>(this) {
            @Override
            public void onResponse(ArrayList<OperationHistory> operationHistories) {
                // A null or empty history leaves the list as it was and the chart on the stock it
                // was created with.
                if(null == operationHistories || operationHistories.size()<=0){
                    return;
                }

                adapter.setItems(operationHistories);
                adapter.notifyDataSetChanged();
                // The chart starts on the first row's stock.
                fetchQuote(false,operationHistories.get(0).getSymbol());
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e,true);
            }
        });
    }

    private void fetchQuote(final boolean animate,String symbol) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getStockQuote(symbol, new ClientCallback<StockQuote>(OperationHistoryFragment.this) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Only network, timeout and SSL handshake failures show a toast; other quote
                // errors are dropped.
                if (e instanceof SNBFNetworkException || e instanceof SNBFTimeoutException
                        || e instanceof SNBFSSLHandshakeException) {
                    ToastUtils.showToast(getString(R.string.net_error));
                }

            }

            @Override
            public void onResponse(StockQuote fetchedQuote) {
                updateChart(fetchedQuote, animate);
            }
        });
    }

    private void updateChart(StockQuote fetchedQuote, boolean animate) {
        // Stops once the fragment is detached, or when no quote came in the arguments.
        if (!isAdded()) {
            return;
        }
        if (null == quote) {
            return;
        }


        // Unlike the dragon-tiger list, which sends "longhu" with an empty id, this sends "branch"
        // with the branch id.
        chartFragment.updateStock(StockUtils.toChartStock(fetchedQuote),
                animate,
                "branch",
                branchId);
    }
}
