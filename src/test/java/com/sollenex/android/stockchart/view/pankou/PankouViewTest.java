/*
 * Builds the order book view for one stock and turns it on through its builder. It then posts
 * sticky PankouEvents and idles the main looper so the view's subscriber runs. An update for
 * another symbol leaves the first bid row without a price. The matching update fills eleven rows,
 * with the first bid at index 6 and the ask from the same level at index 4.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.event.PankouEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order book lists the five levels of its stock's order-book update, asks above bids, and
 * takes the sticky update off the bus; an update of another stock leaves it as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class PankouViewTest {

    @Test
    public void showsItsStocksLevels() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme);
        PankouView view = new PankouView(activity, null);
        activity.setContentView(view);
        ChartStock stock = new ChartStock();
        stock.setSymbol("SH600519");
        stock.setType(11);
        stock.setTickSize(0.01);
        stock.setLastClose(1667.16);
        view.setStock(stock);
        view.getPanKouBuilder().withShowPankou(true).apply();

        // The other stock's update is posted first. After idling, row 6 still has no price.
        EventBus.getDefault().postSticky(update("SZ000001", 11.4));
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = ((ListView) view.findViewById(R.id.lv_level2)).getAdapter();
        assertNull(((StockTradePankou.VerticalPankouItem) rows.getItem(6)).price);

        EventBus.getDefault().postSticky(update("SH600519", 1687.9));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, rows.getCount());
        StockTradePankou.VerticalPankouItem bid1 = (StockTradePankou.VerticalPankouItem) rows.getItem(6);
        assertEquals("买1", bid1.name);
        assertEquals(1687.9, bid1.price, 0.001);
        // The ask is 0.1 above the bid: 1687.9 + 0.1 gives 1688.0.
        assertEquals(1688.0, ((StockTradePankou.VerticalPankouItem) rows.getItem(4)).price, 0.001);
        // Once the view takes its stock's update, no sticky PankouEvent is left on the bus.
        assertNull(EventBus.getDefault().getStickyEvent(PankouEvent.class));
        // Detaching the view and clearing sticky events keep the default bus's state out of later
        // tests.
        activity.setContentView(new View(activity));
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Builds an update with a single level: a bid at the given price for 300 and an ask 0.1 above
     * it for 200. The symbol is set on both the book and the event.
     */
    private static PankouEvent update(String symbol, double bid) {
        StockTradePankou pankou = new StockTradePankou();
        pankou.setSymbol(symbol);
        StockTradePankou.PankouTradeItem level = new StockTradePankou.PankouTradeItem();
        level.setBuyPrice(bid);
        level.setBuyVolume(300L);
        level.setSellPrice(bid + 0.1);
        level.setSellVolume(200L);
        pankou.setTradeItems(Collections.singletonList(level));
        PankouEvent event = new PankouEvent(pankou);
        event.symbol = symbol;
        return event;
    }
}
