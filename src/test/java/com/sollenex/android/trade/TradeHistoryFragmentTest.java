/*
 * Opens TradeHistoryFragment inside SingleFragmentActivity for one fixed account and a chosen tab,
 * and reads the rows of R.id.trade_history_list. open builds the fragment's arguments with the
 * Builder, lets the host activity create its own instance from them, then fetches that instance
 * and attaches a listener that records the latest callback in newest. setUp calls
 * TradeHistoryFragment.reset so loaded orders kept from another test don't leak in. The last test
 * stops a freshly started backend and points the app at it, to show kept orders still display and
 * that after a reset the load fails.
 */
package com.sollenex.android.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** An account's orders from the stand-in, kept until the trade session resets. */
@RunWith(RobolectricTestRunner.class)
public class TradeHistoryFragmentTest {

    /**
     * The broker's traderName is what the account header shows.
     */
    private final TradeAccount account = new Gson().fromJson("{\"aid\":\"acc-1001-gy\",\"tid\":\"GYZQ\","
            + "\"tradeBroker\":{\"tid\":\"GYZQ\",\"traderName\":\"Grove Securities\"}}", TradeAccount.class);
    /**
     * A one-element array so the anonymous listener can write to it; it holds the empty marker or
     * the latest state name.
     */
    private final String[] newest = new String[1];

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        TradeHistoryFragment.reset();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private TradeHistoryFragment open(String tab) {
        TradeHistoryFragment built = new TradeHistoryFragment.Builder(account, true, false).setTab(tab).build();
        // Only the arguments of built reach the activity, which creates the fragment it shows from
        // them.
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), TradeHistoryFragment.class, built.getArguments())).setup().get();
        // The fragment fetched here is the one the activity created, so the listener goes on the
        // live instance.
        TradeHistoryFragment fragment = (TradeHistoryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.shared_single_fragment_container);
        fragment.setHistoryListener(new TradeHistoryFragment.OnHistoryListener() {
            @Override
            public void onHistoryEmpty() {
                newest[0] = "empty";
            }

            @Override
            public void onHistoryChanged(String state, String stateName) {
                newest[0] = stateName;
            }
        });
        return fragment;
    }

    private static ViewGroup list(TradeHistoryFragment fragment) {
        return fragment.getView().findViewById(R.id.trade_history_list);
    }

    @Test
    public void showsTheAccountsOrdersNewestFirst() throws Exception {
        TradeHistoryFragment fragment = open(TradeHistoryFragment.TAB_TRUST_DEED);
        // The backend holds two orders for this account.
        Wait.until(() -> list(fragment).getChildCount() == 2);

        // Row 0 is the newer order, so newest-first is checked by position.
        assertEquals("Kweichow Moutai", ((TextView) list(fragment).getChildAt(0).findViewById(R.id.trade_history_name)).getText().toString());
        // The detail line reads the direction label, price and amount.
        assertEquals("卖出 35.20 × 500", ((TextView) list(fragment).getChildAt(1).findViewById(R.id.trade_history_detail)).getText().toString());
        assertEquals("Grove Securities", ((TextView) fragment.getView().findViewById(R.id.trade_history_account)).getText().toString());
    }

    @Test
    public void theFilledTabKeepsFilledOrdersAndAnAccountWithoutOrdersIsEmpty() throws Exception {
        // The filled tab keeps one of the two orders, and its state label reads filled.
        TradeHistoryFragment fragment = open(TradeHistoryFragment.TAB_TRANSACTION);
        Wait.until(() -> list(fragment).getChildCount() == 1);
        assertEquals("已成", ((TextView) list(fragment).getChildAt(0).findViewById(R.id.trade_history_state)).getText().toString());

        // An aid with no orders on the backend triggers onHistoryEmpty, which sets the marker
        // polled below.
        fragment.setAccount(new Gson().fromJson("{\"aid\":\"acc-none\",\"tid\":\"GYZQ\"}", TradeAccount.class));
        Wait.until(() -> "empty".equals(newest[0]));
        assertEquals(0, list(fragment).getChildCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.trade_history_empty).getVisibility());
    }

    @Test
    public void keptOrdersOutliveTheServerUntilTheSessionResets() throws Exception {
        TradeHistoryFragment fragment = open(TradeHistoryFragment.TAB_TRUST_DEED);
        Wait.until(() -> list(fragment).getChildCount() == 2);
        // Starting and then stopping a backend leaves an address that no longer answers;
        // useAsEnvironment points the app at it.
        BackendStandIn gone = BackendStandIn.start();
        gone.stop();
        gone.useAsEnvironment();

        // Reloading the same account shows two rows at once, with no wait, from the orders kept
        // earlier.
        fragment.setAccount(account);
        assertEquals(2, list(fragment).getChildCount());

        // After the reset nothing is kept, so the reload goes to the dead server and the empty
        // view shows the load-failed message.
        TradeHistoryFragment.reset();
        fragment.setAccount(account);
        TextView empty = fragment.getView().findViewById(R.id.trade_history_empty);
        Wait.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("委托记录加载失败", empty.getText().toString());
    }
}
