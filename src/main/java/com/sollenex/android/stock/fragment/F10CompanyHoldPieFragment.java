/*
 * Shows institutional holding detail as a pie of holder categories above four switchable holder
 * lists. onViewCreated adds the four F10HoldListFragment children to fl_container hidden, shows
 * the first and wires the switch group so that a tab shows its child and reports an event. It then
 * requests the detail. On success the response updates the host activity's title date, hands one
 * list to each child and feeds the category ratios to the pie chart.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyHoldActivity;
import com.sollenex.android.stock.model.F10HoldDetailBean;
import com.sollenex.android.stock.view.CapitalAssortPieChart;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class F10CompanyHoldPieFragment extends BaseFragment {

    CapitalAssortPieChart pieChart;
    SNBTabSwitchButtonGroup switchGroup;
    /**
     * The array index is the tab position: 0 all, 1 fund, 2 QFII, 3 other. The same order is used
     * when distributing data in onResponse.
     */
    F10HoldListFragment childFragments[] = {
            F10HoldListFragment.newInstance(),
            F10HoldListFragment.newInstance(),
            F10HoldListFragment.newInstance(),
            F10HoldListFragment.newInstance(),
    };
    /**
     * Read from the arguments in onCreateView; when null, loadHoldDetail sends no request.
     */
    StockQuote quote;

    public static BaseFragment newInstance(StockQuote quote) {
        BaseFragment fragment = new F10CompanyHoldPieFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        quote = getArguments().getParcelable("quote");
        View view = inflater.inflate(
                R.layout.fragment_f10_child_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        pieChart = (CapitalAssortPieChart) findViewByIdSafe(R.id.pie_chart);
        switchGroup = (SNBTabSwitchButtonGroup) findViewByIdSafe(R.id.switch_button);

        // Each child is added and hidden in its own transaction before the first is shown.
        // commitAllowingStateLoss lets these commits run even after state has been saved, at the
        // cost of their being lost on restore.
        for (F10HoldListFragment each : childFragments) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_container, each).hide(each).commitAllowingStateLoss();
        }
        getChildFragmentManager().beginTransaction().show(childFragments[0]).commitAllowingStateLoss();

        switchGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String typeTitle, int position) {
                // Hides every child and then shows the selected one, so exactly one list is
                // visible. position indexes the four-element array directly, so it must be 0 to 3.
                for (F10HoldListFragment each : childFragments) {
                    getChildFragmentManager().beginTransaction().hide(each).commitAllowingStateLoss();
                }
                getChildFragmentManager().beginTransaction().show(childFragments[position]).commitAllowingStateLoss();

                // 事件上报
                String tabName = "";
                // Positions outside 0 to 3 leave tabName empty, and the event is still sent.
                if (position == 0) {
                    tabName = "全部";
                } else if (position == 1) {
                    tabName = "基金";
                } else if (position == 2) {
                    tabName = "QFII";
                } else if (position == 3) {
                    tabName = "其他";
                }
                TrackEvent trackEvent = new TrackEvent(1600, 93);
                trackEvent.addProperty("tab_name", tabName);
                EventTracker.track(trackEvent);
            }
        });

        loadHoldDetail();
    }

    private void loadHoldDetail() {
        if (quote == null) {
            return;
        }
        ApiManager.getHttpClient().getHoldDetail(quote.symbol, new ClientCallback<JsonObject>(this) {

            @Override
            public void onError(SNBFClientException exception) {
                // Errors are only logged; the children keep no data and the pie stays unfilled.
                exception.printStackTrace();
            }

            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    JsonObject dataObj = response.getAsJsonObject("data");
                    // The whole data object is parsed once, and its fields are then spread across
                    // the title, the four lists and the pie.
                    F10HoldDetailBean detailBean = GsonProvider.getGson().fromJson(dataObj, F10HoldDetailBean.class);

                    // The report date only reaches the title when the host is
                    // F10CompanyHoldActivity.
                    if (getContext() instanceof F10CompanyHoldActivity) {
                        ((F10CompanyHoldActivity)getContext()).updateDetailTitle(detailBean.chg_date);
                    }

                    childFragments[0].setData(detailBean.all_items); // 全部
                    childFragments[1].setData(detailBean.fund_items);  // 基金
                    childFragments[2].setData(detailBean.qfii_items); // QFII
                    childFragments[3].setData(detailBean.other_items);  // 其他

                    fillPieChart(detailBean.types);


                }
            }
        });
    }

    /**
     * Builds at most three slices from the first three type entries, coloring them by position
     * with the fund, QFII and other colors. org_ratio is treated as a percentage, so 25 becomes a
     * 0.25 slice.
     */
    private void fillPieChart( ArrayList<F10HoldDetailBean.TypeBean> list) {

        int[] color=  new int[] {
                getContext().getResources().getColor(R.color.pie_fund),
                getContext().getResources().getColor(R.color.pie_qfii),
                getContext().getResources().getColor(R.color.pie_other),
        };

        List<CapitalAssortPieChart.PieSlice> slices = new ArrayList<>();

        for (int i = 0; i < list.size() && i < 3; i++) {

            F10HoldDetailBean.TypeBean typeBean = list.get(i);

            CapitalAssortPieChart.PieSlice item = new CapitalAssortPieChart.PieSlice();
            item.color = color[i];
            item.percent = typeBean.org_ratio / 100.0;
            item.label = typeBean.org_name;
            slices.add(item);
        }

        int textColor = ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        pieChart.setTextColor(textColor);
        // Only when exactly three slices exist are the second and third swapped. Slice order
        // becomes 0, 2, 1 while each slice keeps its color; with fewer slices the order is
        // untouched.
        if (slices.size() == 3) {
            Collections.swap(slices, 1, 2);
        }
        pieChart.setChartData(slices);
        pieChart.setCenterText("持仓明细", "", textColor);
        pieChart.invalidate();
    }
}
