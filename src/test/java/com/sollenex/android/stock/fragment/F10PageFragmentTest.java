/*
 * Reaches the F10 trading-data page the way the app launches it. F10PageFragment.start is called,
 * the activity intent it starts is caught, and SingleFragmentActivity is built from that intent.
 * Each test waits for the table list, builds the first table's view from the adapter and searches
 * its texts. texts is public and static so that F10SectionsTest can reuse it.
 */
package com.sollenex.android.stock.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The F10 trading-data page opened from the F10 tab shows the stand-in's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class F10PageFragmentTest {

    /**
     * Used to start the page and, through its shadow, to read the intent that was started.
     */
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
    public void showsTheTablesOfThePage() throws Exception {
        SingleFragmentActivity activity = open("SH600519");
        ListView list = activity.findViewById(R.id.f10_table_list);
        Wait.until(() -> list.getAdapter().getCount() != 0);
        View table = list.getAdapter().getView(0, null, list);
        List<String> shown = texts(table);
        // The table's heading comes first because texts visits views in tree order.
        assertEquals("交易数据", shown.get(0));
        assertTrue(shown.toString(), shown.contains("成交量") && shown.contains("286.12万"));
    }

    @Test
    public void aUsStocksPageShowsItsOwnTables() throws Exception {
        ListView list = open("AAPL").findViewById(R.id.f10_table_list);
        Wait.until(() -> list.getAdapter().getCount() != 0);
        List<String> shown = texts(list.getAdapter().getView(0, null, list));
        // The US page must show its own volume figure and not the A-share one.
        assertTrue(shown.toString(), shown.contains("5120.77万") && !shown.contains("286.12万"));
    }

    private SingleFragmentActivity open(String symbol) {
        // start is expected to launch an activity. getNextStartedActivity returns that intent, or
        // null if no activity was started.
        F10PageFragment.start(app, symbol, 3, "交易数据");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    /**
     * Collects the text of every TextView in tree order, hidden ones included, so asserts can also
     * find text in views that are not shown.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
