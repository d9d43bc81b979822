/*
 * Tracks which column a quote list page is sorted on and in which direction, builds the labels
 * that page can sort by, and sorts StockQuote lists by one of those labels. A column click updates
 * sortKey and sortState, posts a SortEvent on the default EventBus and sends a tracking event.
 * sortQuotes is a separate call: it takes a label and an order multiplier and sorts with one
 * comparator per label. refreshOptions rebuilds the shared options list in place and can clear the
 * sort when the current key is no longer offered. Static helpers convert market capital between
 * currencies using rates from preferences, and compute percent change against a past price.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.stock.cache.StockSettingManager;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QuoteSortController {
    /**
     * Labels the page can sort by, rebuilt in place by refreshOptions; getOptions hands out this
     * same list, so holders see every later change.
     */
    private ArrayList<String> options = new ArrayList<>();
    // 0 means unsorted
    public int sortState = 0;
    /**
     * Label of the sorted column; the empty string means no column, and it goes with sortState 0.
     */
    public String sortKey = "";
    /**
     * When true on a pageType 1 page, the saved index titles are appended to the options and
     * selectNextItem does nothing.
     */
    private boolean includeWatchlist;
    /**
     * Chooses the label set in refreshOptions: 1, 2 and 3 each have their own three labels, and
     * any other value leaves the options empty.
     */
    private int pageType;
    /**
     * Kept only for the currency conversion in the total market capital sort.
     */
    private Context context;

    /**
     * Passing true clears any sort before the first options list is built, so a new controller
     * starts unsorted.
     */
    public QuoteSortController(Context context,int pageType,boolean includeWatchlist) {
        this.includeWatchlist = includeWatchlist;
        this.pageType = pageType;
        this.context = context;
        refreshOptions(true);
    }

    // Repeated clicks on the same column cycle through -1, 1 and unsorted
    public void onColumnClick(String column) {
        // Clicking the sorted column again moves through -1, then 1, then unsorted; unsorted also
        // clears sortKey so the column no longer counts as selected.
        if (TextUtils.equals(column, sortKey)) {
            if (sortState == -1) {
                sortState = 1;
            } else if (sortState == 1) {
                sortKey = "";
                sortState = 0;
            } else if (sortState == 0) {
                sortState = -1;
            }
        } else {
            // A different column starts at -1 and replaces the previous key, so its earlier
            // direction is not remembered.
            sortKey = column;
            sortState = -1;
        }
        // The event is posted after the state changes, so subscribers receive the new key and
        // direction, plus the clicked column even when the key was just cleared.
        postSortEvent(column);
        // The tracking code maps the new state as 1 to 2, -1 to 1 and 0 to 0; for example, a
        // second click on the same column sends order "2".
        int orderCode = toOrderCode(sortState);
        TrackEvent event = new TrackEvent(1200, 34);
        event.put("name", column);
        event.put("order", String.valueOf(orderCode));
        EventTracker.track(event);
    }

    /**
     * Uses the five-argument SortEvent, so mode is 2: symbol carries the current sortKey, order
     * carries sortState, name carries the clicked column and flag carries includeWatchlist.
     */
    public void postSortEvent(String column) {
        EventBus.getDefault().post(new SortEvent(pageType, sortKey, sortState, column, includeWatchlist));
    }

    /**
     * Returns the live list, not a copy; refreshOptions and replaceThirdOption change it under the
     * caller.
     */
    public ArrayList<String> getOptions() {
        return options;
    }

    /**
     * With true, the sort is always cleared first. With false, the sort is kept unless a pageType
     * 1 key outside the three fixed labels is missing from a non-empty saved title list.
     */
    public void refreshOptions(boolean resetWhenOptionNotContains) {
        options.clear();
        if (resetWhenOptionNotContains) {
            sortKey = "";
            sortState = 0;
        }
        // The first three labels added for pageType 1 are the same three that isDefaultSortKey
        // checks.
        if (pageType == 1) {
            options.add("股票");
            options.add("最新价");
            options.add("涨跌幅");
            // Saved index titles are appended only in gesture mode or when the watchlist is
            // included; otherwise the list stays at three, which replaceThirdOption and
            // containsOption need.
            if (StockSettingManager.isGestureMode() || includeWatchlist) {
                ArrayList<String> saved = StockSettingManager.getEnabledIndexTitles();
                if (saved != null && saved.size() > 0) {
                    options.addAll(saved);
                }
            }
            // Only keys outside the fixed labels are checked, because the fixed labels are always
            // present. If the saved list is null or empty, the key is kept even though no such
            // column was added.
            if (!resetWhenOptionNotContains && !isDefaultSortKey(sortKey)) {
                ArrayList<String> saved = StockSettingManager.getEnabledIndexTitles();
                // For example, a sort on a title that was removed from the saved settings is
                // dropped here, with its direction reset to 0.
                if (saved != null && saved.size() > 0 && !saved.contains(sortKey)) {
                    sortKey = "";
                    sortState = 0;
                }
            }
        } else if (pageType == 2) {
            // Pages 2 and 3 have no extra columns, so their options are always exactly three.
            options.add("基金");
            options.add("最新净值");
            options.add("涨跌幅");
        } else if (pageType == 3) {
            options.add("组合");
            options.add("净值");
            options.add("日收益");
        }
    }

    /**
     * Volume used to order the volume column: for CN stocks with a non-zero lot size it is volume
     * divided by lot size, so a volume of 12000 with lot size 100 ranks as 120.
     */
    private double getAdjustedValue(StockQuote quote) {
        // The lot size check avoids dividing by zero; a CN stock with lot size 0 falls through to
        // its raw volume.
        if (quote != null && StockTypeUtils.isCnStock(quote.getType()) && quote.getLotSize() != 0) {
            return quote.getVolume() / quote.getLotSize();
        }
        // A null quote counts as 0, the same way the comparators treat null entries.
        return quote == null ? 0 : quote.getVolume();
    }

    /**
     * True for both directions; false only after a third click, a reset, or a refresh that dropped
     * the key.
     */
    public boolean isSorted() {
        return sortState != 0;
    }

    /**
     * The sortKey parameter hides the field, so the label passed in decides the comparator
     * whatever the controller's state. The result of each comparison is multiplied by order, so 1
     * keeps ascending order and -1 reverses it, while the early fixed returns ignore order.
     */
    public void sortQuotes(List<StockQuote> quotes, String sortKey, int order, boolean sortMarketCapByRmb) {
        try {
            // A String switch; a null label would throw inside the try and be caught below,
            // leaving the list unsorted.
            switch (sortKey) {
                case "最新价":
                    // Price order with special statuses pushed down: both prices zero ties first,
                    // then UNLISTED, SUSPEND and DELIST quotes are placed after others, and only
                    // then are prices compared.
                    Collections.sort(quotes, (o1, o2) -> {
                        // Two zero prices tie before any status check, so two zero-price quotes
                        // keep their relative order even when their statuses differ.
                        if (o1 != null && o2 != null && o1.getCurrent() == 0 && o2.getCurrent() == 0) {
                            return 0;
                        }
                        // Returns 1 only when o2 lacks the same status, so two UNLISTED quotes
                        // fall through and are compared by price. The fixed 1 and -1 are not
                        // multiplied by order, so these rows stay at the end in both directions.
                        if (o1 != null && o1.getStatus() == StockStatus.UNLISTED.value() && (o2 == null || o2.getStatus() != StockStatus.UNLISTED.value())) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.UNLISTED.value() && (o1 == null || o1.getStatus() != StockStatus.UNLISTED.value())) {
                            return -1;
                        }
                        if (o1 != null && o1.getStatus() == StockStatus.SUSPEND.value() && (o2 == null || o2.getStatus() != StockStatus.SUSPEND.value())) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.SUSPEND.value() && (o1 == null || o1.getStatus() != StockStatus.SUSPEND.value())) {
                            return -1;
                        }
                        if (o1 != null && o1.getStatus() == StockStatus.DELIST.value() && (o2 == null || o2.getStatus() != StockStatus.DELIST.value())) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.DELIST.value() && (o1 == null || o1.getStatus() != StockStatus.DELIST.value())) {
                            return -1;
                        }
                        // Null entries compare as price 0. For example, with order -1, prices 5
                        // and 8 give Double.compare(5, 8) = -1, times -1 = 1, so 8 comes first.
                        return Double.compare(o1 != null ? o1.getCurrent() : 0, o2 != null ? o2.getCurrent() : 0) * order;
                    });
                    break;
                case "最新净值":
                    // Fund net value order: each status test returns as soon as one side has the
                    // status, without checking whether the other side shares it.
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getCurrent() == 0 && o2.getCurrent() == 0) {
                            return 0;
                        }
                        // The status checks run in the order UNLISTED, SUSPEND, DELIST, so the
                        // first status that matches o1 or o2 decides the result before any value
                        // is compared.
                        if (o1 != null && o1.getStatus() == StockStatus.UNLISTED.value()) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.UNLISTED.value()) {
                            return -1;
                        }
                        if (o1 != null && o1.getStatus() == StockStatus.SUSPEND.value()) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.SUSPEND.value()) {
                            return -1;
                        }
                        if (o1 != null && o1.getStatus() == StockStatus.DELIST.value()) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.DELIST.value()) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getCurrent() : 0, o2 != null ? o2.getCurrent() : 0) * order;
                    });
                    break;
                case "净值":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getCurrent() == 0 && o2.getCurrent() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getStatus() == StockStatus.UNLISTED.value()) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.UNLISTED.value()) {
                            return -1;
                        }
                        if (o1 != null && o1.getStatus() == StockStatus.SUSPEND.value()) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.SUSPEND.value()) {
                            return -1;
                        }
                        if (o1 != null && o1.getStatus() == StockStatus.DELIST.value()) {
                            return 1;
                        }
                        if (o2 != null && o2.getStatus() == StockStatus.DELIST.value()) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getCurrent() : 0, o2 != null ? o2.getCurrent() : 0) * order;
                    });
                    break;
                case "5日涨幅":
                    // The period-change columns from 5 to 250 days share one pattern and differ
                    // only in which past price getter is used.
                    Collections.sort(quotes, (o1, o2) -> {
                        // A quote with no past price is placed after others in both directions,
                        // because the fixed 1 and -1 are not multiplied by order.
                        if (o1 != null && o1.getPt5() == null) {
                            return 1;
                        }
                        if (o2 != null && o2.getPt5() == null) {
                            return -1;
                        }
                        // The change is calcChangeRate(current, past price); with current 11 and a
                        // 5-day price of 10 it is (11 - 10) * 100 / 10 = 10.0.
                        return Double.compare(o1 != null ? calcChangeRate(o1.current, o1.getPt5()) : 0, o2 != null ? calcChangeRate(o2.current, o2.getPt5()) : 0) * order;
                    });
                    break;
                case "10日涨幅":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o1.getPt10() == null) {
                            return 1;
                        }
                        if (o2 != null && o2.getPt10() == null) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? calcChangeRate(o1.current, o1.getPt10()) : 0, o2 != null ? calcChangeRate(o2.current, o2.getPt10()) : 0) * order;
                    });
                    break;
                case "20日涨幅":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o1.getPt20() == null) {
                            return 1;
                        }
                        if (o2 != null && o2.getPt20() == null) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? calcChangeRate(o1.current, o1.getPt20()) : 0, o2 != null ? calcChangeRate(o2.current, o2.getPt20()) : 0) * order;
                    });
                    break;
                case "60日涨幅":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o1.getPt60() == null) {
                            return 1;
                        }
                        if (o2 != null && o2.getPt60() == null) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? calcChangeRate(o1.current, o1.getPt60()) : 0, o2 != null ? calcChangeRate(o2.current, o2.getPt60()) : 0) * order;
                    });
                    break;
                case "120日涨幅":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o1.getPt120() == null) {
                            return 1;
                        }
                        if (o2 != null && o2.getPt120() == null) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? calcChangeRate(o1.current, o1.getPt120()) : 0, o2 != null ? calcChangeRate(o2.current, o2.getPt120()) : 0) * order;
                    });
                    break;
                case "250日涨幅":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o1.getPt250() == null) {
                            return 1;
                        }
                        if (o2 != null && o2.getPt250() == null) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? calcChangeRate(o1.current, o1.getPt250()) : 0, o2 != null ? calcChangeRate(o2.current, o2.getPt250()) : 0) * order;
                    });
                    break;
                case "日收益":
                case "涨跌幅":
                    // Shared by the stock and fund change column and the portfolio daily gain
                    // column; which value is compared depends on pageType.
                    Collections.sort(quotes, (o1, o2) -> {
                        // Any quote whose cubeClosedAt is set to something other than the epoch
                        // Date(0) goes after others, before any value is looked at; a null or
                        // epoch date counts as not closed.
                        if (o1 != null && o1.getCubeClosedAt() != null && !o1.getCubeClosedAt().equals(new Date(0))) {
                            return 1;
                        }

                        if (o2 != null && o2.getCubeClosedAt() != null && !o2.getCubeClosedAt().equals(new Date(0))) {
                            return -1;
                        }

                        // Pages 1 and 2 compare percent with suspended and delisted quotes pushed
                        // down; every other pageType compares cubeDailyGain with no status
                        // handling.
                        if (pageType == 1 || pageType == 2) {
                            if (o1 != null && o2 != null && o1.getPercent() == 0 && o2.getPercent() == 0) {
                                return 0;
                            }
                            // SUSPEND is tested before DELIST, so a suspended quote on either side
                            // decides the result first.
                            if (o1 != null && o1.getStatus() == StockStatus.SUSPEND.value()) {
                                return 1;
                            }
                            if (o2 != null && o2.getStatus() == StockStatus.SUSPEND.value()) {
                                return -1;
                            }
                            if (o1 != null && o1.getStatus() == StockStatus.DELIST.value()) {
                                return 1;
                            }
                            if (o2 != null && o2.getStatus() == StockStatus.DELIST.value()) {
                                return -1;
                            }
                            return Double.compare(o1 != null ? o1.getPercent() : 0, o2 != null ? o2.getPercent() : 0) * order;
                        } else {
                            // Two zero gains tie; a single zero gain is still ranked normally, so
                            // negative gains sort below it in ascending order.
                            if (o1 != null && o2 != null && o1.getCubeDailyGain() == 0 && o2.getCubeDailyGain() == 0) {
                                return 0;
                            }
                            return Double.compare(o1 != null ? o1.getCubeDailyGain() : 0, o2 != null ? o2.getCubeDailyGain() : 0) * order;
                        }
                    });
                    break;
                case "涨跌额":
                    // Here a zero change is an ordinary value: only two zeros tie early, and
                    // negative changes rank below zero.
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getChange() == 0 && o2.getChange() == 0) {
                            return 0;
                        }
                        return Double.compare(o1 != null ? o1.getChange() : 0, o2 != null ? o2.getChange() : 0) * order;
                    });
                    break;
                case "成交额":
                    // The traded amount comparator follows the same rule as the change amount:
                    // zero is ranked as a number, not pushed to the end.
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getAmount() == 0 && o2.getAmount() == 0) {
                            return 0;
                        }
                        return Double.compare(o1 != null ? o1.getAmount() : 0, o2 != null ? o2.getAmount() : 0) * order;
                    });
                    break;
                case "成交量":
                    // The zero tie looks at raw volume, while the ordering uses getAdjustedValue,
                    // so CN stocks are ranked by volume divided by lot size.
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getVolume() == 0 && o2.getVolume() == 0) {
                            return 0;
                        }
                        return Double.compare(o1 != null ? getAdjustedValue(o1) : 0, o2 != null ? getAdjustedValue(o2) : 0) * order;
                    });
                    break;
                case "换手率":
                    // Turnover is held as text, so it is parsed for each comparison.
                    Collections.sort(quotes, (o1, o2) -> {
                        // A null value or the "--" placeholder sends the quote to the end in both
                        // directions.
                        if (o1 != null && (null == o1.getTurnoverRate() | TextUtils.equals(o1.getTurnoverRate(), "--"))) {
                            return 1;
                        }
                        if (o2 != null && (null == o2.getTurnoverRate() | TextUtils.equals(o2.getTurnoverRate(), "--"))) {
                            return -1;
                        }
                        // Takes the text before the first "%" as a number, so "3.25%" compares as
                        // 3.25; text that does not parse throws, and the exception is caught at
                        // the end of the method.
                        return Double.compare(o1 != null ? Double.valueOf(o1.getTurnoverRate().split("%")[0]) : 0, o2 != null ? Double.valueOf(o2.getTurnoverRate().split("%")[0]) : 0) * order;
                    });
                    break;
                case "振幅":
                    // From the amplitude column onward, most numeric columns treat exactly 0 as no
                    // data: two zeros tie, and a single zero goes after every non-zero value in
                    // both directions.
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getAmplitude() == 0 && o2.getAmplitude() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getAmplitude() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getAmplitude() == 0) {
                            return -1;
                        }
                        // Only non-zero values reach this compare, so the order multiplier never
                        // moves zero rows to the top.
                        return Double.compare(o1 != null ? o1.getAmplitude() : 0, o2 != null ? o2.getAmplitude() : 0) * order;
                    });
                    break;
                case "总市值":
                    // Total market capital uses the zero-last rule, with optional currency
                    // conversion before the compare.
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getMarketCapital() == 0 && o2.getMarketCapital() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getMarketCapital() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getMarketCapital() == 0) {
                            return -1;
                        }
                        double d1, d2;
                        // When true, each side goes through convertCurrency with its own quote
                        // type, so quotes from different markets are compared in one display
                        // currency; when false, the raw numbers are compared.
                        if (sortMarketCapByRmb) {
                            d1 = o1 != null ? convertCurrency(context,o1.getMarketCapital(), o1.type) : 0;
                            d2 = o2 != null ? convertCurrency(context,o2.getMarketCapital(), o2.type) : 0;
                        } else {
                            d1 = o1 != null ? o1.getMarketCapital() : 0;
                            d2 = o2 != null ? o2.getMarketCapital() : 0;
                        }
                        // The zero check above uses the unconverted values; a conversion rate read
                        // as 0 would turn a non-zero value into 0 here.
                        return Double.compare(d1, d2) * order;
                    });
                    break;
                case "流通市值":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getFloatMarketCapital() == 0 && o2.getFloatMarketCapital() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getFloatMarketCapital() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getFloatMarketCapital() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getFloatMarketCapital() : 0, o2 != null ? o2.getFloatMarketCapital() : 0) * order;
                    });
                    break;
                case "年初至今":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getCurrentYearPercent() == 0 && o2.getCurrentYearPercent() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getCurrentYearPercent() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getCurrentYearPercent() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getCurrentYearPercent() : 0, o2 != null ? o2.getCurrentYearPercent() : 0) * order;
                    });
                    break;
                case "量比":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getVolumeRatio() == 0 && o2.getVolumeRatio() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getVolumeRatio() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getVolumeRatio() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getVolumeRatio() : 0, o2 != null ? o2.getVolumeRatio() : 0) * order;
                    });
                    break;
                case "市盈(TTM)":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getPeTtm() == 0 && o2.getPeTtm() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getPeTtm() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getPeTtm() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getPeTtm() : 0, o2 != null ? o2.getPeTtm() : 0) * order;
                    });
                    break;
                case "市净率":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getPb() == 0 && o2.getPb() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getPb() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getPb() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getPb() : 0, o2 != null ? o2.getPb() : 0) * order;
                    });
                    break;
                case "股息率":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getDividendYield() == 0 && o2.getDividendYield() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getDividendYield() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getDividendYield() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getDividendYield() : 0, o2 != null ? o2.getDividendYield() : 0) * order;
                    });
                    break;
                case "市销(TTM)":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getPs() == 0 && o2.getPs() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getPs() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getPs() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getPs() : 0, o2 != null ? o2.getPs() : 0) * order;
                    });
                    break;
                case "市现(TTM)":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getPcf() == 0 && o2.getPcf() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getPcf() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getPcf() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getPcf() : 0, o2 != null ? o2.getPcf() : 0) * order;
                    });
                    break;
                case "市盈(动)":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getPeForecast() == 0 && o2.getPeForecast() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getPeForecast() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getPeForecast() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getPeForecast() : 0, o2 != null ? o2.getPeForecast() : 0) * order;
                    });
                    break;
                case "关注数":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getFollowers() == 0 && o2.getFollowers() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getFollowers() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getFollowers() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getFollowers() : 0, o2 != null ? o2.getFollowers() : 0) * order;
                    });
                    break;
                case "总股本":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getTotalShares() == 0 && o2.getTotalShares() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getTotalShares() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getTotalShares() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getTotalShares() : 0, o2 != null ? o2.getTotalShares() : 0) * order;
                    });
                    break;
                case "流通股本":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getFloatShares() == 0 && o2.getFloatShares() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getFloatShares() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getFloatShares() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getFloatShares() : 0, o2 != null ? o2.getFloatShares() : 0) * order;
                    });
                    break;
                case "资金净流入":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getCapitalNetInflows() == 0 && o2.getCapitalNetInflows() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getCapitalNetInflows() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getCapitalNetInflows() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getCapitalNetInflows() : 0, o2 != null ? o2.getCapitalNetInflows() : 0) * order;
                    });
                    break;
                case "主力净流入":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getMainNetInflows() == 0 && o2.getMainNetInflows() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getMainNetInflows() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getMainNetInflows() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getMainNetInflows() : 0, o2 != null ? o2.getMainNetInflows() : 0) * order;
                    });
                    break;
                case "涨速":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getAccer() == 0 && o2.getAccer() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getAccer() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getAccer() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getAccer() : 0, o2 != null ? o2.getAccer() : 0) * order;
                    });
                    break;
                case "ROE(TTM)":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getRoeTtm() == 0 && o2.getRoeTtm() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getRoeTtm() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getRoeTtm() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getRoeTtm() : 0, o2 != null ? o2.getRoeTtm() : 0) * order;
                    });
                    break;
                case "营收增速":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getIncomeCagr() == 0 && o2.getIncomeCagr() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getIncomeCagr() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getIncomeCagr() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getIncomeCagr() : 0, o2 != null ? o2.getIncomeCagr() : 0) * order;
                    });
                    break;
                case "净利增速":
                    Collections.sort(quotes, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.getNetProfitCagr() == 0 && o2.getNetProfitCagr() == 0) {
                            return 0;
                        }
                        if (o1 != null && o1.getNetProfitCagr() == 0) {
                            return 1;
                        }
                        if (o2 != null && o2.getNetProfitCagr() == 0) {
                            return -1;
                        }
                        return Double.compare(o1 != null ? o1.getNetProfitCagr() : 0, o2 != null ? o2.getNetProfitCagr() : 0) * order;
                    });
                    break;
                default:
                    // Any label not listed above falls back to ascending rank, and the order
                    // argument is not applied.
                    Collections.sort(quotes, (o1, o2) -> Double.compare(o1.rank, o2.rank));
                    break;
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the caller gets no sign that the sort failed.
            e.printStackTrace();
        }
    }

    /**
     * Message posted on the EventBus; mode shows which constructor built it: 0 from the type-only
     * one, 1 by default and from the name one, 2 from the five-argument one, or any value passed
     * to the type-and-mode one.
     */
    public static class SortEvent{
        /**
         * Starts at 1, so constructors that do not set mode leave it at 1.
         */
        public int mode = 1;
        public int type;
        public String symbol;
        public int order;
        public String name;
        public boolean flag;

        /**
         * Sets type and mode only; symbol and name stay null, order stays 0 and flag stays false.
         */
        public SortEvent(int type, int mode){
            this.type = type;
            this.mode = mode;
        }

        /**
         * Type-only event with mode 0.
         */
        public SortEvent(int type){
            this.type = type;
            this.mode = 0;
        }

        /**
         * Leaves mode at 1; selectNextItem posts this form, with the next label as name.
         */
        public SortEvent(int type,String name){
            this.type = type;
            this.name = name;
        }

        /**
         * The form posted by postSortEvent, with mode 2 and the full sort state.
         */
        public SortEvent(int type, String symbol, int order,String name,boolean flag) {
            mode = 2;
            this.type = type;
            this.symbol = symbol;
            this.order = order;
            this.name = name;
            this.flag = flag;
        }
    }

    /**
     * Moves to the next label in a cycle that begins with the change column and continues with the
     * saved index titles, then posts it as a mode 1 SortEvent. The sort state itself is not
     * changed.
     */
    public void selectNextItem(String selectedItem) {
        // Only stock pages (pageType 1) take part.
        if (pageType != 1) {
            return;
        }
        // In gesture mode or with the watchlist included, the saved titles are already columns, so
        // nothing is posted.
        if (StockSettingManager.isGestureMode() || includeWatchlist) {
            return;
        }
        // With no saved titles there is nothing to cycle through, so nothing is posted.
        ArrayList<String> savedOptions = StockSettingManager.getEnabledIndexTitles();
        if (savedOptions != null && savedOptions.size() > 0) {
            // Inserts the change label at the front of the list returned by the settings manager,
            // so the cycle starts with it.
            savedOptions.add(0,"涨跌幅");
            // An unknown selectedItem gives indexOf -1, which becomes 0, so the change label is
            // chosen.
            int index = savedOptions.indexOf(selectedItem);
            index = index + 1;
            // Wraps past the end: with saved [A, B] the list is [change, A, B], and selecting B
            // gives index 3, which wraps to 0 and picks the change label.
            if (index > savedOptions.size() -1) {
                index = 0;
            }
            String title = savedOptions.get(index);
            EventBus.getDefault().post(new SortEvent(pageType,title));
        }
    }

    /**
     * Replaces the third label only when the options hold exactly three, meaning no saved titles
     * were appended; otherwise nothing changes.
     */
    public void replaceThirdOption(String item) {
        if (options.size() == 3) {
            // If the page was sorted on the replaced label, sortKey follows to the new label and
            // keeps its direction, so the sort moves to the new column.
            if (TextUtils.equals(sortKey, options.get(2))) {
                sortKey = item;
            }
            options.set(2, item);
        }
    }

    /**
     * Sets both values as given, with no check against the options; sortKey must stay non-null,
     * because isDefaultSortKey calls equals on it during a refresh that does not reset.
     */
    public void restoreSortState(String sortKey, int sortState) {
        this.sortKey = sortKey;
        this.sortState = sortState;
    }

    /**
     * refreshOptions(true) already clears the key and state; both are then set again to the same
     * unsorted values.
     */
    public void reset() {
        refreshOptions(true);
        sortState = 0;
        sortKey = "";
    }

    /**
     * Returns false whenever the options are not exactly three, even if item is among them.
     */
    public boolean containsOption(String item) {
        return options.size() == 3 && options.contains(item);
    }

    /**
     * The three fixed pageType 1 labels; refreshOptions does not check these against the saved
     * titles because they are always in the list.
     */
    private boolean isDefaultSortKey(String sortKey) {
        return sortKey.equals("股票") || sortKey.equals("最新价") || sortKey.equals("涨跌幅");
    }

    // Converts a value from the stock's market currency to the portfolio display currency
    public static double convertCurrency(Context context, double value, int type){
        // Only CN, US and HK types are converted; any other type, or a displayCurrency with no
        // branch for that market, returns the value unchanged.
        if (StockTypeUtils.isCnStock(type)) {
            // A CN value is divided by the USDCNY rate; a missing rate defaults to 1 and leaves
            // the value as it is.
            if (PortfolioFragment.displayCurrency == 2) {
                value /= AppPreferences.getDouble(context, "exchange_USDCNY", 1);
            }
        } else if (StockTypeUtils.isUsStock(type)) {
            // A US value is multiplied by the same USDCNY rate, the inverse of the CN branch.
            if (PortfolioFragment.displayCurrency == 1) {
                value *= AppPreferences.getDouble(context, "exchange_USDCNY", 1);
            }
        } else if (StockTypeUtils.isHkStock(type)) {
            // HK values use HKDCNY for displayCurrency 1 and HKDUSD for displayCurrency 2; for
            // example, 100 at an HKDCNY rate of 0.9 becomes 90.
            if (PortfolioFragment.displayCurrency == 1) {
                value *= AppPreferences.getDouble(context, "exchange_HKDCNY", 1);
            } else if (PortfolioFragment.displayCurrency == 2) {
                value *= AppPreferences.getDouble(context, "exchange_HKDUSD", 1);
            }
        }
        return value;
    }
    /**
     * Percent change from the second argument to the first: calcChangeRate(11, 10) gives (11 - 10)
     * * 100 / 10 = 10, and calcChangeRate(9, 10) gives -10.
     */
    public static double calcChangeRate(double last, double current) {
        // A zero base returns 0 instead of dividing by zero, which in double arithmetic would give
        // infinity or NaN.
        if (current == 0) {
            return 0;
        }
        return (last - current) * 100 / current;
    }

    /**
     * Maps the sort state to the code sent with the click tracking event: 1 to 2, -1 to 1, and
     * anything else, including 0, to 0.
     */
    private int toOrderCode(int sortState) {
        if (sortState == 1) {
            return 2;
        } else if (sortState == -1) {
            return 1;
        }
        return 0;
    }
}
