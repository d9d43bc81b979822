/*
 * Drives F10IndustryComparePresenter with a recording Screen callback and checks what it hands
 * back. loadIndustryCompare, reached through compare, answers through showIndustryStocksBean.
 * loadIndustryFinancials answers through showIndustryStocks. Both callbacks set done, which each
 * test waits on before it asserts. For a symbol with no comparison the callback still fires, with
 * its list, average and bean all null.
 */
package com.sollenex.android.stock.presenter;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.stock.FinancialIndicator;
import com.sollenex.android.stock.contract.IndustryCompareContract;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The industry comparison presenter turns the stand-in's answers into indicators for the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class F10IndustryComparePresenterTest {

    /**
     * Records the arguments of the last callback. isAlive always returns true, so the screen
     * reports itself alive to any caller that checks.
     */
    private static class Screen implements IndustryCompareContract.IndustryCompareCallback, AliveCheck {
        /**
         * Set by both callbacks, so a test can wait on whichever one the presenter calls.
         */
        boolean done;
        List<FinancialIndicator> stocks;
        FinancialIndicator average;
        F10IndustryCompareBean bean;
        /**
         * Only showIndustryStocks fills industry, and only showIndustryStocksBean fills bean; the
         * other callback leaves each of them untouched.
         */
        String industry;

        @Override
        public void showIndustryStocks(List<FinancialIndicator> stocks, FinancialIndicator avg, String industry) {
            done = true;
            this.stocks = stocks;
            this.average = avg;
            this.industry = industry;
        }

        @Override
        public void showIndustryStocksBean(List<FinancialIndicator> stocks, FinancialIndicator avg, F10IndustryCompareBean bean) {
            done = true;
            this.stocks = stocks;
            this.average = avg;
            this.bean = bean;
        }

        @Override
        public boolean isAlive() {
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void comparisonKeepsTheServersOrderAndMapsTheAverage() throws Exception {
        Screen screen = compare("SH600519");
        assertEquals(3, screen.stocks.size());
        assertEquals("Kweichow Moutai", screen.stocks.get(1).getName());
        assertEquals(185.6, screen.stocks.get(1).getNaps(), 0);
        assertEquals(25.1, screen.average.getWeightedRoe(), 0);
        // The average indicator carries no name, unlike the per-stock rows.
        assertNull(screen.average.getName());
        assertEquals("白酒", screen.bean.getIndName());
    }

    @Test
    public void noComparisonGivesThreeNulls() throws Exception {
        Screen screen = compare("SH510300");
        // done being true shows the callback ran even though every value it passed was null.
        assertTrue(screen.done);
        assertNull(screen.stocks);
        assertNull(screen.average);
        assertNull(screen.bean);
    }

    @Test
    public void industryFinancialsComeWithTheIndustryName() throws Exception {
        Screen screen = new Screen();
        new F10IndustryComparePresenter(screen).loadIndustryFinancials("SH600519", "BK0896");
        Wait.until(() -> screen.done);
        assertEquals("白酒", screen.industry);
        assertEquals(2, screen.stocks.size());
        assertEquals(68.64, screen.stocks.get(1).getBasicEps(), 0);
        assertEquals(20.5, screen.average.getBasicEps(), 0);
    }

    /**
     * Shared by both comparison tests. It builds the quote, starts the load and returns the screen
     * once done is set; only the symbol differs between the two tests.
     */
    private Screen compare(String symbol) throws InterruptedException {
        StockQuote quote = new StockQuote(new Stock(symbol));
        quote.type = 11;
        Screen screen = new Screen();
        new F10IndustryComparePresenter(screen).loadIndustryCompare(quote);
        Wait.until(() -> screen.done);
        return screen;
    }
}
