/*
 * Hosts a stock chart screen: a time-sharing chart and a K-line chart share one frame, and the
 * current period in periodState decides which one shows. Data requests go through KlineDataLoader.
 * K-line replies are parsed into DataCache on worker threads and then drawn on the UI thread,
 * while time-sharing lists are cached by period. Touches reach EventView, whose press, drag and
 * scale callbacks move the candle window, update the mask overlay and request older candles near
 * the left edge. Callers must follow the lifecycle order: onCreate reads the arguments,
 * onCreateView inflates the big or small layout once, onViewCreated builds the chart views and
 * loads the stock, and onResume starts a 60-second refresh. Period switches go through
 * changePeriod, which keeps the views, the menu and ChartPeriodSync in step.
 */
package com.sollenex.android.stockchart.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.callback.ChartTabListener;
import com.sollenex.android.stockchart.fragment.indicator.ChartTextFormatter;
import com.sollenex.android.stockchart.fragment.indicator.PeriodMenu;
import com.sollenex.android.stockchart.fragment.listener.chart.ChartListener;
import com.sollenex.android.stockchart.fragment.listener.chart.ChartSettingsAdapter;
import com.sollenex.android.stockchart.fragment.chart.loader.KlineDataLoader;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.android.stockchart.listener.DragListener;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.LongHuEvent;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.ChartPeriodSync;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.android.stockchart.util.DataCache;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.MinuteMenuData;
import com.sollenex.android.stockchart.util.ScaleDetector;
import com.sollenex.android.stockchart.util.SharedTempUtil;
import com.sollenex.android.stockchart.util.StockUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.stockchart.view.ChartFloatButtonView;
import com.sollenex.android.stockchart.view.ChartKlineInfoKeChuang;
import com.sollenex.android.stockchart.view.ChartKlineInfoNormalView;
import com.sollenex.android.stockchart.view.ChartView;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.MaskInfoView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.android.stockchart.view.TimeSharingPointView;
import com.sollenex.android.stockchart.view.inter.ChartKlineInfoInter;
import com.sollenex.android.stockchart.view.pankou.PanKouClickViewEnum;
import com.sollenex.android.stockchart.view.pankou.PankouView;
import com.sollenex.android.stockchart.view.pankou.builder.PankouBuilderCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AliveCheck so code holding the fragment can tell whether it is still added and not
 * destroyed. Implements the MaskInfoView listener so the indicator label is rebuilt whenever the
 * press state changes.
 */
@SuppressLint("ResourceType")
public class ChartFragment extends Fragment implements AliveCheck, MaskInfoView.OnLongPressValueUpdateListener {


    /**
     * Replaced by updateStock. updateQuote also changes its volume and amount fields in place.
     */
    public ChartStock stock;
    /**
     * Holds seven theme attributes, obtained in onCreate; an index into this array follows the
     * order of the attribute list there.
     */
    public TypedArray styleAttrs;
    public EventView eventView;
    private TimeSharingPointView timeSharingPointView;
    public StockChartView stockChartView;
    public KlineChartView klineChartView;
    public ChartFloatButtonView floatButtonView;
    public MaskInfoView maskInfoView;
    public PankouView pankouView;
    public ViewGroup periodContainer;
    public LinearLayout smallChartContainer;
    private ViewGroup klineInfoContainer;
    public FrameLayout chartFrame;
    public AutoResizeTextView dataIndicatorLabel; //display indicator label
    /**
     * Mirrors the order-book visibility (VISIBLE or GONE) each time updatePankouVisibility runs.
     */
    public int maskVisibility;
    protected KlineSetting klineSetting;
    protected KlineTimeSharingSetting timeSharingSetting;
    /**
     * Becomes part of the cache key for non-minute K-lines. refreshChartState syncs it from the
     * K-line view, and updateQuote patches the last candle only when it is "normal".
     */
    public String klineType = "before";
    public ChartPressListener pressListener;
    public DragListener dragListener;
    public LinearLayout eventParentLayout;
    /**
     * Built with this fragment; every network request for extras, time-sharing and K-lines goes
     * through it.
     */
    private KlineDataLoader dataLoader = new KlineDataLoader(this);
    public boolean simpleMode = false; //if true, nothing else except charts
    private boolean pankouEnabled = true;
    private boolean floatButtonHidden = false;
    /**
     * Period menu of the small layout only; initIndicatorModel returns before using it when
     * direction is 1.
     */
    public PeriodMenu indicatorModel = new PeriodMenu();
    public String topIndicator = "MA";
    /**
     * Read from the arguments with a default of 2. The value 1 selects the big layout and any
     * other value the small one.
     */
    public int direction = 2;
    public String accessToken;
    public ChartTabListener chartTabListener;
    public TextView klineTypeLabel;
    public ViewGroup klineConfigContainer;
    /**
     * Raw period from the arguments. While it is empty, updateStock may pick "day" for one stock
     * type; onPeriodChanged overwrites it.
     */
    private String period;
    /**
     * The one record of the current period; every isKline, isTimeSharing and isMinuteKline check
     * reads from it.
     */
    protected MinuteMenuData periodState = new MinuteMenuData(true);
    /**
     * Created with the fragment and bound to that thread's looper; it runs refreshTask, and
     * onDestroy and setSuspended clear all of its callbacks.
     */
    public Handler handler = new Handler();
    private boolean pricePickEnabled = false;
    public View rootView;
    /**
     * Set by onPause and cleared by onResume. While it is true, refreshTask returns without
     * posting itself again.
     */
    private boolean paused = false;
    /**
     * K-line lists are stored under getDataKey and time-sharing lists under the bare period.
     * K-line entries are written from worker threads.
     */
    private DataCache dataCache = new DataCache();
    /**
     * Only moved during a drag when the drag shifted at least one candle, so small finger
     * movements add up until they reach a full candle step.
     */
    private float lastPressX; //拖动时，上一次X轴位置
    private View klineConfigButton;
    //默认指标
    private ArrayList<String> defaultList = new ArrayList<>(Arrays.asList(new String[]{"\u6210\u4ea4\u91cf", "\u6210\u4ea4\u989d", "MACD", "KDJ", "RSI"}));
    //带量比
    private ArrayList<String> defaultWithBiRatio = new ArrayList<>(Arrays.asList(new String[]{"\u6210\u4ea4\u91cf", "\u6210\u4ea4\u989d", "MACD", "KDJ", "\u91cf\u6bd4"}));
    /**
     * Copy of the first default list, passed to the K-line view's setIndicators when it is built.
     */
    public ArrayList<String> indicatorTitles = new ArrayList<>(defaultList);
    /**
     * Starts as a copy of the second default list. refreshChartState replaces it with the
     * time-sharing view's own titles once a setting has been applied.
     */
    public ArrayList<String> indicatorLabels = new ArrayList<>(defaultWithBiRatio);
    /**
     * Stays null unless setKlineInfoView is called, in which case updateKlineInfo draws nothing.
     */
    private ChartKlineInfoInter klineInfoView;
    /**
     * Optional adapter. refreshChartState reads K-line and time-sharing settings from it, and it
     * receives tab, index-visibility, click and reset callbacks.
     */
    private ChartSettingsAdapter chartActionListener;
    /**
     * Turns true only at the end of onViewCreated; runWhenViewCreated polls this flag.
     */
    private Boolean viewCreated = false;
    /**
     * While it is true, onResume schedules nothing and updatePankouVisibility keeps the order book
     * hidden.
     */
    private boolean suspended = false; //暂停刷新走势图
    private boolean lazyLoad = false; //是否延迟加载数据
    private View stockInfoContainer, indicatorLabelWrapper;

    /**
     * Only detail screens register with ChartPeriodSync and switch the event view mode in
     * updateEventViewMode.
     */
    private boolean stockDetail = false;
    /**
     * Set in onDestroy. It ends the runWhenViewCreated retries and makes isAlive return false.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewCreated = false;
        // The order of these seven attributes fixes the index used for each later styleAttrs
        // lookup.
        styleAttrs = getActivity().getTheme().obtainStyledAttributes(
                new int[]{
                        R.attr.attr_chart_border_color,
                        R.attr.attr_chart_split_color,
                        R.attr.attr_chart_text_color,
                        R.attr.attr_chart_period_selected_bg,
                        R.attr.attr_text_level1_color,
                        R.attr.attr_chart_tab_text_color,
                        R.attr.attr_text_level2_color}
        );
        // The arguments are required. The stock is read from them without a null check, and below
        // it is dereferenced only when no period argument was given.
        stock = (ChartStock) getArguments().getParcelable("extra_stock");
        direction = getArguments().getInt("extra_direction", 2);
        period = getArguments().getString("extra_period");
        lazyLoad = getArguments().getBoolean("extra_load_lazy");
        stockDetail = getArguments().getBoolean("extra_is_stock_detail");
        // With no period argument, a stock of type 27 whose sybType is "2" opens on the "day"
        // period; every other stock keeps periodState's default.
        if (TextUtils.isEmpty(period) && stock.getType() == 27 && "2".equals(stock.sybType)) {
            period = "day";
        }
        if (!TextUtils.isEmpty(period)) {
            periodState.setPeriod(period);
        }
        // Reads the stored access token, or an empty string if none has been saved.
        accessToken = SharedTempUtil.getInstance(getActivity().getApplicationContext()).getString("access_token", "");
        // Only detail screens join ChartPeriodSync, so only they share period changes; onDestroy
        // unregisters with the same condition.
        if (stockDetail) {
            ChartPeriodSync.getInstance().register(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated tree is kept in rootView and reused when the view is created again, so the
        // findViewById calls run only the first time.
        if (rootView == null) {
            // The big layout sets no periodContainer, stockInfoContainer or smallChartContainer.
            // Those stay null, which is why later code null-checks them or returns early when
            // direction is 1.
            if (direction == 1) {
                rootView = inflater.inflate(R.layout.fragment_big_chart, container, false);
                chartFrame = (FrameLayout) rootView.findViewById(R.id.big_chart_container);
                klineConfigContainer = (ViewGroup) rootView.findViewById(R.id.big_chart_kline_config_container);
                pankouView = (PankouView) rootView.findViewById(R.id.big_chart_pankou_view);
                dataIndicatorLabel = (AutoResizeTextView) rootView.findViewById(R.id.big_chart_data_indicator_label_view);
                klineTypeLabel = (TextView) rootView.findViewById(R.id.big_chart_data_indicator_label_kline_type_view);
                indicatorLabelWrapper = rootView.findViewById(R.id.big_chart_data_indicator_label_wrapper);

            } else {
                rootView = inflater.inflate(R.layout.fragment_small_chart, container, false);
                periodContainer = (LinearLayout) rootView.findViewById(R.id.small_period_container);
                stockInfoContainer = rootView.findViewById(R.id.small_chart_stock_info_container);
                smallChartContainer = (LinearLayout) rootView.findViewById(R.id.ll_small_chart_container);
                chartFrame = (FrameLayout) rootView.findViewById(R.id.small_chart_container);
                pankouView = (PankouView) rootView.findViewById(R.id.small_chart_pankou_view);
                dataIndicatorLabel = (AutoResizeTextView) rootView.findViewById(R.id.small_chart_data_indicator_label_view);
                klineTypeLabel = (TextView) rootView.findViewById(R.id.small_chart_data_indicator_label_kline_type_view);
                indicatorLabelWrapper = rootView.findViewById(R.id.small_chart_data_indicator_label_wrapper);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //align the text of indicator label vertical center
        ChartViewUtil.centerTextVertically(dataIndicatorLabel);

        // Order matters here. updateKlineConfigButton and refreshChartState use the chart views
        // that initChartViews creates, and the listeners below attach to eventView, which must
        // exist first.
        initChartViews();
        updateKlineConfigButton(periodState.getPeriod());
        initIndicatorModel();

        refreshChartState();
        initPressListener();
        initDragListener();
        initScaleListener();
        bindPankouListeners();

        // Simple mode saved by onSaveInstanceState is restored before updateStock, so
        // fetchStockData already skips the extras on the first load.
        if (savedInstanceState != null && savedInstanceState.containsKey("arg_is_simple_mode") && savedInstanceState.getBoolean("arg_is_simple_mode")) {
            enableSimpleMode();
        }

        // Loading runs last, with autoReload true, once everything is wired. viewCreated turns
        // true only afterwards, so runWhenViewCreated callbacks see a fully built fragment.
        updateStock(stock, true, lazyLoad);
        viewCreated = true;
    }

    /**
     * The listeners read chartTabListener and chartActionListener at click time, so either can be
     * set after binding. setPricePickEnabled pushes later changes to the price-pick flag.
     */
    private void bindPankouListeners() {
        pankouView.setOnPankouTabClickListener(new PankouView.TabClickListener() {
            @Override
            public void onTabClick(String tabName, int buySellType) {
                if (chartTabListener != null) {
                    chartTabListener.onPankouTabClick(tabName, buySellType);
                }
            }
        });
        pankouView.setPankouClickListener(new PankouView.PanKouClickListener() {
            @Override
            public void onPanKouClick(View v, PanKouClickViewEnum viewEnum) {
                if (chartActionListener != null) {
                    chartActionListener.onPanKouClick(v, viewEnum);
                }
            }
        });
        pankouView.setPankouPricePickEnable(pricePickEnabled);
    }

    private void runWhenViewCreated(final ChartListener listener) {
        // The listener is called synchronously when viewCreated is already true; otherwise it is
        // tried again every 100 ms until the views exist or the fragment is destroyed.
        if (viewCreated) {
            if (listener != null) {
                listener.onChartChanged(this);
            }
        } else {
            // Each retry gets its own Handler. onDestroy's handler cleanup never reaches these
            // posts, so the destroyed check in run is what stops them.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        runWhenViewCreated(listener);
                    }
                }
            }, 100);
        }
    }

    /**
     * Defers the callback until the views exist, then passes it the builder of the order-book
     * view. A null callback is skipped.
     */
    public void applyPankouBuilder(final PankouBuilderCallback callback) {
        runWhenViewCreated(new ChartListener() {
            @Override
            public void onChartChanged(ChartFragment fragment) {
                if (callback != null && pankouView != null) {
                    callback.onBuilderReady(pankouView.getPanKouBuilder());
                }
            }
        });
    }

    /**
     * Expects a JSON object with an "item" array; Gson turns each element into a LongHuEvent, so
     * {"item":[a,b]} yields two events. Parsing runs on the calling thread, and the result is
     * posted to the K-line view to be applied and drawn on the UI thread. Any exception, such as a
     * missing "item" key, is printed, and no events are applied.
     */
    public void loadExitRightData(final JsonElement jsonString) {
        try {
            final ArrayList<LongHuEvent> eventList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(String.valueOf(jsonString));
            JSONArray array = jsonObject.getJSONArray("item");
            for (int i = 0; i < array.length(); i++) {
                LongHuEvent event = new Gson().fromJson(array.get(i).toString(), LongHuEvent.class);
                eventList.add(event);
            }

            klineChartView.post(new Runnable() {
                @Override
                public void run() {
                    klineChartView.setExitRightData(eventList);
                    klineChartView.redraw();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In simple mode no stock extras are requested.
     */
    private void fetchStockData() {
        if (simpleMode) {
            return;
        }
        dataLoader.loadStockExtras(stock);
    }

    /**
     * @param stock      K线图股票实体
     * @param autoReload 是否加载分时数据
     * @param lazyLoad   是否延迟加载数据
     */
    public void updateStock(ChartStock stock, boolean autoReload, boolean lazyLoad) {
        // The period is chosen as in onCreate, but here through changePeriod, which does nothing
        // until both chart views exist.
        this.stock = stock;
        if (TextUtils.isEmpty(period)) {
            if (this.stock.getType() == 27 && "2".equals(this.stock.sybType)) {
                period = "day";
                changePeriod(period);
            }
        }
        // Chart visibility is set before the symbol check, so even a stock without a symbol shows
        // the chart that fits the current period.
        updateChartVisibility();
        // A stock with an empty symbol gets the empty time-sharing state and triggers no load.
        if (TextUtils.isEmpty(stock.getSymbol())) {
            refreshStockView();
            return;
        }
        applyStockToViews();
        // With lazyLoad the views receive the stock but nothing is requested; refreshByMode has to
        // be called later. autoReload only controls time-sharing loads, because K-line periods
        // always fetch.
        if (!lazyLoad) {
            refreshByMode(autoReload);
            fetchStockData();
        }
    }

    /**
     * @param stock    股票实体
     * @param autoLoad 是否加载K线图当前周期数据
     */
    public void updateStockAndLoad(ChartStock stock, boolean autoLoad) {
        // Always loads now, never lazily.
        updateStock(stock, autoLoad, false);
    }

    private void applyStockToViews() {
        // Checks only stockChartView, because initChartViews creates the K-line and mask views in
        // the same pass and pankouView comes from the layout.
        if (stockChartView == null) return;
        stockChartView.setStock(stock);
        klineChartView.setStock(stock);
        maskInfoView.setStock(stock);
        pankouView.setStock(stock);
    }


    protected String getChartSizeName() {
        // The "big" or "small" label is used for event tracking, tab callbacks and the event view
        // type.
        return direction == 1 ? "big" : "small";
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void initIndicatorModel() {
        // The big layout has no period menu.
        if (direction == 1) {
            return;
        }
        indicatorModel.setChartStock(stock);
        indicatorModel.setContainer(periodContainer);
        indicatorModel.refreshMenu(periodState);

        // changePeriod runs before chartTabListener hears of the click, so the listener sees the
        // new period already applied.
        indicatorModel.setListener(new PeriodMenu.OnPeriodSelectListener() {
            @Override
            public void onPeriodSelected(View view, String menuLabel, String periodName, int type) {
                changePeriod(periodName);
                if (chartTabListener != null) {
                    String chartSizeName = direction == 1 ? "big" : "small";
                    chartTabListener.onPeriodTabClick(chartSizeName, menuLabel, type);
                }
            }
        });
    }

    /**
     * refresh kline type and indicator settings
     */
    public void refreshChartState() {
        String klineType = this.klineType;
        // fetchKlineData needs the K-line view. The types can differ only when this branch ran, so
        // it is never reached without the view.
        if (klineChartView != null) {
            klineType = klineChartView.getKeyKlineType();
        }
        if (!TextUtils.equals(klineType, this.klineType)) {
            this.klineType = klineType;
            fetchKlineData(false);
        }
        if (chartActionListener != null && chartActionListener.getKlineSetting() != null) {
            klineSetting = chartActionListener.getKlineSetting();
            klineChartView.applyKlineSetting(klineSetting, topIndicator);
        }

        if (chartActionListener != null && chartActionListener.getTimeSharingSetting() != null) {
            timeSharingSetting = chartActionListener.getTimeSharingSetting();
            stockChartView.applyTimeSharingSetting(timeSharingSetting);
            // After the time-sharing setting is applied, the view's own label titles replace the
            // local list.
            indicatorLabels = stockChartView.getIndicatorLabelTitle();
            maskInfoView.refresh();
        }
    }

    /**
     * 刷新K线配置
     */
    public void refreshKline() {
        if (klineChartView != null) {
            klineChartView.reloadSetting();
        }
    }

    /**
     * 刷新走势图配置
     */
    public void refreshStockChart() {
        if (stockChartView != null) {
            stockChartView.reloadSetting();
        }
    }

    /**
     * Hides the stock info, the indicator label and the float button, and passes the flag to the
     * views that already exist. Views built later read simpleMode themselves. No method here
     * clears the flag again.
     */
    public void enableSimpleMode() {
        simpleMode = true;
        if (stockInfoContainer != null) {
            stockInfoContainer.setVisibility(View.GONE);
        }
        if (indicatorLabelWrapper != null) {
            indicatorLabelWrapper.setVisibility(View.GONE);
        }
        if (floatButtonView != null) {
            floatButtonView.setVisibility(View.GONE);
        }
        if (maskInfoView != null) {
            maskInfoView.setSimpleMode(simpleMode);
        }
        if (stockChartView != null) {
            stockChartView.setSimpleMode(simpleMode);
        }
        if (eventView != null) {
            eventView.setSimpleMode(simpleMode);
        }
    }

    /**
     * Safe to call before the view exists; it does nothing then.
     */
    public void pausePankouRefresh() {
        if (pankouView != null) {
            pankouView.pauseRefresh();
        }
    }

    public void resumePankouRefresh() {
        if (pankouView != null) {
            pankouView.resumeRefresh();
        }
    }

    /**
     * Empties the container and adds a KeChuang or normal info view, depending on kcb, at full
     * width and wrap-content height. Long presses in K-line mode show and hide this container, so
     * it has to be set before such presses happen.
     */
    public void setKlineInfoView(ViewGroup container, Boolean kcb) {
        klineInfoContainer = container;
        if (klineInfoContainer != null) {
            klineInfoContainer.removeAllViews();
            if (kcb) {
                klineInfoView = new ChartKlineInfoKeChuang(container.getContext());
            } else {
                klineInfoView = new ChartKlineInfoNormalView(container.getContext());
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            klineInfoContainer.addView((View) klineInfoView, params);
        }
    }

    /**
     * Not used in the big layout. The index comes from the press x position, and the minute flag
     * changes how the info view formats the candle.
     */
    private void updateKlineInfo(int index) {
        if (direction == 1) {
            return;
        }
        if (klineInfoView != null) {
            klineInfoView.update(klineChartView, index, stock, periodState.isMinuteKline());
        }
    }

    public void showIndicatorLabel() {
        if (indicatorLabelWrapper != null) {
            indicatorLabelWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets pankouEnabled to false; from then on updatePankouVisibility keeps the order book hidden
     * whatever the period.
     */
    public void hidePankou() {
        pankouEnabled = false;
        if (pankouView != null) {
            pankouView.setVisibility(View.GONE);
        }
    }


    //init K-LINE long press listener
    public void initPressListener() {
        // On a long press the period menu is hidden. In K-line mode the info row shows the pressed
        // candle; in time-sharing mode the menu is shown again right away and the mask follows the
        // price at that x.
        eventView.setOnPressListener(new ChartPressListener() {
            @Override
            public void onLongPress(float x, float y) {
                if (pressListener != null) {
                    pressListener.onLongPress(x, y);
                }
                if (periodContainer != null) {
                    periodContainer.setVisibility(View.INVISIBLE);
                }
                if (periodState.isKline()) {
                    //show data info view
                    klineInfoContainer.setVisibility(View.VISIBLE);
                    updatePressKline(x, y);
                } else {
                    if (periodContainer != null) {
                        periodContainer.setVisibility(View.VISIBLE);
                    }
                    updatePressTimeSharing(x, y);
                }
            }

            @Override
            public void onLongPressMove(float x, float y) {
                if (pressListener != null) {
                    pressListener.onLongPressMove(x, y);
                }
                handlePress(x, y);
            }

            @Override
            public void onTap(float x, float y) {

            }

            // Ending a press restores the period menu, hides the K-line info row and clears the
            // mask press state, so the mask goes back to the latest values.
            @Override
            public void onLongPressEnd() {
                if (pressListener != null) {
                    pressListener.onLongPressEnd();
                }
                // The listener is told which chart size the press ended on.
                if (chartTabListener != null) chartTabListener.onLongPressEnd(ChartFragment.this.getChartSizeName());
                if (periodContainer != null) {
                    periodContainer.setVisibility(View.VISIBLE);
                }
                if (periodState.isKline()) {
                    klineInfoContainer.setVisibility(View.INVISIBLE);
                }
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();
            }
        });
    }

    /**
     * Called on every move during a long press; it sends the point to the K-line or the
     * time-sharing handler by period.
     */
    private void handlePress(float x, float y) {
        if (periodState.isKline()) {
            updatePressKline(x, y);
        } else {
            if (periodContainer != null) {
                periodContainer.setVisibility(View.VISIBLE);
            }
            updatePressTimeSharing(x, y);
        }
    }

    /**
     * Drags act only in K-line mode; time-sharing drags still update lastPressX but move nothing.
     */
    private void initDragListener() {
        eventView.setOnDragEventListener(new DragListener() {
            @Override
            public void onDragStart(float x, float y) {
                if (dragListener != null && periodState.isKline()) {
                    dragListener.onDragStart(x, y);
                }
                lastPressX = x;
            }

            @Override
            public void onDrag(float x, float y) {
                if (klineChartView == null || !periodState.isKline()) {
                    return;
                }
                if (dragListener != null && periodState.isKline()) {
                    dragListener.onDrag(x, y);
                }
                // Converts the pixel movement into whole candles, with dragging right giving a
                // negative shift toward older data. A candle width of 8 and a gap of 2 make a 10
                // px step; a 25 px drag right rounds 2.5 up to 3, so dx is -3.
                int dx = Math.round((x - lastPressX) / (klineChartView.getCandleWidth() + klineChartView.getCandleGap())) * -1;
                int currentNum = klineChartView.getStartIndex();
                int currentEnd = klineChartView.getEndIndex();
                int nextNum = currentNum + dx;
                int nextEnd = currentEnd + dx;
                // AlgorithmManager receives the range before it is clamped.
                if (klineSetting != null && klineSetting.qkEnable) {
                    AlgorithmManager.getInstance().updateVisibleRange(nextNum, nextEnd);
                }
                // Keeps the window inside the data. With maxIndex 500, start 440, end 500 and dx
                // 5, the result is 445 to 505, clamped back to 440 to 500, which matches the
                // current window, so nothing is redrawn.
                int maxIndex = klineChartView.getMaxIndex();
                if (nextEnd > maxIndex) {
                    nextNum -= (nextEnd - maxIndex);
                }
                // Passing the left edge resets the window to begin at 0 and span getCandleCount
                // candles.
                if (nextNum < 0) {
                    nextNum = 0;
                    nextEnd = klineChartView.getCandleCount();
                }

                if (nextEnd > maxIndex) {
                    nextEnd = maxIndex;
                }
                //有一次变化就更新UI
                if (nextNum != klineChartView.getStartIndex() && nextEnd != klineChartView.getEndIndex() && nextNum <= nextEnd) {
                    klineChartView.setStartIndex(nextNum);
                    klineChartView.setEndIndex(nextEnd);
                    klineChartView.redraw();
                    maskInfoView.refresh();
                }

                // Starts a fetch of older candles once the start index comes within half the
                // window plus the threshold of index 0. A 60-candle window and a threshold of 20
                // trigger at start 50 or lower. The check runs on every drag event inside that
                // band.
                int fetchLimit = AlgorithmManager.getInstance().getPreloadThreshold();
                if (nextNum <= ((nextEnd - nextNum) / 2 + fetchLimit)) {
                    //滑动到了重新加载数据的边界，不断加载数据
                    fetchKlineData(true);
                }
                if (dx != 0) {//当且仅当有变化时，更新值
                    lastPressX = x;
                }
            }

            @Override
            public void onDragEnd(float x, float y) {
                if (dragListener != null && periodState.isKline()) {
                    dragListener.onDragEnd(x, y);
                }
                lastPressX = x;
            }
        });
    }

    /**
     * Pinch factors are strengthened by 1.2 before scaling; the full redraw waits until the
     * gesture ends.
     */
    protected void initScaleListener() {
        eventView.setOnScaleListener(new ScaleDetector.ScaleListener() {
            @Override
            public void onScale(float scaleFactor) {
                if (klineChartView == null) return;
                scaleKline(scaleFactor * 1.2f);
            }

            @Override
            public void onScaleEnd() {
                if (klineChartView != null)
                    klineChartView.redraw();
            }
        });
    }

    private void scaleKline(float scaleFactor) {
        if (klineChartView.scale(scaleFactor) == 0) {
            //need to load data when kline is not enough
            fetchKlineData(true);
        }
    }

    /**
     * A scroll that returns 0 could not move, and it requests older candles. The float button's
     * drag uses this method.
     */
    private void scrollKline(float dx) {
        if (klineChartView.scroll(dx) == 0) {
            fetchKlineData(true);
        }
    }


    /**
     * switch between k-line and time-sharing
     */
    public void reloadChart() {
        updateChartVisibility();
        if (periodState.isKline()) {
            klineChartView.resetIndex();
            refreshKlineData();
            if (dataCache.get(getDataKey()) == null) {
                fetchKlineData(false);
            }
        } else {
            applyTimeSharingCache();
            loadTimeSharingData();
        }
        if (null != floatButtonView) {
            // The period is posted to the float button so it applies after the current layout
            // pass.
            floatButtonView.post(new Runnable() {
                @Override
                public void run() {
                    floatButtonView.setPeriod(periodState.getPeriod());
                }
            });
        }

    }

    /**
     * Returns until both chart views exist. The hidden chart becomes GONE here, and the height and
     * order book follow the period.
     */
    private void updateChartVisibility() {
        if (null == stockChartView || null == klineChartView) {
            return;
        }
        if (periodState.isKline()) {
            stockChartView.setVisibility(View.GONE);
            klineChartView.setVisibility(View.VISIBLE);
        } else {
            stockChartView.setVisibility(View.VISIBLE);
            klineChartView.setVisibility(View.GONE);
        }

        adjustChartHeight();
        updatePankouVisibility();
        if (null != floatButtonView) {
            floatButtonView.post(new Runnable() {
                @Override
                public void run() {
                    floatButtonView.setPeriod(periodState.getPeriod());
                }
            });
        }
    }

    /**
     * Only for the small layout. K-line height depends on the number of auxiliary panels: 3 gives
     * 394 dp, 4 gives 464 dp, any other count 364 dp. Time-sharing always uses 364 dp.
     */
    public void adjustChartHeight() {
        if (getActivity() == null || direction == 1) {
            return;
        }

        if (periodState.isKline()) {
            ViewGroup.LayoutParams layoutParams = smallChartContainer.getLayoutParams();
            switch (klineChartView.getMultiAuxNum()) {
                case 3:
                    layoutParams.height = DensityUtil.dp2px(getActivity(), 394);
                    break;
                case 4:
                    layoutParams.height = DensityUtil.dp2px(getActivity(), 464);
                    break;
                case 2:
                default:
                    layoutParams.height = DensityUtil.dp2px(getActivity(), 364);
                    break;
            }
            smallChartContainer.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = smallChartContainer.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(getActivity(), 364);
            smallChartContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * The order book is shown only when all four hold: not suspended, a time-sharing period, a
     * stock type StockUtil accepts for the current level-2 support, and not hidden by hidePankou.
     * A stock of type -1 leaves the visibility as it is.
     */
    private void updatePankouVisibility() {
        if (pankouView == null) {
            return;
        }
        if (this.stock == null || this.stock.getType() == -1) {
            return;
        }
        pankouView.setStock(this.stock);
        if (!suspended && periodState.isTimeSharing() && StockUtil.isPankouSupported(this.stock.getType(), pankouView.isAnyLevel2Supported()) && this.pankouEnabled) {
            pankouView.setVisibility(View.VISIBLE);
            maskVisibility = View.VISIBLE;
            if (chartActionListener != null) chartActionListener.onIndexChanged(View.VISIBLE);
        } else {
            pankouView.setVisibility(View.GONE);
            maskVisibility = View.GONE;
            if (chartActionListener != null) chartActionListener.onIndexChanged(View.GONE);
        }
    }

    /**
     * The destroyed flag also ends runWhenViewCreated retries. Removing every callback cancels
     * refreshTask.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);

        if (stockDetail) {
            ChartPeriodSync.getInstance().unregister(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated to turn simple mode on again.
        outState.putBoolean("arg_is_simple_mode", simpleMode);
    }

    /**
     * get price of time-sharing according to x-axis position
     *
     * @param x
     */
    public void updatePressTimeSharing(float x, float y) {
        List<TimeSharing> data = stockChartView.getData();
        if (data == null || data.size() == 0) {
            return;
        }
        int position = stockChartView.getIndexAtX(x);
        int dataSize = stockChartView.getDataSize();
        if (position < data.size() && data.get(position).current == null && periodState.isMultiDay()) {
            position = stockChartView.getFirstNotNullIndex();
            x = stockChartView.getXAtIndex(position);
        }
        if (position < dataSize) {
            maskInfoView.setIsOnPress(true);
            maskInfoView.setPressEventX(x);
            maskInfoView.setPressEventY(y);
            maskInfoView.refresh();

        }
    }

    /**
     * get data info of candle according to x-axis position
     *
     * @param x
     */
    public void updatePressKline(float x, float y) {
        // An empty K-line view ignores presses.
        if (!klineChartView.hasData()) {
            return;
        }
        int position = klineChartView.getIndexAtX(x);
        updateKlineInfo(position);
        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(x);
        maskInfoView.setPressEventY(y);
        maskInfoView.refresh();
    }

    /**
     * Shows the empty state for the current stock and period; used when the stock has no symbol.
     */
    public void refreshStockView() {
        if (stockChartView != null) {
            stockChartView.setStock(stock);
            stockChartView.setPeriod(periodState.getPeriod());
            stockChartView.showEmpty();
            maskInfoView.refresh();
        }

    }

    /**
     * Stores the list under the given period and redraws at once. The redraw reads the entry of
     * the current period, so data for another period is kept but not shown.
     */
    public void cacheTimeSharing(TimeSharingList data, String period) {
        dataCache.putTimeSharing(period, data);
        applyTimeSharingCache();
    }

    /**
     * load time-sharing data of single stock
     */
    private void loadTimeSharingData() {
        dataLoader.loadTimeSharing(stock, periodState);
    }

    /**
     * Minute K-lines use the bare period as the key, so every adjustment type shares one entry.
     * Other K-lines append the type: "day" with "before" gives "daybefore".
     */
    public String getDataKey() {
        if (periodState.isMinuteKline()) {
            return periodState.getPeriod();
        }
        return periodState.getPeriod() + klineType;
    }

    /**
     * 在后台线程中格式化K线数据
     *
     * @param key
     */
    public void loadKlineInBackground(final JsonElement jsonString, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<KlineData> klineList = dataCache.parseKline(key, jsonString);
                if (klineList == null || klineList.size() == 0) {
                    return;
                }
                final boolean cached = dataCache.putKline(key, klineList);
                //在主线程中刷新UI
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && cached) {
                                applyKlineCache();
                                updateChartVisibility();
                                klineChartView.redraw();
                            }
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * An append request starts 1 below the earliest cached time, so only strictly older candles
     * come back. A fresh request clears the key and asks from now plus 86,400,000 ms, one day
     * ahead. The limit is the number of candles that fit the screen width times 1.2, so 300
     * candles give 360.
     */
    private void fetchKlineData(boolean append) {
        String key = getDataKey();
        String time;
        if (append) {
            time = String.valueOf(dataCache.getEarliestTime(key) - 1);
        } else {
            //首次获取的时间加一天
            time = String.valueOf(System.currentTimeMillis() + 3600 * 24 * 1000);
            dataCache.clear(key);
        }
        int limit = (int) (klineChartView.calculateCandleCount(StockUtil.getScreenWidth(getActivity())) * 1.2f);
        dataLoader.loadKline(stock, periodState, klineType, time, limit, append);
    }

    /**
     * Takes the cached size before parsing, and dataDiff is the parsed size minus that size. When
     * the window ends at the view's last candle, both indexes move by dataDiff: 300 old, 420
     * parsed and window 240 to 300 become 360 to 420. The cache is then redrawn.
     */
    public void appendKlineData(final JsonElement data, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List oldList = (List) dataCache.get(key);
                int oldSize = oldList == null ? 0 : oldList.size();
                List<KlineData> newList = dataCache.parseKline(key, data);
                if (newList == null || newList.size() == 0) {
                    return;
                }
                final int dataDiff = newList.size() - oldSize;
                dataCache.appendKline(key, newList);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (klineChartView != null && klineChartView.getData() != null) {
                                if (klineChartView.getEndIndex() == klineChartView.getData().size()) {
                                    klineChartView.setStartIndex(klineChartView.getStartIndex() + dataDiff);
                                    klineChartView.setEndIndex(klineChartView.getEndIndex() + dataDiff);
                                }
                            }
                            refreshKlineData();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Asks for candles after the latest cached time plus one, so the last cached candle is not
     * requested again.
     */
    private void loadLatestKline() {
        String key = getDataKey();
        long latest = dataCache.getLatestTime(key);
        dataLoader.loadLatestKline(stock, periodState, String.valueOf(latest + 1));
    }


    /**
     * 根据显示模式刷新数据
     *
     * @param autoLoad
     */
    public void refreshByMode(boolean autoLoad) {
        if (periodState.isKline()) {
            fetchKlineData(false);
        } else if (autoLoad) {
            loadTimeSharingData();
        }
        updateEventViewMode();
    }

    /**
     * Returns when nothing is cached under the current key, so the view keeps its previous data.
     */
    private void applyKlineCache() {
        if (dataCache.get(getDataKey()) == null) {
            return;
        }
        List<KlineData> data = (List<KlineData>) dataCache.get(getDataKey());
        klineChartView.setData(data);
        klineChartView.setStock(stock);
    }

    /**
     * 用缓存刷新K线图数据
     */
    private void refreshKlineData() {
        updateChartVisibility();
        applyKlineCache();
        klineChartView.redraw();
    }


    /**
     * apply cache to time-sharing graph
     */
    private void applyTimeSharingCache() {
        updateChartVisibility();
        if (dataCache.get(periodState.getPeriod()) == null) {
            stockChartView.showEmpty();
            return;
        }
        if (!periodState.isKline()) {
            TimeSharingList data = (TimeSharingList) dataCache.get(periodState.getPeriod());

            stockChartView.setStock(stock);
            stockChartView.setPeriod(periodState.getPeriod());
            stockChartView.setData(data);
            if (periodState.isMultiDay()) {
                stockChartView.showMultiDayAxis();
            } else {
                stockChartView.showSingleDayAxis();
            }
            stockChartView.resetState();
            maskInfoView.refresh();
            updateIndicatorLabel();
        }
    }

    public void updatePankouStock() {
        if (pankouView != null) {
            pankouView.setStock(stock);
        }
    }

    /**
     * init EVERYTHING!!
     */
    public void initChartViews() {
        if (chartFrame == null) {
            return;
        }
        chartFrame.removeAllViews();
        initStockChartView();
        initTimeSharingPoint();
        initKlineChartView();
        initEventView();
        initFloatButton();
        initMaskView();



        // The inactive chart starts INVISIBLE here, while updateChartVisibility later uses GONE.
        boolean klineMode = periodState.isKline();
        stockChartView.setVisibility(klineMode ? View.INVISIBLE : View.VISIBLE);
        klineChartView.setVisibility(klineMode ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Chart type 2 marks K-line mode and 1 time-sharing. This fragment is the press listener, so
     * press changes rebuild the label.
     */
    private void initMaskView() {
        maskInfoView = new MaskInfoView(getActivity());
        maskInfoView.setSimpleMode(simpleMode);
        maskInfoView.setChartType(periodState.isKline() ? 2 : 1);
        maskInfoView.setPeriod(periodState.getPeriod());
        maskInfoView.setStock(stock);
        maskInfoView.setKlineChartView(klineChartView);
        maskInfoView.setStockChartView(stockChartView);
        maskInfoView.setOnLongPressValueUpdateListener(this);
        chartFrame.addView(maskInfoView);
    }

    /**
     * The flag tells the button it sits in the big layout. Either simple mode or floatButtonHidden
     * hides the button.
     */
    private void initFloatButton() {
        floatButtonView = new ChartFloatButtonView(getActivity(), 1 == direction);
        floatButtonView.setKlineView(klineChartView);
        floatButtonView.setStockChartView(stockChartView);
        floatButtonView.setOnChartFloatButtonClickListener(floatButtonListener);
        floatButtonView.post(new Runnable() {
            @Override
            public void run() {
                floatButtonView.setPeriod(periodState.getPeriod());
            }
        });
        chartFrame.addView(floatButtonView);
        if (simpleMode) {
            floatButtonView.setVisibility(View.GONE);
        }
        if (floatButtonHidden) {
            floatButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * eventParentLayout is copied once here, so it has to be set before the views are built.
     */
    private void initEventView() {
        eventView = new EventView(getActivity());
        eventView.setType(getChartSizeName());
        eventView.parentLayout = eventParentLayout;
        chartFrame.addView(eventView);
    }

    /**
     * Needs stockChartView first, because it reads that view's period and attaches itself as its
     * point view.
     */
    private void initTimeSharingPoint() {
        timeSharingPointView = new TimeSharingPointView(getActivity());
        chartFrame.addView(timeSharingPointView);
        timeSharingPointView.setPeriod(stockChartView.getPeriod());
        stockChartView.setPointView(timeSharingPointView);
    }

    private void initStockChartView() {
        stockChartView = new StockChartView(getActivity());
        stockChartView.setSimpleMode(simpleMode);
        stockChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stockChartView.setStock(stock);
        stockChartView.setPeriod(periodState.getPeriod());
        stockChartView.setIndicators(indicatorLabels, false);
        chartFrame.addView(stockChartView);
    }

    private void initKlineChartView() {
        klineChartView = new KlineChartView(getActivity());
        klineChartView.setIsSmall(direction != 1);
        klineChartView.setPeriod(periodState.getPeriod());
        klineChartView.setKlineType(klineType);
        klineChartView.setIndicators(indicatorTitles, false);
        klineChartView.setTopIndicator(topIndicator);
        chartFrame.addView(klineChartView);
        klineChartView.setKlineSetting(klineSetting);
    }

    /**
     * A null period, or a call before the views exist, is ignored. Choosing the current period
     * again only reloads its data.
     */
    public void changePeriod(String period) {
        if (period == null || stockChartView == null || klineChartView == null) {
            return;
        }
        if (period.equals(periodState.getPeriod())) {
            //periods that are same wont be changed
            refreshByMode(true);
            return;
        } else {
            // The loader's loaded flag is cleared before any period state changes.
            dataLoader.setKlineLoaded(false);
        }
        if (direction != 1) {
            //update indicator model value
            indicatorModel.selectPeriod(periodState, period);
        }

        if (klineSetting != null) {
            // Marks the setting as minute or not. For minute periods, a main indicator the view
            // does not offer is replaced by the first one in the setting's list.
            klineSetting.setMinuteKline(periodState.isMinutePeriod(period));
            // 分钟周期下当前主图指标不可用时，改用第一个指标
            if (periodState.isMinutePeriod(period)) {
                if (!klineChartView.hasTopIndicator(topIndicator)) {
                    topIndicator = klineSetting.getTopIndicatorList().get(0);
                    klineChartView.setTopIndicator(topIndicator);
                }
            }
        }
        //hide both charts while switching
        stockChartView.setVisibility(View.INVISIBLE);
        klineChartView.setVisibility(View.INVISIBLE);

        updateKlineConfigButton(period);
        // periodState has to change before reloadChart, because getDataKey and every mode check
        // read it.
        periodState.setPeriod(period);
        eventView.reset();
        maskInfoView.setChartType(periodState.isKline() ? 2 : 1);
        maskInfoView.setPeriod(period);
        floatButtonView.setPeriod(period);
        // ChartPeriodSync gets this fragment as the source of the change along with the new
        // period.
        ChartPeriodSync.getInstance().onPeriodChanged(this, period);
        if (chartActionListener != null) {
            chartActionListener.onTabSelected(period);
            updateEventViewMode();
        }

        reloadChart();
        updateIndicatorLabel();
    }

    /**
     * Finds the config button on every call. K-line periods show it, tag it with 1, set the K-line
     * period and reset the window; any other period hides it and sets the time-sharing period.
     * floatButtonHidden forces it hidden.
     */
    private void updateKlineConfigButton(String period) {
        klineConfigButton = rootView.findViewById(R.id.kline_config_btn);
        if (periodState.isKlinePeriod(period)) {
            klineChartView.setPeriod(period);
            klineConfigButton.setVisibility(View.VISIBLE);
            klineConfigButton.setTag(1);
            klineChartView.resetIndex();

        } else if (periodState.isTimeSharingPeriod(period)) {
            stockChartView.setPeriod(period);
            klineConfigButton.setVisibility(View.GONE);
        } else {
            stockChartView.setPeriod(period);
            klineConfigButton.setVisibility(View.GONE);
        }
        if (floatButtonHidden) {
            klineConfigButton.setVisibility(View.GONE);
        }
        klineConfigButton.setOnClickListener(periodClickListener);
    }


    /**
     * Forwards the click to the adapter, then sends a local tracking broadcast whose "state"
     * property is the chart size.
     */
    private View.OnClickListener periodClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (chartActionListener != null) {
                chartActionListener.onViewClick(v);
            }
            Intent intent = new Intent("action.snb.receiver.snb_event_track");
            intent.putExtra("page", 1600);
            intent.putExtra("id", 69);
            HashMap<String, String> props = new HashMap<>();
            props.put("state", direction == 1 ? "big" : "small");
            intent.putExtra("property", props);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    };

    private ChartFloatButtonView.FloatButtonListener floatButtonListener = new ChartFloatButtonView.FloatButtonListener() {
        @Override
        public void onStepClick(int xDirection) {
            if (klineChartView != null) {
                int shift = klineChartView.moveCandles(xDirection);
                if (shift == 0) {
                    fetchKlineData(true);
                }
            }
            if (maskInfoView != null) {
                maskInfoView.setActionMove(true);
            }

            if (eventView != null) {
                eventView.updatePressedPosition();
                float xPosition = eventView.getPressedX();
                int position = klineChartView.getIndexAtX(xPosition);
                updateKlineInfo(position + xDirection);
            }
            // The tracking id depends on whether the step went left or right.
            trackEvent(xDirection < 0 ? 59 : 60, null);
        }

        @Override
        public void onDrag(float xDirection) {
            scrollKline(xDirection);
            trackEvent(xDirection < 0 ? 62 : 61, null);
        }

        @Override
        public void onReset() {
            if (chartActionListener != null) {
                chartActionListener.onReset();
                HashMap<String, String> props = new HashMap<>();
                props.put("type", periodState.getPeriod());
                trackEvent(72, props);
            }
        }

        @Override
        public void onToggle(boolean isOpen) {
            HashMap<String, String> props = new HashMap<>();
            props.put("state", isOpen ? "open" : "close");
            trackEvent(58, props);
        }
    };

    /**
     * Ignored when the fragment is not added or its views are missing. Fields that are zero count
     * as missing and leave the stock's value in place.
     */
    public void updateQuote(ChartQuotec quotec) {
        if (!isAdded()) {
            return;
        }
        if (stockChartView == null) {
            return;
        }
        if (periodState.isTimeSharing()) {
            stockChartView.setChartQuotec(quotec);
            updatePankouStock();
        }
        if (quotec.volume != 0) {
            stock.setVolume(quotec.volume);
        }
        if (quotec.volumeExt != 0) {
            stock.setVolumeExt(quotec.volumeExt);
        }
        if (quotec.amount != 0) {
            stock.setAmount(quotec.amount);
        }
        if (quotec.amountExt != 0) {
            stock.setAmountExt(quotec.amountExt);
        }
        if (periodState.isTimeSharing() || periodState.isMultiDay() || maskInfoView != null) {
            maskInfoView.refresh();
        }
        // Only the "normal" adjustment type has its last candle patched from the live price.
        if (periodState.isKline() && klineType.equals("normal")) {
            updateLastKline(quotec.current);
        }
    }

    /**
     * Changes the last candle in place: high 10.5, low 10.0 and price 10.8 give high 10.8 and
     * close 10.8. The view redraws only when its window ends at that candle.
     */
    public void updateLastKline(double current) {
        if (klineChartView == null || klineChartView.getData() == null || klineChartView.getData().size() == 0) {
            return;
        }
        final int klineSize = klineChartView.getData().size();
        final KlineData lastData = klineChartView.getData().get(klineSize - 1);
        if (current > lastData.high) {
            lastData.high = current;
        }
        if (current < lastData.low) {
            lastData.low = current;
        }
        lastData.close = current;
        // Update candle only when last K-line is being displayed
        if (klineChartView.getEndIndex() == klineSize) {
            klineChartView.redraw();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the periodic refresh while stopped; onResume posts it again.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A suspended fragment stays idle on resume. Removing the task before posting it again
        // keeps only one refresh chain alive.
        paused = false;
        if (suspended) {
            return;
        }
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 60000L);
        // The small chart fetches minute K-lines again in full on resume.
        if (periodState.isMinuteKline() && direction == 2) {
            fetchKlineData(false);
        }

        // Applies settings that may have changed while away, then redraws K-lines from the cache.
        refreshChartState();
        if (periodState.isKline()) {
            reloadChart();
        }
        updateEventViewMode();
    }

    public void setPricePickEnabled(boolean enabled) {
        pricePickEnabled = enabled;
        if (pankouView != null) {
            pankouView.setPankouPricePickEnable(pricePickEnabled);
        }
    }

    /**
     * Runs every 60 seconds while the stock is inside its refresh window: time-sharing reloads in
     * full and minute K-lines fetch only newer candles. Once outside the window, or when paused,
     * it stops posting itself until onResume starts it again.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            if (stock == null || paused || !StockUtil.isInTimeSharingRefreshTime(stock)) {
                return;
            }
            if (periodState.isTimeSharing()) {
                loadTimeSharingData();
            }
            if (periodState.isMinuteKline()) {
                loadLatestKline();
            }
            handler.postDelayed(refreshTask, 60000L);
        }
    };

    public String getPeriod() {
        return periodState.getPeriod();
    }

    @Override
    public void onPressValueChanged(boolean pressed, int selectedTagVisibility) {
        updateIndicatorLabel();
    }

    /**
     * update indicator label when press
     */
    protected void updateIndicatorLabel() {
        if (!isAdded() || stock == null) {
            return;
        }
        CharSequence string = buildPressText();
        dataIndicatorLabel.setText(string);
        if (periodState.isKline()) {
            if (klineChartView != null) {
                String type = klineChartView.getKlineType();
                String label = "\u524d\u590d\u6743";
                if (periodState.isMinuteKline()) {
                    label = "\u4e0d\u590d\u6743";
                } else if (type.equals("normal")) {
                    label = "\u4e0d\u590d\u6743";
                } else if (type.equals("after")) {
                    label = "\u540e\u590d\u6743";
                }
                klineTypeLabel.setText(label);
                klineTypeLabel.setVisibility(direction == 2 ? View.VISIBLE : View.GONE);

            } else {
                klineTypeLabel.setVisibility(View.GONE);
            }
        } else {
            klineTypeLabel.setVisibility(View.GONE);
        }
    }

    private CharSequence buildPressText() {
        // Integer.MAX_VALUE stands for no press; the formatter gets it when the mask is not
        // pressed.
        int pressIndex = Integer.MAX_VALUE;
        if (maskInfoView.isOnPress()) {
            pressIndex = getActiveChartView().getIndexAtX(maskInfoView.getPressEventX());
        }
        if (periodState.isKline()) {
            return ChartTextFormatter.getInstance().buildKlineIndicatorText(getContext(), klineChartView, stock, pressIndex);
        }
        return ChartTextFormatter.getInstance().buildTimeSharingText(getContext(), stockChartView, stock, maskInfoView.isOnPress(), pressIndex);
    }

    private ChartView getActiveChartView() {
        return periodState.isKline() ? klineChartView : stockChartView;
    }

    /**
     * Sends a local broadcast for tracking; the property map is added only when it is not null.
     */
    protected void trackEvent(int eventId,HashMap<String, String> props) {
        Intent intent = new Intent("action.snb.receiver.snb_event_track");
        intent.putExtra("page", 1600);
        intent.putExtra("id", eventId);
        if (props!=null){
            intent.putExtra("property", props);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Returns the adapter it was given.
     */
    public ChartSettingsAdapter setChartActionListener(ChartSettingsAdapter chartActionListener) {
        this.chartActionListener = chartActionListener;
        return this.chartActionListener;
    }

    public void setLoadingState(boolean loadingState) {
        dataLoader.setLoadingState(loadingState);
    }

    @Override
    public boolean isAlive() {
        // Alive while added and not destroyed. Loader callbacks can use this to drop late replies.
        return isAdded() && !destroyed && !isDetached();
    }

    /**
     * Suspending pauses the order book and removes every posted task. indicatorLabelWrapper is set
     * only once a view exists, so it gates clearing the chart data and labels. Resuming here does
     * not reload; the next onResume starts refreshing.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        pankouView.setPaused(suspended);
        if (suspended) {
            handler.removeCallbacksAndMessages(null);
            //清空已加载的chart数据
            if (indicatorLabelWrapper != null) {
                if (stockChartView != null) {
                    stockChartView.setData(null);
                    stockChartView.resetState();
                }
                if (klineChartView != null) {
                    klineChartView.resetIndex();
                    klineChartView.redraw();
                }
                if (maskInfoView != null) {
                    maskInfoView.refresh();
                }
                if (dataIndicatorLabel != null) {
                    dataIndicatorLabel.setText("");
                }
                if (klineTypeLabel != null) {
                    klineTypeLabel.setText("");
                }
            }
        }
    }

    /**
     * Only detail screens switch modes. Intraday periods use simple mode and let down touches
     * pass; other periods intercept them.
     */
    private void updateEventViewMode() {
        if (stockDetail) {
            if (periodState.isIntradayPeriod()) {
                if (eventView != null) {
                    eventView.setSimpleMode(true);
                    eventView.setInterceptDownTouch(false);
                }
            } else {
                if (eventView != null) {
                    eventView.setSimpleMode(false);
                    eventView.setInterceptDownTouch(true);
                }
            }
        }
    }


    /**
     * Updates only the period state, the mask and the menu highlight; it loads no data. It needs
     * the small layout's period container and the config button to exist.
     */
    public void onPeriodChanged(String newPeriod) {
        period = newPeriod;
        if (periodState != null) {
            periodState.setPeriod(newPeriod);
            if (maskInfoView != null) {
                maskInfoView.setChartType(periodState.isKline() ? 2 : 1);
                maskInfoView.setPeriod(newPeriod);
            }
            if (periodState.isMorePeriod()) {
                indicatorModel.highlightMoreTab();
                TextView minuteLabel = null;
                if (periodContainer.findViewWithTag("minute_text") != null) {
                    minuteLabel = (TextView) periodContainer.findViewWithTag("minute_text");
                }

                // The minute menu layout is inflated only to find the view tagged with the period
                // and copy its text onto the minute tab.
                ViewGroup minuteMenu = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.minute_kline_menu, null);
                if (minuteMenu.findViewWithTag(newPeriod) != null) {
                    String label = ((TextView) minuteMenu.findViewWithTag(newPeriod)).getText().toString();
                    if (minuteLabel != null) {
                        minuteLabel.setText(label);
                    }
                }
            } else {
                indicatorModel.highlightTab(periodState.getPeriod());
            }
            // The config button follows the same rules as in updateKlineConfigButton.
            if (periodState.isKlinePeriod(newPeriod)) {
                klineConfigButton.setVisibility(View.VISIBLE);
            } else if (periodState.isTimeSharingPeriod(newPeriod)) {
                klineConfigButton.setVisibility(View.GONE);
            } else {
                klineConfigButton.setVisibility(View.GONE);
            }
            if (floatButtonHidden) {
                klineConfigButton.setVisibility(View.GONE);
            }
        }
    }

    public void setChartSettingsAdapter(ChartSettingsAdapter adapter) {
        setChartActionListener(adapter);
    }

    public void setPressListener(ChartPressListener pressListener) {
        this.pressListener = pressListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /** Hands the order-book builder to the callback once the views exist. */
    public void setPankouCallback(final com.sollenex.android.stockchart.view.pankou.listener.PankouBuilderCallback callback) {
        // Adapts the callback type passed in here to the builder callback that applyPankouBuilder
        // takes.
        applyPankouBuilder(new PankouBuilderCallback() {
            @Override
            public void onBuilderReady(com.sollenex.android.stockchart.view.pankou.PanKouBuilder builder) {
                callback.onBuild(builder);
            }
        });
    }

    /** A special type (a fund or bond quoted by net value) shows no order book. */
    public void setSpecialType(boolean specialType) {
        if (specialType) {
            hidePankou();
        }
    }

    /**
     * Same as the three-argument form with autoReload true.
     */
    public void updateStock(ChartStock stock, boolean lazyLoad) {
        updateStock(stock, true, lazyLoad);
    }

    /**
     * Alias of updateQuote.
     */
    public void updateQuotec(ChartQuotec quotec) {
        updateQuote(quotec);
    }
}
