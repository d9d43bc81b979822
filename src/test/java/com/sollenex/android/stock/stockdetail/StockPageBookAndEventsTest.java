package com.sollenex.android.stock.stockdetail;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.view.StockBigEventDialog;
import com.sollenex.temp.stock.StockTradePankou;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An A share's page shows its five-level order book and, under the quote header, its big events. */
@RunWith(RobolectricTestRunner.class)
public class StockPageBookAndEventsTest {

    private ActivityController<StockDetailActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppStart.signOutAndBackToProduction();
    }

    private StockDetailActivity open(String symbol) throws Exception {
        AppStart.startSignedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class).putExtra("extra_string_symbol", symbol);
        controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void anAShareShowsItsBidLevelsWithoutAPaidLevel() throws Exception {
        StockDetailActivity page = open("SH600519");
        assertTrue(Wait.until(() -> {
            ListView book = page.findViewById(R.id.lv_level2);
            ListAdapter rows = book == null ? null : book.getAdapter();
            return rows != null && rows.getCount() > 6 && ((StockTradePankou.VerticalPankouItem) rows.getItem(6)).price != null;
        }));
    }

    @Test
    public void theBigEventsRowOpensTheEvents() throws Exception {
        StockDetailActivity page = open("SH600519");
        View row = page.findViewById(R.id.stock_header_big_event);
        TextView count = row.findViewById(R.id.tv_detail_context);
        assertTrue(Wait.until(() -> row.getVisibility() == View.VISIBLE && "2条".contentEquals(count.getText())));
        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof StockBigEventDialog);
    }
}
