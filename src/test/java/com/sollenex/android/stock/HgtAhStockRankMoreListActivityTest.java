/*
 * Opens the A/H premium ranking screen and waits until its list holds three data rows. It then
 * checks the first row's name and premium and taps a row to confirm another activity starts.
 * Header and footer views are part of the list adapter, so every position and count is offset by
 * them.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The A/H premium ranking lists the dual-listed stocks and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class HgtAhStockRankMoreListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsPremiumsAndOpensATappedStock() throws Exception {
        HgtAhStockRankMoreListActivity activity = Robolectric.buildActivity(HgtAhStockRankMoreListActivity.class).setup().get();
        ListView list = ((SNBPullToRefreshListView) activity.findViewById(R.id.sw_list)).getRefreshableView();
        // Header views come first in the adapter, so data row n sits at position headers + n.
        int headers = list.getHeaderViewsCount();
        // The adapter count minus headers and footers gives the number of data rows.
        Wait.until(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() >= 3);
        assertEquals(3, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
        // Position headers is the first data row.
        android.view.View row = list.getAdapter().getView(headers, null, list);
        assertEquals("Northern Rail Works", ((TextView) row.findViewById(R.id.ah_name)).getText().toString());
        assertEquals("78.35%", ((TextView) row.findViewById(R.id.ah_premium)).getText().toString());

        // Clicks position headers + 1, the second data row. The view passed is the first row's,
        // and the test checks only that some activity is started.
        list.performItemClick(row, headers + 1, 0);
        // getNextStartedActivity returns null if the click started nothing, which the next line
        // rejects.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
    }
}
