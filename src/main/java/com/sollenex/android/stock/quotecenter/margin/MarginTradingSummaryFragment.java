/*
 * Shows the latest margin-trading figures for a category or for the whole market, above three
 * switchable chart fragments that share the fetched data. onViewCreated reads the category and
 * ind_code arguments, binds the views and attaches the charts, then loadData calls one of two
 * endpoints: the per-category one when category is non-empty, otherwise the summary one. Both
 * callbacks store the response in marginTradingBean, fill the text views from the last list entry
 * and pass the bean to all three charts. The switch button group hides every chart and then shows
 * the one at the tapped position.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.BaseFragment;

import java.util.Date;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 融资融券汇总卡片及可切换的走势图
 * <p>
 * category 非空时按板块(category、ind_code)拉取数据，为空时拉取汇总数据
 */
public class MarginTradingSummaryFragment extends BaseFragment {

    /**
     * Stores category and indCode under the same keys that loadArguments reads back. A null or
     * empty category later selects the summary request instead of the per-category one.
     */
    public static MarginTradingSummaryFragment newInstance(String category, String indCode) {
        MarginTradingSummaryFragment summaryFragment = new MarginTradingSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_category", category);
        bundle.putString("extra_ind_code", indCode);
        summaryFragment.setArguments(bundle);
        return summaryFragment;
    }

    private String indCode;//对应板块
    private String category;//对应板块

    private TextView updateTimeView;
    private TextView balanceAmountView;//融资余额
    private TextView balanceRatioView;
    private TextView buyAmountView;//融资买入额
    private TextView buyRatioView;
    private TextView netBalanceView;//融资净买入额
    private TextView netBalanceRatioView;
    private SNBTabSwitchButtonGroup switchButtonGroup;
    /**
     * Holds three charts, indexed 0 to 2. The switch listener uses the tapped position directly as
     * the index, so the button group must not report a position outside that range.
     */
    private MarginTradingChartFragment[] chartFragments;
    private StockColorHelper colorResolver;
    /**
     * Null until a non-empty response arrives. Each accepted response replaces it, and it is the
     * bean handed to every chart.
     */
    private FundMarginTradingBean marginTradingBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_margin_trading_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before loadData, which branches on category. Views must be bound
        // before it too, because the response callbacks write to the text views and to
        // chartFragments.
        loadArguments();
        bindViews(view);
        loadData();
    }

    private void loadArguments() {
        if (getArguments() != null) {
            indCode = getArguments().getString("extra_ind_code");
            category = getArguments().getString("extra_category");
        }
    }

    private void bindViews(View mView) {
        updateTimeView = mView.findViewById(R.id.tv_time);
        balanceAmountView = mView.findViewById(R.id.margin_trading_amt_balance_number);
        balanceRatioView = mView.findViewById(R.id.margin_trading_amt_balance_ration_value);
        buyAmountView = mView.findViewById(R.id.margin_trading_buy_amt_number);
        buyRatioView = mView.findViewById(R.id.margin_trading_buy_amt_ration_value);
        netBalanceView = mView.findViewById(R.id.margin_trading_net_balance_number);
        netBalanceRatioView = mView.findViewById(R.id.margin_trading_net_balance_ration_value);
        switchButtonGroup = mView.findViewById(R.id.switch_button);
        // New chart instances are built on every view creation. On the first view
        // marginTradingBean is still null, so the charts start empty until refreshCharts gives
        // them data; a recreated view passes them the last bean received.
        chartFragments = new MarginTradingChartFragment[]{
                MarginTradingChartFragment.newInstance(0, marginTradingBean),
                MarginTradingChartFragment.newInstance(1, marginTradingBean),
                MarginTradingChartFragment.newInstance(2, marginTradingBean)};
        colorResolver = StockColorHelper.getInstance();

        // Each chart is added hidden, so later show calls keep exactly one chart visible.
        // Charts still held by the child fragment manager from an earlier view are removed first.
        for (int i = 0; i < chartFragments.length; i++) {
            Fragment restored = getChildFragmentManager().findFragmentByTag("margin_chart_" + i);
            if (restored != null) {
                getChildFragmentManager().beginTransaction().remove(restored).commitAllowingStateLoss();
            }
            // The tag is the same string looked up above, so the next view creation can find and
            // remove this instance. commitAllowingStateLoss lets the transaction run after state
            // is saved, but the change is dropped if the fragment state is later restored.
            getChildFragmentManager().beginTransaction().add(R.id.line_chart_container, chartFragments[i], "margin_chart_" + i)
                    .hide(chartFragments[i]).commitAllowingStateLoss();
        }
        //默认展示第一个chartFragment
        getChildFragmentManager().beginTransaction().show(chartFragments[0]).commitAllowingStateLoss();
        // Hides every chart, each in its own transaction, then shows the chart at position. For
        // example, a tap at position 2 leaves only the third chart visible. The key argument is
        // not used.
        switchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String key, int position) {
                for (MarginTradingChartFragment chartFragment : chartFragments) {
                    getChildFragmentManager().beginTransaction().hide(chartFragment).commitAllowingStateLoss();
                }
                getChildFragmentManager().beginTransaction().show(chartFragments[position]).commitAllowingStateLoss();
            }
        });
    }

    public void loadData() {
        // Skips the request when the fragment is not attached to its host. Because the method is
        // public, callers can run it again to refresh the card and the charts.
        if (!isAdded()) {
            return;
        }
        // TextUtils.isEmpty treats both null and an empty string as empty, so either case sends
        // the request without a category.
        if (!TextUtils.isEmpty(category)) {
            fetchSummaryByCategory();
        } else {
            fetchLatestSummary();
        }
    }

    /**
     * 如果总的参数category有赋值，需要到这个接口拿数据
     */
    private void fetchSummaryByCategory() {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("ind_code", indCode);
        // Every parameter is a string, so the size of 120 is sent as text. ind_code is added even
        // when indCode is null.
        params.put("size", String.valueOf(120));
        ApiManager.getHttpClient().fetchMarginTradingByCategory(params, new HttpCallback<FundMarginTradingBean>() {
            @Override
            public void onResponse(FundMarginTradingBean fundMarginTradingBean) {
                // A null bean or a null or empty list is ignored, so the previous figures and
                // charts stay on screen. This guard also keeps showSummary's last-item lookup from
                // indexing an empty list.
                if (fundMarginTradingBean == null || fundMarginTradingBean.marginTradingItemList == null
                        || fundMarginTradingBean.marginTradingItemList.size() <= 0) {
                    return;
                }
                marginTradingBean = fundMarginTradingBean;
                showSummary(fundMarginTradingBean);
                refreshCharts();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // On failure nothing on screen changes; the error is only logged and shown as a
                // toast.
                e.printStackTrace();
                ToastUtils.showError(e);
            }
        });
    }

    /**
     * 直接加载融资汇总的彩条信息
     */
    private void fetchLatestSummary() {
        // Unlike the per-category request, this one sends no category or ind_code. Its response
        // goes through the same guard, store and redraw steps.
        ApiManager.getHttpClient().fetchMarginTradingSummary(1, new HttpCallback<FundMarginTradingBean>() {
            @Override
            public void onResponse(FundMarginTradingBean fundMarginTradingBean) {
                if (fundMarginTradingBean == null || fundMarginTradingBean.marginTradingItemList == null
                        || fundMarginTradingBean.marginTradingItemList.size() <= 0) {
                    return;
                }
                marginTradingBean = fundMarginTradingBean;
                showSummary(fundMarginTradingBean);
                refreshCharts();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                ToastUtils.showError(e);
            }
        });
    }

    /**
     * 将最新数据同步到各个走势图
     */
    private void refreshCharts() {
        // Passes the stored bean to all three charts, so they draw from one response. The charts
        // get nothing here until a non-empty response has arrived.
        for (MarginTradingChartFragment chartFragment : chartFragments) {
            chartFragment.setData(marginTradingBean);
        }
    }

    private void showSummary(FundMarginTradingBean fundMarginTradingBean) {
        // The last list entry supplies every figure shown. For example, a 120-entry list shows
        // index 119. The callers' guard ensures the list is not empty.
        FundMarginTradingBean.FundMarginTradingItem itemLast = fundMarginTradingBean.marginTradingItemList.get(fundMarginTradingBean.marginTradingItemList.size() - 1);
        // td_date goes into the millisecond Date constructor and is printed as yyyy-MM-dd inside
        // the update-time string. A null date clears the label.
        updateTimeView.setText(itemLast.td_date == null ? "" : ResourceUtils.getFormattedString(R.string.margin_trading_update_time,
                new Object[]{DateUtils.format(new Date(itemLast.td_date), "yyyy-MM-dd")}));
        // Each missing value shows as "--". Amounts go through formatAmount, and percentages go
        // through formatPercent with two decimals.
        balanceAmountView.setText(itemLast.margin_trading_amt_balance == null ? "--"
                : NumberFormatUtil.formatAmount(itemLast.margin_trading_amt_balance));
        balanceRatioView.setText(itemLast.margin_trading_amt_balance_percent == null ? "--"
                : NumberFormatUtil.formatPercent(itemLast.margin_trading_amt_balance_percent, 2));
        // A missing percentage gets the default colour; otherwise the colour is picked from the
        // percentage value itself.
        balanceRatioView.setTextColor(itemLast.margin_trading_amt_balance_percent == null ? colorResolver.getDefaultColor()
                : colorResolver.getColor(itemLast.margin_trading_amt_balance_percent));
        buyAmountView.setText(itemLast.margin_trading_buy_amt == null ? "--"
                : NumberFormatUtil.formatAmount(itemLast.margin_trading_buy_amt));
        buyRatioView.setText(itemLast.margin_trading_buy_amt_percent == null ? "--"
                : NumberFormatUtil.formatPercent(itemLast.margin_trading_buy_amt_percent, 2));
        buyRatioView.setTextColor(itemLast.margin_trading_buy_amt_percent == null ? colorResolver.getDefaultColor()
                : colorResolver.getColor(itemLast.margin_trading_buy_amt_percent));
        String text = itemLast.margin_trading_net_buy_amt == null ? "--"
                : NumberFormatUtil.formatAmount(itemLast.margin_trading_net_buy_amt);
        netBalanceView.setText(text);
        netBalanceRatioView.setText(itemLast.margin_trading_net_buy_amt_percent == null ? "--"
                : NumberFormatUtil.formatPercent(itemLast.margin_trading_net_buy_amt_percent, 2));
        netBalanceRatioView.setTextColor(itemLast.margin_trading_net_buy_amt_percent == null ? colorResolver.getDefaultColor()
                : colorResolver.getColor(itemLast.margin_trading_net_buy_amt_percent));
    }
}
