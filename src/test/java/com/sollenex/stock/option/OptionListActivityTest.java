package com.sollenex.stock.option;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.stock.option.callput.OptionCallAndPutFragment;
import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.stock.option.widget.TimeTabIndicator;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The option list shows the nearest date's chain in the T-quote, calls, puts and list pages. */
@RunWith(RobolectricTestRunner.class)
public class OptionListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /** Looks the page's list up again on each round, until it holds count rows. */
    private static ListAdapter waitForRows(Supplier<ListView> list, int count) throws InterruptedException {
        // The count is a minimum, not an exact match, and after the wait the adapter is read once
        // more from a fresh lookup.
        Wait.until(() -> list.get() != null && list.get().getAdapter() != null && list.get().getAdapter().getCount() >= count);
        return list.get().getAdapter();
    }

    private static View page(OptionListActivity activity, int index) {
        // Pages are found by tag, and a page's view is null until its fragment has created it.
        return activity.getSupportFragmentManager().findFragmentByTag("option_page_" + index).getView();
    }

    private static ListView listIn(View page) {
        // A page holds either the all-contracts container or the call-and-put container, and only
        // the one present is searched.
        return (ListView) ((ViewGroup) page.findViewById(R.id.option_all_list_view) != null
                ? findHorizontalList((ViewGroup) page.findViewById(R.id.option_all_list_view))
                : findHorizontalList((ViewGroup) page.findViewById(R.id.option_call_and_put_list_view)));
    }

    /** The sideways-scrolling list that the page put into its pull-to-refresh view. */
    private static ListView findHorizontalList(ViewGroup group) {
        // Depth-first search: the first visible ListView wins, and null comes back when none is
        // visible.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView && child.getVisibility() == View.VISIBLE) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findHorizontalList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a row of the list holds the contract. */
    private static boolean shows(ListView list, String symbol) {
        // A missing list or adapter just reads as not shown yet, so the check can be polled; null
        // contracts are skipped.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            for (OptionChain.Contracts.Contract contract : ((OptionChain) list.getAdapter().getItem(i)).getItems()) {
                if (contract != null && symbol.equals(contract.getSymbol())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheChainInItsPages() throws Exception {
        StockQuote stock = new StockQuote();
        stock.symbol = "AAPL";
        stock.current = 185;
        // The stock goes in as the "extra_stock" extra with a symbol and current price, where the
        // other tests pass only a "symbol" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListActivity.class).putExtra("extra_stock", stock);
        OptionListActivity activity = Robolectric.buildActivity(OptionListActivity.class, intent).setup().get();

        // The T-quote: a row a strike, the call then the put; the last strike's put slot is empty.
        ListAdapter tRows = waitForRows(() -> (ListView) activity.findViewById(R.id.option_list_view), 3);
        // Exactly three rows, one per strike.
        assertEquals(3, tRows.getCount());
        assertTrue(((TextView) activity.findViewById(R.id.option_list_header)).getText().toString().endsWith("(2026-01-16)"));
        OptionChain row = (OptionChain) tRows.getItem(0);
        // The first row's getDistance is 180.0.
        assertEquals(180.0, row.getDistance(), 0);
        assertEquals("AAPL260116C00180000", row.getItems().get(0).getSymbol());
        assertEquals("AAPL260116P00180000", row.getItems().get(1).getSymbol());
        // The last row still holds a put entry, but its symbol is null.
        assertEquals(null, ((OptionChain) tRows.getItem(2)).getItems().get(1).getSymbol());

        // The calls' page, chosen by its tab, lists the calls by strike.
        ((ViewGroup) activity.findViewById(R.id.option_list_tabs)).getChildAt(1).performClick();
        // Tab 1 is the calls' page.
        View callsPage = page(activity, 1);
        ListAdapter calls = waitForRows(() -> listIn(page(activity, 1)), 2);
        assertEquals(2, calls.getCount());
        assertEquals(200.0, ((OptionChain) calls.getItem(1)).getDistance(), 0);
        View callRow = calls.getView(0, null, listIn(callsPage));
        // The cells sit in the second child of the row's second child. The first shows the price
        // to two decimals, and the second the change with sign and percent.
        LinearLayout cells = (LinearLayout) ((ViewGroup) ((ViewGroup) callRow).getChildAt(1)).getChildAt(1);
        assertEquals("12.35", ((TextView) cells.getChildAt(0)).getText().toString());
        assertEquals("+4.20%", ((TextView) cells.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, callsPage.getVisibility());
        // Only the chosen page is visible, and the T-quote page 0 is hidden.
        assertEquals(View.GONE, activity.getSupportFragmentManager().findFragmentByTag("option_page_0").getView().getVisibility());

        // The puts' page keys its rows by strike price.
        ((ViewGroup) activity.findViewById(R.id.option_list_tabs)).getChildAt(2).performClick();
        // A single put row, read through getStrikePrice as 180.0.
        ListAdapter puts = waitForRows(() -> listIn(page(activity, 2)), 1);
        assertEquals(1, puts.getCount());
        assertEquals(180.0, ((OptionChain) puts.getItem(0)).getStrikePrice(), 0);

        // The list page holds both contracts of each strike.
        ((ViewGroup) activity.findViewById(R.id.option_list_tabs)).getChildAt(3).performClick();
        ListAdapter both = waitForRows(() -> listIn(page(activity, 3)), 3);
        // Row 1 of the list page carries both its call and its put.
        assertEquals(2, ((OptionChain) both.getItem(1)).getItems().size());

        // The page on screen reloads on its timer: its rows are read anew from the stand-in.
        Object first = both.getItem(0);
        // Idling the main looper for 6 seconds lets the page's refresh timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertTrue(Wait.until(() -> listIn(page(activity, 3)).getAdapter().getItem(0) != first));
        // The reloaded list still has three rows.
        assertEquals(3, listIn(page(activity, 3)).getAdapter().getCount());
    }

    @Test
    public void anEmptyChainAfterTheCallsHidesTheirContracts() throws Exception {
        // Only the symbol is given here, and the activity loads AAPL's chain from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListActivity.class).putExtra("symbol", "AAPL");
        OptionListActivity activity = Robolectric.buildActivity(OptionListActivity.class, intent).setup().get();
        ((ViewGroup) activity.findViewById(R.id.option_list_tabs)).getChildAt(1).performClick();
        // The calls' page must show its first rows before a second load is started on it.
        waitForRows(() -> listIn(page(activity, 1)), 2);
        // A date without contracts: the stand-in answers an empty data object.
        OptionCallAndPutFragment calls = (OptionCallAndPutFragment) activity.getSupportFragmentManager().findFragmentByTag("option_page_1");
        calls.loadOptions("AAPL", "2026-03-20", "C", false, true, false);
        View empty = calls.getView().findViewById(R.id.empty_data_ll);
        // The page's timer asks again for the date now set: a late answer for the first date is replaced.
        assertTrue(Wait.until(Duration.ofMillis(100), () -> empty.getVisibility() == View.VISIBLE));
        // With no contracts the list is hidden and the empty view shown in its place.
        assertEquals(View.GONE, calls.getView().findViewById(R.id.option_call_and_put_list_view).getVisibility());
    }

    @Test
    public void stockWithoutOptionsShowsNone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListActivity.class).putExtra("symbol", "MSFT");
        OptionListActivity activity = Robolectric.buildActivity(OptionListActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.option_list_empty);
        Wait.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.option_list_tabs).getVisibility());
    }

    @Test
    public void aSecondExpiryReloadsThePages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListActivity.class).putExtra("symbol", "AAPL");
        OptionListActivity activity = Robolectric.buildActivity(OptionListActivity.class, intent).setup().get();
        waitForRows(() -> (ListView) activity.findViewById(R.id.option_list_view), 3);
        TimeTabIndicator dates = activity.findViewById(R.id.option_list_dates);
        // The date indicator's first child holds one tab per expiry, two for AAPL.
        ViewGroup tabs = (ViewGroup) dates.getChildAt(0);
        assertEquals(2, tabs.getChildCount());

        // The second date's tab: each of the four pages shows that date's chain (the page on
        // screen reloads on its timer, so an answer for the first date that comes late is replaced).
        tabs.getChildAt(1).performClick();
        // The T-quote list has switched once it contains the second expiry's put symbol.
        assertTrue(Wait.until(Duration.ofMillis(100), () -> shows((ListView) activity.findViewById(R.id.option_list_view), "AAPL260220P00190000")));
        // The indicator's current item moves to the second date.
        assertEquals(1, dates.getCurrentItem());
        assertTrue(((TextView) activity.findViewById(R.id.option_list_header)).getText().toString().endsWith("(2026-02-20)"));
        // Indexed by page number; slot 0 stays null because the loop covers only pages 1 to 3.
        String[] shown = {null, "AAPL260220C00210000", "AAPL260220P00190000", "AAPL260220C00190000"};
        for (int index = 1; index <= 3; index++) {
            // A final copy of the index, for use inside the lambda.
            final int page = index;
            ((ViewGroup) activity.findViewById(R.id.option_list_tabs)).getChildAt(page).performClick();
            assertTrue(shown[page], Wait.until(Duration.ofMillis(100), () -> shows(listIn(page(activity, page)), shown[page])));
        }
    }
}
