package com.sollenex.stock.option;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The option list shows the calls, then the puts, of the stock's nearest expiration date. */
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

    @Test
    public void listsCallsThenPutsOfNearestDate() throws Exception {
        StockQuote stock = new StockQuote();
        stock.symbol = "AAPL";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListActivity.class).putExtra("extra_stock", stock);
        OptionListActivity activity = Robolectric.buildActivity(OptionListActivity.class, intent).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.screens_list)).getAdapter();
        for (int i = 0; i < 60 && adapter.getCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, adapter.getCount());
        assertEquals("Call | AAPL260116C00180000 | 180.0 | 12.35 | +4.20%", adapter.getItem(0));
        assertEquals("Put | AAPL260116P00180000 | 180.0 | 1.05 | -6.00%", adapter.getItem(2));
        assertEquals(true, ((TextView) activity.findViewById(R.id.screens_header)).getText().toString().endsWith("(2026-01-16)"));

        // A stock without options shows that it has none.
        stock.symbol = "MSFT";
        OptionListActivity none = Robolectric.buildActivity(OptionListActivity.class, new Intent(intent).putExtra("extra_stock", stock)).setup().get();
        for (int i = 0; i < 60 && none.findViewById(R.id.screens_empty).getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(android.view.View.VISIBLE, none.findViewById(R.id.screens_empty).getVisibility());
    }
}
