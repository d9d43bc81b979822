/*
 * Opens each F10 section fragment in SingleFragmentActivity and checks the text it shows once an
 * awaited string appears. open builds the activity from a fragment's class and arguments, waits
 * for the awaited text anywhere in the window and asserts that it is there, so every show or
 * hosted call already fails if the section never loads. quote builds quotes from a symbol and a
 * type. hosted returns the live fragment for tests that call into it. PulledLayout counts finished
 * refreshes so the refresh test can check that each section ends its refresh once.
 */
package com.sollenex.android.stock.fragment;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.fragment.shareholder.ShareholderFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.CompanyConclusionFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.ConnectedStockFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.DeclareInfoFragment;
import com.sollenex.temp.stock.QuoteUpdate;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The F10 tab's sections load their figures from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class F10SectionsTest {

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
    public void aShareSectionsShowIndicatorsAndHolders() throws Exception {
        StockQuote quote = quote("SH600519", 11);
        List<String> shown = show(MainIndicatorFragment.newInstance(quote), "21.30");
        assertTrue(shown.toString(), shown.contains("市盈率TTM") && shown.contains("报告期 2024年报"));
        // The holder's name is awaited first, then its percentage is checked in the same text
        // list.
        assertTrue(show(ShareholderListFragment.newInstance(quote), "Moutai Group").contains("54.07%"));
    }

    @Test
    public void shareholdersOfHkAndUsStocksComeFromTheirMarketsModels() throws Exception {
        Bundle args = new Bundle();
        // The HK section is reached by its class and a hand-built extra_stock argument, the US
        // section through newInstance. Each must show holders and percentages of its own.
        args.putParcelable("extra_stock", quote("00700", 30));
        assertTrue(show(ShareholderFragment.class, args, "Naspers").contains("24.90%"));
        assertTrue(show(ShareholderFragment.newInstance(quote("AAPL", 0)), "Vanguard Group").contains("8.70%"));
    }

    @Test
    public void starMarketSectionsAndTheBriefDeclareInfo() throws Exception {
        StockQuote quote = quote("SH688981", 82);
        // The brief form, opened with true, must leave out the 保荐机构 row that the full form, opened
        // with false, shows.
        List<String> brief = show(DeclareInfoFragment.newInstance(quote, true), "注册生效");
        assertFalse(brief.contains("保荐机构"));
        assertTrue(show(DeclareInfoFragment.newInstance(quote, false), "注册生效").contains("保荐机构"));
        assertTrue(show(CompanyConclusionFragment.newInstance(quote), "半导体").contains("集成电路晶圆代工"));
        assertTrue(show(FinanceConclusionFragment.newInstance(quote), "营业收入").contains("27.70%"));
    }

    @Test
    public void theConnectedStockFollowsItsOwnQuoteUpdatesOnly() throws Exception {
        StockQuote quote = quote("SH688981", 82);
        quote.current = 80;
        ConnectedStockFragment page = ConnectedStockFragment.newInstance(quote);
        // open rebuilds the page from its class and arguments, so the fragment to drive is fetched
        // from the activity as the first one its fragment manager holds.
        ConnectedStockFragment fragment = (ConnectedStockFragment) open(page.getClass(), page.getArguments(), "80.00")
                .getSupportFragmentManager().getFragments().get(0);
        QuoteUpdate other = new QuoteUpdate();
        other.symbol = "SH600519";
        other.current = 1688.0;
        // The update for another symbol is applied first and must change nothing, so 1688.00 must
        // not show afterwards.
        fragment.updateQuote(other);
        QuoteUpdate own = new QuoteUpdate();
        own.symbol = "SH688981";
        own.current = 82.5;
        own.percent = 3.1f;
        // The quote's own update must show its price with two decimals, 82.5 as 82.50, and its
        // percent signed with two decimals, 3.1 as +3.10%.
        fragment.updateQuote(own);
        List<String> shown = F10PageFragmentTest.texts(fragment.getView());
        assertTrue(shown.toString(), shown.contains("82.50") && shown.contains("+3.10%"));
        assertFalse(shown.contains("1688.00"));
    }

    @Test
    public void aPullToRefreshReloadsEachSectionAndEndsWhenItHasLoaded() throws Exception {
        StockQuote quote = quote("SH688981", 82);
        DeclareInfoFragment declare = (DeclareInfoFragment) hosted(DeclareInfoFragment.newInstance(quote, true), "注册生效");
        FinanceConclusionFragment finance = (FinanceConclusionFragment) hosted(FinanceConclusionFragment.newInstance(quote), "营业收入");
        PulledLayout declareLayout = new PulledLayout(declare);
        PulledLayout financeLayout = new PulledLayout(finance);
        // Each section gets its own counting layout. The wait ends once the two counts sum to 2,
        // and each count must then be exactly 1, so one section finishing twice while the other
        // never finishes fails.
        declare.setRefreshLayout(declareLayout);
        finance.setRefreshLayout(financeLayout);
        Wait.until(() -> declareLayout.finished + financeLayout.finished >= 2);
        assertEquals(1, declareLayout.finished);
        assertEquals(1, financeLayout.finished);
    }

    /** A refresh layout that counts the finished refreshes. */
    private static class PulledLayout extends SmartRefreshLayout {
        /**
         * Incremented on every finishRefresh call, which is then passed on to the parent class.
         */
        int finished;

        PulledLayout(Fragment section) {
            // Built on the section's host activity, so the section must already be hosted.
            super(section.getActivity());
        }

        @Override
        public com.scwang.smartrefresh.layout.api.RefreshLayout finishRefresh() {
            finished++;
            return super.finishRefresh();
        }
    }

    private Fragment hosted(Fragment page, String awaited) throws InterruptedException {
        // The first fragment the activity's manager holds is taken as the page.
        return open(page.getClass(), page.getArguments(), awaited).getSupportFragmentManager().getFragments().get(0);
    }

    private static StockQuote quote(String symbol, int type) {
        StockQuote quote = new StockQuote(new Stock(symbol));
        quote.type = type;
        // The name simply repeats the symbol.
        quote.name = symbol;
        return quote;
    }

    private List<String> show(Fragment fragment, String awaited) throws InterruptedException {
        return show(fragment.getClass(), fragment.getArguments(), awaited);
    }

    private List<String> show(Class<? extends Fragment> page, Bundle args, String awaited) throws InterruptedException {
        // Texts are read from the whole decor view, so anything the activity shows around the
        // fragment counts too.
        return F10PageFragmentTest.texts(open(page, args, awaited).getWindow().getDecorView());
    }

    private SingleFragmentActivity open(Class<? extends Fragment> page, Bundle args, String awaited) throws InterruptedException {
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(app, page, args)).setup().get();
        // The wait covers the whole window. The assert after it turns a timeout into a failure
        // whose message lists what was shown.
        Wait.until(() -> F10PageFragmentTest.texts(activity.getWindow().getDecorView()).contains(awaited));
        List<String> shown = F10PageFragmentTest.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(awaited));
        return activity;
    }
}
