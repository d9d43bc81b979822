/*
 * Checks which fragment TabPageController picks for a tab and a quote, then shows a fragment of
 * that class with the same arguments in a SingleFragmentActivity and waits for its text. The
 * four-argument select asserts the page type, launches the activity through
 * SingleFragmentActivity.createIntent, calls onTabSelected on the instance that is actually shown,
 * and polls the decor view's texts until every awaited string appears. Tests then assert on the
 * returned snapshot, or use the activity field for further clicks. Text is gathered with
 * F10PageFragmentTest.texts.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.stockdetail.BaseStockDetailFragment;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen's F10 tab picks its page by the quote and the page loads its sections.
 */
@RunWith(RobolectricTestRunner.class)
public class F10TabTest {

    /**
     * Used to build the controller and the intents, and through its shadow to read the next
     * started activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each select call; tests that click after select find their views through it.
     */
    private SingleFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void anAShareShowsItsSections() throws Exception {
        // Type 11 with no subType picks HsF10Fragment, and the name and two section texts are all
        // awaited because the sections arrive separately.
        List<String> shown = select(quote("SH600519", 11, null), HsF10Fragment.class, "Moutai Group", "市盈率TTM", "白酒");
        assertTrue(shown.toString(), shown.contains("市盈率TTM") && shown.contains("白酒"));
    }

    @Test
    public void anotherAShareShowsItsOwnCompanyFactsNotMoutais() throws Exception {
        // The awaited texts prove that this stock's page has loaded, and after that neither the
        // other A-share's name nor its summary may be among the texts.
        List<String> shown = select(quote("SZ000001", 11, null), HsF10Fragment.class,
                "Ping An Insurance", "Xie Yonglin", "零售转型持续推进，资产质量保持稳定。");
        assertTrue(shown.toString(), !shown.contains("Moutai Group") && !shown.contains("茅台酒与系列酒营收稳步增长。"));
    }

    @Test
    public void aStarMarketStockShowsItsSections() throws Exception {
        // Subtype KCB with type 83 routes to KcbF10Fragment instead of HsF10Fragment.
        List<String> shown = select(quote("SH688981", 83, "KCB"), KcbF10Fragment.class, "注册生效", "半导体", "营业收入");
        assertTrue(shown.toString(), shown.contains("半导体") && shown.contains("营业收入"));
    }

    @Test
    public void aFundShowsItsProfile() throws Exception {
        // Type 23 routes to FundInfoFragment, whose profile shows the symbol itself and the fund
        // category.
        List<String> shown = select(quote("F000001", 23, null), FundInfoFragment.class, "Steady Growth Fund");
        assertTrue(shown.toString(), shown.contains("F000001") && shown.contains("混合型"));
    }

    @Test
    public void aBoardsComponentTabSortsItsStocksByTheTappedColumn() throws Exception {
        // Type 5 with the COMPONENT tab selects SDPageComponentFragment, whose first order lists
        // the first awaited name before the second.
        List<String> shown = select(quote("BK0896", 5, null), TabPageController.TabTitle.COMPONENT,
                com.sollenex.android.stock.stockdetail.subpage.SDPageComponentFragment.class, "Ping An Bank");
        assertTrue(shown.indexOf("Kweichow Moutai") < shown.indexOf("Ping An Bank"));
        // The price column, tapped twice, sorts from the lowest price up.
        activity.findViewById(com.sollenex.android.R.id.title_colum_three).performClick();
        activity.findViewById(com.sollenex.android.R.id.title_colum_three).performClick();
        // Idling after both clicks lets the re-sort and rebind run before the texts are read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        shown = com.sollenex.android.stock.fragment.F10PageFragmentTest.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.indexOf("Ping An Bank") < shown.indexOf("Kweichow Moutai"));
    }

    @Test
    public void aUsStocksTabLinksItsStatementsToTheWebScreen() throws Exception {
        // Type 0 routes to F10Fragment; waiting for a statement title ensures the link row has
        // been filled.
        select(quote("AAPL", 0, null), F10Fragment.class, "利润表");
        android.view.ViewGroup links = activity.findViewById(com.sollenex.android.R.id.us_f10);
        assertTrue(links.getVisibility() == android.view.View.VISIBLE);
        // The third child is the income-statement link, and the activity it starts carries its
        // target URL in extra_url.
        links.getChildAt(2).performClick();
        String url = shadowOf(app).getNextStartedActivity().getStringExtra("extra_url");
        assertTrue(url, url.endsWith("/S/AAPL/income"));
    }

    /**
     * subType null or KCB is what separates the two A-share routes in these tests; the name is
     * just the symbol.
     */
    private static StockQuote quote(String symbol, int type, String subType) {
        StockQuote quote = new StockQuote(new Stock(symbol));
        quote.type = type;
        quote.name = symbol;
        quote.subType = subType;
        return quote;
    }

    /**
     * Shortcut that selects the F10 tab.
     */
    private List<String> select(StockQuote quote, Class<? extends Fragment> expected, String... awaited) throws InterruptedException {
        return select(quote, TabPageController.TabTitle.F10, expected, awaited);
    }

    private List<String> select(StockQuote quote, TabPageController.TabTitle tab, Class<? extends Fragment> expected, String... awaited) throws InterruptedException {
        // This page is used only to check its class and to pass on its arguments, because the
        // activity creates its own instance from them.
        BaseStockDetailFragment page = new TabPageController(app, quote, 0).getPage(tab);
        assertTrue(page.getClass().getName(), expected.isInstance(page));
        activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(app, page.getClass(), page.getArguments())).setup().get();
        // The shown instance is taken from the fragment manager, since it is not the page built
        // above.
        BaseStockDetailFragment shownPage = (BaseStockDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Called by hand because nothing in this single-fragment harness selects the tab.
        shownPage.onTabSelected();
        // Sections load separately: wait until every awaited text is shown.
        View root = activity.getWindow().getDecorView();
        Wait.until(() -> com.sollenex.android.stock.fragment.F10PageFragmentTest.texts(root).containsAll(java.util.Arrays.asList(awaited)));
        List<String> shown = com.sollenex.android.stock.fragment.F10PageFragmentTest.texts(root);
        // Wait.until's result is ignored here, so this assert is what fails on a timeout, and it
        // reports the full list of texts.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(awaited)));
        return shown;
    }
}
