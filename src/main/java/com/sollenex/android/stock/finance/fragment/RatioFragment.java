/*
 * Shows the key-indicator chart for one stock: a grid of buttons, one per indicator, above a child
 * FinanceIndicatorFragment that draws the chosen indicator and offers period filters.
 * onViewCreated builds the buttons from FinanceSubpageConfig items for the stock's finance type
 * and company, adds the chart and calls loadData. A period change fetches again through loadData,
 * while a button tap only redraws from the cached reportData. Each successful response can change
 * company from its org_type, so the item list and buttons are rebuilt before the title and chart
 * are refreshed.
 */
package com.sollenex.android.stock.finance.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.FinanceSubpageConfig;
import com.sollenex.android.stock.finance.bean.FinanceChartData;
import com.sollenex.android.stock.finance.bean.FinanceItem;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.trade.view.StockDetailFundDialog;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 主要指标
 */

public class RatioFragment extends BaseFragment {

    protected TabTitleView tabTitle;
    private GridLayout buttonGrid;
    protected FinanceIndicatorFragment chartFragment;


    protected StockQuote quote;
    /**
     * Finance type derived from quote.type in loadFilterTitles; selects the item list together
     * with company.
     */
    protected String reportType = "";
    /**
     * Starts as the "company" argument and is overwritten from org_type on each successful load.
     */
    private String company = "";

    /**
     * Button labels, one per entry of financeItems in the same order.
     */
    protected String[] tabNames;
    /**
     * Position of the chosen button in both tabNames and financeItems; starts at 0 and is kept,
     * not reset, when the buttons are rebuilt.
     */
    protected int selectedIndex;
    protected List<FinanceItem> financeItems;
    /**
     * The "data" object of the last successful response, kept so a button tap can rebuild the
     * chart without a new request.
     */
    protected JsonObject reportData;
    protected FinanceFilter[] filters = {
            FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE,
            FinanceFilter.Q_ONE, FinanceFilter.Q_TWO
    };
    /**
     * Index into filters for the next request; 1 means Q_YEAR until the chart reports another
     * choice.
     */
    protected int periodIndex = 1;

    private ArrayList<TextView> filterButtons = new ArrayList<>(); //所有的按钮
    private ArrayList<String> legendTexts = new ArrayList<>(); //图例文字
    private ArrayList<Integer> legendIcons = new ArrayList<>(); //图例图标


    public static RatioFragment newInstance(StockQuote quote, String company) {
        RatioFragment fragment = new RatioFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putString("company", company);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = (StockQuote) getArguments().getParcelable("quote");
            company = getArguments().getString("company");
        }
        return inflater.inflate(R.layout.fragment_finance_main_ratio, container, false);
    }

    @Override public void onViewCreated(@NonNull @NotNull View view,
            @Nullable Bundle savedInstanceState) {
        // Without a quote nothing is built and no request is made.
        if (quote == null) {
            return;
        }

        tabTitle = (TabTitleView) findViewByIdSafe(R.id.tab_title);
        buttonGrid = (GridLayout) findViewByIdSafe(R.id.gl_btn);

        // Must run first: setupFilterButtons and the legend below both read tabNames.
        loadFilterTitles();

        setupFilterButtons(); //设置按钮

        // The chart is added after the buttons exist; their click handlers reach chartFragment
        // only when tapped, by which time it is set.
        chartFragment = FinanceIndicatorFragment.newInstance();
        // commitAllowingStateLoss lets the add go through even after state is saved, at the cost
        // of losing the transaction if that state is restored.
        getChildFragmentManager().beginTransaction().add(R.id.fl_container, chartFragment).commitAllowingStateLoss();
        chartFragment.setOnFilterChangeListener(new FinanceIndicatorFragment.OnFilterChangeListener() {
            // index must be a position in filters; it becomes the period sent by loadData.
            @Override public void onFilterSelected(FinanceFilter filter, int index) {
                periodIndex = index;
                loadData();
            }
        });
        tabTitle.setTitleWithTip(getTitle(), "", "", true, getTipClickListener());


        // The initial legend matches button 0: its label with "(%)" plus the year-on-year series,
        // each paired by position with an icon.
        legendTexts = new ArrayList<>();
        legendTexts.add(tabNames[0] + "(%)");
        legendTexts.add("同比");

        legendIcons = new ArrayList<>();
        legendIcons.add(R.drawable.icon_finance_legend_square_dark_blue);
        legendIcons.add(R.drawable.icon_finance_legend_circle_yellow);

        loadData();
    }

    /**
     * Rebuilds the grid from tabNames, discarding old buttons so a changed item list leaves no
     * stale ones, and finishes by re-applying the current selection.
     */
    private void setupFilterButtons() {
        if (getContext() == null) {
            return;
        }
        buttonGrid.removeAllViews();
        filterButtons.clear();

        for (int i = 0; i < tabNames.length; i++) {
            TextView tvButton = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.widget_switch_text_item, buttonGrid, false);
            buttonGrid.addView(tvButton);
            filterButtons.add(tvButton);

            final int margin = (int) DisplayUtils.dpToPx(2.0f);
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) tvButton.getLayoutParams();
            // Width fits four buttons per row: screen width minus two margins per button and 32dp
            // of outer space, divided by 4. For example, on a 1080px screen where 2dp is 6px and
            // 32dp is 96px, (1080 - 48 - 96) / 4 = 234px.
            params.width = (DisplayUtils.getScreenWidth(getContext()) - margin * 8 - (int) DisplayUtils.dpToPx(32.0f)) / 4;
            params.rightMargin = margin;
            params.topMargin = margin;
            params.bottomMargin = margin;
            params.leftMargin = margin;

            tvButton.setLayoutParams(params);
            // The tag holds the button index so the shared click logic knows which item was
            // tapped.
            tvButton.setTag(Integer.valueOf(i));
            tvButton.setText(tabNames[i]);
            tvButton.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View view) {
                    // A tap changes only the selection, legend and chart; no request is made,
                    // since the chart is rebuilt from reportData.
                    selectedIndex = (int)view.getTag();
                    selectButton(selectedIndex);
                    legendTexts = new ArrayList<>();
                    // The first two items get a percent unit, the rest a yuan unit.
                    if (selectedIndex == 0 | selectedIndex == 1) {
                        legendTexts.add(tabNames[selectedIndex] + "(%)");
                    } else {
                        legendTexts.add(tabNames[selectedIndex] + "(元)");
                    }
                    legendTexts.add("同比");
                    chartFragment.setLegend(legendTexts, legendIcons);
                    updateChartData();
                }
            });
        }

        selectButton(selectedIndex);
    }

    /**
     * Marks only the button at selectedIndex as selected and styles every other one as unselected;
     * an index outside the list leaves all of them unselected.
     */
    private void selectButton(int selectedIndex) {
        for (int i = 0; i < filterButtons.size(); i++) {
            TextView button = filterButtons.get(i);
            if (selectedIndex == i) {
                button.setSelected(true);
                setButtonStyle(i, button, true);
            } else {
                button.setSelected(false);
                setButtonStyle(i, button, false);
            }
        }
    }

    private void setButtonStyle(int position, TextView textView, boolean isSelected) {
        if (isSelected) {
            // Selected buttons use a fixed drawable, unselected ones the drawable the current
            // theme gives for text_btn_bg.
            textView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_btn_mid_round_selected));
        } else {
            textView.setBackgroundDrawable(ResourceUtils.resolveThemeDrawable(R.attr.text_btn_bg, getContext().getTheme()));
        }
    }



    private View.OnClickListener tipClickListener;

    /**
     * Created once and reused, so each setTitleWithTip call passes the same instance. A click on
     * the iv_tip view shows its String tag in a dialog; a click on any other view routes to the
     * share URL and sends track event 1600/94 with the section name and quote type.
     */
    public View.OnClickListener getTipClickListener() {
        if (tipClickListener == null) {
            tipClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.iv_tip) {
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            String tip = (String) v.getTag();
                            StockDetailFundDialog dialog = new StockDetailFundDialog(getContext());
                            dialog.setContent(tip);
                            // 8 is the value of View.GONE.
                            dialog.setTitleVisibility(8);
                            dialog.show();
                        }

                    } else {
                        UrlRouter.route(UrlBuilder.build(getShareUrl()), getContext());

                        TrackEvent track = new TrackEvent(1600, 94);
                        track.addParam("bar_name", "主要指标");
                        track.addParam("type", String.valueOf(quote.type));
                        EventTracker.send(track);
                    }
                }
            };

        }
        return tipClickListener;
    }
    

    public String getShareUrl() {
        return String.format(FinanceReportFragment.BUSINESS_URL_FORMAT, "indicator",
                quote.symbol, quote.name + "(" + quote.symbol + ")", quote.type);
    }
    public String getTitle() {
        return "主要指标";
    }
    public List<FinanceItem> getFinanceItems() {
        return FinanceSubpageConfig.getInstance().getIndicatorItems(
                reportType, company);
    }
    /**
     * Path template handed to requestIndicator; the %s is not filled here.
     */
    public String getApiPath() {
        return "/v5/stock/finance/%s/indicator";
    }

    /**
     * Builds chart data from the cached reportData for the item at selectedIndex and hands it to
     * the chart.
     */
    private void updateChartData() {
        FinanceChartData financeChartData = FinanceSubpageConfig.getInstance()
                .buildChartData(reportData, financeItems.get(selectedIndex));
        chartFragment.showFinanceData(financeChartData);
    }


    private void loadFilterTitles() {
        // reportType is set before getFinanceItems because that call reads it.
        reportType = StockTypeUtils.getFinanceType(quote.type);
        financeItems = getFinanceItems();

        List<String> titles = new ArrayList<>();
        for (FinanceItem financeItem : financeItems) {
            titles.add(financeItem.title);
        }
        String[] strArray = new String[titles.size()];
        tabNames = titles.toArray(strArray);
    }

    /**
     * Requests indicator data for the symbol, finance type and the period at periodIndex; the
     * callback refreshes the title, buttons and chart.
     */
    public void loadData() {
        if (quote == null) {
            return;
        }
        ApiManager.getHttpClient().requestIndicator(
            quote.symbol,
            getApiPath(),
            StockTypeUtils.getFinanceType(quote.type),
            filters[periodIndex].type,
            new ClientCallback<JsonObject>(this) {
                // On failure the chart gets the current legend and no data.
                @Override public void onFailure(SNBFClientException error) {
                    chartFragment.setLegend(legendTexts, legendIcons);
                    chartFragment.showFinanceData((FinanceChartData) null);
                }
    
                @Override public void onSuccess(JsonObject result) {
                    if (result != null) {
                        // org_type maps to company differently by quote kind: for financial quote
                        // types 0, 1 and 2 mean common and 3 means bank; for others 1 is common, 2
                        // bank, 3 insurance and 4 security. Any other value keeps the previous
                        // company.
                        int orgType = result.getAsJsonObject("data").get("org_type").getAsInt();
                        if (StockTypeUtils.isFinancial(quote.type)) {
                            if (orgType == 0 || orgType == 1 || orgType == 2) {
                                company = "common";
                            } else if (orgType == 3) {
                                company = "bank";
                            }
                        } else {
                            if (orgType == 1) {
                                company = "common";
                            } else if (orgType == 2) {
                                company = "bank";
                            } else if (orgType == 3) {
                                company = "insurance";
                            } else if (orgType == 4) {
                                company = "security";
                            }
                        }
                        // company may have changed, so the item list and buttons are rebuilt to
                        // match before the chart is drawn.
                        loadFilterTitles();
                        setupFilterButtons();
    
    
                        reportData = result.getAsJsonObject("data");
                        // A JSON null last_report_name leaves the title unchanged and clears the
                        // chart.
                        if (!reportData.get("last_report_name").isJsonNull()) {
                            String lastReportName = reportData.get("last_report_name").getAsString();
                            String tip = "";
                            if (reportData.get("tip") != null && !reportData.get("tip").isJsonNull()) {
                                tip = reportData.get("tip").getAsString();
                            }
                            String currency = "";
                            // Currency, when present, is appended to the title in parentheses, so
                            // a value of USD gives "主要指标(USD)".
                            if (reportData.get("currency") != null && !reportData.get("currency").isJsonNull()) {
                                currency = "(" + reportData.get("currency").getAsString() + ")";
                            }
                            tabTitle.setTitleWithTip(getTitle() + currency, lastReportName, tip, true, getTipClickListener());
                            updateChartData();
                        } else {
                            chartFragment.setLegend(legendTexts, legendIcons);
                            chartFragment.showFinanceData((FinanceChartData) null);
                        }
                    }
                }
            }
        );
    }
}
