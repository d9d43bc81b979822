/*
 * Builds three search screens with Robolectric after AppStart.startWithStandIn, supplies a keyword
 * either by typing or through an extra, and polls the lists for rows. Each screen gets its inputs
 * through intent extras read by name, so the keys used here must match the ones the activities
 * read. Status lists are ListViews that may carry header and footer views, and rows() subtracts
 * these so that only result rows count.
 */
package com.sollenex.android.common.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.R;
import com.google.gson.Gson;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The quick add screen searches the stand-in's stocks as the user types; a stock's status search
 * lists the stand-in's statuses of that stock, and shows its empty view for a stock without any.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void quickAddSearchesTheTypedText() throws Exception {
        QuickAddStockActivity activity = Robolectric.buildActivity(QuickAddStockActivity.class).setup().get();
        activity.searchView.getInputView().setText("moutai");
        RecyclerView list = activity.findViewById(R.id.list);
        // Setting the text alone starts the search; no submit key is pressed.
        Wait.until(Duration.ofMillis(100), () -> list.getAdapter().getItemCount() > 0);
        // Exactly one row: the typed text matches a single stock.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static StockStatusSearchActivity statusSearch(String symbol, String keyword) throws Exception {
        // extra_symbol picks the stock whose statuses are searched; the status type is passed as
        // the escaped literal shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockStatusSearchActivity.class)
                .putExtra("extra_symbol", symbol).putExtra("extra_status_type", "\u65b0\u5e16");
        StockStatusSearchActivity activity = Robolectric.buildActivity(StockStatusSearchActivity.class, intent).setup().get();
        activity.searchView.getInputView().setText(keyword);
        return activity;
    }

    private static int rows(ListView list) {
        // A null adapter counts as zero rows, so polling can begin before the screen sets one.
        // Example: an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aStocksStatusSearchListsItsStatuses() throws Exception {
        StockStatusSearchActivity activity = statusSearch("SH600519", "margin");
        ListView list = activity.findViewById(R.id.list_view);
        Wait.until(Duration.ofMillis(100), () -> rows(list) > 0);
        assertTrue(rows(list) > 0);
        // With result rows present, the empty view must be GONE.
        assertEquals(View.GONE, activity.emptyView.getVisibility());
    }

    @Test
    public void aUsersStatusSearchLoadsTheGivenKeyword() throws Exception {
        // Only id and screenName are filled in; Gson leaves the other User fields at their
        // defaults before the object is put into the intent.
        User alice = new Gson().fromJson("{\"id\":1001,\"screenName\":\"alice\"}", User.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserStatusSearchActivity.class)
                .putExtra("extra_user", alice).putExtra("extra_keyword", "margin");
        UserStatusSearchActivity activity = Robolectric.buildActivity(UserStatusSearchActivity.class, intent).setup().get();
        Wait.until(Duration.ofMillis(100), () -> activity.listView.getRefreshableView().getAdapter() != null
                && rows(activity.listView.getRefreshableView()) > 0);
        assertTrue(rows(activity.listView.getRefreshableView()) > 0);
    }

    @Test
    public void aStockWithoutStatusesShowsTheEmptyView() throws Exception {
        // SZ999999 has no statuses, so the same keyword that finds rows for SH600519 ends in the
        // empty view.
        StockStatusSearchActivity activity = statusSearch("SZ999999", "margin");
        Wait.until(Duration.ofMillis(100), () -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }
}
