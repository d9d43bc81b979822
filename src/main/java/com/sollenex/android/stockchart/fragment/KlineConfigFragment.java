/*
 * A big-chart K-line configuration screen with rows of top and bottom indicator buttons and three
 * adjustment-type buttons (before/normal/after). Button clicks pass the view's tag, and chart taps
 * pass the newly cycled indicator, to updateKlineConfigButton. That method sorts the value into
 * bottom indicator, top indicator or adjustment type, then updates slot 0 of indicatorTitles,
 * topIndicator or klineType. It then reselects buttons, redraws, logs and notifies tabListener and
 * chartTabListener. bindPankouListeners rebuilds the indicator rows from klineSetting on resume
 * and on period change, and long-press or drag drives the mask crosshair and reports the touched
 * candle to pointSelectedListener.
 */
package com.sollenex.android.stockchart.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class KlineConfigFragment extends ChartFragment implements View.OnClickListener {

    /**
     * Set by runWhenViewCreated or setOnPointSelectedListener, which do the same thing.
     */
    private OnPointSelectedListener pointSelectedListener;

    /** Told of period, adjustment type and indicator changes on this chart. */
    public com.sollenex.android.stockchart.listener.ChartTabListener tabListener;

    public void updateKlineInfo(int index) {

    }

    /**
     * Called with the pressed candle during a press, and with (0, null, null) when the press ends.
     */
    public interface OnPointSelectedListener {
        void onPointSelected(int position, KlineData data, KlineChartView klineChartView);
    }

    private TextView klineTypeBefore, klineTypeNormal, klineTypeAfter;
    private ViewGroup topIndicatorWrapper, bottomIndicatorWrapper;
    private View klineConfigType;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        klineTypeBefore = (TextView) rootView.findViewById(R.id.kline_type_before);
        klineTypeNormal = (TextView) rootView.findViewById(R.id.kline_type_normal);
        klineTypeAfter = (TextView) rootView.findViewById(R.id.kline_type_after);
        klineConfigType = rootView.findViewById(R.id.big_chart_kline_config_type);


        // Preselects the adjustment button whose tag equals the current klineType; without a
        // match, none is selected.
        if (rootView.findViewWithTag(klineType) != null) {
            rootView.findViewWithTag(klineType).setSelected(true);
        }
        klineTypeBefore.setOnClickListener(this);
        klineTypeNormal.setOnClickListener(this);
        klineTypeAfter.setOnClickListener(this);

        topIndicatorWrapper = (ViewGroup) rootView.findViewById(R.id.top_indicator_wrapper);
        bottomIndicatorWrapper = (ViewGroup) rootView.findViewById(R.id.bottom_indicator_wrapper);

        initScaleListener();
        // Installs the chart tap handler; its results flow through updateKlineConfigButton.
        fetchStockData();

        // 五档盘口隐藏
        if (stock != null) {
            // The order book is shown only on time-sharing periods and only when ChartFormatUtil
            // accepts the stock type with the account's permission for it.
            if (periodState.isTimeSharing() && ChartFormatUtil.isPankouSupported(stock.getType(), AccountManager.getInstance().getPermission(stock.getType()))) {
                pankouView.setVisibility(View.VISIBLE);
                updatePankouStock();
            } else {
                pankouView.setVisibility(View.GONE);
            }
        }

        // When the adjustment-type row is hidden, the bottom indicators are replaced with a fixed
        // list of four names.
        if (periodState.isKlineTypeHidden()) {
            klineChartView.setBottomIndicators(new ArrayList<>(Arrays.asList("成交量", "MACD", "KDJ", "RSI")), false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume. Passing the unchanged klineType reselects its button
        // and then hits the early return, so no data reload happens.
        bindPankouListeners();
        updateKlineConfigButton(klineType);
    }

    private void bindPankouListeners() {
        // Both rows are emptied first because the placeholder helpers append views rather than
        // reuse them.
        topIndicatorWrapper.removeAllViews();
        bottomIndicatorWrapper.removeAllViews();

        if (klineSetting != null) {
            List<String> topIndicatorList = klineSetting.getTopIndicatorList();

            // A top list holding a single blank entry hides the whole top row and its divider.
            if (topIndicatorList.size() == 1 && topIndicatorList.contains(" ")) {
                topIndicatorWrapper.setVisibility(View.GONE);
                View view = rootView.findViewById(R.id.big_chart_indicator_divider);
                view.setVisibility(View.GONE);
            } else {
                topIndicatorWrapper.setVisibility(View.VISIBLE);
                View view = rootView.findViewById(R.id.big_chart_indicator_divider);
                view.setVisibility(View.VISIBLE);

                // The top row gets one placeholder fewer than its list size, and the bottom row
                // one per entry. bindIndicatorViews labels only as many entries as there are
                // children.
                addPlaceholderViews(topIndicatorWrapper, topIndicatorList.size() - 1);
                bindIndicatorViews(topIndicatorWrapper, topIndicatorList);
            }

            List<String> bottomIndicatorList = klineSetting.getBottomIndicatorList();
            addPlaceholderViews(bottomIndicatorWrapper, bottomIndicatorList.size());
            bindIndicatorViews(bottomIndicatorWrapper, bottomIndicatorList);
        }
        // The config container is visible only on K-line periods, and its type row is hidden when
        // periodState says so.
        if (periodState.isKline()) {
            klineConfigContainer.setVisibility(View.VISIBLE);
            if (periodState.isKlineTypeHidden()) {
                klineConfigType.setVisibility(View.GONE);
            } else {
                klineConfigType.setVisibility(View.VISIBLE);
            }
        } else {
            klineConfigContainer.setVisibility(View.GONE);
        }
    }

    private void addPlaceholderViews(ViewGroup wrapper, int count) {
        for (int i = 0; i < count; i++) {
            wrapper.addView(LayoutInflater.from(getActivity()).inflate(R.layout.item_big_chart_indicator, wrapper, false));
        }
    }

    @Override
    public void changePeriod(String period) {
        // super switches the period before the rows are rebuilt, and the listener is told with a
        // second argument of 0.
        super.changePeriod(period);

        bindPankouListeners();
        if (tabListener != null && period != null) {
            tabListener.onPeriodChanged(period, 0);
        }
    }

    /**
     * Assigns list entries to children in order; children past the end of the list lose their tag
     * and listener and are hidden. A child is selected if its name equals topIndicator or slot 0
     * of indicatorTitles, in either row.
     */
    private void bindIndicatorViews(ViewGroup wrapper, List<String> indicatorList) {
        int indicatorIndex = 0;
        for (int index = 0; index < wrapper.getChildCount(); index++) {
            View child = wrapper.getChildAt(index);
            if (indicatorIndex >= indicatorList.size()) {
                child.setTag(null);
                child.setSelected(false);
                child.setOnClickListener(null);
                child.setVisibility(View.GONE);
            } else {
                String indicator = indicatorList.get(indicatorIndex);
                TextView textView = (TextView) child;
                textView.setText(indicator);
                child.setTag(indicator);
                child.setOnClickListener(this);
                if (indicator.equals(topIndicator) || indicator.equals(indicatorTitles.get(0))) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
            indicatorIndex++;
        }
    }

    /**
     * 设置图表区域的点击处理
     */
    private void fetchStockData() {
        // Below the main chart plus the gap, slot 0's bottom indicator is cycled; anywhere else
        // the top indicator is cycled. The new name then goes through updateKlineConfigButton.
        eventView.setOnEventViewClickListener(new EventView.EventViewClickListener() {
            @Override
            public void onEventViewClick(float x, float y) {
                if (periodState.isKline() && klineChartView != null
                        && klineChartView.getKlineSetting() != null) { // K线图
                    boolean isClickTopIndicatorArea = y > (klineChartView.getTopChartHeight() + klineChartView.getTopBottomGap());
                    if (isClickTopIndicatorArea) { // 点击副图区域
                        // Takes slot 0 of the returned list, i.e. the name just cycled in.
                        String klineButtonName = klineChartView.nextBottomIndicators(0).get(0);
                        updateKlineConfigButton(klineButtonName);
                    } else { // 点击K线主图区域
                        String type = klineChartView.nextTopIndicator();
                        updateKlineConfigButton(type);
                    }

                } else if (periodState.isTimeSharing() && stockChartView != null
                        && stockChartView.getKlineSetting() != null) { // 分时图
                    boolean isClickTopIndicatorArea = y > (stockChartView.getTopChartHeight() + stockChartView.getTopBottomGap());
                    if (isClickTopIndicatorArea) {  // 点击副图区域
                        // On time-sharing, only sub-chart taps act, and the returned list is not
                        // stored.
                        stockChartView.nextBottomIndicators(0);
                        stockChartView.refresh();
                        maskInfoView.refresh();
                        refreshStockChart();
                    }
                }
            }
        });

    }

    /**
     * The bottom-indicator check runs first, so a name accepted by both checks is treated as a
     * bottom indicator. The adjustment types map before/normal/after to tab 1/2/3.
     */
    private void updateKlineConfigButton(String type) {
        if (klineChartView.isBottomIndicator(type)) { //副图的按钮
            indicatorTitles.set(0, type);
            bindIndicatorViews(bottomIndicatorWrapper, klineSetting.getBottomIndicatorList());
            klineChartView.setBottomIndicators(indicatorTitles, false);

            HashMap<String, String> map = new HashMap<>();
            map.put("name", indicatorTitles.get(0));
            trackEvent(71, map);
            if (tabListener != null) {
                tabListener.onKlineChanged(type);
            }
        } else if (klineChartView.isTopIndicator(type)) { //主图的按钮
            topIndicator = type;
            bindIndicatorViews(topIndicatorWrapper, klineSetting.getTopIndicatorList());
            klineChartView.setTopIndicator(type);

            HashMap<String, String> map = new HashMap<>();
            map.put("name", topIndicator);
            trackEvent(70, map);
            if (tabListener != null) {
                tabListener.onKlineChanged(type);
            }
        }
        klineChartView.refresh();
        maskInfoView.refresh();

        // Example: "after" clears all three buttons, selects the after button and sets tab to 3.
        if (type.equals("before") || type.equals("normal") || type.equals("after")) {
            klineTypeBefore.setSelected(false);
            klineTypeNormal.setSelected(false);
            klineTypeAfter.setSelected(false);
            int tab = 1;
            if (type.equals("before")) {
                klineTypeBefore.setSelected(true);
            }
            if (type.equals("normal")) {
                klineTypeNormal.setSelected(true);
                tab = 2;
            }
            if (type.equals("after")) {
                klineTypeAfter.setSelected(true);
                tab = 3;
            }
            // Re-picking the current type returns here, skipping the reload, the notifications and
            // refreshKline.
            if (TextUtils.equals(klineType, type)) return;
            klineType = type;
            klineChartView.setKlineType(klineType);
            klineChartView.reloadData();
            // reloadData runs before refreshByMode(true), so the refresh works on data loaded with
            // the new adjustment type.
            refreshByMode(true);
            if (chartTabListener != null) {
                chartTabListener.onKlineTypeChanged(tab);
            }
            if (tabListener != null) {
                tabListener.onChartTypeChanged(tab);
            }
        }
        // Reached after indicator changes and after a changed adjustment type.
        refreshKline();
    }


    /**
     * 处理长按、滑动
     */
    private void handlePress(float x, float y) {
        // Shared by press begin and move. It moves the mask's crosshair to (x, y) and, on K-line
        // periods, reports the candle under x.
        if (maskInfoView == null) return;

        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(x);
        maskInfoView.setPressEventY(y);
        maskInfoView.refresh();

        if (periodState.isKline() && pointSelectedListener != null && klineChartView != null) {
            // The candle index comes from the x coordinate alone.
            int position = klineChartView.getKlineIndex(x);
            KlineData kline = klineChartView.getKlineData(position);
            pointSelectedListener.onPointSelected(position, kline, klineChartView);
        }
    }


    @Override
    public void initPressListener() {
        eventView.setOnPressListener(new ChartPressListener() {
            @Override
            public void onPressBegin(float x, float y) {
                handlePress(x, y);
            }

            @Override
            public void onPressMove(float x, float y) {
                handlePress(x, y);
            }

            @Override
            public void onPressEnd() {
                // Reports the chart size name, clears the press state on the mask, then sends (0,
                // null, null) to clear the listener's selection.
                if (chartTabListener != null) {
                    chartTabListener.onPressFinished(getChartSizeName());
                }
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();

                if (periodState.isKline() && pointSelectedListener != null && klineChartView != null) {
                    pointSelectedListener.onPointSelected(0, null, null);
                }
            }

            @Override
            public void onPressCancel(float x, float y) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only reached from views bindIndicatorViews tagged or the three type buttons, so the tag
        // is expected to be non-null.
        updateKlineConfigButton(v.getTag().toString());
    }

    @Override
    public String getPeriod() {
        return periodState.getPeriod();
    }

    /**
     * Stores the container in the inherited periodContainer field.
     */
    public void setIndicatorContainer(ViewGroup container) {
        this.periodContainer = container;
    }

    /**
     * Identical to setOnPointSelectedListener.
     */
    public void runWhenViewCreated(OnPointSelectedListener listener) {
        pointSelectedListener = listener;
    }

    public void setOnPointSelectedListener(OnPointSelectedListener listener) {
        pointSelectedListener = listener;
    }
}
