/*
 * Runs the cleared-position detail fragment inside SingleFragmentActivity under Robolectric, with
 * AppStart switched to the backend that startWithStandIn selects and switched back in tearDown.
 * The first test passes a position and an account as parcelable arguments parsed from JSON. It
 * waits for the month groups to load, then checks the title, the cleared profit, the grouped
 * statements and that the quote button starts the stock detail screen. The second test passes an
 * empty bundle and expects the activity to finish on creation.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cleared position's detail: the stand-in's totals and its statements by month, all open. */
@RunWith(RobolectricTestRunner.class)
public class ClearedPositionDetailFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the next test does not begin with the backend
        // that startWithStandIn selected.
        AppStart.backToProduction();
    }

    @Test
    public void listsThePositionsStatementsByMonth() throws Exception {
        AppStart.startWithStandIn();
        Bundle args = new Bundle();
        // The argument keys must match what the fragment reads; the position JSON sets only the
        // fields used here, and Gson leaves the rest at their defaults.
        args.putParcelable("arg_cleared_position", new Gson().fromJson("{\"stockCode\":\"600519\",\"stockName\":\"贵州茅台\","
                + "\"symbol\":\"SH600519\",\"openDate\":\"2025-09-01\",\"clearanceDate\":\"2025-11-20\"}", ClearedPosition.class));
        args.putParcelable("arg_trade_account", new Gson().fromJson("{\"aid\":\"bk-a1\",\"tid\":\"PAMID\"}", TradeAccount.class));
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), ClearedPositionDetailFragment.class, args)).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        // The statements arrive asynchronously; the wait's result is not asserted, so a timeout
        // shows up as a failure of the group count assertion below.
        Wait.until(() -> list.getExpandableListAdapter().getGroupCount() != 0);
        assertEquals("贵州茅台", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The profit comes from the backend data for this position and is shown with an explicit
        // plus sign and two decimals.
        assertEquals("+6800.00", ((TextView) activity.findViewById(R.id.cleared_profit)).getText().toString());
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("2025-11", ((ClearedPositionStatementMonthGroup) list.getExpandableListAdapter().getGroup(0)).getMonthDate());
        // Group 1 is expanded without any click, so the fragment expands groups beyond the first
        // one itself.
        assertTrue(list.isGroupExpanded(1));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));

        activity.findViewById(R.id.toQuote).performClick();
        // getNextStartedActivity removes the recorded intent, so the click must start the stock
        // detail activity before this line runs.
        assertEquals("com.sollenex.android.stock.StockDetailActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAPositionTheScreenCloses() throws Exception {
        AppStart.startWithStandIn();
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), ClearedPositionDetailFragment.class, new Bundle())).setup().get();
        // setup drives the whole lifecycle, so the finish must already have been requested while
        // the fragment was being created without its position argument.
        assertTrue(activity.isFinishing());
    }
}
