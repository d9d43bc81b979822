package com.sollenex.android.trade;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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
        TradeHelper2.applyTradeAccount(new Gson().fromJson("{\"aid\":\"sim-a1\",\"tid\":\"SIMU\"}", TradeAccount.class));
        StockQuote quote = new StockQuote();
        quote.setSymbol("SZ000001");
        OrderFullActivity activity = Robolectric.buildActivity(OrderFullActivity.class, OrderFullActivity.newIntent(
                RuntimeEnvironment.getApplication(), quote, null, "SELL", "11.40", "200", 0)).setup().get();
        EditText amount = null;
        for (int i = 0; i < 250 && (amount == null || amount.getHint() == null || !amount.getHint().toString().startsWith("可卖")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.findViewById(R.id.order_amount_input_container) != null) {
                amount = activity.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_editText);
            }
        }
        EditText price = activity.findViewById(R.id.order_price_input_container).findViewById(R.id.order_input_editText);
        assertEquals("11.40", price.getText().toString());
        assertEquals("200", amount.getText().toString());
        assertEquals("可卖1250", amount.getHint().toString());
        assertEquals("卖出", ((TextView) activity.findViewById(R.id.order_submit)).getText().toString());
    }
}
