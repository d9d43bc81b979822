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
import com.sollenex.android.base.AppStart;
import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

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

    private static ListAdapter waitForRows(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 80 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter();
    }

    private static ListView listIn(View page) {
        return (ListView) ((ViewGroup) page.findViewById(R.id.option_all_list_view) != null
                ? findHorizontalList((ViewGroup) page.findViewById(R.id.option_all_list_view))
                : findHorizontalList((ViewGroup) page.findViewById(R.id.option_call_and_put_list_view)));
    }

    /** The sideways-scrolling list that the page put into its pull-to-refresh view. */
    private static ListView findHorizontalList(ViewGroup group) {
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

    @Test
    public void showsTheChainInItsPages() throws Exception {
        StockQuote stock = new StockQuote();
        stock.symbol = "AAPL";
        stock.current = 185;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListActivity.class).putExtra("extra_stock", stock);
        OptionListActivity activity = Robolectric.buildActivity(OptionListActivity.class, intent).setup().get();

        // The T-quote: a row a strike, the call then the put; the last strike's put slot is empty.
        ListAdapter tRows = waitForRows((ListView) activity.findViewById(R.id.option_list_view), 3);
        assertEquals(3, tRows.getCount());
        assertTrue(((TextView) activity.findViewById(R.id.option_list_header)).getText().toString().endsWith("(2026-01-16)"));
        OptionChain row = (OptionChain) tRows.getItem(0);
        assertEquals(180.0, row.getDistance(), 0);
        assertEquals("AAPL260116C00180000", row.getItems().get(0).getSymbol());
        assertEquals("AAPL260116P00180000", row.getItems().get(1).getSymbol());
        assertEquals(null, ((OptionChain) tRows.getItem(2)).getItems().get(1).getSymbol());

        // The calls' page, chosen by its tab, lists the calls by strike.
        ((ViewGroup) activity.findViewById(R.id.option_list_tabs)).getChildAt(1).performClick();
        View callsPage = activity.getSupportFragmentManager().findFragmentByTag("option_page_1").getView();
        ListAdapter calls = waitForRows(listIn(callsPage), 2);
        assertEquals(2, calls.getCount());
        assertEquals(200.0, ((OptionChain) calls.getItem(1)).getDistance(), 0);
        View callRow = calls.getView(0, null, listIn(callsPage));
        LinearLayout cells = (LinearLayout) ((ViewGroup) ((ViewGroup) callRow).getChildAt(1)).getChildAt(1);
        assertEquals("12.35", ((TextView) cells.getChildAt(0)).getText().toString());
        assertEquals("+4.20%", ((TextView) cells.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, callsPage.getVisibility());
        assertEquals(View.GONE, activity.getSupportFragmentManager().findFragmentByTag("option_page_0").getView().getVisibility());

        // The puts' page keys its rows by strike price.
        ((ViewGroup) activity.findViewById(R.id.option_list_tabs)).getChildAt(2).performClick();
        View putsPage = activity.getSupportFragmentManager().findFragmentByTag("option_page_2").getView();
        ListAdapter puts = waitForRows(listIn(putsPage), 1);
        assertEquals(1, puts.getCount());
        assertEquals(180.0, ((OptionChain) puts.getItem(0)).getStrikePrice(), 0);

        // The list page holds both contracts of each strike.
        ((ViewGroup) activity.findViewById(R.id.option_list_tabs)).getChildAt(3).performClick();
        View listPage = activity.getSupportFragmentManager().findFragmentByTag("option_page_3").getView();
        ListAdapter both = waitForRows(listIn(listPage), 3);
        assertEquals(2, ((OptionChain) both.getItem(1)).getItems().size());

        // The page on screen reloads on its timer.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        waitForRows(listIn(listPage), 3);
        assertEquals(3, listIn(listPage).getAdapter().getCount());
    }

    @Test
    public void stockWithoutOptionsShowsNone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListActivity.class).putExtra("symbol", "MSFT");
        OptionListActivity activity = Robolectric.buildActivity(OptionListActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.option_list_empty);
        for (int i = 0; i < 60 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.option_list_tabs).getVisibility());
    }
}
