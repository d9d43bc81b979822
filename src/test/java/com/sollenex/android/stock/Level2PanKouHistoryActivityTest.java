package com.sollenex.android.stock;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** All the trades of a stock: the latest trade from the stand-in tops the list. */
@RunWith(RobolectricTestRunner.class)
public class Level2PanKouHistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsTheLatestTrade() throws Exception {
        // A stock without ticks of its own gets the like stock's, scaled to its price.
        StockQuote quote = new StockQuote("SH600036", "China Merchants Bank", 11);
        quote.lastClose = 34.8;
        quote.lotSize = 100;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Level2PanKouHistoryActivity.class);
        intent.putExtra("quote", quote);
        // Ticks that earlier screens of this run left sticky are not this page's answer.
        EventBus.getDefault().removeAllStickyEvents();
        Level2PanKouHistoryActivity activity = Robolectric.buildActivity(Level2PanKouHistoryActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Row 0 is the list's header line.
        Wait.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.getChildCount() >= 2;
        });
        // The pushed ticks (the seeded price, one tick up or down) may come before the answer's.
        assertEquals(35.12, Double.parseDouble(((TextView) list.getChildAt(1).findViewById(R.id.tv_price)).getText().toString()), 0.011);
        assertEquals("China Merchants Bank", ((TextView) activity.findViewById(R.id.stock_name)).getText().toString());
    }
}
