/*
 * Drives SDPageFundFragment inside a bare Robolectric FragmentActivity and reads what it renders
 * as plain strings. open builds a StockQuote from a symbol, a type and tag values, attaches the
 * page with commitNow and calls dispatchShow. layOut drains the main looper and forces a
 * fixed-size measure and layout so the RecyclerView binds its rows, and tabs and select read and
 * pick the switcher's buttons by their text. Each test waits with Wait.until for text from an
 * asynchronous load before it asserts on neighbouring values, and every helper acts on whichever
 * page was opened last.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock detail's capital-flow tab loads the stand-in's capital flow, margin, connect holdings
 * and short selling into its rows, with the tabs that the stock's market and tags give.
 */
@RunWith(RobolectricTestRunner.class)
public class SDPageFundFragmentTest {

    /**
     * Replaced by each open call, so layOut, tabs and select always read the most recently opened
     * page.
     */
    private SDPageFundFragment page;

    @Before
    public void setUp() throws Exception {
        // Paired with backToProduction in tearDown, so the setting made here does not outlast the
        // test.
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Each tag value becomes one StockQuote.Tag, so a call with no tag values gives an empty list
     * rather than null. The theme is set before setup so the page's views inflate under SNB_Theme
     * and not under the activity's default theme.
     */
    private void open(String symbol, int type, int... tags) {
        StockQuote quote = new StockQuote(new Stock(symbol));
        quote.type = type;
        quote.tags = new ArrayList<>();
        for (int value : tags) {
            StockQuote.Tag tag = new StockQuote.Tag();
            tag.value = value;
            quote.tags.add(tag);
        }
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.SNB_Theme);
        FragmentActivity activity = controller.setup().get();
        page = SDPageFundFragment.newInstance(quote, TabPageController.TabTitle.FUND, 0);
        // commitNow attaches the fragment and creates its view synchronously, so getView in layOut
        // finds it and dispatchShow acts on an attached page.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.dispatchShow();
    }

    /**
     * Idling the main looper first runs the posted callbacks. Without the explicit exact 1080 by
     * 6000 measure and layout, the RecyclerView would have no size under Robolectric and would lay
     * out no rows, leaving texts empty.
     */
    private RecyclerView layOut() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.getView().findViewById(R.id.nested_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    private List<String> tabs() {
        // An invisible switcher yields an empty list, which is how a stock with a single tab is
        // told apart.
        SNBTabSwitchButtonGroup group = layOut().findViewById(R.id.bg_fund_indicator);
        return group.getVisibility() == View.VISIBLE ? texts(group) : new ArrayList<String>();
    }

    private void select(String tab) {
        SNBTabSwitchButtonGroup group = layOut().findViewById(R.id.bg_fund_indicator);
        // The index comes from the button texts in view order, and indexOf gives -1 for an unknown
        // title, which is passed to selectItem as it is.
        group.selectItem(tabs().indexOf(tab));
    }

    /**
     * Walks depth-first with children in index order, so the strings follow view order, and any
     * TextView subclass, buttons included, counts as a leaf.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void anAShareLoadsCapitalFlowMarginAndConnectHoldings() throws Exception {
        // Type 11 with tag values 6 and 1 yields these five tabs in this fixed order, and each
        // later select waits for a value that only that tab's load brings.
        open("SH600519", 11, 6, 1);
        assertEquals("[资金流向, 沪股通, 龙虎榜, 大宗交易, 融资融券]", tabs().toString());
        Wait.until(() -> texts(layOut()).contains("-5200.00万"));
        // "--" is how a missing capital-flow amount is shown, as FundPresentersTest checks for the
        // 20-day sum.
        assertTrue(texts(layOut()).contains("--"));
        select("融资融券");
        Wait.until(() -> texts(layOut()).contains("3100.00万"));
        assertTrue(texts(layOut()).contains("2025-12-08"));
        select("沪股通");
        Wait.until(() -> texts(layOut()).contains("7.17%"));
        assertTrue(texts(layOut()).contains("7.11%"));
        select("龙虎榜");
        Wait.until(() -> texts(layOut()).contains("900.00万"));
        assertTrue(texts(layOut()).contains("日涨幅偏离值达7%"));
    }

    @Test
    public void shortSellingFollowsTheMarket() throws Exception {
        // Type 30 with tag 7 keeps only two tabs: capital flow and short selling.
        open("00700", 30, 7);
        assertEquals("[资金流向, 做空数据]", tabs().toString());
        select("做空数据");
        Wait.until(() -> texts(layOut()).contains("15.40%"));
        assertTrue(texts(layOut()).contains(page.getString(R.string.short_selling_title)));
        // open replaces page, so from here on select and layOut act on the type-0 page in a new
        // activity, and the short-selling tab shows that market's own figures.
        open("AAPL", 0, 7);
        select("做空数据");
        Wait.until(() -> texts(layOut()).contains("31.20%"));
        assertTrue(texts(layOut()).containsAll(java.util.Arrays.asList("2025-12-08", "35.00%")));
    }

    @Test
    public void aStockWithOneTabHidesTheSwitcher() {
        // With type 0 and no tags only one tab remains, and the switcher is hidden rather than
        // shown with a single button.
        open("AAPL", 0);
        assertTrue(tabs().isEmpty());
    }
}
