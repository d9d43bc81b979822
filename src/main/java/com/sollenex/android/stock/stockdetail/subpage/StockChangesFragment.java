/*
 * Shows the intraday market-changes feed for one trading day, below a header that holds a
 * MarketChangesFragment chart and a date picker. Trading days load first; their arrival enables
 * the date button and triggers loadChangesData, which requests changes from a start time to the
 * end of that day. For today the feed grows: new items are inserted at the top, and every five
 * seconds while the market is open only items newer than the top one are fetched. After each
 * batch, quotes for the rows on screen are fetched and their percent labels patched in place.
 * Picking another date replaces the whole list and pauses polling.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.utils.TimeFormatUtil;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.widget.calendar.CalendarView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.OffsetLinearLayoutManager;
import com.sollenex.android.stock.adapter.StockDetailChangesAdapter;
import com.sollenex.android.stock.cache.TimeSharingRepository;
import com.sollenex.android.stock.stockdetail.StockDetailSubPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.winnerslist.bean.WinnersListBean;
import com.sollenex.android.stockchart.MarketChanges.MarketChangesFragment;
import com.sollenex.android.stockchart.MarketChanges.MarketChangesView;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class StockChangesFragment extends StockDetailSubPage {
    private StockDetailChangesAdapter adapter;
    private RecyclerView changesList;
    private OffsetLinearLayoutManager layoutManager;
    /**
     * Becomes the adapter's own list once appendData has run. Index 0 is the newest item, and
     * resolveStartTime uses its timestamp for the next incremental request.
     */
    private List<DyNamicData> dataList = new ArrayList<>();
    private FrameLayout changesContainer;
    private LinearLayout topView;
    private MarketChangesFragment marketChangesFragment;
    private Subscription refreshSubscription;
    /**
     * Set by prepareData so the next load starts over from the latest trading day.
     * resolveStartTime clears it, and polling is skipped while it is set.
     */
    private boolean forceRefresh = false;
    private TextView timeText;
    private LinearLayout calendarButton;

    /**
     * Midnight, in the device time zone, of the date picked in the calendar popup; 0 until a date
     * is picked. It is the start time whenever isToday is false.
     */
    private long selectedDate = 0;

    /**
     * False while a past date is shown. Polling then does nothing, and appendData replaces the
     * list instead of prepending to it.
     */
    private boolean isToday = true;

    /**
     * Reused buffer for getLocationInWindow; only the y value is read.
     */
    private int[] locationOffset = new int[2];
    private StockColorHelper colorHelper;
    /**
     * Fixed to GMT+8 and shared by truncateToDay and getLatestTradingDay, so day boundaries follow
     * that zone rather than the device's.
     */
    private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

    // Dates that getLatestTradingDay() skips, besides weekends
    private ArrayList<Long> tradingDays = null;


    public static StockChangesFragment newInstance(StockQuote quote, TabPageController.TabTitle title) {
        StockChangesFragment fragment = new StockChangesFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putString("title", title.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadContent() {
        if (changesList != null) {
            changesList.scrollToPosition(0);
        }

    }

    @Override
    public void prepareData() {
        // Full reload: the flag makes resolveStartTime clear the list, and loadTradingDays ends by
        // calling loadChangesData.
        forceRefresh = true;
        loadTradingDays();
    }

    @Override
    public void onFirstShown() {

        loadTradingDays();
    }

    @Override
    public void loadData() {
        colorHelper = StockColorHelper.getInstance();
        initHeaderViews();
        // Deferred with post until the list's next pass, after the header holding the
        // fl_stock_detail_changes container has been attached.
        changesList.post(new Runnable() {
            @Override
            public void run() {
                addMarketChangesFragment();
            }
        });
        bindCalendarButton();


    }


    /**
     * Sets the move, add, change and remove durations to 0, so rows that polling inserts at the
     * top appear without an animated shift.
     */
    public static class ZeroDurationItemAnimator extends com.smilehacker.lego.util.NoAlphaDefaultItemAnimator {
        private long zeroDuration = 0L;

        public ZeroDurationItemAnimator() {

            setMoveDuration(zeroDuration);
            setAddDuration(zeroDuration);
            setChangeDuration(zeroDuration);
            setRemoveDuration(zeroDuration);
        }
    }


    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_changes_view;
    }

    /**
     * Requests the trade calendar from thirteen months before now (minus one year and one month,
     * on the device calendar) up to now. On error nothing changes: the button stays disabled, and
     * because tradingDays stays null, polling asks again.
     */
    private void loadTradingDays() {
        Date now = new Date();
        long end = now.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.YEAR, -1);
        calendar.add(Calendar.MONTH, -1);
        long start = calendar.getTimeInMillis();
        ApiManager.getHttpClient().getTradeCalendar("", start, end, false, new HttpCallback<WinnersListBean>() {
            @Override
            public void onResponse(WinnersListBean winnersListBean) {
                tradingDays = winnersListBean.getDates();
                // The calendar picks among the trading days, so it opens once they are known.
                if (calendarButton != null) {
                    calendarButton.setEnabled(true);
                }
                // Order matters: tradingDays is stored before loadChangesData and
                // getLatestTradingDay run, because both read it.
                loadChangesData();
                if (marketChangesFragment != null) {
                    marketChangesFragment.setTimestamp(getLatestTradingDay());
                }
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }

    /**
     * The label starts at today's date in the device time zone. The button stays disabled until
     * loadTradingDays enables it.
     */
    private void bindCalendarButton() {
        timeText.setText(TimeFormatUtil.format(new Date(), "yyyy-MM-dd"));
        calendarButton.setEnabled(false);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarPopup();
            }
        });
    }




    /**
     * isAdded guards against the posted call running after the fragment is detached. The chart
     * fragment is created only once; later calls change nothing.
     */
    private void addMarketChangesFragment() {
        if (!isAdded())
            return;
        if (marketChangesFragment == null) {
            marketChangesFragment = new MarketChangesFragment();
            ChartStock chartStock = StockUtils.toChartStock(stockQuote);
            marketChangesFragment.setApiClient(new TimeSharingRepository(this));
            marketChangesFragment.setStock(chartStock);
            marketChangesFragment.setClickListener(new MarketChangesView.OnDynamicClickListener() {
                @Override
                public void onChangeClick(DyNamicData dynamicData) {
                    // Ignores changes that have no first stock; only the first listed stock's
                    // symbol is opened.
                    if (dynamicData == null || dynamicData.getStocks() == null || dynamicData.getStocks().size() <= 0 || dynamicData.getStocks().get(0) == null)
                        return;
                    DyNamicData.StocksBean stocksBean = dynamicData.getStocks().get(0);
                    if (!TextUtils.isEmpty(stocksBean.getSymbol())) {
                        StockChangesFragment.this.startActivity(IntentHelper.buildStockIntentByCode(StockChangesFragment.this.getContext(), stocksBean.getSymbol()));
                    }
                }

                @Override
                public void onChartClick(View view) {
                }
            });
            // commitAllowingStateLoss keeps the commit from throwing if the fragment state has
            // already been saved when the posted call runs.
            getChildFragmentManager().beginTransaction().add(R.id.fl_stock_detail_changes, marketChangesFragment).commitAllowingStateLoss();
        }

    }

    private void loadChangesData() {

        long startTime = resolveStartTime();
        // The end is the last millisecond of the start's GMT+8 day. Example: a start 10 hours
        // after midnight still gives end = midnight + 86,400,000 - 1, which is 23:59:59.999 of
        // that day.
        long endTime = truncateToDay(startTime) + getOneDayMillis() - 1;

        ApiManager.getHttpClient().getMarketChanges(String.valueOf(startTime), String.valueOf(endTime), new HttpCallback<List<DyNamicData>>() {
            @Override
            public void onResponse(List<DyNamicData> dyNamicList) {
                if (dyNamicList == null) {
                    return;
                }
                handleChangesData(dyNamicList);
            }

            @Override
            public void onError(SNBFClientException e) {
                Logger.INSTANCE.d(e.toString());
            }
        });
    }

    /**
     * synchronized keeps each append and the visible-row lookup that follows it together. Quotes
     * are fetched only if the visible rows yield at least one symbol.
     */
    private synchronized void handleChangesData(List<DyNamicData> dyNamicList) {
        appendData(dyNamicList);
        String symbols = buildVisibleSymbols();
        if (TextUtils.isEmpty(symbols)) {
            return;
        }
        loadQuotes(symbols);
    }

    private void loadQuotes(String symbols) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getQuotes(symbols, false, new HttpCallback<List<StockQuote>>() {
            @Override
            public void onResponse(List<StockQuote> stockQuotes) {
                if (stockQuotes == null)
                    return;
                for (StockQuote quote : stockQuotes) {
                    // Patches the percent TextViews tagged with the symbol in the rows currently
                    // attached, writing only when the formatted text differs. The percent is then
                    // stored in the adapter, so rows bound later show it too.
                    for (int i = 0; i < changesList.getChildCount(); i++) {
                        View view = changesList.getChildAt(i);
                        if (view != null) {
                            TextView percentTV = (TextView) view.findViewWithTag(quote.symbol);
                            if (percentTV != null) {
                                String percent = NumberFormatUtil.formatPercent(quote.percent, 2);
                                if (!percentTV.getText().toString().equals(percent)) {
                                    percentTV.setText(percent);
                                    percentTV.setTextColor(colorHelper.getColor(quote.percent));
                                }
                            }
                        }
                    }
                    adapter.updatePercent(quote.symbol, quote.percent);
                }
            }

            @Override
            public void onError(SNBFClientException e) {

            }

        });
    }

    @Nullable
    private String buildVisibleSymbols() {
        if (changesList == null) {
            return null;
        }
        // Resets y before getLocationInWindow fills the buffer.
        locationOffset[1] = 0;
        changesList.getLocationInWindow(locationOffset);
        // Screen height left below the list's top, minus a fixed 74dp
        int availableHeight = DisplayUtils.getScreenHeight(getContext()) - locationOffset[1] - DisplayUtils.dipToPx(getContext(), 74.0F);
        // Example: a 1920px screen, the list top at y=600 and 74dp at density 3 (222px) give
        // 1098px. Zero or less leaves no room, so nothing is fetched.
        if (availableHeight <= 0) {
            return null;
        }
        // The layout manager turns that height into first and last positions; if either is
        // negative there is no range and no request is made.
        layoutManager.updateOffsetRange(adapter, availableHeight);
        if (layoutManager.getFirstOffsetPosition() < 0 || layoutManager.getLastOffsetPosition() < 0)
            return null;
        return collectSymbols(layoutManager.getFirstOffsetPosition(), layoutManager.getLastOffsetPosition());
    }

    /**
     * Today: with forceRefresh set the list is cleared, so the start becomes the latest trading
     * day's midnight; otherwise it is the newest item's timestamp + 1, so items already shown are
     * not requested again. Past date: selectedDate. forceRefresh is cleared on every call.
     */
    private long resolveStartTime() {
        long startTime;
        if (isToday) {
            if (forceRefresh) {
                if (dataList != null) {
                    dataList.clear();
                }
            }
            if (dataList != null && dataList.size() > 0) {
                startTime = dataList.get(0).getTimestamp() + 1;
            } else {
                startTime = getLatestTradingDay();
            }
        } else {
            startTime = selectedDate;
        }
        forceRefresh = false;
        return startTime;
    }


    /**
     * The header holds the chart container, the date label and the calendar button.
     * setHeaderAndEmpty(true) keeps the header shown beside the empty view, so the calendar stays
     * reachable on a day with no changes.
     */
    private void initHeaderViews() {
        changesList = (RecyclerView) findView(R.id.rcl_list);
        adapter = new StockDetailChangesAdapter(getContext());
        layoutManager = new OffsetLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        changesList.setLayoutManager(layoutManager);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_changes_view_header, changesList, false);
        changesContainer = (FrameLayout) headerView.findViewById(R.id.fl_stock_detail_changes);
        topView = (LinearLayout) headerView.findViewById(R.id.ll_top_view);
        calendarButton = (LinearLayout) headerView.findViewById(R.id.ll_calendar);
        timeText = (TextView) headerView.findViewById(R.id.tv_time);
        adapter.addHeaderView(headerView);
        adapter.setEmptyView(R.layout.empty_view, changesList);
        adapter.setHeaderAndEmpty(true);
        changesList.setAdapter(adapter);
        changesList.setItemAnimator(new ZeroDurationItemAnimator());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Polling runs only between onResume and onPause; onDestroyView stops it as well.
        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPolling();
    }

    public void startPolling() {
        // Cancels any earlier subscription so repeated calls do not stack timers.
        stopPolling();
        refreshSubscription = ThreadUtils.BACKGROUND_SCHEDULER.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                // Runs first after 5 s and then every 5 s on a background thread. It does nothing
                // for a past date, while a full reload is pending, or while the market is closed.
                if (!isToday || forceRefresh)
                    return;
                if (StockTypeUtils.isMarketOpen()) {
                    // Loading touches views, so it moves to the UI thread. If the trading days
                    // never arrived they are requested again instead, and that response loads the
                    // changes.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(tradingDays!=null){
                                loadChangesData();
                            }else{
                                loadTradingDays();
                            }


                        }
                    });
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    public void stopPolling() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    /**
     * Today: a non-empty batch is inserted at position 0 (newest first); an empty one leaves the
     * list as is. Past date: the batch replaces the list, even when empty. In both cases dataList
     * is rebound to the adapter's list, and the chart receives that same list.
     */
    public void appendData(List<DyNamicData> dynamicList) {
        if (adapter == null) {
            return;
        }
        if (isToday) {
            if(dynamicList!=null&&dynamicList.size()>0){
                adapter.addData(0, dynamicList);
                dataList = adapter.getData();
                marketChangesFragment.setChangesList(dataList);
            }
        } else {
            adapter.setNewData(dynamicList);
            dataList = adapter.getData();
            marketChangesFragment.setChangesList(dataList);
        }
    }

    /**
     * Collects the distinct symbols of dataList rows from startIndex inclusive to endIndex
     * exclusive, in first-seen order. Rows holding [A, B], [] and [B, C] give A, B, C. Returns an
     * empty string when dataList has no more than endIndex items.
     */
    private String collectSymbols(int startIndex, int endIndex) {
        if (adapter == null) {
            return "";
        }
        List<String> allSymbols = new ArrayList<>();
        if(dataList!=null && dataList.size()>endIndex){
            for (int i = startIndex; i < endIndex; i++) {
                List<DyNamicData.StocksBean> stocks = dataList.get(i).getStocks();
                if (stocks == null || stocks.size() <= 0) {
                    continue;
                }
                for (int k = 0; k < stocks.size(); k++) {
                    if (!allSymbols.contains(stocks.get(k).getSymbol())) {
                        allSymbols.add(stocks.get(k).getSymbol());
                    }
                }
            }
        }

        return NumberFormatUtil.join(allSymbols, "");
    }

    /**
     * Full-screen focusable popup with a transparent background; the interceptor returns false so
     * touches reach the calendar. The calendar receives the latest trading day, the current
     * selection and tradingDays.
     */
    private void showCalendarPopup() {
        View parent = View.inflate(getContext(), R.layout.stock_detail_changes_calendar, null);
        final CalendarView calendarView = (CalendarView) parent.findViewById(R.id.calendar);
        final PopupWindow popupWindow = new PopupWindow(parent, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        calendarView.setDate(getLatestTradingDay(), selectedDate, tradingDays);
        calendarView.setCalendarFragmentLinistener(new CalendarView.OnCalendarClickListener() {
            @Override
            public void onCalendarBgClick() {
                popupWindow.dismiss();
            }

            @Override
            public void onDateClick(String date) {
                // Parses the date as yyyy-MM-dd in the device time zone; it counts as today only
                // if it equals today's formatted date. The label and chart follow the new date,
                // then prepareData forces a full reload. A string that fails to parse is logged
                // and changes nothing.
                popupWindow.dismiss();
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date time = simpleDateFormat.parse(date);
                    selectedDate = time.getTime();
                    String today = simpleDateFormat.format(new Date());
                    if (today.equals(date)) {
                        isToday = true;
                    } else {
                        isToday = false;
                    }
                    timeText.setText(date);
                    if (marketChangesFragment != null) {
                        marketChangesFragment.setTimestamp(selectedDate);
                    }
                    prepareData();
                } catch (ParseException e) {
                    Logger.INSTANCE.error(e);
                }
            }
        });

        popupWindow.showAsDropDown(getView());
    }

    /**
     * Starts at today's GMT+8 midnight and steps back one day while that day is a Saturday or
     * Sunday, or its midnight appears in tradingDays. Example: on a Sunday, with none of those
     * days listed, it steps back two days to Friday's midnight.
     */
    private long getLatestTradingDay() {
        long time = truncateToDay(System.currentTimeMillis());
        calendar.setTime(new Date(time));
        // contains compares exact milliseconds, so only entries equal to a GMT+8 midnight match.
        while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || (tradingDays != null && tradingDays.contains(time))) {
            time -= getOneDayMillis();
            calendar.setTime(new Date(time));
        }
        return time;
    }

    /**
     * Overwrites the shared calendar's time and returns that day's GMT+8 midnight; for example,
     * 14:30 GMT+8 maps to 00:00 of the same day.
     */
    private long truncateToDay(long timestamp) {
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private long getOneDayMillis() {
        // 86,400,000 ms, which fits in an int without overflow; GMT+8 has no daylight-saving
        // shifts, so every day has this length.
        return 24 * 60 * 60 * 1000;
    }
}
