/*
 * Opens StockF10IndustryFragment for a symbol in a SingleFragmentActivity and checks what it
 * renders. For SH600036 it checks the company line, an industry and a concept with their changes,
 * and the start of F10NewIndustryListActivity when the first grid cell is clicked. For SH999999 it
 * expects the empty view in place of the grid. The open helper gets the fragment's arguments from
 * newInstance and puts them into the activity's intent, and the text checks reuse
 * F10PageFragmentTest.texts over the decor view.
 */
package com.sollenex.android.stock.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The F10 industry page shows the stock's company, industries and concepts with their changes; an
 * industry opens its stocks, the stock's peers.
 */
@RunWith(RobolectricTestRunner.class)
public class StockF10IndustryFragmentTest {

    /**
     * Shared by the intent builder and by shadowOf, which records the activity the industry click
     * starts.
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
    public void showsTheIndustriesAndConceptsAndAnIndustryOpensItsPeers() throws Exception {
        SingleFragmentActivity activity = open("SH600036");
        // All three texts are awaited together because the sections may fill at different times;
        // the later asserts print the whole shown list on failure.
        Wait.until(() -> F10PageFragmentTest.texts(activity.getWindow().getDecorView())
                .containsAll(Arrays.asList("公司名称：招商银行股份有限公司", "0.35%", "-0.42%")));
        List<String> shown = F10PageFragmentTest.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("公司名称：招商银行股份有限公司"));
        assertTrue(shown.toString(), shown.contains("银行") && shown.contains("0.35%"));
        assertTrue(shown.toString(), shown.contains("金融科技") && shown.contains("-0.42%"));

        // The grid is looked up inside the industry wrapper, and its first row's first cell is
        // clicked. The started intent must carry S1101 as the industry code and SW2014 as its
        // class.
        ViewGroup grid = activity.findViewById(R.id.hs_f10_industry_wrapper).findViewById(R.id.hs_f10_grid);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        Intent peers = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sollenex.android.stock.F10NewIndustryListActivity", peers.getComponent().getClassName());
        assertEquals("S1101", peers.getStringExtra("extra_ind_code"));
        assertEquals("SW2014", peers.getStringExtra("extra_ind_class"));
    }

    @Test
    public void anUnknownStockShowsEmptySections() throws Exception {
        SingleFragmentActivity activity = open("SH999999");
        View industries = activity.findViewById(R.id.hs_f10_industry_wrapper);
        // For SH999999 the wait keys on the empty view becoming visible; the grid must then be
        // GONE, not merely empty.
        Wait.until(() -> industries.findViewById(R.id.empty_view_for_all).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, industries.findViewById(R.id.empty_view_for_all).getVisibility());
        assertEquals(View.GONE, industries.findViewById(R.id.hs_f10_grid).getVisibility());
    }

    /**
     * newInstance is called only for its argument Bundle, so the activity builds the fragment from
     * the same arguments; the quote's name is set to the symbol itself.
     */
    private SingleFragmentActivity open(String symbol) throws InterruptedException {
        StockQuote quote = new StockQuote(new Stock(symbol));
        quote.type = 11;
        quote.name = symbol;
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(app, StockF10IndustryFragment.class,
                        StockF10IndustryFragment.newInstance(quote).getArguments())).setup().get();
        return activity;
    }
}
