/*
 * Checks the path from a local broadcast to the event bus: MainActivity is set up so its receiver
 * is registered, the test subscribes to RxEventBus.simulateAccountListSubject, then sends the
 * update action and waits for a list to be published. The subscription has to exist before the
 * broadcast is sent, and it is dropped afterwards so it doesn't outlive the test.
 */
package com.sollenex.android.trade;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.trade.model.SimulateAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;

/** The main screen listens for the request to refresh the simulated accounts and loads them. */
@RunWith(RobolectricTestRunner.class)
public class SimulateAccountRefreshTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void theRefreshBroadcastLoadsTheSimulatedAccounts() throws Exception {
        AppStart.startWithStandIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<List<SimulateAccount>> loaded = new ArrayList<>();
        Subscription subscription = RxEventBus.simulateAccountListSubject.subscribe(new Action1<List<SimulateAccount>>() {
            @Override
            public void call(List<SimulateAccount> accounts) {
                loaded.add(accounts);
            }
        });
        // The action string must match the one the main screen registers for, or nothing is
        // loaded.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
        Wait.until(() -> !loaded.isEmpty());
        subscription.unsubscribe();
        // Reads the first account of the first list received; 1001 is the aid the backend returns
        // first.
        assertEquals("1001", loaded.get(0).get(0).getAid());
    }
}
