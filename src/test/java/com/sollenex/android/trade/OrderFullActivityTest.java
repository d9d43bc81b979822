/*
 * Drives the full order screen under Robolectric against the backend that
 * AppStart.startWithStandIn brings up, with a trade account registered through TradeHelper2 before
 * the activity is built. Each test builds the activity from OrderFullActivity.newIntent, whose
 * arguments are the quote, optional trade info, direction, price, amount and a trailing integer,
 * then reads the result from views found by id. The first test polls with Wait.until because the
 * sellable quantity arrives later, while openConnectOrder drains the main looper once instead.
 * tearDown restores the production setup after every test so later tests don't inherit the
 * backend.
 */
package com.sollenex.android.trade;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full order screen, opened from the panel with a stock whose trade info it loads itself. */
@RunWith(RobolectricTestRunner.class)
public class OrderFullActivityTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void carriesThePanelsOrderAndShowsWhatTheAccountMaySell() throws Exception {
        AppStart.startWithStandIn();
        // Only aid and tid are given, so every other TradeAccount field keeps its Gson default;
        // the account is registered before the activity exists so the screen can see it during
        // setup.
        TradeHelper2.applyTradeAccount(new Gson().fromJson("{\"aid\":\"sim-a1\",\"tid\":\"SIMU\"}", TradeAccount.class));
        StockQuote quote = new StockQuote();
        quote.setSymbol("SZ000001");
        // Trade info is null here, so the screen must load it itself; price 11.40 and amount 200
        // are the values carried over from the panel and must survive into the fields.
        OrderFullActivity activity = Robolectric.buildActivity(OrderFullActivity.class, OrderFullActivity.newIntent(
                RuntimeEnvironment.getApplication(), quote, null, "SELL", "11.40", "200", 0)).setup().get();
        // The amount hint is set only after the sellable quantity loads, so the test polls for its
        // prefix; the null check on the container keeps the poll from failing before the layout is
        // inflated.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.order_amount_input_container) != null
                && String.valueOf(((EditText) activity.findViewById(R.id.order_amount_input_container)
                        .findViewById(R.id.order_input_editText)).getHint()).startsWith("可卖")));
        EditText amount = activity.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_editText);
        EditText price = activity.findViewById(R.id.order_price_input_container).findViewById(R.id.order_input_editText);
        assertEquals("11.40", price.getText().toString());
        assertEquals("200", amount.getText().toString());
        // The quantity 1250 comes from the backend's position data for this account, not from
        // anything in the intent.
        assertEquals("可卖1250", amount.getHint().toString());
        // Direction SELL turns the submit button into the sell label.
        assertEquals("卖出", ((TextView) activity.findViewById(R.id.order_submit)).getText().toString());
    }

    /**
     * Shared setup for the connect-order test: the account carries two connect accounts, one per
     * exchange, each with the given privilege flag, and the stock info is built inline and passed
     * in the intent.
     */
    private OrderFullActivity openConnectOrder(boolean privileged) throws Exception {
        AppStart.startWithStandIn();
        TradeHelper2.applyTradeAccount(new Gson().fromJson("{\"aid\":\"sim-a1\",\"tid\":\"SIMU\",\"hkTradeableAccounts\":["
                + "{\"id\":\"SZ01\",\"exchange\":\"SZEX\",\"hkTradePrivilege\":" + privileged + "},"
                + "{\"id\":\"SH01\",\"exchange\":\"SHEX\",\"hkTradePrivilege\":" + privileged + "}]}", TradeAccount.class));
        // Passed as both quote and trade info, so unlike the first test the screen has no trade
        // info to fetch.
        TradableStockInfo info = new Gson().fromJson("{\"stock\":{\"symbol\":\"00700\",\"code\":\"00700\",\"type\":30,"
                + "\"current\":9.99,\"tickSize\":0.01,\"issueType\":\"2\"},\"trade\":{\"etype\":\"HKEX\"}}", TradableStockInfo.class);
        OrderFullActivity activity = Robolectric.buildActivity(OrderFullActivity.class, OrderFullActivity.newIntent(
                RuntimeEnvironment.getApplication(), info.getStock(), info, "BUY", null, null, 0)).setup().get();
        // Drains posted main-thread work so the selected account or the privilege dialog is in
        // place before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aStockConnectOrderTakesTheShanghaiAccountOrSaysThePrivilegeIsMissing() throws Exception {
        OrderFullActivity activity = openConnectOrder(true);
        // With the privilege, the SH01 account is shown as the selected one and the rise-stop view
        // is hidden.
        assertEquals("沪港通-SH01", ((TextView) activity.findViewById(R.id.hk_tradable_accounts_selected)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.order_rise_stop).getVisibility());

        activity = openConnectOrder(false);
        // Without the privilege the account picker is hidden and a dialog is shown instead;
        // clicking its left button finishes the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.hk_tradable_accounts_container).getVisibility());
        CommonDialog notice = (CommonDialog) ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.shared_dialog_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
