/*
 * These tests follow the industry radar section through to the full comparison screen. The test
 * hosts IndustryCompareFragment, waits for its title text to appear, clicks the title, and builds
 * a second activity from the intent that click recorded. It then reads the stock names on a given
 * pager page through names. A second pass opens IndustryComparisonFragment directly from a bundle
 * that holds the quote and an industry code. The visible texts are gathered with
 * F10PageFragmentTest's texts helper.
 */
package com.sollenex.android.stock.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.FinancialIndicator;
import com.sollenex.android.stock.adapter.IndustryCompareAdapter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The industry comparison opened from the F10 tab's radar lists the industry's stocks, each page
 * sorted by its column.
 */
@RunWith(RobolectricTestRunner.class)
public class IndustryComparisonFragmentTest {

    /**
     * Each test gets its own instance, so this Application is read again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void theRadarsTitleOpensTheComparisonSortedByEachColumn() throws Exception {
        // The returned fragment supplies its class and arguments to the intent; the instance
        // itself is never attached.
        IndustryCompareFragment radar = IndustryCompareFragment.newInstance(quote());
        SingleFragmentActivity section = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(app, radar.getClass(), radar.getArguments())).setup().get();
        // The title text only appears once the industry data has loaded, so this wait gates the
        // click that follows.
        assertTrue(Wait.until(() -> F10PageFragmentTest.texts(section.getWindow().getDecorView()).contains("行业对比(白酒)")));
        section.findViewById(R.id.f10_industry_compare_title).performClick();
        Intent opened = shadowOf(section).getNextStartedActivity();
        // Robolectric does not launch the recorded intent, so the test builds that activity
        // itself.
        SingleFragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class, opened).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        // The test waits until page 0's adapter holds all three stocks before it compares their
        // order.
        assertTrue(Wait.until(() -> names(pager, 0).size() == 3));
        // Page 0's order: Kweichow Moutai, then Luzhou Laojiao, then Wuliangye Yibin.
        assertEquals("[Kweichow Moutai, Luzhou Laojiao, Wuliangye Yibin]", names(pager, 0).toString());
        // The return on equity: a stock without the figure goes last.
        assertEquals("[Kweichow Moutai, Wuliangye Yibin, Luzhou Laojiao]", names(pager, 6).toString());
        // The first page's own view must contain the text 1/3.
        assertTrue(F10PageFragmentTest.texts(pager.getChildAt(0)).contains("1/3"));

        // Opened with an industry code instead, the comparison lists the industry's financials.
        Bundle args = new Bundle();
        // These two keys are the ones the test sets for IndustryComparisonFragment; a key spelled
        // differently would simply go unread.
        args.putParcelable("extra_stock", quote());
        args.putString("extra_industry_code", "BK0896");
        screen = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(app, IndustryComparisonFragment.class, args)).setup().get();
        ViewPager byCode = screen.findViewById(R.id.pager);
        // The industry code selects a set of two stocks, where the radar path listed three.
        assertTrue(Wait.until(() -> names(byCode, 0).size() == 2));
        assertEquals("[Kweichow Moutai, Wuliangye Yibin]", names(byCode, 0).toString());
        // The page header must carry the industry name and the count of 2 that matches the list.
        assertTrue(F10PageFragmentTest.texts(byCode.getChildAt(0)).contains("白酒 共2家"));
    }

    /**
     * Type 11 and the name are set after construction because this constructor takes only the
     * Stock.
     */
    private static StockQuote quote() {
        StockQuote quote = new StockQuote(new Stock("SH600519"));
        quote.type = 11;
        quote.name = "Kweichow Moutai";
        return quote;
    }

    /**
     * The page index is used as the pager's child index, and the list must be wrapped by a
     * HeaderViewListAdapter. Until that adapter is set the method returns an empty list, so a Wait
     * on the size keeps polling.
     */
    private static List<String> names(ViewPager pager, int page) {
        List<String> names = new ArrayList<>();
        ListView list = pager.getChildAt(page).findViewById(R.id.list_view);
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            // The header wrapper is peeled off so that the items can be read as FinancialIndicator
            // rows in adapter order.
            IndustryCompareAdapter adapter = (IndustryCompareAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                FinancialIndicator stock = adapter.getItem(i);
                names.add(stock.getName());
            }
        }
        return names;
    }
}
