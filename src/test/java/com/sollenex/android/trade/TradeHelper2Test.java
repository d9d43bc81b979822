/*
 * Checks TradeHelper2's static account store and helpers under Robolectric with a plain
 * Application, so the app's own startup class is not used. account builds a TradeAccount from a
 * JSON object holding only aid and tid, through parseTradeAccount. The first test covers storage,
 * lookup and the current-account choice; the second covers which accounts may trade a stock, the
 * connect check, the subscribe window and price formatting; the third covers whether a stock
 * page's order goes to the trade tab. Each test registers its accounts with applyTradeAccount
 * first, since every helper here reads that shared store.
 */
package com.sollenex.android.trade;

import android.app.Application;

import com.google.gson.JsonObject;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeHelper2Test {

    private static TradeAccount account(String aid, String tid) {
        JsonObject json = new JsonObject();
        json.addProperty("aid", aid);
        json.addProperty("tid", tid);
        return TradeHelper2.parseTradeAccount(json);
    }

    @Test
    public void accountsAreStoredByAidAndTheCurrentOneFallsBackToTheFirst() {
        // With nothing stored yet, the current aid comes back empty rather than null.
        assertEquals("", TradeHelper2.getCurrentAid());
        TradeHelper2.applyTradeAccount(account("a1", "broker1"));
        TradeHelper2.applyTradeAccount(account("a2", "broker2"));
        // The same aid a1 again replaces the first entry where it stands, so the store keeps two
        // accounts with a1 first and tid broker3.
        TradeHelper2.applyTradeAccount(account("a1", "broker3"));

        // the same aid replaces in place; either id finds the account
        List<TradeAccount> accounts = TradeHelper2.getTradeAccounts();
        assertEquals(2, accounts.size());
        assertEquals("broker3", accounts.get(0).getTid());
        // Lookup accepts a tid as well as an aid; an id that matches neither gives null.
        assertEquals("a2", TradeHelper2.getTradeAccount("broker2").getAid());
        assertNull(TradeHelper2.getTradeAccount("a3"));
        // The count subject holds the latest stored count, still 2 after the replacement.
        assertEquals(Integer.valueOf(2), RxEventBus.tradeAccountCountSubject.getValue());

        // no saved choice: the first account; a saved one wins while it is stored
        assertEquals("a1", TradeHelper2.getDefaultAccountId());
        // Saving the second account makes it current, and both its aid and tid are then reported.
        TradeHelper2.saveCurrentAccount(accounts.get(1));
        assertEquals("a2", TradeHelper2.getCurrentAid());
        assertEquals("broker2", TradeHelper2.getCurrentTid());

        // moveToFirst reorders the passed list in place.
        TradeHelper2.moveToFirst(accounts, accounts.get(1));
        assertEquals("a2", accounts.get(0).getAid());
        // Asking for the JSON of an aid that isn't stored throws IllegalArgumentException; the
        // empty catch is the expected path.
        try {
            TradeHelper2.getTradeAccountJson("a3");
            fail("an unknown account has no JSON");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theAccountForAStockFollowsItsBrokersAndTheUsersLastChoice() {
        TradeHelper2.applyTradeAccount(account("a1", "broker1"));
        TradeHelper2.applyTradeAccount(account("a2", "broker2"));
        TradeHelper2.applyTradeAccount(account("a3", "broker3"));
        // With null existing info, mergeStockInfo builds new info from the quote alone, naming no
        // brokers.
        TradableStockInfo info = TradeHelper2.mergeStockInfo(null, new StockQuote("SH600519", "Moutai", 11));
        // a stock that names no brokers may be traded by every account
        assertEquals(3, TradeHelper2.getBrokerAccounts(info).size());

        info.getTrade().setBrokerList(Arrays.asList("broker2", "broker3"));
        // Naming broker2 and broker3 leaves only a2 and a3, in store order.
        assertEquals(Arrays.asList("a2", "a3"), TradeHelper2.getSupportedAids(info));
        // With no saved choice the first matching account, a2, is the default.
        assertEquals("a2", TradeHelper2.selectDefaultAccount(TradeHelper2.getAccountIds(info)).getAid());
        // Saving broker3 as the user's choice makes a3 the default, since it is among the matches.
        TradeHelper2.saveAccountSelection(0, "broker3", RuntimeEnvironment.getApplication());
        assertEquals("a3", TradeHelper2.selectDefaultAccount(TradeHelper2.getAccountIds(info)).getAid());
        // A broker that no stored account uses yields null.
        assertNull(TradeHelper2.getDefaultAccount(Arrays.asList("broker9")));

        assertTrue(TradeHelper2.isHkConnect("4"));
        assertFalse(TradeHelper2.isHkConnect("1"));
        // Tuesday 2025-12-16, 10:00 and 12:00 in Beijing
        assertTrue(TradeHelper2.isSubscribeTime(new Date(1765850400000L)));
        assertFalse(TradeHelper2.isSubscribeTime(new Date(1765857600000L)));
        // formatPrice pads to two decimals, so 12.5 becomes 12.50.
        assertEquals("12.50", TradeHelper2.formatPrice(12.5));
    }

    @Test
    public void onlyAnSdkAccountTakesTheStockPagesOrderToTheTradeTab() {
        // A bare Activity is enough as context; the intent it starts is read from its shadow.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TradeAccount broker = account("a1", "broker1");
        TradeHelper2.applyTradeAccount(broker);
        TradeHelper2.saveCurrentAccount(broker);
        // A broker account stays on the stock page, where the inline order panel shows.
        assertFalse(TradeHelper2.openBrokerTrade(activity, "600519", false));

        TradeAccount sdk = account("a2", "broker2");
        // The only difference from the first account is the trade type, and TRADE_TYPE_SDK is what
        // sends the order to the trade tab.
        sdk.setTradeType(TradeAccount.TRADE_TYPE_SDK);
        TradeHelper2.applyTradeAccount(sdk);
        TradeHelper2.saveCurrentAccount(sdk);
        // With the flag true, the started intent carries direction SELL.
        assertTrue(TradeHelper2.openBrokerTrade(activity, "600519", true));
        assertEquals("SELL", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("arg_direction"));
    }
}
