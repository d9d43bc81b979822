/*
 * Checks the compact order panel twice in one test: first with no trade account applied, where the
 * open-account entry is visible, then after TradeHelper2.applyTradeAccount, where it is gone and
 * the right button starts the full order screen. open builds a fresh activity each time, so the
 * second launch sees the account applied in between.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The compact panel: the account's orders, the full order screen, account opening without an account. */
@RunWith(RobolectricTestRunner.class)
public class OrderLiteFragment2Test {

    /**
     * The stock info lists SIMU as its only broker, the same tid as the account applied in the
     * test.
     */
    private final TradableStockInfo info = new Gson().fromJson(
            "{\"stock\":{\"symbol\":\"SZ000001\",\"type\":11},\"trade\":{\"etype\":\"SZEX\",\"brokerList\":[\"SIMU\"]}}", TradableStockInfo.class);

    @After
    public void tearDown() {
        // Switches AppStart back after the test so its backend choice does not carry over.
        AppStart.backToProduction();
    }

    private SingleFragmentActivity open() {
        return Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), OrderLiteFragment2.class, OrderLiteFragment2.newInstance(info).getArguments())).setup().get();
    }

    @Test
    public void theRightButtonOpensTheFullOrderAndNoAccountOffersOpeningOne() throws Exception {
        AppStart.startWithStandIn();
        // With no account applied yet, the panel offers opening one.
        assertEquals(View.VISIBLE, open().findViewById(R.id.open_account).getVisibility());

        TradeHelper2.applyTradeAccount(new Gson().fromJson("{\"aid\":\"sim-a1\",\"tid\":\"SIMU\"}", TradeAccount.class));
        SingleFragmentActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.open_account).getVisibility());
        activity.findViewById(R.id.order_lite_right_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderFullActivity.class.getName(), next.getComponent().getClassName());
        // The right button starts the full order with BUY as the direction extra.
        assertEquals("BUY", next.getStringExtra("extra_direction"));
    }
}
