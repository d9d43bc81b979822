/*
 * Shows a stock's main-business composition as a pie chart plus up to three breakdown views,
 * loaded by a network request for the quote passed in the "quote" argument. onViewCreated derives
 * the report type and tab titles from the quote type, binds the views and starts loadFinanceData.
 * The parsed response is grouped in showBusinessData into three FinanceBusinessGroup fields by
 * class standard. The first list item's report name selects which report's rows the pie draws. Tab
 * clicks go through sendPageEvent, which shows one breakdown view and redraws the pie from the
 * matching group. Without a quote nothing is bound or loaded.
 */
package com.sollenex.android.stock.finance.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.activity.FinanceMainBusinessActivity;
import com.sollenex.android.stock.finance.bean.FinanceBean;
import com.sollenex.android.stock.finance.bean.FinanceBusinessGroup;
import com.sollenex.android.stock.view.FinanceBusinessView;
import com.sollenex.android.stock.view.PieChartForFinance;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.trade.view.StockDetailFundDialog;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.common.StockTypeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FinanceMainBusinessFragment extends BaseFragment {

    protected StockQuote quote;
    private String reportType;
    /**
     * Report name of the first list item in the response; showPieChart uses it as the key into
     * each group's business map, so the pie always shows that report.
     */
    private String reportName;
    private SNBTabSwitchButtonGroup switchButtonGroup;
    private TabTitleView tabTitleView;
    private FinanceBusinessView productView;
    private FinanceBusinessView industryView;
    private FinanceBusinessView areaView;
    private PieChartForFinance pieChart;
    /**
     * Left null when the quote type matches neither category in initTabTitles.
     */
    private String[] tabTitles;
    private JsonObject dataJson;
    private View.OnClickListener clickListener;
    private FinanceBusinessGroup productData;
    private FinanceBusinessGroup industryData;
    private FinanceBusinessGroup areaData;


    public static FinanceMainBusinessFragment newInstance(StockQuote quote) {
        FinanceMainBusinessFragment fragment = new FinanceMainBusinessFragment();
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

        View view = inflater.inflate(R.layout.fragment_finance_main_business, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        // Without a quote the views are never bound, and loadFinanceData makes the same check.
        if (quote == null) {
            return;
        }
        reportType = StockTypeUtils.getReportType(quote.type);
        initTabTitles();
        pieChart = (PieChartForFinance) findViewByIdSafe(R.id.finance_pie_chart);
        switchButtonGroup = (SNBTabSwitchButtonGroup) findViewByIdSafe(R.id.switch_button);
        tabTitleView = (TabTitleView) findViewByIdSafe(R.id.tab_title);
        productView = (FinanceBusinessView) findViewByIdSafe(R.id.finance_product_type);
        industryView = (FinanceBusinessView) findViewByIdSafe(R.id.finance_industry_type);
        areaView = (FinanceBusinessView) findViewByIdSafe(R.id.finance_area_type);

        // For types matching neither category, the layout's own visibility is kept.
        updateTabVisibility();
        switchButtonGroup.setTitles(this.tabTitles);
        switchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {

            @Override
            public void onSwitchButtonClick(String text, int positionInIndicators) {
                // The tab position selects which breakdown view and which data group are shown.
                sendPageEvent(positionInIndicators);

            }
        });
        // Sets a title without a report name; the loaded response replaces it with one that
        // includes the currency and report name.
        tabTitleView.setTitle(getBusinessTitle(), "", true, getClickListener());
        loadFinanceData();


    }

    private void updateTabVisibility() {
        if (StockTypeUtils.isProductIndustryAreaType(quote.type)) {
            productView.setVisibility(View.VISIBLE);
            industryView.setVisibility(View.VISIBLE);
            areaView.setVisibility(View.VISIBLE);
        } else if (StockTypeUtils.isBusinessAreaType(quote.type)) {
            productView.setVisibility(View.VISIBLE);
            industryView.setVisibility(View.VISIBLE);
            areaView.setVisibility(View.GONE);
        }
    }

    /**
     * Three labels for product/industry/area types and two otherwise. Positions map onto views in
     * sendPageEvent, so with two tabs the second tab shows industryView.
     */
    private void initTabTitles() {
        if (StockTypeUtils.isProductIndustryAreaType(quote.type)) {
            tabTitles = new String[]{"按产品", "按行业", "按地区"};
        } else if (StockTypeUtils.isBusinessAreaType(quote.type)) {
            tabTitles = new String[]{"按业务", "按地区"};
        }
    }

    /**
     * Created lazily and shared by every title click. A click on the tip icon with a String tag
     * shows that text in a dialog whose title is hidden (8 equals View.GONE). Any other click
     * opens the full business activity and tracks an event.
     */
    public View.OnClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.iv_tip) {
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            String text = (String) v.getTag();
                            StockDetailFundDialog dialog = new StockDetailFundDialog(getContext());
                            dialog.setContent(text);
                            dialog.setTitleVisibility(8);
                            dialog.show();
                        }
                    } else {
                        FinanceMainBusinessActivity.start(getContext(), quote);
                        TrackEvent trackEvent = new TrackEvent(1600, 94);
                        trackEvent.addProperty("bar_name", "主营业务构成");
                        trackEvent.addProperty("type", String.valueOf(quote.type));
                        EventTracker.track(trackEvent);
                    }
                }
            };
        }
        return clickListener;
    }

    /**
     * On error the no-data state is shown. On a response, the "data" object is parsed into
     * FinanceBean and the first item's report name is taken. A null report name shows no data,
     * while a null response or missing "data" leaves the screen unchanged.
     */
    public void loadFinanceData() {
        if (quote == null) {
            return;
        }
        ApiManager.getHttpClient().requestMainBusiness(quote.symbol, false, 4, reportType, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException e) {
                showNoData();
            }

            @Override
            public void onResponse(JsonObject jsonObject) {

                if (jsonObject != null) {
                    dataJson = jsonObject.getAsJsonObject("data");
                    if (dataJson != null) {
                        // TypeToken captures the bean type so Gson can deserialize the JSON string
                        // into FinanceBean.
                        Type bean = new TypeToken<FinanceBean>() {
                        }.getType();
                        FinanceBean financeBean = GsonProvider.getGson()
                                .fromJson(dataJson.toString(), bean);
                        reportName = financeBean.getList().get(0).getReportName();
                        if (reportName != null) {
                            // A missing or JSON-null tip becomes an empty string, while "currency"
                            // is read unconditionally.
                            String tip = (dataJson.get("tip") == null || dataJson.get("tip").isJsonNull()) ? "" : dataJson.get("tip").getAsString();
                            tabTitleView.setTitleWithTip(getBusinessTitle() + "(" + dataJson.get("currency").getAsString() + ")", reportName, tip, true, getClickListener());
                            showBusinessData(financeBean);
                        } else {
                            showNoData();
                        }

                    }

                }
            }
        });
    }


    /**
     * Groups each item's class lists by class standard 1, 2 and 3 into maps keyed by report name.
     * Only the first list per report and standard is kept, and later duplicates are ignored.
     * Example: items A (standards 1, 2, 3) and B (standard 1) give product reports [A, B] and
     * industry and area reports [A].
     */
    private void showBusinessData(FinanceBean financeBeanData) {
        if (financeBeanData == null || financeBeanData.getList() == null || financeBeanData.getList().size() <= 0) {
            return;
        }
        List<FinanceBean.Item> list = financeBeanData.getList();
        List<String> productReports = new ArrayList<>();
        List<String> industryReports = new ArrayList<>();
        List<String> countryReports = new ArrayList<>();
        Map<String, List<FinanceBean.BusinessListItem>> productBusinessData = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> industryBusinessData = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> areaBusinessData = new HashMap<>();
        productData = new FinanceBusinessGroup();
        industryData = new FinanceBusinessGroup();
        areaData = new FinanceBusinessGroup();
        for (FinanceBean.Item item : list) {
            List<FinanceBean.ClassListItem> classLists = item.getClassList();
            for (FinanceBean.ClassListItem cl : classLists) {
                if (cl.getClassStandard() == 1) {
                    if (!productReports.contains(item.getReportName())) {
                        productReports.add(item.getReportName());
                        productBusinessData.put(item.getReportName(), cl.getBusinessList());
                        productData.setCurrency(financeBeanData.getCurrency());
                        productData.setClassStandard(cl.getClassStandard());
                    }
                } else if (cl.getClassStandard() == 2) {
                    if (!industryReports.contains(item.getReportName())) {
                        industryReports.add(item.getReportName());
                        industryBusinessData.put(item.getReportName(), cl.getBusinessList());
                        industryData.setCurrency(financeBeanData.getCurrency());
                        industryData.setClassStandard(cl.getClassStandard());
                    }
                } else if (cl.getClassStandard() == 3) {
                    if (!countryReports.contains(item.getReportName())) {
                        countryReports.add(item.getReportName());
                        areaBusinessData.put(item.getReportName(), cl.getBusinessList());
                        areaData.setCurrency(financeBeanData.getCurrency());
                        areaData.setClassStandard(cl.getClassStandard());
                    }
                }
            }
        }
        // For product/industry/area types the standard-1 and standard-2 results are swapped
        // between productData and industryData; the business/area branch keeps them in order.
        if (StockTypeUtils.isProductIndustryAreaType(quote.type)) {
            productData.setReportNames(industryReports);
            productData.setBusinessMap(industryBusinessData);
            industryData.setReportNames(productReports);
            industryData.setBusinessMap(productBusinessData);
        } else if (StockTypeUtils.isBusinessAreaType(quote.type)) {
            productData.setReportNames(productReports);
            productData.setBusinessMap(productBusinessData);
            industryData.setReportNames(industryReports);
            industryData.setBusinessMap(industryBusinessData);
        }
        areaData.setReportNames(countryReports);
        areaData.setBusinessMap(areaBusinessData);
        updateBusinessViews();
        // Selects the first tab's content and draws its pie once data is ready.
        sendPageEvent(0);


    }

    /**
     * A missing group or map, or a map without the current reportName, shows the no-data state.
     * Otherwise up to four slices are drawn from the first rows, each valued at the absolute
     * income ratio, with a null ratio counting as 0.
     */
    private void showPieChart(FinanceBusinessGroup businessGroup) {
        List<PieChartForFinance.Slice> slices = new ArrayList<PieChartForFinance.Slice>();
        if(businessGroup==null || businessGroup.getBusinessMap() == null){
            showNoData();
            return;
        }

        List<Integer> intColors = new ArrayList<>();
        // Exactly four colours, matching the four-slice limit below, so intColors.get(i) stays in
        // range.
        intColors.add(Color.rgb(59, 126, 238));
        intColors.add(Color.rgb(22, 219, 142));
        intColors.add(Color.rgb(255, 192, 48));
        intColors.add(Color.rgb(255, 102, 102));
        List<FinanceBean.BusinessListItem> itemList = businessGroup.getBusinessMap().get(reportName);
        if(itemList==null){
            pieChart.setVisibility(View.GONE);
            showNoData();
            return;
        }
        pieChart.setVisibility(View.VISIBLE);
        // Pushes all three groups back to their views on every tab switch.
        updateBusinessViews();
        for (int i = 0; i < itemList.size(); i++) {
            if (i > 3) {
                break;
            }
            PieChartForFinance.Slice slice = new PieChartForFinance.Slice();
            slice.value = Double.valueOf(String.valueOf(Math.abs(itemList.get(i).getIncomeRatio() == null ? 0.0 : itemList.get(i).getIncomeRatio().doubleValue())));
            slice.color = (intColors.get(i));
            slices.add(slice);
        }

        pieChart.setChartData(slices);
        pieChart.invalidate();
    }

    /**
     * The number passed with each group equals the class standard of the lists that group holds
     * after the swap in showBusinessData; area always gets 3.
     */
    private void updateBusinessViews() {
        pieChart.setVisibility(View.VISIBLE);
        if (StockTypeUtils.isProductIndustryAreaType(quote.type)) {
            productView.setData(productData, 2, quote.type);
            industryView.setData(industryData, 1, quote.type);
        } else if (StockTypeUtils.isBusinessAreaType(quote.type)) {
            productView.setData(productData, 1, quote.type);
            industryView.setData(industryData, 2, quote.type);

        }
        areaView.setData(areaData, 3, quote.type);
    }

    /**
     * Shows only the view for the given tab and redraws the pie from its group; positions outside
     * 0 to 2 do nothing.
     */
    private void sendPageEvent(int positionInIndicators) {

        switch (positionInIndicators) {
            case 0:
                productView.setVisibility(View.VISIBLE);
                industryView.setVisibility(View.GONE);
                areaView.setVisibility(View.GONE);
                showPieChart(productData);
                break;
            case 1:
                productView.setVisibility(View.GONE);
                industryView.setVisibility(View.VISIBLE);
                areaView.setVisibility(View.GONE);
                showPieChart(industryData);
                break;
            case 2:
                productView.setVisibility(View.GONE);
                industryView.setVisibility(View.GONE);
                areaView.setVisibility(View.VISIBLE);
                showPieChart(areaData);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the pie and clears all three breakdown views by passing null with their usual numbers.
     */
    private void showNoData() {
        pieChart.setVisibility(View.GONE);
        productView.setData(null, 1, quote.type);
        industryView.setData(null, 2, quote.type);
        areaView.setData(null, 3, quote.type);
    }

    public String getBusinessTitle() {
        return "主营业务构成";
    }

}
