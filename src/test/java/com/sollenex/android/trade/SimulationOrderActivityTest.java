/*
 * Checks the simulated account chooser, built from createIntent with a preset account or null, a
 * direction, a symbol and an integer, whose entries sit in R.id.screens_list. Given null, the list
 * is loaded from the backend and the test waits for it; given an account, the list holds just that
 * one and is read without waiting. Clicking an entry starts SimulateTradeActivity, and the test
 * reads the started intent's extras through the Robolectric shadow.
 */
package com.sollenex.android.trade;

import android.content.Intent;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The simulated order screen lists the server's simulated accounts; choosing one opens its order form. */
@RunWith(RobolectricTestRunner.class)
public class SimulationOrderActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void choosingAnAccountOpensTheOrderForm() throws Exception {
        Intent intent = SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(), null, "BUY", "SH600519", 11);
        SimulationOrderActivity activity = Robolectric.buildActivity(SimulationOrderActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.screens_list);
        // Waits for the backend's accounts to fill the adapter.
        Wait.until(() -> list.getAdapter().getCount() != 0);
        assertEquals("Simulated A shares", list.getAdapter().getItem(0));
        // A null view with position 0 selects the first account.
        list.performItemClick(null, 0, 0);
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimulateTradeActivity.class.getName(), order.getComponent().getClassName());
        // The chosen account's aid, 1001, goes along with the direction and symbol taken from the
        // chooser's own intent.
        assertEquals("1001", order.getStringExtra("extra_simulate_aid"));
        assertEquals("BUY", order.getStringExtra("extra_direction"));
        assertEquals("SH600519", order.getStringExtra("extra_symbol"));

        // An account handed in is the only one offered.
        com.sollenex.android.trade.model.SimulateAccount given = new com.sollenex.android.trade.model.SimulateAccount();
        given.setAid("sim-9");
        // Built with the first activity as context and checked at once, since a given account
        // needs no load.
        ListView one = (ListView) Robolectric.buildActivity(SimulationOrderActivity.class,
                SimulationOrderActivity.createIntent(activity, given, "SELL", "SH600519", 11)).setup().get().findViewById(R.id.screens_list);
        assertEquals(1, one.getAdapter().getCount());
        assertEquals("sim-9", one.getAdapter().getItem(0));
    }
}
