/*
 * Types three queries into the input of StockSearchActivity's SNBSearchView and waits on the list
 * adapter's count each time. A name gives one match. An unknown text gives none and shows the
 * empty view. A symbol gives one match, and clicking it must start StockDetailActivity with that
 * symbol as a string extra.
 */
package com.sollenex.android.stock;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.temp.stock.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock search asks the stand-in for what was typed and opens the picked stock.
 */
@RunWith(RobolectricTestRunner.class)
public class StockSearchActivityTest {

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
    public void typedTextFindsTheStockAndARowOpensIt() throws Exception {
        StockSearchActivity activity = Robolectric.buildActivity(StockSearchActivity.class).setup().get();
        EditText input = ((SNBSearchView) activity.findViewById(R.id.stock_search_view)).getInputView();
        ListView list = activity.findViewById(R.id.stock_search_list);

        // A lowercase name still finds the stock.
        input.setText("moutai");
        assertTrue(Wait.until(() -> list.getAdapter().getCount() == 1));
        assertEquals("SH600519", ((Stock) list.getAdapter().getItem(0)).getSymbol());

        input.setText("no such stock");
        // Waiting for a count of zero also waits out the previous result, so the empty view is
        // checked only after the new search.
        assertTrue(Wait.until(() -> list.getAdapter().getCount() == 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stock_search_empty).getVisibility());

        input.setText("SZ000001");
        assertTrue(Wait.until(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        // The started activity is read from the application's shadow; its class is compared by
        // name.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sollenex.android.stock.StockDetailActivity", opened.getComponent().getClassName());
        // The symbol travels as the string extra "extra_string_symbol", not as a Stock object.
        assertEquals("SZ000001", opened.getStringExtra("extra_string_symbol"));
    }
}
