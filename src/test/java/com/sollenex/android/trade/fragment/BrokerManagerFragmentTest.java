/*
 * Checks the trade tab's accounts page hosted in SingleFragmentActivity: setUp signs in and
 * registers one bound account, and open returns the fragment container. The page has three lists
 * by id: the user's accounts in logon_list, opening_list, and the backend's brokers in
 * login_more_list, which fills later, so tests wait for its five rows. Tapping a broker row may
 * change the current account held by TradeHelper2, checked after draining the main looper.
 * tearDown signs out as well as restoring production.
 */
package com.sollenex.android.trade.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The trade tab's accounts page: the user's bound accounts and the stand-in's brokers. */
@RunWith(RobolectricTestRunner.class)
public class BrokerManagerFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
        // This account is what the logon list shows, with its masked realAccountId.
        TradeHelper2.applyTradeAccount(new Gson().fromJson("{\"aid\":\"acc-1001-gy\",\"tid\":\"GYZQ\",\"realAccountId\":\"****1234\","
                + "\"bondStatus\":\"SUCCESS\",\"tradeBroker\":{\"tid\":\"GYZQ\",\"traderName\":\"Grove Securities\"}}", TradeAccount.class));
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    private static View open() {
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), BrokerManagerFragment.class)).setup().get();
        return activity.findViewById(R.id.shared_single_fragment_container);
    }

    private static String name(ViewGroup list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.broker_name)).getText().toString();
    }

    @Test
    public void showsTheUsersAccountAndTheStandInsBrokers() throws Exception {
        View root = open();
        final ViewGroup more = root.findViewById(R.id.login_more_list);
        // The backend supplies five brokers.
        Wait.until(() -> more.getChildCount() == 5);

        ViewGroup logon = root.findViewById(R.id.logon_list);
        assertEquals(1, logon.getChildCount());
        assertEquals("Grove Securities", name(logon, 0));
        assertEquals("****1234", ((TextView) logon.getChildAt(0).findViewById(R.id.broker_account)).getText().toString());
        // With one bound account, the opening list stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.opening_list).getVisibility());
        assertEquals("Zenith Securities", name(more, 2));
        assertEquals("Peak Securities", name(more, 4));
    }

    @Test
    public void tappingABrokerMakesItTheCurrentAccountUnlessTheAppIsTooOld() throws Exception {
        View root = open();
        final ViewGroup more = root.findViewById(R.id.login_more_list);
        Wait.until(() -> more.getChildCount() == 5);

        // Tapping row 2 leaves the current account unchanged, still acc-1001-gy.
        more.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("acc-1001-gy", TradeHelper2.getCurrentAid());

        // Tapping row 0 makes HTZQ current, used as both aid and tid.
        more.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HTZQ", TradeHelper2.getCurrentAid());
        assertEquals("HTZQ", TradeHelper2.getCurrentTid());
    }

    @Test
    public void anUnreachableServerLeavesTheBrokersHidden() throws Exception {
        // A backend that was started and then stopped leaves the app pointing at a server that
        // doesn't answer.
        BackendStandIn gone = BackendStandIn.start();
        gone.stop();
        gone.useAsEnvironment();
        View root = open();
        // The failed broker load ends in a toast, so the test waits for one.
        Wait.until(() -> ShadowToast.getLatestToast() != null);

        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.login_more_list)).getChildCount());
        // The broker list stays empty, while the account registered in setUp still shows.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.logon_list)).getChildCount());
    }
}
