package com.sollenex.android.trade.model;

import com.rensara.framework.base.json.GsonProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TradeModelTest {

    @Test
    public void accountFlagsComeFromItsBrokerTypeAndBinding() {
        TradeAccount account = GsonProvider.getGson().fromJson("{\"aid\":\"a1\",\"tid\":\"PAMID\",\"tradeType\":\"sdk\","
                + "\"bondStatus\":\"SUCCESS\",\"hkTradeableAccounts\":[{\"id\":\"A123\",\"exchange\":\"SZEX\","
                + "\"hkTradePrivilege\":true}]}", TradeAccount.class);
        assertTrue(account.isPA());
        assertTrue(account.isSDKAccount());
        assertTrue(account.isSuccessBondStatus());
        TradeAccount.HKTradeableAccount hk = account.getHkTradeableAccounts().get(0);
        assertTrue(hk.isSZExchange());
        assertFalse(hk.isSHExchange());
        assertTrue(hk.hasHkTradePrivilege());

        TradeAccount web = GsonProvider.getGson().fromJson("{\"tid\":\"OTHER\",\"bondStatus\":\"PENDING\"}", TradeAccount.class);
        assertFalse(web.isPA());
        assertFalse(web.isSDKAccount());
        assertFalse(web.isSuccessBondStatus());
    }

    @Test
    public void subscriptionDayIsFormattedLikeTheListsDates() {
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            SubscribableStock stock = GsonProvider.getGson().fromJson("{\"onlSubbegDate\":1700000000000}", SubscribableStock.class);
            assertEquals("2023-11-14", stock.getFormattedOnlSubbegDate());
        } finally {
            java.util.TimeZone.setDefault(saved);
        }
    }

    @Test
    public void onlyTextAndTradeMessagesAreShownLive() {
        assertTrue(GsonProvider.getGson().fromJson("{\"type\":2}", SpLiveStatus.class).isSupportedType());
        assertFalse(GsonProvider.getGson().fromJson("{\"type\":7}", SpLiveStatus.class).isSupportedType());
    }
}
