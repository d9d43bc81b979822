/*
 * Opens the live tab fragment against the backend that AppStart.startWithStandIn selects and waits
 * until both the live message list and the top-buy stock name are filled. It checks the kept rows,
 * the top stock and its percentage, then taps the rank tab and checks the ranking pager is
 * present. rows and item unwrap the pull-to-refresh list's HeaderViewListAdapter, so positions
 * count message rows only.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.trade.model.SpLiveStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live tab: the stand-in's live messages and top stocks, then the ranking tab. */
@RunWith(RobolectricTestRunner.class)
public class SpLiveTabFragmentTest {

    @After
    public void tearDown() {
        // Switches AppStart back after the test so its backend choice does not carry over.
        AppStart.backToProduction();
    }

    @Test
    public void showsTheLiveMessagesTheTopStocksAndSwitchesToTheRanking() throws Exception {
        AppStart.startWithStandIn();
        Context context = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(context, SpLiveTabFragment.class)).setup().get();
        // The pull-to-refresh widget holds the actual ListView, returned by getRefreshableView.
        ListView list = ((SNBPullToRefreshListView) activity.findViewById(R.id.pull_list)).getRefreshableView();
        // The name field is looked up inside the top_buy view, since the top stock layouts reuse
        // the same ids.
        TextView topBuy = (TextView) activity.findViewById(R.id.top_buy).findViewById(R.id.top_one_stock_name);
        // The wait's result is not asserted; the adapter null check comes first because rows casts
        // and reads the adapter.
        Wait.until(() -> list.getAdapter() != null && rows(list) > 0 && topBuy.getText().length() > 0);
        // Messages of an unsupported type and the highlighted ones stay out of the list.
        assertEquals(3, rows(list));
        // Ids and content are checked at both ends of the three kept rows.
        assertEquals(501, item(list, 0).getId());
        assertEquals("卖出 招商银行 500股 @35.20", item(list, 2).getContent());
        assertEquals("贵州茅台", topBuy.getText().toString());
        // The percentage is shown with two decimals and a percent sign.
        assertEquals("32.00%", ((TextView) activity.findViewById(R.id.top_buy)
                .findViewById(R.id.top_one_stock_percentage)).getText().toString());

        activity.findViewById(R.id.rank_tab).performClick();
        // Idling runs the tab switch's posted work before the selection and the pager are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.rank_tab).isSelected());
        assertNotNull(activity.findViewById(R.id.rank_view_pager));
    }

    private static int rows(ListView list) {
        // Fails if no adapter is set yet, which is why the wait checks the adapter before calling
        // it.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static SpLiveStatus item(ListView list, int position) {
        return (SpLiveStatus) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(position);
    }
}
