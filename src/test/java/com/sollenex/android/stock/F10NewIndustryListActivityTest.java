package com.sollenex.android.stock;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An industry's stocks: the stand-in's members of the asked industry with their quotes, the
 * biggest rise first; an industry without stocks lists none.
 */
@RunWith(RobolectricTestRunner.class)
public class F10NewIndustryListActivityTest {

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
    public void listsTheIndustrysStocksByTheirRise() throws Exception {
        ListAdapter list = open("S1101");
        assertEquals(2, list.getCount());
        // The bigger rise comes first, so SH600036 is at position 0 and SZ000001 at position 1.
        assertEquals("SH600036", ((StockQuote) list.getItem(0)).symbol);
        assertEquals("SZ000001", ((StockQuote) list.getItem(1)).symbol);

        // An industry with no members gives an empty adapter rather than an error.
        assertEquals(0, open("S9999").getCount());
    }

    @Test
    public void everyStockOnScreenIsAmongTheVisibleQuotes() throws Exception {
        F10NewIndustryListActivity activity = openActivity("S1101");
        ListView list = ((PortfolioListView) activity.findViewById(R.id.list_view)).getRefreshableView();
        // Waits until more than two child views have been laid out, so the second row's bottom can
        // be read.
        assertTrue(Wait.until(() -> list.getChildCount() > 2));
        // A list as tall as its two rows: the second stock is the last one on screen.
        int height = list.getChildAt(1).getBottom();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), height);
        assertEquals(1, list.getLastVisiblePosition());
        // The visible quotes match the two rows on screen, in list order.
        assertEquals(2, activity.getVisibleQuotes().size());
        assertEquals("SZ000001", activity.getVisibleQuotes().get(1).symbol);
    }

    private ListAdapter open(String code) throws Exception {
        ListView list = ((PortfolioListView) openActivity(code).findViewById(R.id.list_view)).getRefreshableView();
        // The list's own adapter wraps the stock adapter with header and footer views; unwrapping
        // it makes getCount and getItem refer to the stock rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private F10NewIndustryListActivity openActivity(String code) throws Exception {
        // The industry's code, name and class all go in as extras; only the code changes between
        // tests.
        Intent intent = new Intent(app, F10NewIndustryListActivity.class)
                .putExtra("extra_ind_code", code).putExtra("extra_ind_name", "银行").putExtra("extra_ind_class", "SW2014");
        F10NewIndustryListActivity activity = Robolectric.buildActivity(F10NewIndustryListActivity.class, intent).setup().get();
        // the requesting dialog closes once the industry's stocks, or none, are shown
        assertTrue(Wait.until(() -> !activity.isDialogShowing()));
        return activity;
    }
}
