/*
 * Tests QuoteSortController without starting any data source. One test walks the column-click
 * cycle through sortKey and sortState; the other sorts a small list of quotes by price in both
 * directions. The quote helper sets only symbol, current price and status, and symbols flattens a
 * list back to its symbols so orders compare as plain lists.
 */
package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The portfolio's column sort: the click cycle and the order that a sorted column gives. */
@RunWith(RobolectricTestRunner.class)
public class QuoteSortControllerTest {

    private static StockQuote quote(String symbol, double current, int status) {
        StockQuote quote = new StockQuote(symbol, symbol, 11);
        quote.current = current;
        quote.status = status;
        return quote;
    }

    private static List<String> symbols(List<StockQuote> quotes) {
        List<String> symbols = new ArrayList<>();
        for (StockQuote quote : quotes) {
            symbols.add(quote.symbol);
        }
        return symbols;
    }

    @Test
    public void clickingAColumnCyclesDescendingAscendingUnsorted() {
        QuoteSortController controller = new QuoteSortController(RuntimeEnvironment.getApplication(), 1, false);
        assertEquals(Arrays.asList("股票", "最新价", "涨跌幅"), controller.getOptions());
        // From unsorted, the first click on a column gives -1, the second 1, and the third 0,
        // which also clears sortKey to "". Clicking a different column starts again at -1.
        controller.onColumnClick("最新价");
        assertEquals(-1, controller.sortState);
        controller.onColumnClick("最新价");
        assertEquals(1, controller.sortState);
        controller.onColumnClick("最新价");
        assertEquals(0, controller.sortState);
        assertEquals("", controller.sortKey);
        controller.onColumnClick("涨跌幅");
        assertEquals("涨跌幅", controller.sortKey);
        assertEquals(-1, controller.sortState);
    }

    @Test
    public void priceSortFlipsWithTheOrderButSuspendedStocksStayLast() {
        QuoteSortController controller = new QuoteSortController(RuntimeEnvironment.getApplication(), 1, false);
        int suspended = StockStatus.SUSPEND.value();
        int listed = StockStatus.LISTED.value();
        // Traced: descending puts B (30) before A (10), and ascending reverses them. S has the
        // highest price, 50, yet it stays last both times because its status is SUSPEND, so the
        // suspended rule outranks price order.
        List<StockQuote> quotes = new ArrayList<>(Arrays.asList(quote("A", 10, listed), quote("S", 50, suspended), quote("B", 30, listed)));
        // sortQuotes reorders the given list in place, which is why the asserts read the same list
        // afterwards.
        controller.sortQuotes(quotes, "最新价", -1, false);
        assertEquals(Arrays.asList("B", "A", "S"), symbols(quotes));
        controller.sortQuotes(quotes, "最新价", 1, false);
        assertEquals(Arrays.asList("A", "B", "S"), symbols(quotes));
    }
}
