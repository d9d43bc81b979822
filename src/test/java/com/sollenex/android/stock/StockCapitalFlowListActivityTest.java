/*
 * Passes a StockQuote for SH600519 in the "quote" extra to StockCapitalFlowListActivity. It waits
 * for rows, then checks there are five days and that row 1 shows its net flow as a formatted
 * amount.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The capital-flow history screen lists the stand-in's days, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class StockCapitalFlowListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsTheDaysOfTheHistory() throws Exception {
        StockQuote quote = new StockQuote(new Stock("SH600519"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockCapitalFlowListActivity.class).putExtra("quote", quote);
        StockCapitalFlowListActivity activity = Robolectric.buildActivity(StockCapitalFlowListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.capital_flow_list);
        // The wait's result is not asserted; if it times out, the count check below fails instead.
        Wait.until(() -> list.getAdapter().getCount() != 0);
        assertEquals(5, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 1, so the text can be
        // read without laying out the list.
        TextView net = list.getAdapter().getView(1, null, list).findViewById(R.id.capital_day_net);
        // A negative net keeps its minus sign and two decimals, followed by the unit suffix.
        assertEquals("-7000.00万", net.getText().toString());
    }
}
