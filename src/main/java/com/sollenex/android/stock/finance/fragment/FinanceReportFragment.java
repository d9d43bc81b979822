/*
 * Shared base for finance report pages that chart one report item at a time. Subclasses supply the
 * report items, the title, the share route and the request type, and may prepare state in
 * onBeforeInit. onViewCreated builds a period switch from the items, adds a child
 * FinanceIndicatorFragment and starts a load. Each load fetches the report for the chosen period
 * filter and caches its data object. updateChart builds the chart from that cache for the selected
 * item, so switching items redraws without a new request, while changing the filter fetches again.
 */
package com.sollenex.android.stock.finance.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.FinanceSubpageConfig;
import com.sollenex.android.stock.finance.bean.FinanceChartData;
import com.sollenex.android.stock.finance.bean.FinanceItem;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.trade.view.StockDetailFundDialog;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class FinanceReportFragment extends BaseFragment {

    public static String BUSINESS_URL_FORMAT = "/stock/bussiness?type=%s&symbol=%s&title=%s&stock_type=%s";

    protected SNBTabSwitchButtonGroup switchButtonGroup;
    protected TabTitleView tabTitleView;

    /**
     * Titles of reportItems in the same order, so one switch position indexes both.
     */
    protected String[] periodNames;
    /**
     * Defaults to 0, the first report item.
     */
    protected int selectedIndex;
    protected List<FinanceItem> reportItems;

    protected FinanceIndicatorFragment filterFragment;

    protected StockQuote quote;

    /**
     * Same order as the child's filter indices; the default index 1 selects Q_YEAR.
     */
    protected FinanceFilter[] periodFilters = new FinanceFilter[] {
            FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO
    };
    protected int filterIndex = 1;

    protected JsonObject data;

    /**
     * Set in initReportTypes before fetchReportTypes runs, so subclasses can read it there.
     */
    protected String market = "";

    private ArrayList<String> legendNames;
    private ArrayList<Integer> legendIcons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        View rootView = inflater.inflate(R.layout.fragment_finance_profit, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        // Without a quote nothing is set up, including the child fragment and the request.
        if (quote == null) {
            return;
        }

        // Must run before the switch group is given titles, because it fills periodNames.
        initReportTypes();

        switchButtonGroup = (SNBTabSwitchButtonGroup) findViewByIdSafe(R.id.switch_button);
        tabTitleView = (TabTitleView) findViewByIdSafe(R.id.tab_title);
        switchButtonGroup.setTitles(periodNames);
        switchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String title, int position) {
                selectedIndex = position;
                // The legend is rebuilt so its first label names the newly chosen item; the redraw
                // reuses the cached data.
                legendNames = new ArrayList<>();
                legendNames.add(periodNames[selectedIndex] + "(元)");
                legendNames.add("同比");
                filterFragment.setLegend(legendNames, legendIcons);
                updateChart();
            }
        });

        // A single item needs no switch, so the group is hidden.
        if (periodNames.length <= 1) {
            switchButtonGroup.setVisibility(View.GONE);
        } else {
            switchButtonGroup.setVisibility(View.VISIBLE);
        }

        filterFragment = FinanceIndicatorFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.fl_container, filterFragment).commitAllowingStateLoss();
        filterFragment.setOnFilterChangeListener(new FinanceIndicatorFragment.OnFilterChangeListener() {
            @Override
            public void onFilterSelected(FinanceFilter filter, int index) {
                filterIndex = index;
                loadReport();
            }
        });
        // Placeholder title with no currency or report name until the first response arrives.
        tabTitleView.setTitleWithTip(getReportTitle(), "", "", true, getTipClickListener());

        legendNames = new ArrayList<>();
        // The initial legend follows the first item, matching selectedIndex 0; this needs
        // fetchReportTypes to return at least one item.
        legendNames.add(periodNames[0] + "(元)");
        legendNames.add("同比");

        legendIcons = new ArrayList<>();
        legendIcons.add(R.drawable.icon_finance_legend_square_dark_blue);
        legendIcons.add(R.drawable.icon_finance_legend_circle_yellow);

        loadReport();
    }

    private View.OnClickListener tipClickListener;

    /**
     * Built once and reused. A tip-icon click shows the view's String tag in a dialog; any other
     * click routes to getShareUrl and records tracking event 1600/94 with the report title and
     * stock type.
     */
    public View.OnClickListener getTipClickListener() {
        if (tipClickListener == null) {
            tipClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.iv_tip) {
                        if (view.getTag() != null && view.getTag() instanceof String) {
                            String msg = (String) view.getTag();
                            StockDetailFundDialog dialog = new StockDetailFundDialog(FinanceReportFragment.this.getContext());
                            dialog.setContent(msg);
                            dialog.setStyle(8);
                            dialog.show();
                        }
                    } else {
                        UrlRouter.route(UrlBuilder.buildUrl(getShareUrl()), getContext());
                        TrackEvent event = new TrackEvent(1600, 94);
                        event.addProperty("bar_name", getReportTitle());
                        event.addProperty("type", String.valueOf(quote.type));
                        EventTracker.track(event);
                    }
                }
            };
        }
        return tipClickListener;
    }

    /**
     * Needs data from a successful load and a selectedIndex within reportItems;
     * FinanceSubpageConfig builds the chart itself.
     */
    private void updateChart() {
        FinanceChartData chartData = FinanceSubpageConfig.getInstance().buildChartData(data, reportItems.get(selectedIndex));
        filterFragment.showFinanceData(chartData);
    }

    private void initReportTypes() {
        // The hook runs first so subclasses can prepare the state that fetchReportTypes relies on.
        onBeforeInit();

        market = StockTypeUtils.getMarket(quote.type);
        reportItems = fetchReportTypes();

        List<String> periodNames = new ArrayList<>();
        for (FinanceItem item : reportItems) {
            periodNames.add(item.title);
        }

        this.periodNames = periodNames.toArray(new String[periodNames.size()]);
    }

    public void loadReport() {
        if (quote == null) {
            return;
        }

        // The market argument is recomputed from the quote, not read from the field, and the
        // filter type comes from periodFilters[filterIndex].
        ApiManager.getHttpClient().getFinanceReport(quote.symbol, getReportType(),
                StockTypeUtils.getMarket(quote.type), periodFilters[filterIndex].type,
                new ClientCallback<JsonObject>(this) {
                    @Override
                    public void onError(SNBFClientException e) {
                        // Error and no-report cases give the child the current legend and null
                        // data.
                        filterFragment.setLegend(legendNames, legendIcons);
                        filterFragment.showFinanceData((FinanceChartData) null);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (response != null) {
                            data = response.getAsJsonObject("data");

                            // A JSON-null latest report name is treated as no report for this
                            // filter.
                            if (!data.get("last_report_name").isJsonNull()) {
                                String name = data.get("last_report_name").getAsString();
                                // A missing or JSON-null tip becomes an empty string.
                                String tip  = data.get("tip") != null && !data.get("tip").isJsonNull() ? data.get("tip").getAsString() : "";
                                tabTitleView.setTitleWithTip(getReportTitle() + "(" + data.get("currency").getAsString() + ")", name, tip, true, getTipClickListener());

                                updateChart();
                            } else {
                                filterFragment.setLegend(legendNames, legendIcons);
                                filterFragment.showFinanceData((FinanceChartData) null);
                            }
                        }
                    }
                });
    }

    /**
     * 因为 initReportTypes 第一个动作，所以这里可以在 fetch 函数之前做好配置工作
     */
    protected void onBeforeInit() {
    }

    // ---- 子类必须重写的方法 ----

    public abstract String getShareUrl();

    public abstract String getReportTitle(); // 设置标题

    public abstract List<FinanceItem> fetchReportTypes(); // 设置切换按钮标题

    public abstract String getReportType(); // 报表请求参数
}
