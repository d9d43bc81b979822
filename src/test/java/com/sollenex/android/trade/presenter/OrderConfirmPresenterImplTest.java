/*
 * Tests OrderConfirmPresenterImpl against a fake view. form() builds a presenter for one side,
 * feeds it an account and stock info parsed from JSON, waits until the presenter has shown an
 * order condition and then sets a price of 11.45. The tests ask for quantities by ratio and run
 * checkOrder on chosen quantities and prices. They compare the result with string resource ids,
 * where 0 means the order passes.
 */
package com.sollenex.android.trade.presenter;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.trade.contract.OrderConfirmContract;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The order form's rules, with what the stand-in says the simulated account may trade. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmPresenterImplTest {

    /** The form as the presenter sees it. */
    static class Form implements OrderConfirmContract.OrderConfirmView {
        /**
         * Set only by showCondition; form() waits for it to become non-null.
         */
        OrderCondition condition;
        String price = "";
        String quantity = "";

        public void showCondition(OrderCondition condition, double total) { this.condition = condition; }
        public void showPriceLimit(double stepPrice, double stepQuantity) { }
        /**
         * showQuantity stores its argument in price, and showStockCode stores its argument in
         * quantity. getQuantityText hands back whatever showQuantity last stored.
         */
        public void showQuantity(String price) { this.price = price; }
        public void showStockCode(String quantity) { this.quantity = quantity; }
        public void showTip(String hkAccountId) { }
        public void showMaxAmount(Double most) { }
        public String getQuantityText() { return price; }
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /** 50000 available and 1250 sellable shares of SZ000001 (lot 100, tick 0.01, limits 10.28 to 12.56). */
    private OrderConfirmPresenterImpl form(String side) throws Exception {
        AppStart.startWithStandIn();
        Form form = new Form();
        // The third constructor argument is passed as true in both tests.
        OrderConfirmPresenterImpl presenter = new OrderConfirmPresenterImpl(form, side, true);
        // Gson fills TradeAccount from these keys, so they must match that model's serialized
        // names.
        presenter.onAccountLoaded(new Gson().fromJson("{\"aid\":\"sim-a1\",\"tid\":\"SIMU\"}", TradeAccount.class));
        presenter.onStockInfoLoaded(new Gson().fromJson("{\"stock\":{\"symbol\":\"SZ000001\",\"code\":\"000001\",\"current\":11.42,"
                + "\"tickSize\":0.01,\"lotSize\":100,\"limit_up\":12.56,\"limit_down\":10.28},\"trade\":{\"etype\":\"SZEX\"}}", TradableStockInfo.class));
        // Applying the stock info is a separate call after loading it, and the wait covers a
        // condition that reaches the view only later.
        presenter.onStockInfoApplied();
        Wait.until(() -> form.condition != null);
        presenter.setPrice(11.45);
        return presenter;
    }

    @Test
    public void ratiosComeToWholeLotsOfWhatMayBeTradedAndAllOfASellIsEveryShare() throws Exception {
        OrderConfirmPresenterImpl buy = form("BUY");
        // Buying at 11.45 with 50000 available gives 50000 / 11.45 ≈ 4366.8. That is cut down to
        // 43 whole lots of 100, so 4300.
        assertEquals(4300, buy.quantityForRatio(1));
        // Ratio 3 takes a third: 16666.67 / 11.45 ≈ 1455.6, cut down to 1400.
        assertEquals(1400, buy.quantityForRatio(3));
        buy.setStockCode("MKT");
        // After setStockCode("MKT") the full ratio still comes to 4300.
        assertEquals(4300, buy.quantityForRatio(1));

        OrderConfirmPresenterImpl sell = form("SELL");
        // Ratio 1 on a sell gives the whole 1250-share position, not 1200.
        assertEquals(1250, sell.quantityForRatio(1));
        // Ratio 2 halves the position: 625 is cut down to 600.
        assertEquals(600, sell.quantityForRatio(2));
    }

    @Test
    public void anOrderIsCheckedForLotTickLimitsBalanceAndPosition() throws Exception {
        OrderConfirmPresenterImpl buy = form("BUY");
        // Each pair holds a quantity and the expected result. 150 is not a multiple of the 100
        // lot, and 5000 × 11.45 = 57250 exceeds 50000. 4300 × 11.45 = 49235 fits.
        int[][] buys = {{150, R.string.trade_error_quantity_lot}, {5000, R.string.trade_error_over_balance}, {4300, 0}};
        for (int[] order : buys) {
            buy.setQuantity(order[0]);
            assertEquals(order[0] + " shares", order[1], buy.checkOrder());
        }
        // The quantity is still 4300 from the loop. 11.455 falls between 0.01 ticks, and 12.6 lies
        // above the 12.56 upper limit.
        buy.setPrice(11.455);
        assertEquals(R.string.trade_error_price_tick, buy.checkOrder());
        buy.setPrice(12.6);
        assertEquals(R.string.trade_error_price_limit, buy.checkOrder());
        buy.setStockCode("MKT");
        // With setStockCode("MKT") the same 12.6 price and 4300 shares pass.
        assertEquals(0, buy.checkOrder());

        OrderConfirmPresenterImpl sell = form("SELL");
        // 1250 is the whole position and passes even though it is not a whole lot. 1150 is neither
        // a whole lot nor the whole position, 1300 exceeds the position, and 0 is rejected on its
        // own.
        int[][] sells = {{1250, 0}, {1150, R.string.trade_error_quantity_lot}, {1300, R.string.trade_error_over_position}, {0, R.string.trade_error_no_quantity}};
        for (int[] order : sells) {
            sell.setQuantity(order[0]);
            assertEquals(order[0] + " shares", order[1], sell.checkOrder());
        }
    }
}
