/*
 * Shows a full-screen landscape chart for one stock picked from a list handed over through
 * StockHolder. The screen has a header of price fields, a row of period tabs and a side list for
 * moving between stocks. onCreate reads the start index and period from the intent, installs a
 * KlineConfigFragment through sendPageEvent, and calls initCustomTitle to fetch a fresh quote over
 * HTTP. onQuoteLoaded then replaces currentStock, updates the fragment and starts the two
 * PushController pollers, which only get a channel once MessageService is bound. Live quotes
 * arrive over EventBus while the activity is resumed, and selecting a chart point swaps the header
 * to that bar's values through QuoteSnapshot.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.preferences.IndicatorSettingsHelper;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.adapter.BigChartStockAdapter;
import com.sollenex.android.stock.cache.ItemListLoader;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.android.stock.model.StockConfigListBean;
import com.sollenex.android.stockchart.fragment.KlineConfigFragment;
import com.sollenex.android.stockchart.fragment.listener.chart.ChartSettingsAdapter;
import com.sollenex.android.stockchart.listener.ChartTabListener;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.android.stockchart.util.MinuteMenuData;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.pankou.PanKouBuilder;
import com.sollenex.android.stockchart.view.pankou.listener.LoadMoreListener;
import com.sollenex.android.stockchart.view.pankou.listener.PankouBuilderCallback;
import com.sollenex.android.trade.view.FilterPopupWindow;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.CommandChannel;
import com.sollenex.temp.stock.PankouSubscription;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockSubscription;
import com.sollenex.temp.stock.SubscriptionParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockBigChartActivity extends AppBaseActivity implements View.OnClickListener, KlineConfigFragment.OnPointSelectedListener, LoadMoreListener {

    /**
     * Static, so it is shared by every instance and by both the prev and next buttons;
     * isDoubleClick reads and updates it.
     */
    private static long lastClickTime = 0;// 防快速点击

    /**
     * Replaced with a new instance by every sendPageEvent call; onQuotecUpdate checks it for null
     * because EventBus events are handled against whichever fragment is current.
     */
    private KlineConfigFragment chartFragment;

    /**
     * Taken from the StockHolder singleton in onCreate, not from the intent; onCreate indexes it
     * without a null check, while reportDuration returns early when it is null.
     */
    private ArrayList<StockQuote> stockList = null;
    private BigChartStockAdapter stockAdapter;
    private StockColorHelper colorHelper = StockColorHelper.getInstance();
    /**
     * First set from stockList in sendPageEvent, then replaced by the fetched quote in
     * onQuoteLoaded, and changed in place by updateFromQuoteWithHours on each live update.
     */
    private StockQuote currentStock;

    private TextView prevBtnView;
    private TextView nextBtnView;
    private AutoResizeTextView stockNameView;
    private TextView stockCodeView;
    private TextView currentPriceView;
    private TextView highValueView;
    private TextView lowValueView;
    private TextView openValueView;
    private TextView turnRateTitleView;
    private TextView turnRateValueView;
    private ListView stockListView;
    /**
     * Tag placed on the text view of the "more" period tab, so updatePeriodSelection and the popup
     * can find that view with findViewWithTag.
     */
    private String moreTag = "";
    private ImageView closeBtnView;
    private LinearLayout periodContainer;
    private View stockNameContainer;
    private View stockExpandArrow;
    private View navWrapper;

    /**
     * Period key given to each new fragment; tab clicks, the popup and switchStock (which reads it
     * back from the old fragment) update it, and finishWithResult returns it to the caller.
     */
    private String chartPeriod;
    /**
     * Index into stockList of the stock on screen; switchStock changes it only after
     * reportDuration has used the old value.
     */
    private int stockIndex = 0;
    /**
     * Read from the intent; onPause uses it to decide whether to ask for portrait orientation.
     */
    private boolean fromHorizontal;

    private View stockListContainer;
    /**
     * Chooses which of the two header layouts updateStockInfo shows: the fund wrapper when true,
     * the normal wrapper when false.
     */
    private boolean fundMode = false;
    private LinearLayout fundInfoWrapper;
    private LinearLayout normalInfoWrapper;
    private TextView fundPriceView;
    private TextView fundPriceTimeView;

    private ColorStateList tabTextColor;
    private Drawable tabSelectedBackground;

    /**
     * Two pollers: subscribeQuotes binds a StockSubscription to the first and a SubscriptionParam
     * to the second. Both get the MessageService channel in onServiceConnected and are stopped
     * together in unsubscribeQuotes.
     */
    private PushController stockPoller = new PushController(new StockQuoteSubscriber(2000));
    private PushController fundPoller = new PushController(new PankouSubscription(2000));

    private MessageService messageService = null;
    private Handler handler = new Handler();
    /**
     * True while a chart point is selected; refreshPrice then leaves the price line alone, so live
     * ticks do not overwrite the values of the touched bar.
     */
    private boolean hasKlineData = false;
    /**
     * Set in onPause so the next onResume restarts the pollers. It starts false because on the
     * first resume subscribeQuotes is run by onQuoteLoaded, after the quote has been fetched.
     */
    private boolean needsRefresh = false;
    /**
     * Holds the selected period, the stock type and the tab lists; the period tabs and the "more"
     * popup both read their names and codes from it.
     */
    private MinuteMenuData menuData = new MinuteMenuData(false);

    /**
     * Forwards chart tab actions from the fragment to EventTracker, tagging each event with the
     * symbol and type of currentStock at the time of the callback.
     */
    ChartTabListener klineListener = new ChartTabListener() {

        @Override
        public void onTabClicked(String key, String name, int tabId) {
            TrackEvent event = new TrackEvent(1602, 6);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("name", name);
            event.addProperty("type", String.valueOf(currentStock.type));
            event.addProperty("tab_id", String.valueOf(tabId));
            EventTracker.track(event);
        }

        // Only the symbol and type are sent; the period and index arguments are not recorded.
        @Override
        public void onPeriodChanged(String period, int index) {
            TrackEvent event = new TrackEvent(1600, 7);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventTracker.track(event);
        }

        @Override
        public void onChartTypeChanged(int chartType) {
            TrackEvent event = new TrackEvent(1602, 4);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventTracker.track(event);
        }

        @Override
        public void onKlineChanged(String key) {
            TrackEvent event = new TrackEvent(1602, 7);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventTracker.track(event);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title is removed and the full-screen flag is set before super.onCreate and
        // setContentView, because window features must be requested before the content view is
        // installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setStatusBarTintEnabled(false);
        ChartViewUtil.setFontSize(FontSizeUtil.getFontSize(this));
        setContentView(R.layout.activity_stock_big_chart);
        // The code below assumes this list is non-null and that stockIndex is a valid position in
        // it.
        stockList = StockHolder.Companion.getInstance().takeStockQuotes();
        chartPeriod = getIntent().getStringExtra("extra.chart_period");
        fromHorizontal = getIntent().getBooleanExtra("extra.from_horizontal", false);
        // Only a non-empty period from the intent overrides the default period already in
        // menuData.
        if (!TextUtils.isEmpty(chartPeriod)) {
            menuData.setPeriod(chartPeriod);
        }
        stockIndex = getIntent().getIntExtra("extra_stock_index", 0);
        tabTextColor = ResourceUtils.getThemeColorStateList(R.attr.attr_chart_tab_text_color, this);
        tabSelectedBackground = ResourceUtils.getThemeDrawable(R.attr.attr_chart_period_selected_bg, this);

        // initViews runs before currentStock is set, so its single-stock check looks only at
        // stockList.
        initViews();
        currentStock = stockList.get(stockIndex);
        // Binding is asynchronous; until onServiceConnected runs, the pollers have no channel to
        // push through.
        bindService(new Intent(this, MessageService.class), serviceConnection, Service.BIND_AUTO_CREATE);
        sendPageEvent(stockIndex);
        // The header is filled at once from the cached list entry; initCustomTitle later refreshes
        // it from the server response.
        updateStockInfo(QuoteSnapshot.fromQuote(currentStock));
        initCustomTitle();
        // The adapter's selected index is set to match stockIndex, because switchStock gets its
        // next index from stockAdapter.moveSelection.
        stockAdapter = new BigChartStockAdapter(this, stockList);
        stockListView.setAdapter(stockAdapter);
        stockAdapter.setSelectedIndex(stockIndex);
        stockListView.setSelection(stockIndex);
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // switchStock takes its index from the adapter, so the tapped row is selected
                // first and a zero direction is passed; zero also skips the scroll and the
                // prev/next tracking event.
                stockAdapter.setSelectedIndex(position);
                switchStock(0);

                EventTracker.track(new TrackEvent(1600, 67));

            }
        });

        // Runs after currentStock is set because the tab list depends on its type. It is not
        // called again when switching stocks, so the tabs keep the first stock's type.
        initPeriodTabs();
    }

    /**
     * Looks up every header, list and tab view and wires the click targets to this activity's
     * onClick.
     */
    private void initViews() {
        stockNameView = (AutoResizeTextView) findViewById(R.id.stockNameView);
        stockCodeView = (TextView) findViewById(R.id.stockCodeView);
        currentPriceView = (TextView) findViewById(R.id.currentPriceView);
        highValueView = (TextView) findViewById(R.id.highValueView);
        lowValueView = (TextView) findViewById(R.id.lowValueView);
        openValueView = (TextView) findViewById(R.id.openValueView);

        turnRateTitleView = (TextView) findViewById(R.id.turn_rate_title);
        turnRateValueView = (TextView) findViewById(R.id.turnRateValueView);

        closeBtnView = (ImageView) findViewById(R.id.closeBtnView);
        stockListView = (ListView) findViewById(R.id.stockListView);
        periodContainer = (LinearLayout) findViewById(R.id.periodContainerView);

        prevBtnView = (TextView) findViewById(R.id.prvBtnView);
        nextBtnView = (TextView) findViewById(R.id.nextBtnView);
        stockListContainer = findViewById(R.id.stockListContainer);
        stockNameContainer = findViewById(R.id.stockNameContainer);
        stockExpandArrow = findViewById(R.id.stockExpandArrow);
        navWrapper = findViewById(R.id.navWrapper);

        stockNameContainer.setOnClickListener(this);
        prevBtnView.setOnClickListener(this);
        nextBtnView.setOnClickListener(this);
        closeBtnView.setOnClickListener(this);

        fundInfoWrapper = (LinearLayout) findViewById(R.id.fund_stock_info_wrapper);
        fundPriceView = (TextView) findViewById(R.id.fundPriceView);
        fundPriceTimeView = (TextView) findViewById(R.id.fundPriceTimeView);
        normalInfoWrapper = (LinearLayout) findViewById(R.id.normal_stock_info_wrapper);

        // With exactly one stock there is nothing to move to, so the prev/next wrapper and the
        // arrow are hidden and tapping the name no longer toggles the list.
        if (stockList != null && stockList.size() == 1) {
            navWrapper.setVisibility(View.GONE);
            stockExpandArrow.setVisibility(View.GONE);
            stockNameContainer.setOnClickListener(null);
        }
    }

    /**
     * Builds the chart fragment's arguments from a chart-model copy of the stock plus the current
     * period; the direction value 1 is also what onViewClick passes to KLineSettingActivity.
     */
    private KlineConfigFragment createChartFragment(StockQuote stock) {
        Bundle args = new Bundle();
        args.putParcelable("extra_stock", StockUtils.toChartStock(stock));
        args.putInt("extra_direction", 1);
        args.putString("extra_period", chartPeriod);
        KlineConfigFragment frag = new KlineConfigFragment();
        frag.setArguments(args);
        // Makes this activity the load-more listener of the pankou builder; sendPageEvent sets a
        // second pankou callback on the same fragment right after creating it.
        frag.setPankouCallback(new PankouBuilderCallback() {
            @Override
            public void onBuild(PanKouBuilder builder) {
                builder.loadMoreListener = StockBigChartActivity.this;
                builder.apply();
            }
        });
        frag.tabListener = klineListener;
        // The fragment is handed the activity's own tab row as its indicator container.
        frag.setIndicatorContainer(periodContainer);
        return frag;
    }

    /**
     * Despite the name, this swaps in the chart for the stock at index: it sets currentStock,
     * builds a new fragment and replaces whatever the container held.
     */
    private void sendPageEvent(int index) {
        currentStock = stockList.get(index);
        chartFragment = createChartFragment(currentStock);
        // commit only schedules the transaction, so the listeners set below are in place before
        // the fragment is attached on a later main-thread pass.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.chart_fragment_container, chartFragment, chartFragment.getClass().getName());
        transaction.commit();
        chartFragment.setOnPointSelectedListener(this);
        // Each getter reads the indicator settings from IndicatorSettingsHelper on every call, so
        // changes made in KLineSettingActivity show up without rebuilding the adapter.
        chartFragment.setChartSettingsAdapter(new ChartSettingsAdapter() {
            @Override
            public KlineSetting getKlineSetting() {
                return IndicatorSettingsHelper.getKlineSetting(StockBigChartActivity.this);
            }

            @Override
            public KlineTimeSharingSetting getTimeSharingSetting() {
                return IndicatorSettingsHelper.getTimeSharingSetting(StockBigChartActivity.this);
            }

            @Override
            public void onViewClick(View v) {
                Intent i = new Intent(StockBigChartActivity.this, KLineSettingActivity.class);
                i.putExtra("extra_direction", 1);
                // The setting type is forwarded only when the clicked view carries an Integer tag;
                // otherwise the settings screen opens with no type extra.
                if (v != null && v.getTag() != null && v.getTag() instanceof Integer) {
                    i.putExtra("extra_kline_setting_type", (int) v.getTag());
                }
                startActivity(i);
            }

            // Keeps menuData and the tab highlight in step when a period is chosen from inside the
            // fragment.
            @Override
            public void onTabSelected(String tabKey) {
                menuData.setPeriod(tabKey);
                updatePeriodSelection(tabKey);
            }
        });
        // This callback reads the currentStock field when the builder fires, so it uses whichever
        // quote is current at that moment.
        chartFragment.setPankouCallback(new PankouBuilderCallback() {
            @Override
            public void onBuild(PanKouBuilder builder) {
                updateQuoteInfo(builder, currentStock);
            }
        });
    }

    /**
     * Configures and applies the pankou builder from the stock's support and free-trial flags; a
     * null quote leaves the builder untouched and unapplied.
     */
    private void updateQuoteInfo(PanKouBuilder builder, StockQuote quote) {
        if (quote != null) {
            boolean freeTrial = StockUtils.isFreeTrial(quote, this);
            boolean supportOption = StockUtils.isOptionSupported(quote, this);
            boolean supportPankou = StockUtils.isPankouSupported(quote, this);
            StockConfigListBean.DateEntry dateEntry = StockUtils.getFreeTrialEntry(quote, this);
            // The trial text and URL are filled only when the stock is on free trial and a date
            // entry exists, otherwise empty strings are passed; pankou display and expanded state
            // are always turned on.
            builder.withSupported(supportOption).
                    withFreeTrial(freeTrial, freeTrial && dateEntry != null ? dateEntry.text : "", freeTrial && dateEntry != null ? dateEntry.url : "").
                    withLegacyFlag(supportPankou).withShowPankou(true).
                    withExpandState(true);
            builder.apply();
        }
    }

    /**
     * Fetches the latest quote for currentStock asynchronously; a failure only shows an error
     * toast, and a success goes to onQuoteLoaded on the callback.
     */
    public void initCustomTitle() {
        SNBFRequestPolicy snbfRequestPolicy = new SNBFRequestPolicy();
        snbfRequestPolicy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchStockQuote(currentStock.symbol, new ClientCallback<StockQuote>(this) {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onResponse(StockQuote data) {
                onQuoteLoaded(data);
            }
        });
    }

    private void onQuoteLoaded(StockQuote data) {
        // A type 7 quote without account permission opens the blocking dialog and returns before
        // the fragment is updated, so the pollers are never started for it.
        if (data.type == 7 && !AccountManager.getInstance().hasPermission()) {
            showNoPrivilegeDialog();
            return;
        }

        // Drops a stale response: if the quote for A arrives after the user has moved to B,
        // currentStock.symbol is B and the response is ignored.
        if (!TextUtils.equals(currentStock.symbol, data.symbol)) {
            return;
        }
        currentStock = data;
        // The pankou callback is installed again on the same fragment and reads currentStock when
        // the builder fires.
        chartFragment.setPankouCallback(new PankouBuilderCallback() {
            @Override
            public void onBuild(PanKouBuilder builder) {
                updateQuoteInfo(builder, currentStock);
            }
        });
        // The special-type flag is only ever turned on here; each stock switch builds a new
        // fragment, so it does not carry over to the next stock.
        if (StockTypeUtils.isSpecialType(currentStock.type)) {
            chartFragment.setSpecialType(true);
        }
        chartFragment.updateStock(StockUtils.toChartStock(data), false);
        // Live pushes start only after the full quote has replaced currentStock, because the
        // subscriptions are built from it.
        subscribeQuotes();
        updateStockInfo(QuoteSnapshot.fromQuote(currentStock));
    }


    /**
     * Stops both pollers; onPause calls this and sets needsRefresh so onResume can start them
     * again.
     */
    private void unsubscribeQuotes() {
        stockPoller.stop();
        fundPoller.stop();
    }

    /**
     * Builds both subscriptions from the current value of currentStock and then starts both
     * pollers, so it must run after currentStock holds the stock being shown.
     */
    private void subscribeQuotes() {
        StockSubscription subscription = new StockSubscription(currentStock, 1);
        stockPoller.bindSubscription(subscription);
        SubscriptionParam param = new SubscriptionParam(currentStock, 1);
        fundPoller.bindSubscription(param);
        stockPoller.start();
        fundPoller.start();
    }

    /**
     * Fills the header from a snapshot that may be either the live quote or a selected chart bar;
     * the name and code always come from currentStock.
     */
    private void updateStockInfo(QuoteSnapshot quote) {
        if (quote == null || currentStock == null) {
            return;
        }
        stockNameView.setText(currentStock.name);
        String symbolString = StockTypeUtils.formatSymbol(currentStock.type, currentStock.symbol, currentStock.remainDays);
        stockCodeView.setText(symbolString);

        // Fund mode shows only a price line and a date, while normal mode shows price, high, low,
        // open and a fifth value.
        if (fundMode) {
            normalInfoWrapper.setVisibility(View.GONE);
            fundInfoWrapper.setVisibility(View.VISIBLE);
            // A zero price means there is no usable value, so placeholders are shown instead of
            // numbers.
            if (quote.price == 0) {
                fundPriceView.setText("--");
                fundPriceTimeView.setText("--");
            } else {
                String priceText = String.format("", StockTypeUtils.formatPrice(currentStock.tickSize, quote.price), NumberFormatUtil.formatDecimal(quote.percent, 2));
                fundPriceView.setText(priceText);
                if (quote.timestamp == 0) {
                    fundPriceTimeView.setText("--");
                } else {
                    // A new formatter is built on each call with the default time zone, showing
                    // only year, month and day of the quote timestamp.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    fundPriceTimeView.setText(dateFormat.format(new Date(quote.timestamp)));
                }
                // Colour follows the change from the previous close; for example a price of 10.5
                // against a close of 10 passes +0.5 to getColor.
                double lastClose = quote.lastClose;
                fundPriceView.setTextColor(colorHelper.getColor(quote.price - lastClose));
            }
        } else {
            normalInfoWrapper.setVisibility(View.VISIBLE);
            fundInfoWrapper.setVisibility(View.GONE);

            // For type 7 the fifth slot is titled and filled with the previous close; for every
            // other type it shows the turnover rate.
            turnRateTitleView.setText(getText(currentStock.type == 7 ? R.string.stock_last : R.string.stock_exchange_rate_short));
            if (quote.price == 0) {
                currentPriceView.setText("--");
                highValueView.setText("--");
                lowValueView.setText("--");
                openValueView.setText("--");
                turnRateValueView.setText("--");

                currentPriceView.setTextColor(colorHelper.getDefaultColor());
                highValueView.setTextColor(colorHelper.getDefaultColor());
                lowValueView.setTextColor(colorHelper.getDefaultColor());
                openValueView.setTextColor(colorHelper.getDefaultColor());
            } else {
                String priceText = String.format("", StockTypeUtils.formatPrice(currentStock.tickSize, quote.price), NumberFormatUtil.formatDecimal(quote.percent, 2));
                currentPriceView.setText(priceText);
                // High, low and open each fall back to the placeholder on their own when zero, so
                // a partial quote still shows the fields it has.
                highValueView.setText(quote.high == 0 ? "--" : StockTypeUtils.formatPrice(currentStock.tickSize, quote.high));
                lowValueView.setText(quote.low == 0 ? "--" : StockTypeUtils.formatPrice(currentStock.tickSize, quote.low));
                openValueView.setText(quote.open == 0 ? "--" : StockTypeUtils.formatPrice(currentStock.tickSize, quote.open));
                turnRateValueView.setText(currentStock.type == 7 ? String.valueOf(quote.lastClose) : quote.turnoverRate);

                // Every field is coloured by its difference from lastClose, which for a chart bar
                // is the close of the bar before it.
                double lastClose = quote.lastClose;
                currentPriceView.setTextColor(colorHelper.getColor(quote.price == 0 ? 0 : quote.price - lastClose));
                highValueView.setTextColor(colorHelper.getColor(quote.high == 0 ? 0 : quote.high - lastClose));
                lowValueView.setTextColor(colorHelper.getColor(quote.low == 0 ? 0 : quote.low - lastClose));
                openValueView.setTextColor(colorHelper.getColor(quote.open == 0 ? 0 : quote.open - lastClose));
            }
        }
    }


    /**
     * Rebuilds the period tab row from menuData for the current stock type, tagging each tab with
     * its period code from tabPeriodMap.
     */
    private void initPeriodTabs() {
        periodContainer.removeAllViews();
        menuData.setStockType(currentStock.type);
        List<String> tagNames = menuData.getTabNames();
        for (int i = 0; i < tagNames.size(); i++) {
            String key = tagNames.get(i);
            String perid = menuData.tabPeriodMap.get(key);
            addPeriodTab(periodContainer, key, perid, i);
        }
        // When the chosen period is one of the extra ones listed under "more", the "more" tab is
        // highlighted instead of a regular tab.
        if (menuData.isMorePeriod()) {
            updatePeriodSelection("more");
        } else {
            updatePeriodSelection(menuData.getPeriod());
        }
    }

    /**
     * Creates one tab: a weighted LinearLayout holding a TextView, with the period code as the
     * layout's plain tag and its position under tag_position.
     */
    private void addPeriodTab(ViewGroup container, String name, String code, int position) {
        LinearLayout rootLayout = new LinearLayout(this);
        // A weight of 1 with match_parent lets every tab take an equal share of the row's width.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams tabTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tabTextView = new TextView(this);
        tabTextView.setLayoutParams(tabTextLayoutParams);
        tabTextView.setMinWidth((int) DisplayUtils.dp2px(30));
        tabTextView.setText(name);
        tabTextView.setTextSize(13);
        // Every tab starts with the selected background; updatePeriodSelection then clears it on
        // all tabs except the chosen one.
        tabTextView.setBackgroundDrawable(tabSelectedBackground);
        tabTextView.setTextColor(tabTextColor);
        tabTextView.setGravity(Gravity.CENTER);
        // updatePeriodSelection matches its key against this tag, so the key passed to it must be
        // a period code or "more".
        rootLayout.setTag(code);
        rootLayout.setTag(R.id.tag_position, position);
        // The "more" tab opens a popup of extra periods instead of changing the period directly,
        // and its text view carries moreTag so its label can be changed later.
        if (code.equals("more")) {
            tabTextView.setTag(moreTag);
            tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up_small, 0);
            tabTextView.setCompoundDrawablePadding(5);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPeriodPopup(v);
                }
            });
        } else {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chartPeriod = v.getTag().toString();
                    chartFragment.changePeriod(chartPeriod);
                    // The tab id is reported 1-based: the third tab has position 2 and is tracked
                    // as tab id 3.
                    int position = (Integer) v.getTag(R.id.tag_position);

                    if (klineListener != null) {
                        TextView tv = (TextView) ((ViewGroup) v).getChildAt(0);
                        klineListener.onTabClicked("", tv.getText().toString(), position + 1);
                    }
                }
            });
        }
        rootLayout.addView(tabTextView);
        container.addView(rootLayout);
    }

    /**
     * Sends back the launching intent with the current index and period added, so the caller can
     * return to the same stock and period.
     */
    private void finishWithResult() {
        Intent data = getIntent();
        data.putExtra("extra_stock_index", stockIndex);
        data.putExtra("extra.chart_period", chartPeriod);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Shows the extra periods in a drop-down above the "more" tab, passing the tab's current label
     * as the default choice.
     */
    private void showPeriodPopup(View anchorView) {
        final List<String> tagNames = menuData.getMoreTabNames();
        String defaultText = null;
        // The label is read only when the clicked view contains the tagged text view; otherwise
        // the popup gets a null default.
        if (anchorView != null && anchorView.findViewWithTag(moreTag) != null) {
            View view = anchorView.findViewWithTag(moreTag);
            if (view instanceof TextView) {
                defaultText = ((TextView) view).getText().toString();
            }
        }
        final FilterPopupWindow popup = new FilterPopupWindow(this, tagNames.toArray(new String[tagNames.size()]), defaultText);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // A choice maps the shown name back to a period code, changes the chart, relabels the
        // "more" tab, stores the period and highlights "more".
        popup.setOnItemSelectedListener(new FilterPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String title, int position) {
                chartPeriod = menuData.getPeriodByName(title);
                chartFragment.changePeriod(chartPeriod);
                ((TextView) periodContainer.findViewWithTag(moreTag)).setText(title);
                menuData.setPeriod(chartPeriod);
                updatePeriodSelection("more");
            }
        });
        // The window is dimmed to 0.7 while the popup is shown and set back to full opacity when
        // it is dismissed.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ChartFormatUtil.setBackgroundAlpha(StockBigChartActivity.this, popup, 1);
            }
        });
        // The x offset centres the popup on the tab and shifts it 5dp left; the negative y offset
        // lifts it above the tab. For example, 4 items of 40px, a 30px tab and 12dp as 24px give
        // -(41*4)-30-24 = -218.
        popup.showAsDropDown(anchorView, (int) ((anchorView.getWidth() - popup.getPopupWidth()) / 2 - DisplayUtils.dp2px(5)), (int) (-(popup.getItemHeight() + 1) * tagNames.size() - anchorView.getHeight() - DisplayUtils.dp2px(12)));
        ChartFormatUtil.setBackgroundAlpha(this, popup, 0.7f);
    }

    /**
     * Updates the "more" tab's label and then highlights the tab whose tag equals key.
     */
    private void updatePeriodSelection(String key) {
        // The "more" label is cleared when the current period is a regular one, and shows the name
        // of the extra period otherwise.
        if (!menuData.isMorePeriod()) {
            ((TextView) (periodContainer.findViewWithTag(moreTag))).setText("");
        } else {
            TextView moreTextView = ((TextView) (periodContainer.findViewWithTag(moreTag)));
            moreTextView.setText(menuData.getNameByPeriod(menuData.getPeriod()));
        }
        // Assumes every child is a layout whose first child is a TextView, as addPeriodTab builds
        // them; only the matching tab gets the background, selected state and bold text.
        for (int i = 0; i < periodContainer.getChildCount(); i++) {
            View child = periodContainer.getChildAt(i);
            TextView textView = (TextView) (((ViewGroup) child).getChildAt(0));
            if (key.equals(child.getTag())) {
                textView.setBackgroundDrawable(tabSelectedBackground);
                textView.setSelected(true);
                textView.setTypeface(null, Typeface.BOLD);
            } else {
                textView.setSelected(false);
                textView.setBackgroundResource(android.R.color.transparent);
                textView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Shows or hides the side stock list, rotates the arrow by 180 degrees on each change, and
     * tells the fragment the new visibility.
     */
    private void toggleStockList() {
        boolean show = stockListContainer.getVisibility() != View.VISIBLE;
        int newVisibility = show ? View.VISIBLE : View.GONE;
        if (newVisibility != stockListContainer.getVisibility()) {
            stockExpandArrow.setRotation(stockExpandArrow.getRotation() + 180);
        }
        stockListContainer.setVisibility(newVisibility);
        // The fragment is passed the new visibility of the list, since the list shares the screen
        // with the chart.
        chartFragment.updateKlineInfo(newVisibility);

        TrackEvent event = new TrackEvent(1600, 66);
        event.addProperty("state", newVisibility == View.GONE ? "close" : "open");
        EventTracker.track(event);
    }

    /**
     * Moves to another stock: direction -1 or 1 steps through the adapter, and 0 uses the row the
     * adapter already has selected.
     */
    private void switchStock(int direction) {
        // Time is reported before stockIndex changes, so it is credited to the stock being left;
        // the timer then restarts for the new stock.
        reportDuration();
        markResumeTime();
        int newIndex = stockAdapter.moveSelection(direction);
        // The period is taken from the old fragment so the new fragment opens on the same period.
        chartPeriod = chartFragment.getPeriod();
        stockIndex = newIndex;
        sendPageEvent(newIndex);
        updateStockInfo(QuoteSnapshot.fromQuote(currentStock));
        initCustomTitle();
        // Only button steps scroll the list and send the prev/next event; a tapped row is already
        // on screen.
        if (direction != 0) {
            ensureItemVisible(newIndex);
            TrackEvent event = new TrackEvent(1600, 68);
            event.addProperty("state", direction > 0 ? "next" : "prev");
            EventTracker.track(event);
        }


        // A failure in symbol view tracking is only logged, so it cannot stop the switch.
        try {
            RouteCodeUtil.trackSymbolView(stockList.get(newIndex).symbol);
        } catch (Exception e) {
            Logger.Companion.logException(e);
        }
    }

    /**
     * Scrolls the list only when the row is outside the visible range; for example, with rows 0 to
     * 5 showing, index 7 is selected and scrolled into view.
     */
    private void ensureItemVisible(int index) {
        int firstVisiblePosition = stockListView.getFirstVisiblePosition();
        int lastVisiblePosition = stockListView.getLastVisiblePosition();
        if (index < firstVisiblePosition || index > lastVisiblePosition) {
            stockListView.setSelection(index);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Dispatches the header clicks: the name toggles the list, prev and next switch stocks, and
     * close returns the result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stockNameContainer:
                toggleStockList();
                break;

            // Taps closer together than the isDoubleClick window are ignored, so a burst of taps
            // moves only one stock.
            case R.id.prvBtnView:
                if (isDoubleClick()) {
                    return;
                }
                switchStock(-1);
                break;
            case R.id.nextBtnView:
                if (isDoubleClick()) {
                    return;
                }
                switchStock(1);
                break;
            case R.id.closeBtnView:
                finishWithResult();
                break;
        }
    }

    /**
     * Called by the chart when a point is selected or the selection is cleared; a bar switches the
     * header to that bar, null switches it back to the live quote.
     */
    @Override
    public void onPointSelected(int index, KlineData data, KlineChartView chartView) {
        if (data != null) {
            hasKlineData = true;
            // The bar before the selected one supplies the reference close used for colouring.
            updateStockInfo(QuoteSnapshot.fromKline(data, chartView.getDataAt(index - 1)));
        } else {
            hasKlineData = false;
            updateStockInfo(QuoteSnapshot.fromQuote(currentStock));
        }
    }

    /**
     * Common shape for the header's numbers, built either from a quote or from a chart bar.
     */
    private static class QuoteSnapshot {

        private double open;
        private double high;
        private double low;
        private String turnoverRate;
        private double lastClose;
        private double price;
        private long timestamp;
        private double percent;

        /**
         * Copies the quote's fields; the quote must be non-null.
         */
        static QuoteSnapshot fromQuote(StockQuote quote) {
            QuoteSnapshot snapshot = new QuoteSnapshot();
            snapshot.open = quote.open;
            snapshot.high = quote.high;
            snapshot.low = quote.low;
            snapshot.lastClose = quote.lastClose;
            // A missing turnover rate is stored as an empty string so the header never receives
            // null.
            if (TextUtils.isEmpty(quote.turnoverRate)) {
                snapshot.turnoverRate = "";
            } else {
                snapshot.turnoverRate = quote.turnoverRate;
            }
            snapshot.price = quote.current;
            snapshot.percent = quote.percent;
            snapshot.timestamp = quote.timestamp;

            return snapshot;
        }

        /**
         * Returns null for a null bar. The timestamp stays 0, so fund mode shows the date
         * placeholder for a bar.
         */
        static QuoteSnapshot fromKline(KlineData data, KlineData previous) {
            if (data == null) {
                return null;
            }
            QuoteSnapshot snapshot = new QuoteSnapshot();
            snapshot.open = data.open;
            snapshot.high = data.high;
            snapshot.low = data.low;
            // Without an earlier bar, the bar's own open is used as the reference close; for
            // example open 10 and close 10.4 colour the price as +0.4.
            if (previous != null) {
                snapshot.lastClose = previous.close;
            } else {
                snapshot.lastClose = data.open;
            }
            snapshot.turnoverRate = String.format("", data.turnoverRate);
            snapshot.price = data.close;
            snapshot.percent = data.percent;
            return snapshot;
        }
    }

    /**
     * Night mode sets the night theme in place of the base behaviour; otherwise the base class
     * handles it.
     */
    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    /**
     * Foreground time for the current stock in milliseconds; a resumeTime2 of 0 means no interval
     * is open.
     */
    public long foregroundDuration = 0L;
    public long resumeTime2 = 0L;

    public void markResumeTime() {
        resumeTime2 = System.currentTimeMillis();
    }

    /**
     * Adds the open interval and closes it, so repeated calls do not count twice: resumed at 1000
     * and called at 4000 adds 3000, and a second call adds nothing.
     */
    public void accumulateDuration() {
        if (resumeTime2 != 0) {
            foregroundDuration += (System.currentTimeMillis() - resumeTime2);
            resumeTime2 = 0L;
            Log.e("", "横屏-累计时长：" + foregroundDuration);
        }
    }

    private void resetTimers() {
        foregroundDuration = 0L;
        resumeTime2 = 0L;
    }

    /**
     * Reports the time collected for stockList[stockIndex] and then clears it, so each report
     * covers only the time since the last one. onPause and switchStock call it.
     */
    public void reportDuration() {
        if (stockList == null) {
            return;
        }
        accumulateDuration();

        // The symbol and type are read from the list entry at stockIndex, not from currentStock.
        String symbol = stockList.get(stockIndex).symbol;
        String stockType = String.valueOf(stockList.get(stockIndex).type);

        // The event is sent only when some time was collected; the reset below always runs.
        if (!(foregroundDuration == 0L)) {
            TrackEvent event = new TrackEvent(1600, 124);
            event.addProperty("symbol", symbol);
            event.addProperty("type", stockType);
            event.addProperty("duration", foregroundDuration + "");
            EventTracker.track(event);
        }
        Log.e("", "横屏-symbol:" + symbol + "__type:" + stockType + "__行情图时长：" + foregroundDuration);
        resetTimers();
    }

    /**
     * Starts the timer before super.onResume, restarts the pollers after a pause, and registers
     * for EventBus quote events.
     */
    @Override
    protected void onResume() {
        markResumeTime();
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            subscribeQuotes();
        }
        // Registered here and unregistered in onPause, so onQuotecUpdate runs only while the
        // activity is in the foreground.
        EventBus.getDefault().register(this);

        // From API level O_MR1 upward, landscape is requested again on every resume because
        // onPause may have asked for portrait.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Reports time, stops the pollers and leaves EventBus, mirroring onResume.
     */
    @Override
    protected void onPause() {
        reportDuration();
        super.onPause();
        // Marks that the pollers must be restarted on the next onResume.
        needsRefresh = true;
        unsubscribeQuotes();
        EventBus.getDefault().unregister(this);


        // When not opened from a landscape screen, portrait is requested as the activity leaves
        // the foreground on API level O_MR1 and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (!fromHorizontal) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    /**
     * Unbinds only when the service connection completed, and removes anything posted to handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageService != null) {
            unbindService(serviceConnection);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates just the price line from the live quote, and only while no chart point is selected.
     */
    private void refreshPrice() {
        if (!hasKlineData) {
            String priceText = String.format("", StockTypeUtils.formatPrice(currentStock.tickSize, currentStock.current), NumberFormatUtil.formatDecimal(currentStock.percent, 2));
            currentPriceView.setText(priceText);
            currentPriceView.setTextColor(colorHelper.getColor(currentStock.current - currentStock.lastClose));
        }
    }

    /**
     * Compares with TextUtils.equals, so a null symbol does not throw.
     */
    private boolean isCurrentSymbol(String symbol) {
        return TextUtils.equals(currentStock.symbol, symbol);
    }

    /**
     * EventBus delivers this on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        QuoteUpdate newQuote = event.quote;
        // Updates for other symbols, or before any fragment exists, are dropped.
        if (chartFragment == null || !isCurrentSymbol(newQuote.symbol)) {
            return;
        }
        if (newQuote.current == null) {
            return;
        }
        // A null hours value counts as regular trading; updates outside trading hours are used
        // only for stock types that support extended hours.
        if (event.hours != null && event.hours != QuoteUpdateHours.TRADING && !ChartFormatUtil.supportsExtendedHours(currentStock.getType())) {
            return;
        }
        // The chart is updated first, then currentStock is changed in place, and the header price
        // is refreshed from the changed stock.
        chartFragment.updateQuotec(toChartQuote(newQuote, event.hours));
        currentStock.updateFromQuoteWithHours(newQuote, event.hours);

        refreshPrice();
    }

    /**
     * Converts a pushed quote into the chart's model, with percent narrowed to float.
     */
    private ChartQuotec toChartQuote(QuoteUpdate newQuote, QuoteUpdateHours updateHours) {
        ChartQuotec result = new ChartQuotec();
        result.current = newQuote.current;
        result.change = newQuote.change;
        result.percent = newQuote.percent.floatValue();
        // After-hours volume goes into the extended-volume field, so it does not mix with
        // regular-session volume.
        if (updateHours != null && updateHours == QuoteUpdateHours.AFTER) {
            result.volumeExt = newQuote.volume;
        } else {
            result.volume = newQuote.volume;
        }
        return result;
    }

    /**
     * Loads more pankou items only for the current stock; empty or other symbols are ignored.
     */
    @Override
    public void onLoadMore(String symbol, long topId) {
        if (TextUtils.isEmpty(symbol) || !TextUtils.equals(symbol, currentStock.symbol)) {
            return;
        }
        // A topId of -1 is ignored and nothing is fetched.
        if (topId == -1) {
            return;
        }
        ItemListLoader.fetchItems(symbol, topId);
    }

    /**
     * Hands the bound MessageService to both pollers and clears it from them when the service
     * disconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocalBinder, so the service must be in this process.
            messageService = (MessageService) ((LocalBinder) service).getService();
            stockPoller.bindConnection(messageService);
            fundPoller.bindConnection(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
            stockPoller.bindConnection((CommandChannel) null);
            fundPoller.bindConnection((CommandChannel) null);
        }
    };

    // 以下解决快速点击事件
    private static boolean isDoubleClick() {
        // Returns true for a tap that comes within 350 ms of the last accepted tap. Rejected taps
        // do not move lastClickTime, so the window always counts from an accepted tap: accepted at
        // 1000, 1200 is ignored, 1400 is accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero or negative difference, such as after a clock change, is treated as a new tap and
        // not as a double tap.
        if (0 < timeD && timeD < 350) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Shows the no-permission dialog on the UI thread; both the positive button and back cancel
     * close the activity, and outside touches are disabled.
     */
    private void showNoPrivilegeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(StockBigChartActivity.this)
                        .title(R.string.tip)
                        .content(R.string.stock_option_no_priviledge)
                        .positiveText(R.string.stock_option_positive_btn_horizontal)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                StockBigChartActivity.this.finish();
                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                StockBigChartActivity.this.finish();
                            }
                        })
                        .canceledOnTouchOutside(false).show();
            }
        });
    }
}
