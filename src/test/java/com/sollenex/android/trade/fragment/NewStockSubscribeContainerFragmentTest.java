/*
 * Exercises the new stock subscription container against the backend that
 * AppStart.startWithStandIn selects; open stores a broker token for the account in LoginRouter and
 * then launches the container in SingleFragmentActivity. Each test finds the stocks page among the
 * container's child fragments and waits for its rows and limit text. It taps subscribe all,
 * confirms the dialog and reads the stocks that the started result activity receives under the
 * fragment-args extra. stocksPage and rows return null or an empty list while nothing has loaded,
 * so they can be polled inside Wait.until from the start.
 */
package com.sollenex.android.trade.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New stock subscription: the day's subscribable stocks, then subscribing them all at once. */
@RunWith(RobolectricTestRunner.class)
public class NewStockSubscribeContainerFragmentTest {

    @After
    public void tearDown() {
        // Switches AppStart back after every test so the backend selected in open does not carry
        // over.
        AppStart.backToProduction();
    }

    @Test
    public void listsTheStocksAndSubscribesTheDaysOnes() throws Exception {
        // Each test uses its own account JSON and token; open parses the account and stores the
        // token against its aid.
        FragmentActivity activity = open("{\"aid\":\"bk-a1\",\"tid\":\"PAMID\",\"realAccountId\":\"8801\","
                + "\"tradeBroker\":{\"tid\":\"PAMID\",\"traderName\":\"平安证券\"}}", "write-1");
        // The container is taken as the first fragment of the activity's manager, and its pages
        // live in the container's child manager.
        Fragment container = activity.getSupportFragmentManager().getFragments().get(0);
        // The child pages are created after the container, so both the page and its view are
        // polled for.
        assertTrue(Wait.until(() -> stocksPage(container) != null && stocksPage(container).getView() != null));
        final android.view.View page = stocksPage(container).getView();
        final ListView list = ((SNBPullToRefreshListView) page.findViewById(R.id.sw_list)).getRefreshableView();
        // The wait ends only when the list shows three rows and the limit text contains 5000, the
        // limit the assertions after the subscription rely on.
        assertTrue(Wait.until(() -> rows(list).size() == 3 && ((TextView) page.findViewById(R.id.subscribe_limit_info)).getText().toString().contains("5000")));
        // The broker bar joins the broker's traderName with the realAccountId in parentheses, both
        // taken from the account JSON passed to open.
        assertEquals("平安证券(8801)", ((TextView) activity.findViewById(R.id.action_bar_broker_name)).getText().toString());
        // Stocks only (no bonds), the day's first.
        assertEquals("华芯科技", rows(list).get(0).getName());
        assertEquals("绿源股份", rows(list).get(2).getName());
        assertTrue(page.findViewById(R.id.subscribe_all_action).isEnabled());

        page.findViewById(R.id.subscribe_all_action).performClick();
        // Idling the main looper runs the click's posted work so the confirmation dialog exists
        // before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // shared_dialog_right is the button that confirms in the shared dialog layout.
        confirm.findViewById(R.id.shared_dialog_right).performClick();
        // The subscription goes through the backend, so the started activity is polled for; peek
        // leaves the intent in place for the get that follows.
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent result = shadowOf(activity).getNextStartedActivity();
        // The result screen gets its arguments as a Bundle extra, holding the stocks under the
        // same key NewStockSubscribeResultFragmentTest passes directly.
        ArrayList<SubscribableStock> stocks = result.getBundleExtra("extra_fragment_args").getParcelableArrayList("arg_subscribable_stocks");
        // The main board stock within its 5000-share limit is taken; the STAR one has no limit yet.
        assertEquals(2, stocks.size());
        // Each returned stock carries its delegation outcome: here the first was accepted and the
        // second was not.
        assertEquals("732001", stocks.get(0).getOnlSubcode());
        assertTrue(stocks.get(0).isDelegateSucceed());
        assertFalse(stocks.get(1).isDelegateSucceed());
    }

    @Test
    public void aFullyAcceptedSubscriptionShowsItsResults() throws Exception {
        FragmentActivity activity = open("{\"aid\":\"bk-a2\",\"tid\":\"GJZQ\",\"realAccountId\":\"8802\","
                + "\"tradeBroker\":{\"tid\":\"GJZQ\",\"traderName\":\"国金证券\"}}", "write-2");
        Fragment container = activity.getSupportFragmentManager().getFragments().get(0);
        // For this account the limit text is part of the wait that finds the page, with 1500
        // expected.
        assertTrue(Wait.until(() -> stocksPage(container) != null && stocksPage(container).getView() != null
                && ((TextView) stocksPage(container).getView().findViewById(R.id.subscribe_limit_info)).getText().toString().contains("1500")));
        final android.view.View page = stocksPage(container).getView();
        final ListView list = ((SNBPullToRefreshListView) page.findViewById(R.id.sw_list)).getRefreshableView();
        // "subscribe all" takes the day's stocks of the loaded list
        assertTrue(Wait.until(() -> rows(list).size() == 3));

        page.findViewById(R.id.subscribe_all_action).performClick();
        // This test polls for the dialog instead of idling the looper once.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.shared_dialog_right).performClick();
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent result = shadowOf(activity).getNextStartedActivity();
        ArrayList<SubscribableStock> stocks = result.getBundleExtra("extra_fragment_args").getParcelableArrayList("arg_subscribable_stocks");
        // Again two of the three rows are sent, and this time both delegations succeed.
        assertEquals(2, stocks.size());
        assertTrue(stocks.get(0).isDelegateSucceed());
        assertTrue(stocks.get(1).isDelegateSucceed());
    }

    /** Opens the subscription screen for the account, whose trade session is held. */
    private static FragmentActivity open(String accountJson, String token) throws Exception {
        // The backend is switched before the token and the activity are set up, so both act
        // against it.
        AppStart.startWithStandIn();
        TradeAccount account = new Gson().fromJson(accountJson, TradeAccount.class);
        // The token is stored before the activity is built, so the fragment already finds a trade
        // session for the aid on its first load.
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken(account.getAid(), token));
        Bundle args = new Bundle();
        args.putParcelable("arg_trade_account", account);
        return Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), NewStockSubscribeContainerFragment.class, args)).setup().get();
    }

    /**
     * Returns the NewStockSubscribeFragment child whose arg_type is 1, or null while the container
     * has not created it; pages of any other type are skipped.
     */
    private static Fragment stocksPage(Fragment container) {
        for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
            if (fragment instanceof NewStockSubscribeFragment && fragment.getArguments().getInt("arg_type") == 1) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Reads the stock rows of a list; returns an empty list while no adapter is set, so callers'
     * size checks simply fail until loading ends.
     */
    private static ArrayList<SubscribableStock> rows(ListView list) {
        ArrayList<SubscribableStock> rows = new ArrayList<>();
        if (list.getAdapter() == null) {
            return rows;
        }
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the wrapped
        // adapter is read to get positions without header rows.
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((SubscribableStock) adapter.getItem(i));
        }
        return rows;
    }
}
