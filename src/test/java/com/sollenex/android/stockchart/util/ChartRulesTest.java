/*
 * Checks four chart rules without opening a screen. MinuteMenuData classifies periods and maps tab
 * names to periods. DataCache parses, stores and merges candles and computes their averages.
 * KlineChartView clamps window moves at the ends of its data. Indicator settings recover from an
 * unparseable stored value. DataCache keeps per-period state, so the merge test's order matters:
 * the first put, then the rejected repeat put, then an older batch parsed against what is stored.
 */
package com.sollenex.android.stockchart.util;

import com.google.gson.JsonParser;
import com.sollenex.android.base.preferences.IndicatorSettingsHelper;
import com.sollenex.android.base.preferences.SettingsStorage;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.view.KlineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Period mapping, the merging of loaded candles with their averages, the K-line window's edges
 * and the fallback of unreadable indicator settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {

    @Test
    public void periodsMapToChartKinds() {
        // The true flag builds the small menu. Its last label maps to "more", and a minute period
        // such as "15m" counts as selected under it.
        MinuteMenuData small = new MinuteMenuData(true);
        assertTrue(small.isTimeSharing() && !small.isMultiDay());
        assertEquals("more", small.periodMap.get(small.getLabels().get(small.getLabels().size() - 1)));
        small.setPeriod("15m");
        assertTrue(small.isKline() && small.isMinuteKline() && small.isMoreSelected() && small.isKlineTypeHidden());
        small.setPeriod("week");
        assertTrue(small.isKline() && !small.isMinuteKline() && !small.isKlineTypeHidden());
        // "5d" counts both as multi-day and as an intraday period.
        small.setPeriod("5d");
        assertTrue(small.isMultiDay() && small.isIntradayPeriod());
        MinuteMenuData big = new MinuteMenuData(false);
        // Only the big menu, built with false, offers the year tab. Names and periods map both
        // ways.
        assertTrue(big.getTabNames().contains("年K") && !small.getLabels().contains("年K"));
        assertEquals("15m", big.getPeriodByName("15分"));
        assertEquals("15分", big.getNameByPeriod("15m"));
    }

    @Test
    public void candlesMergeByTimeWithAverages() {
        DataCache cache = new DataCache();
        // Builds an object whose "item" array holds five candles at timestamps 5 to 9, each
        // closing at its timestamp.
        StringBuilder newer = new StringBuilder("{\"item\":[");
        for (int i = 5; i < 10; i++) {
            newer.append(i > 5 ? "," : "").append("{\"timestamp\":").append(i).append(",\"close\":").append(i).append("}");
        }
        List<KlineData> first = cache.parseKline("day", JsonParser.parseString(newer + "]}"));
        assertTrue(cache.putKline("day", first));
        // Putting the same candles again returns false, so a repeated load reports no change.
        assertFalse(cache.putKline("day", cache.parseKline("day", JsonParser.parseString(newer + "]}"))));
        // A bare array of older candles 0 to 4, parsed for "day", comes back merged with the
        // stored 5 to 9 and ordered from the oldest, ten candles in all.
        List<KlineData> merged = cache.parseKline("day",
                JsonParser.parseString("[{\"timestamp\":0,\"close\":0},{\"timestamp\":1,\"close\":1},{\"timestamp\":2,\"close\":2},{\"timestamp\":3,\"close\":3},{\"timestamp\":4,\"close\":4}]"));
        assertEquals(10, merged.size());
        assertEquals(0, merged.get(0).timestamp);
        // ma1 is still null on the fourth candle. On the tenth it is 7.0, the mean of closes 5, 6,
        // 7, 8 and 9.
        assertNull(merged.get(3).ma1);
        assertEquals(7.0, merged.get(9).ma1, 1e-9);
        // The stored range stays 5 to 9, because the merged list was never put.
        assertEquals(5, cache.getEarliestTime("day"));
        assertEquals(9, cache.getLatestTime("day"));
        // An empty item array yields null, not an empty list.
        assertNull(cache.parseKline("day", JsonParser.parseString("{\"item\":[]}")));
    }

    @Test
    public void klineWindowStopsAtTheOldestCandle() {
        KlineChartView view = new KlineChartView(RuntimeEnvironment.getApplication());
        KlineData[] data = new KlineData[500];
        for (int i = 0; i < data.length; i++) {
            data[i] = new KlineData();
            data[i].timestamp = i;
        }
        // With 500 candles, the window's end index starts at the data size, the newest edge.
        view.setData(Arrays.asList(data));
        assertEquals(500, view.getEndIndex());
        int count = view.getEndIndex() - view.getStartIndex();
        // moveCandles returns the distance actually moved. Moving -3 goes fully toward older
        // candles, but +10 then moves only 3, back to the newest edge.
        assertEquals(-3, view.moveCandles(-3));
        assertEquals(3, view.moveCandles(10));
        // With the window starting at index 1, a move of -5 stops after 1 and a further -1 moves
        // 0.
        view.setStartIndex(1);
        view.setEndIndex(1 + count);
        assertEquals(-1, view.moveCandles(-5));
        assertEquals(0, view.moveCandles(-1));
        // A negative index passed to getKlineData comes back as the first candle.
        assertEquals(data[0], view.getKlineData(-4));
    }

    @Test
    public void unreadableIndicatorOrderFallsBackToDefaults() {
        // The stored text cannot be parsed. Reading the settings back yields the default order
        // instead of failing.
        SettingsStorage.setSecondaryIndicators("not json");
        assertEquals(Arrays.asList("成交量", "成交额", "MACD", "KDJ", "RSI"),
                IndicatorSettingsHelper.getKlineSetting(RuntimeEnvironment.getApplication()).getBottomIndicatorList());
    }
}
