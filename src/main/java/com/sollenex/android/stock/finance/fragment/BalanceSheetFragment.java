/*
 * Shows a balance sheet as a chart plus a table: total assets and total liabilities as bars and
 * the liability ratio as a line, over five reporting periods. The quote arrives through the
 * arguments bundle. View setup adds a child FinanceIndicatorFragment that renders the result. A
 * load runs first on view creation and again whenever that child reports a new period filter. Each
 * load fetches the figures, keeps the response in the data field, then turns it into a
 * FinanceChartData for the child. Failures and responses without a latest report name give the
 * child null data plus the default legend, so it can show an empty state.
 */
package com.sollenex.android.stock.finance.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.FinanceSubpageConfig;
import com.sollenex.android.stock.finance.bean.FinanceChartData;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.trade.view.StockDetailFundDialog;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BalanceSheetFragment extends BaseFragment {

    /**
     * Route template filled by getBusinessUrl in this order: report type, symbol, display title,
     * stock type.
     */
    public static String BUSINESS_URL_FORMAT = "/stock/bussiness?type=%s&symbol=%s&title=%s&stock_type=%s";

    private TabTitleView tabTitleView;

    private FinanceIndicatorFragment filterFragment;

    private StockQuote quote;

    /**
     * Period choices in the order the filter child reports its indices; filterIndex selects one,
     * and that entry's type goes into the request.
     */
    private FinanceFilter[] periodFilters = new FinanceFilter[]{
            FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO
    };
    /**
     * Starts at 1, so the first load asks for Q_YEAR before the user picks anything.
     */
    private int filterIndex = 1;

    private String market;
    /**
     * Default legend labels and icons, used only for the error and empty states; populateChartData
     * builds its own labels with units.
     */
    private ArrayList<String> rowTitles;
    private ArrayList<Integer> legendIcons;
    /**
     * Inner data object of the latest successful response, read later by populateChartData.
     */
    private JsonObject data;

    /**
     * Stores the quote under the "quote" key that onCreateView reads back; loadData skips the
     * request when the quote is null.
     */
    public static BalanceSheetFragment newInstance(StockQuote quote) {
        BalanceSheetFragment fragment = new BalanceSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        View rootView = inflater.inflate(R.layout.fragment_finance_balance, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        // The title starts without a report name; onSuccess replaces it with the currency and the
        // latest report name once data arrives.
        tabTitleView = (TabTitleView) findViewByIdSafe(R.id.tab_title);
        tabTitleView.setTitle(getPageTitle(), "", true, getTipClickListener());
        // The market value picks the request parameter and, in populateChartData, which JSON keys
        // hold the figures.
        market = StockTypeUtils.getMarketParam(quote.type);
        filterFragment = FinanceIndicatorFragment.newInstance();
        // commitAllowingStateLoss lets the child be added even after the host's state has been
        // saved.
        getChildFragmentManager().beginTransaction().add(R.id.fl_container, filterFragment).commitAllowingStateLoss();
        filterFragment.setOnFilterChangeListener(new FinanceIndicatorFragment.OnFilterChangeListener() {
            @Override
            public void onFilterSelected(FinanceFilter filter, int index) {
                // The new index is stored before reloading because loadData reads
                // periodFilters[filterIndex] to build the request.
                filterIndex = index;
                loadData();
            }
        });

        rowTitles = new ArrayList<>();
        rowTitles.add("总资产(元)");
        rowTitles.add("总负债(元)");
        rowTitles.add("负债率");

        legendIcons = new ArrayList<>();
        legendIcons.add(R.drawable.icon_finance_legend_square_dark_blue);
        legendIcons.add(R.drawable.icon_finance_legend_square_red);
        legendIcons.add(R.drawable.icon_finance_legend_circle_yellow);

        // The first load runs after the listener and default legend exist, so both the success
        // path and the failure path have what they need.
        loadData();
    }

    public void loadData() {
        // No quote means no symbol to request; in that case nothing is shown or cleared.
        if (quote == null) {
            return;
        }

        // Asks for five periods of the selected filter type up to the current time, in the market
        // computed in onViewCreated; the count of five matches the five columns built in
        // populateChartData.
        ApiManager.getHttpClient().getBalanceSheet(quote.symbol, false, periodFilters[filterIndex].type, System.currentTimeMillis(), 5, market, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException e) {
                // On failure the child gets the default legend and null data rather than keeping
                // stale values.
                filterFragment.setLegend(rowTitles, legendIcons);
                filterFragment.showFinanceData((FinanceChartData) null);
            }

            @Override
            public void onSuccess(JsonObject response) {
                if (response != null) {
                    data = response.getAsJsonObject("data");

                    // An absent data object ends the callback without touching the view, so
                    // whatever was shown before stays on screen.
                    if (data == null || TextUtils.isEmpty(data.toString())) {
                        return;
                    }

                    // A JSON-null latest report name means there is no report for this filter, and
                    // it is handled as the empty state below.
                    if (!data.get("last_report_name").isJsonNull()) {
                        String name = data.get("last_report_name").getAsString();
                        // The tip is optional: a missing or JSON-null tip becomes an empty string.
                        String tip = data.get("tip") != null && !data.get("tip").isJsonNull() ? data.get("tip").getAsString() : "";
                        // The title becomes the page title with the currency in brackets, with the
                        // report name and tip shown alongside it.
                        tabTitleView.setTitleWithTip(getPageTitle() + "(" + data.get("currency").getAsString() + ")", name, tip, true, getTipClickListener());

                        populateChartData();
                    } else {
                        filterFragment.setLegend(rowTitles, legendIcons);
                        filterFragment.showFinanceData((FinanceChartData) null);
                    }
                }
            }
        });
    }

    /**
     * Turns the stored data into one FinanceChartData and hands it to the child; it must only run
     * after onSuccess has set data.
     */
    private void populateChartData() {
        FinanceChartData financeChartData = new FinanceChartData();

        StockUtils.ScaledValues value1;
        StockUtils.ScaledValues value2;
        StockUtils.ScaledValues value3;
        // cn and us responses name the figures total_assets, total_liab and asset_liab_ratio, and
        // every other market uses ta, tlia and ta_tlia. The single bar is a non-short-circuit OR,
        // which gives the same result here because both sides are plain comparisons.
        if (TextUtils.equals(market, "cn") | TextUtils.equals(market, "us")) {
            // These copies supply the text in the table and the unit in the headers; the chart
            // series come from a separate scaleByUnit pass below.
            value1 = StockUtils.copyWithUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "total_assets", 0));
            value2 = StockUtils.copyWithUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "total_liab", 0));
            value3 = StockUtils.copyWithUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "asset_liab_ratio", 0));
        } else {
            value1 = StockUtils.copyWithUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "ta", 0));
            value2 = StockUtils.copyWithUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "tlia", 0));
            value3 = StockUtils.copyWithUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "ta_tlia", 0));
        }

        ArrayList<String> indicatorNames = new ArrayList<>();
        // Both amount headers take their unit from the total-assets values.
        indicatorNames.add("总资产(" + value1.unit + "元)");
        indicatorNames.add("总负债(" + value1.unit + "元)");
        indicatorNames.add("负债率");
        financeChartData.setIndicatorNames(indicatorNames);

        ArrayList<Integer> legendIcons = new ArrayList<>();
        legendIcons.add(R.drawable.icon_finance_legend_square_dark_blue);
        legendIcons.add(R.drawable.icon_finance_legend_square_red);
        legendIcons.add(R.drawable.icon_finance_legend_circle_yellow);
        financeChartData.setLegendIcons(legendIcons);

        // 不足 5 期的部分在表格前端补占位
        ArrayList<List<SpannableString>> cells = new ArrayList<>();
        List<SpannableString> row1Cells = new ArrayList<>();
        List<SpannableString> row2Cells = new ArrayList<>();
        List<SpannableString> row3Cells = new ArrayList<>();
        // Five columns are always built. With three periods returned, indices 0 to 2 append v0, v1
        // and v2, and indices 3 and 4 each insert "- -" at the front, giving [- -, - -, v0, v1,
        // v2], so real values stay right-aligned. A null inside the returned range becomes "- -"
        // in its own position.
        for (int index = 0; index < 5; index++) {
            if (index < value1.values.size()) {
                Float value = value1.values.get(index);
                if (value != null) {
                    row1Cells.add(new SpannableString(NumberFormatUtil.formatAmount(value)));
                } else {
                    row1Cells.add(new SpannableString("- -"));
                }
            } else {
                row1Cells.add(0, new SpannableString("- -"));
            }

            if (index < value2.values.size()) {
                Float value = value2.values.get(index);
                if (value != null) {
                    row2Cells.add(new SpannableString(NumberFormatUtil.formatAmount(value)));
                } else {
                    row2Cells.add(new SpannableString("- -"));
                }
            } else {
                row2Cells.add(0, new SpannableString("- -"));
            }

            if (index < value3.values.size()) {
                Float value = value3.values.get(index);
                if (value != null) {
                    // The ratio arrives as a fraction and is shown as a percentage: 0.45 becomes
                    // 45 before formatting, and then "%" is appended.
                    row3Cells.add(new SpannableString(NumberFormatUtil.formatDecimal(
                            Float.valueOf(value * 100)) + "%"));
                } else {
                    row3Cells.add(new SpannableString("- -"));
                }
            } else {
                row3Cells.add(0, new SpannableString("- -"));
            }
        }
        cells.add(row1Cells);
        cells.add(row2Cells);
        cells.add(row3Cells);
        financeChartData.setTableCells(cells);

        ArrayList<String> xLabels = new ArrayList<>();
        // The x labels are just the indices "0" to "4"; period names reach the child through the
        // tab titles instead.
        for (int i = 0; i < 5; i++) {
            xLabels.add(String.valueOf(i));
        }
        financeChartData.setXLabels(xLabels);

        StockUtils.ScaledValues barVaule1;
        StockUtils.ScaledValues barVaule2;
        StockUtils.ScaledValues lineValue;
        // Same key choice by market as above, but here the values are scaled for plotting instead
        // of copied for text.
        if (TextUtils.equals(market, "cn") | TextUtils.equals(market, "us")) {
            barVaule1 = StockUtils.scaleByUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "total_assets", 0));
            barVaule2 = StockUtils.scaleByUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "total_liab", 0));
            lineValue = StockUtils.scaleByUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "asset_liab_ratio", 0));
        } else {
            barVaule1 = StockUtils.scaleByUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "ta", 0));
            barVaule2 = StockUtils.scaleByUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "tlia", 0));
            lineValue = StockUtils.scaleByUnit(
                    FinanceSubpageConfig.getInstance().extractFloatValues(data, "ta_tlia", 0));
        }

        // 两组柱状数据需使用同一单位
        if (!TextUtils.equals(barVaule1.unit, barVaule2.unit)) {
            // Only the liability series is rescaled, into the asset series' unit, so the assets
            // unit sets the common scale of both bars.
            if (TextUtils.equals(market, "cn") | TextUtils.equals(market, "us")) {
                barVaule2 = StockUtils.scaleToUnit(
                        FinanceSubpageConfig.getInstance().extractFloatValues(data, "total_liab", 0), barVaule1.unit);
            } else {
                barVaule2 = StockUtils.scaleToUnit(
                        FinanceSubpageConfig.getInstance().extractFloatValues(data, "tlia", 0), barVaule1.unit);
            }
        }
        ArrayList<List<Float>> barValues = new ArrayList<>();
        // Bar order is assets first, then liabilities, each as rounded plotted values.
        barValues.add(barVaule1.roundedValues());
        barValues.add(barVaule2.roundedValues());
        financeChartData.setBarValues(barValues);

        ArrayList<List<Float>> lineValues = new ArrayList<>();
        List<Float> lineValueList = new ArrayList<>();
        // Unlike the table, missing periods are padded at the end: three values give [v0, v1, v2,
        // null, null]. The line uses the scaleByUnit values, without the ×100 applied in the
        // table.
        for (int index = 0; index < 5; index ++) {
            if (index < lineValue.values.size()) {
                lineValueList.add(lineValue.values.get(index));
            } else {
                lineValueList.add(null);
            }
        }
        lineValues.add(lineValueList);
        financeChartData.setLineValues(lineValues);

        ArrayList<Integer> colors = new ArrayList<>();
        // Series colors in the order assets bar, liabilities bar, ratio line.
        colors.add(Color.rgb(59, 126, 238));
        colors.add(Color.rgb(240, 48, 51));
        colors.add(Color.rgb(255, 174, 48));
        financeChartData.setColors(colors);

        ArrayList<String> barTitles = new ArrayList<>();
        barTitles.add("直方图一");
        barTitles.add("直方图二");
        barTitles.add("直方图三");
        financeChartData.setBarTitles(barTitles);

        ArrayList<String> lineTitles = new ArrayList<>();
        lineTitles.add("折线图一");
        lineTitles.add("折线图二");
        lineTitles.add("折线图三");
        financeChartData.setLineTitles(lineTitles);

        // Period names for the tabs come straight from the response data.
        List<String> tabTitles = FinanceSubpageConfig.getInstance().extractReportNames(data);
        financeChartData.setTabTitles(tabTitles);

        filterFragment.showFinanceData(financeChartData);
    }

    private View.OnClickListener tipClickListener;

    /**
     * Built once and reused, so every title view gets the same listener instance. A click on the
     * tip icon opens a dialog with the text stored in the view's tag, but only when that tag is a
     * String. A click on any other view opens the business page for this quote and records
     * tracking event 1600/94 with the page title and stock type.
     */
    public View.OnClickListener getTipClickListener() {
        if (tipClickListener == null) {
            tipClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.iv_tip) {
                        if (view.getTag() != null && view.getTag() instanceof String) {
                            String msg = (String) view.getTag();
                            StockDetailFundDialog dialog = new StockDetailFundDialog(BalanceSheetFragment.this.getContext());
                            dialog.setContent(msg);
                            dialog.setStyle(8);
                            dialog.show();
                        }
                    } else {
                        UrlRouter.route(UrlBuilder.buildUrl(getBusinessUrl()), getContext());
                        TrackEvent event = new TrackEvent(1600, 94);
                        event.addProperty("bar_name", getPageTitle());
                        event.addProperty("type", String.valueOf(quote.type));
                        EventTracker.track(event);
                    }
                }
            };
        }

        return tipClickListener;
    }

    /**
     * Fills the route template: a quote with symbol S and name N yields the title "N(S)". Values
     * are inserted as they are, with no encoding here.
     */
    public String getBusinessUrl() {
        return String.format(BUSINESS_URL_FORMAT,
                "balance",
                quote.symbol,
                quote.name + "(" + quote.symbol + ")",
                quote.type);
    }

    /**
     * Fixed title, also sent as bar_name in the tracking event.
     */
    public String getPageTitle() {
        return "资产负债表";
    }
}
