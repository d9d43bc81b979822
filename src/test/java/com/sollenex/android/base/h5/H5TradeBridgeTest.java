/*
 * Checks H5TradeBridge's two account paths on a bare SingleFragmentActivity. handleBrokerResponse
 * takes the broker block of a page's result, makes its aid current in TradeHelper2, and starts
 * H5Activity for a result on the broker's bind path. It passes an H5Event whose id equals the
 * request code. waitForBrokerListUpdate holds an account until the broker-list update broadcast
 * and then stores it. An edit made after that first update survives a later update.
 */
package com.sollenex.android.base.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A broker account that a trade page hands over becomes current and opens its bind page. */
@RunWith(RobolectricTestRunner.class)
public class H5TradeBridgeTest {

    @Test
    public void aBrokerFromThePageBecomesCurrentAndOpensItsBindPageForAResult() {
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class).setup().get();
        JsonObject result = new Gson().fromJson("{\"broker\":{\"aid\":\"acc-2\",\"tid\":\"HTZQ\",\"tradeBroker\":"
                + "{\"tid\":\"HTZQ\",\"traderName\":\"Harbor Securities\",\"bindUrl\":\"/broker/bind/HTZQ\"}},\"success\":\"cb1\"}", JsonObject.class);

        H5TradeBridge.handleBrokerResponse(new H5PageHandler(), activity, result);

        // The broker's aid becomes the current account before the bind page opens.
        assertEquals("acc-2", TradeHelper2.getCurrentAid());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("extra_url").endsWith("/broker/bind/HTZQ"));
        assertEquals(started.requestCode, ((com.sollenex.gear.common.js.H5Event) intent.getParcelableExtra("extra_event")).getId());
    }

    @Test
    public void anAccountWaitingForTheBrokerListIsStoredOnTheFirstUpdateOnly() {
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class).setup().get();
        H5TradeBridge.waitForBrokerListUpdate(activity, new Gson().fromJson("{\"\":1,\"aid\":\"acc-7\",\"tid\":\"HTZQ\",\"tradeType\":\"margin\"}", JsonObject.class));
        Intent updated = new Intent("com.sollenex.android.action.updateBrokerListSuccess");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(updated);
        // LocalBroadcastManager delivers on the main looper, so idle() runs the waiting receiver
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("margin", TradeHelper2.getAccountById("acc-7").getTradeType());

        // A later change of the account stays through the next update.
        TradeAccount later = TradeHelper2.getAccountById("acc-7");
        later.setTradeType("cash");
        // The edited account is applied through TradeHelper2. The second broadcast must not put
        // the held copy back.
        TradeHelper2.applyTradeAccount(later);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(updated);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cash", TradeHelper2.getAccountById("acc-7").getTradeType());
    }
}
