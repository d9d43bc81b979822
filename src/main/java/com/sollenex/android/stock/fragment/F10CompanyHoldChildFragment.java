/*
 * Builds an institutional-holding table and a ratio/price chart for one stock. onCreateView reads
 * the quote and easy-mode flag from the arguments. onViewCreated binds the views, sets the column
 * headers and picks one of two loaders based on whether quote.type is a US stock. Each loader
 * shows the host activity's loading indicator, requests the list and hides the indicator in both
 * callbacks. On success it rebuilds one TabList5View row per item in contentLayout and fills a
 * fresh F10ChartHoldBean for chartView. The views must be bound before a loader runs, because its
 * callbacks write to those fields.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.FloatRounder;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyHoldActivity;
import com.sollenex.android.stock.model.F10ChartHoldBean;
import com.sollenex.android.stock.model.F10ChartItemBean;
import com.sollenex.android.stock.model.F10HoldBean;
import com.sollenex.android.stock.model.F10USHoldBean;
import com.sollenex.android.stock.view.F10ChartView;
import com.sollenex.android.stock.view.TabList5View;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.NotNull;

public class F10CompanyHoldChildFragment extends BaseFragment{

    /**
     * Set from the arguments in onCreateView; both loaders return without requesting anything when
     * it is null.
     */
    StockQuote quote;
    F10ChartView chartView;
    TabList5View tabHeader;
    View emptyView;
    LinearLayout contentLayout;

    /**
     * When true, each loader renders at most five rows and chart points, whatever the response
     * size.
     */
    boolean easyMode = false;

    /**
     * The argument keys "quote" and "easy" must match the ones onCreateView reads back; simpleMode
     * is stored as "easy" and ends up in easyMode.
     */
    public static F10CompanyHoldChildFragment newInstance(StockQuote quote, boolean simpleMode) {
        F10CompanyHoldChildFragment fragment = new F10CompanyHoldChildFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("easy", simpleMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading here rather than in onCreate means the fields are refilled each time the view is
        // recreated.
        quote = getArguments().getParcelable("quote");
        easyMode = getArguments().getBoolean("easy", false);
        return inflater.inflate(R.layout.fragment_f10_hold_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        chartView = (F10ChartView) findViewByIdSafe(R.id.f10_chart_view);
        tabHeader = (TabList5View) findViewByIdSafe(R.id.tab_header);
        emptyView = findViewByIdSafe(R.id.view_empty);
        contentLayout = (LinearLayout) findViewByIdSafe(R.id.ll_content);

        // US quotes hide the chart and label the fourth column as a changed share count, then use
        // the US endpoint. Other markets show the chart, label that column as the change against
        // the previous period, and use the general endpoint.
        if (StockTypeUtils.isUsStock(quote.type)) {
            chartView.setVisibility(View.GONE);
            tabHeader.setTexts("报告期", "机构家数", "持股比例", "变动股数", "股价");
            loadUsHoldChart();
        } else {
            chartView.setVisibility(View.VISIBLE);
            tabHeader.setTexts("报告期", "机构家数", "持股比例", "较上期变动", "股价");
            loadHoldChart();
        }
    }

    /**
     * Passes the symbol and the value 5 to getUsHoldList, then maps each item of data.items to a
     * row and a chart point.
     */
    public void loadUsHoldChart() {
        if (quote == null) {
            return;
        }

        // The indicator is only driven when the fragment is hosted by F10CompanyHoldActivity;
        // other hosts get no loading feedback.
        if (getContext() instanceof F10CompanyHoldActivity) {
            ((F10CompanyHoldActivity)getContext()).showLoading();
        }

        ApiManager.getHttpClient().getUsHoldList(quote.symbol,5, new ClientCallback<JsonObject>(this) {

            @Override
            public void onError(SNBFClientException exception) {
                // On failure only the indicator is cleared; the rows and chart from any earlier
                // load stay on screen.
                exception.printStackTrace();

                if (getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity)getContext()).hideLoading();
                }
            }

            @Override
            public void onResponse(JsonObject response) {

                if (getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity)getContext()).hideLoading();
                }

                // A new bean per response means the chart never keeps points from an earlier load.
                // A null response still reaches setData, with no items.
                F10ChartHoldBean chartHoldBean = new F10ChartHoldBean("持股比例", "股价(USD)");

                if (response != null) {
                    // Clearing first keeps a repeated load from appending a second set of rows.
                    contentLayout.removeAllViews();

                    JsonObject dataObj = response.getAsJsonObject("data");
                    JsonArray itemsArray = dataObj.getAsJsonArray("items");

                    // An empty items array shows emptyView and hides the header, leaving
                    // contentLayout empty.
                    if (itemsArray.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        tabHeader.setVisibility(View.VISIBLE);

                        int size = itemsArray.size();
                        // With 8 items, easy mode renders 5 and normal mode renders all 8.
                        if (easyMode && size > 5) {
                            size = 5;
                        }

                        ChartColorUtil colorUtil = new ChartColorUtil(getContext());
                        for (int i = 0; i < size; i++) {
                            F10USHoldBean holdBean = GsonProvider.getGson().fromJson(itemsArray.get(i), F10USHoldBean.class);
                            TabList5View tabList5View = new TabList5View(getContext());
                            // A null org_postion_calc shows "--" and no percent sign. The net
                            // trade volume is tinted with the change color ChartColorUtil picks
                            // for its value, and every other column uses the theme's level-1 text
                            // color.
                            tabList5View.setTexts(
                                    toLevel1Text(holdBean.chg_date),
                                    toLevel1Text(NumberFormatUtil.formatNumber(String.valueOf(holdBean.holder_num))),
                                    holdBean.org_postion_calc == null ? "--": toLevel1Text(FloatRounder.round(holdBean.org_postion_calc) + "%"),
                                    applyTextColor(NumberFormatUtil.formatAmount(holdBean.net_trade_vol.doubleValue()),
                                            colorUtil.getChangeColor(holdBean.net_trade_vol.doubleValue())),
                                    toLevel1Text(FloatRounder.round(holdBean.price) + ""));
                            contentLayout.addView(tabList5View);

                            // The ratio and price go through String.valueOf into Float.valueOf. A
                            // missing ratio is charted as 0.00 rather than skipped, so the table
                            // and chart disagree for that row.
                            F10ChartItemBean itemBean = new F10ChartItemBean(
                                    Float.valueOf(String.valueOf(holdBean.org_postion_calc == null?"0.00":holdBean.org_postion_calc)),
                                    Float.valueOf(String.valueOf(holdBean.price)),
                                    holdBean.chg_date
                                    );
                            // Inserting at index 0 reverses the response order: items A, B, C
                            // become chart points C, B, A.
                            chartHoldBean.items.add(0, itemBean);
                        }
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                        tabHeader.setVisibility(View.GONE);
                    }
                }
                // Runs even in the US branch, where chartView was hidden in onViewCreated.
                chartView.setData(chartHoldBean);
            }
        });
    }

    /**
     * Follows the same flow as the US loader, but uses getHoldList with no count, parses
     * F10HoldBean, and passes ratio and price to the chart without conversion.
     */
    public void loadHoldChart() {
        if (quote == null) {
            return;
        }

        if (getContext() instanceof F10CompanyHoldActivity) {
            ((F10CompanyHoldActivity)getContext()).showLoading();
        }

        ApiManager.getHttpClient().getHoldList(quote.symbol, new ClientCallback<JsonObject>(this) {

            @Override
            public void onError(SNBFClientException exception) {
                exception.printStackTrace();

                if (getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity)getContext()).hideLoading();
                }
            }

            @Override
            public void onResponse(JsonObject response) {

                if (getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity)getContext()).hideLoading();
                }

                F10ChartHoldBean chartHoldBean = new F10ChartHoldBean("持股比例", "股价(元)");

                if (response != null) {
                    contentLayout.removeAllViews();

                    JsonObject dataObj = response.getAsJsonObject("data");
                    JsonArray itemsArray = dataObj.getAsJsonArray("items");

                    if (itemsArray.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        tabHeader.setVisibility(View.VISIBLE);

                        int size = itemsArray.size();
                        if (easyMode && size > 5) {
                            size = 5;
                        }

                        ChartColorUtil colorUtil = new ChartColorUtil(getContext());
                        for (int i = 0; i < size; i++) {
                            F10HoldBean holdBean = GsonProvider.getGson().fromJson(itemsArray.get(i), F10HoldBean.class);
                            TabList5View tabList5View = new TabList5View(getContext());
                            tabList5View.setTexts(
                                    toLevel1Text(holdBean.chg_date),
                                    toLevel1Text(holdBean.institution_num),
                                    toLevel1Text(FloatRounder.round(holdBean.held_ratio) + "%"),
                                    applyTextColor(formatChange(holdBean), colorUtil.getChangeColor(holdBean.chg)),
                                    toLevel1Text(FloatRounder.round(holdBean.price) + ""));
                            contentLayout.addView(tabList5View);

                            F10ChartItemBean itemBean = new F10ChartItemBean(holdBean.held_ratio, holdBean.price, holdBean.chg_date);
                            chartHoldBean.items.add(0, itemBean);
                        }
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                        tabHeader.setVisibility(View.GONE);
                    }
                }
                chartView.setData(chartHoldBean);
            }
        });
    }

    /**
     * Resolves the theme attribute against the current context on every call, so the color follows
     * the active theme; a detached fragment would have no context here.
     */
    private CharSequence toLevel1Text(String text) {
        int attrColor = ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        return applyTextColor(text, attrColor);
    }

    /**
     * The span covers the whole string from 0 to its length, so the entire cell takes the color;
     * an empty string gets an empty span.
     */
    private CharSequence applyTextColor(String text, int color) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color),0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * A null bean gives "--" and a chg of exactly 0 gives "不变". Any other value is formatted with
     * two decimals requested, for example chg 1.5 goes to formatDecimal(1.5, 2).
     */
    private String formatChange(F10HoldBean holdBean) {
        if (holdBean == null) {
            return "--";
        }
        if (holdBean.chg == 0) {
            return "不变";
        }
        return NumberFormatUtil.formatDecimal(holdBean.chg, 2);
    }
}
