/*
 * Feeds one level of HS level-2 order-book data into HSLevel2PanKouView and checks the buy side on
 * the left and the sell side on the right. It also checks the toggle that hides both order grids.
 * The test stores the expand flag, builds the view, and sets the market and level data from a
 * hand-made StockTradePankou. It then lays the view out by hand so the grids bind their cells. The
 * stored flag carries the hidden state into a second view built afterwards.
 */
package com.sollenex.android.stock.view.level2;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.event.PankouEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HSLevel2PanKouViewTest {

    @Test
    public void levelShowsBuyLeftSellRightAndTheToggleHidesTheGrids() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The theme is set before the view is built, since themed attributes are resolved when
        // views are created.
        activity.setTheme(R.style.SNB_Theme);
        // The flag starts false, and the first view shows its grids; after the toggle hides them,
        // a new view reads the stored value and starts hidden.
        AppPreferences.getInstance().putBoolean("stock_hs_level2_pankou_expand", false);
        HSLevel2PanKouView view = new HSLevel2PanKouView(activity);
        activity.setContentView(view);

        StockTradePankou pankou = new StockTradePankou();
        StockTradePankou.PankouTradeItem item = new StockTradePankou.PankouTradeItem();
        item.setBuyVolume(30000L);
        item.setBuyNumber(10);
        // The sell side has 500 shares but zero orders, the case that must show "0".
        item.setSellVolume(500L);
        item.setSellNumber(0);
        pankou.setTradeItems(Collections.singletonList(item));
        // Three bid entries, one not numeric; the grid shows "abc" as given.
        pankou.setBid1(Arrays.asList("100", "200", "abc"));
        List<String> asks = new ArrayList<>();
        // Forty-five asks, 1 through 45, more than the grid holds.
        for (int i = 0; i < 45; i++) {
            asks.add(String.valueOf(i + 1));
        }
        pankou.setAsk1(asks);
        ChartStock stock = new ChartStock();
        // Lot size 100 is the divisor for average lots: 30000 / 10 / 100 = 30.
        stock.setLotSize(100);
        stock.setTickSize(0.01);
        view.setMarket("SH600000", false);
        view.setLevelData(PankouLevelPair.fromTradeData(new PankouEvent(pankou), 1), stock);
        // Measuring and laying out makes the RecyclerViews create and bind their cells.
        layout(view);

        View left = view.findViewById(R.id.level2_left);
        View right = view.findViewById(R.id.level2_right);
        assertEquals("买1", text(left, R.id.tv_desc));
        assertEquals("10笔", text(left, R.id.tv_trans_number));
        // 30000 shares in 10 orders of 100-share lots
        assertEquals("30.00", text(left, R.id.tv_ave_hands).substring(0, 5));
        assertEquals("卖1", text(right, R.id.tv_desc));
        // no orders: "0" rather than a division by zero
        assertEquals("0", text(right, R.id.tv_ave_hands).substring(0, 1));

        RecyclerView leftGrid = left.findViewById(R.id.rcv_list);
        assertEquals(3, leftGrid.getAdapter().getItemCount());
        // 8 lines of 5 cut the 45 asks at 40, the last one "..."
        RecyclerView rightGrid = right.findViewById(R.id.rcv_list);
        assertEquals(40, rightGrid.getAdapter().getItemCount());
        // Position 39 is scrolled to and laid out again, since findViewByPosition finds only cells
        // that are laid out.
        rightGrid.scrollToPosition(39);
        layout(view);
        assertEquals("...", ((TextView) rightGrid.getLayoutManager().findViewByPosition(39)).getText().toString());
        assertEquals("abc", ((TextView) leftGrid.getLayoutManager().findViewByPosition(2)).getText().toString());

        // the toggle hides both grids and remembers it
        view.findViewById(R.id.ll_expand_view).performClick();
        assertEquals(View.GONE, leftGrid.getVisibility());
        assertEquals(View.GONE, rightGrid.getVisibility());
        assertEquals("展开", text(view, R.id.tv_expand));
        HSLevel2PanKouView again = new HSLevel2PanKouView(activity);
        // The grids of a fresh view start GONE, read from the stored flag.
        assertEquals(View.GONE, again.findViewById(R.id.level2_left).findViewById(R.id.rcv_list).getVisibility());
        again.findViewById(R.id.ll_expand_view).performClick();
        // Clicking the second view's toggle shows its grids again and stores false.
        assertFalse(AppPreferences.getInstance().getBoolean("stock_hs_level2_pankou_expand", true));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Exact width and an AT_MOST height, then a layout at the measured height, so the view takes
     * only the room its content needs.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
