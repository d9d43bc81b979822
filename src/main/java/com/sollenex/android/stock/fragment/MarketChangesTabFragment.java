/*
 * Hosts a MarketChangesFragment child and feeds it "SH000001" data through a chain of requests.
 * onActivityCreated adds the child and calls loadQuote. A matching quote sets quoteLoaded, gives
 * the child its chart stock and click handlers, then calls loadWinners. loadWinners stores
 * tradeDates and calls loadMarketChanges, which fetches changes for the day chosen by
 * findLastTradingDay and hands a non-empty list to the child. refresh resumes at the first step
 * not yet done, and all day arithmetic uses one Calendar fixed to GMT+8.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.stock.cache.TimeSharingRepository;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.winnerslist.bean.WinnersListBean;
import com.sollenex.android.stockchart.MarketChanges.MarketChangesFragment;
import com.sollenex.android.stockchart.MarketChanges.MarketChangesView;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MarketChangesTabFragment extends BaseFragment {

    private boolean quoteLoaded = false;
    private View rootView;
    private MarketChangesFragment marketChanges;
    private View moreView;
    private ArrayList<Long> tradeDates = null;
    /**
     * Shared by truncateToDay and findLastTradingDay, and both set its time before reading it, so
     * an earlier value never leaks into a result; day boundaries are GMT+8 midnights, not
     * device-local ones.
     */
    private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quote_center_market_changes, container, false);
        moreView = rootView.findViewById(R.id.title_to_more);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        marketChanges = new MarketChangesFragment();
        marketChanges.setApiClient(new TimeSharingRepository(MarketChangesTabFragment.this));
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_changes_container, marketChanges);
        // commitNowAllowingStateLoss runs the transaction at once, so marketChanges is attached
        // before the quote request is sent, and it does not throw if state was already saved.
        ft.commitNowAllowingStateLoss();
        // 先查个股,里面有api依赖
        loadQuote("SH000001");
    }

    public void refresh() {
        if (!isAdded()) {
            return;
        }
        // Each branch restarts the chain at the first missing step; for example, if the quote
        // succeeded but the winners request failed, tradeDates is still null and only loadWinners
        // is retried.
        if (!quoteLoaded) {
            loadQuote("SH000001");
        } else if (tradeDates == null) {
            loadWinners();
        } else {
            loadMarketChanges();
        }
    }


    private void loadQuote(final String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        // touch the API manager before using its client
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchQuote(symbol, new ClientCallback<StockQuote>(this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                // Only network, timeout and SSL handshake failures show a message; any other
                // failure is silent and leaves quoteLoaded false for the next refresh.
                if (exception instanceof SNBFNetworkException || exception instanceof SNBFTimeoutException
                    || exception instanceof SNBFSSLHandshakeException) {
                    ToastUtils.showToast(MarketChangesTabFragment.this.getString(R.string.net_error));
                }
            }

            @Override
            public void onSuccess(StockQuote quote) {
                // A quote for a different symbol than the one requested is dropped without setting
                // quoteLoaded.
                if (!TextUtils.equals(symbol, quote.symbol)) {
                    return;
                }
                // Set before the UI wiring, so any later refresh skips straight to loadWinners or
                // loadMarketChanges.
                quoteLoaded = true;
                ChartStock chartStock = StockUtils.toChartStock(quote);
                marketChanges.setStock(chartStock);
                // A tap on a change item, a tap on the chart and a tap on the "more" view all open
                // the same detail screen for this quote.
                marketChanges.setClickListener(new MarketChangesView.OnDynamicClickListener() {
                    @Override
                    public void onChangeClick(DyNamicData data) {
                        openDetail(quote);
                    }

                    @Override
                    public void onChartClick(View v) {
                        openDetail(quote);
                    }
                });
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDetail(quote);
                    }
                });
                loadWinners();
            }
        });
    }

    private void openDetail(StockQuote quote) {
        Intent intent = IntentHelper.buildStockIntentByCode(getContext(), quote.symbol);
        // The extra selects the CHANGES tab on the detail screen, and each opening also records a
        // TrackEvent.
        intent.putExtra("extra_tab_name", TabPageController.TabTitle.CHANGES.value);
        startActivity(intent);
        EventTracker.track(new TrackEvent(2800, 121));
    }


    private void loadWinners() {
        // The window runs from one year and one month before now (t1) up to now (t2), computed
        // with a default-zone Calendar rather than the shared GMT+8 one.
        Date now = new Date();
        long t2 = now.getTime();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.YEAR, -1);// 一年前
        c.add(Calendar.MONTH, -1); // 一个月前
        long t1 = c.getTimeInMillis();
        ApiManager.getHttpClient().fetchWinnersList("CN", t1, t2, false, new HttpCallback<WinnersListBean>() {
            @Override
            public void onSuccess(WinnersListBean result) {
                // Once tradeDates is non-null, refresh takes the loadMarketChanges branch;
                // findLastTradingDay below already sees the new list.
                tradeDates = result.getDates();
                loadMarketChanges();
                // 如果marketChanges已经显示,更新最新交易日期
                if (marketChanges != null) {
                    marketChanges.setTimestamp(findLastTradingDay());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    private void loadMarketChanges() {
        // timestamp is already a GMT+8 midnight, so start equals it and end is start + 86,400,000
        // − 1, the last millisecond of that day; the request covers exactly one GMT+8 day.
        long timestamp = findLastTradingDay();
        long start = truncateToDay(timestamp);
        long end = start + dayMillis() - 1;
        ApiManager.getHttpClient().fetchMarketChanges(String.valueOf(timestamp),String.valueOf(end), new HttpCallback<List<DyNamicData>>() {

            @Override
            public void onSuccess(List<DyNamicData> result) {
                if (result == null) {
                    return;
                }
                showChanges(result);
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    public void showChanges(List<DyNamicData> changes) {
        if (changes == null || changes.size() == 0) {
            return;
        }
        if (marketChanges != null) {
            marketChanges.setChangesList(changes);
        }
    }

    /**
     * Walks back one day at a time from today's GMT+8 midnight, stepping over Saturdays, Sundays
     * and any day whose midnight value is in tradeDates. For example, run on a Sunday it checks
     * Saturday and then Friday, and returns Friday's midnight unless that exact value is in
     * tradeDates. Matching needs exact Long equality with a midnight timestamp.
     */
    private long findLastTradingDay() {
        long timestamp = truncateToDay(System.currentTimeMillis());
        calendar.setTime(new Date(timestamp));
        while (true) {
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || (tradeDates != null && tradeDates.contains(timestamp))) {
                timestamp -= dayMillis();
                calendar.setTime(new Date(timestamp));
            } else {
                break;
            }
        }

        return timestamp;
    }

    /**
     * 它会把时间设置成当天的起始时刻，也即零点过0秒0毫秒
     */
    private long truncateToDay(long timestamp) {
        // An input at 01:30 GMT+8 maps to 00:00 of that same GMT+8 day, even though it is still
        // the previous evening in UTC.
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private long dayMillis() {
        // 86,400,000 fits in an int and is widened to long on return; a fixed length is exact here
        // because the calendar's zone, GMT+8, has no daylight-saving shifts.
        return 24 * 60 * 60 * 1000;
    }
}
