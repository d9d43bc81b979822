package com.sollenex.android.stock.quotecenter.margin;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One stock's margin page: its quote on top and its margin days below. */
@RunWith(RobolectricTestRunner.class)
public class SingleStockMarginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void showsTheStocksQuoteAndMarginDays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleStockMarginActivity.class)
                .putExtra("extra_stock", new StockQuote("SH600519", "Moutai", 11));
        SingleStockMarginActivity activity = Robolectric.buildActivity(SingleStockMarginActivity.class, intent).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((TextView) activity.findViewById(R.id.stock_name)).getText().length() > 0);
        RecyclerView list = activity.findViewById(R.id.nested_list_view);
        // the header row and the stand-in's margin days of the stock
        assertTrue(String.valueOf(list.getAdapter().getItemCount()), list.getAdapter().getItemCount() > 2);
    }
}
