/*
 * Drives the order panel inside a LinearLayout that setUp places in SingleFragmentActivity's
 * container under the order_full_container id, with a SIMU account applied and the backend that
 * AppStart.startWithStandIn selects. open gives the panel a BUY direction and stock info, then
 * waits until the account's available balance shows. Tests fill price and amount through the
 * panel's keyboard, position ratio or input fields, submit through submitAndConfirm, and read the
 * outcome from the result tip, the next started activity or the backend's stored orders. The first
 * two tests store a broker token before submitting; the third switches to a second account without
 * one and gets the sign-in dialog.
 */
package com.sollenex.android.trade.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.StockKeyboard;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.PositionRatioView;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order panel of the stock detail screen, with a simulated account, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderLiteFragmentTest {

    /**
     * Both are created anew in setUp for each test.
     */
    private SingleFragmentActivity activity;
    private OrderLiteFragment lite;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        TradeHelper2.applyTradeAccount(new Gson().fromJson("{\"aid\":\"sim-a1\",\"tid\":\"SIMU\",\"realAccountId\":\"880001\","
                + "\"tradeBroker\":{\"tid\":\"SIMU\",\"traderName\":\"Simulated trading\"}}", TradeAccount.class));
        // The activity hosts a plain Fragment, so the panel is added by hand into a container
        // built below.
        activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), Fragment.class)).setup().get();
        // The stock screen's order container lays the panel out in a column.
        LinearLayout box = new LinearLayout(activity);
        // The id is needed because the transaction below adds the panel to the container by id.
        box.setId(R.id.order_full_container);
        ((ViewGroup) activity.findViewById(R.id.shared_single_fragment_container)).addView(box);
        lite = OrderLiteFragment.newInstance();
        // commitNow adds the panel at once, so lite has its view before idle and the tests run.
        activity.getSupportFragmentManager().beginTransaction().add(box.getId(), lite).commitNow();
        idle();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted view updates and dialog shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(String code) throws Exception {
        // Sets the BUY direction, then loads a stock with price 11.42, tick 0.01, lots of 100,
        // limits 12.56 and 10.28, and limit and market order types.
        lite.onOrderPlaced("BUY");
        lite.onStockInfoLoaded(new Gson().fromJson("{\"stock\":{\"symbol\":\"SZ" + code + "\",\"code\":\"" + code
                + "\",\"type\":11,\"current\":11.42,\"tickSize\":0.01,\"lotSize\":100,\"limit_up\":12.56,\"limit_down\":10.28},"
                + "\"trade\":{\"etype\":\"SZEX\",\"otypeList\":[\"LMT\",\"MKT\"]}}", TradableStockInfo.class));
        // 5.00万 is 50000, the account's available balance shown in units of ten thousand; seeing
        // it means the account data has loaded.
        assertTrue(Wait.until(() -> "5.00万".equals(text(R.id.order_enable_balance))));
    }

    private String text(int id) {
        return ((TextView) lite.getView().findViewById(id)).getText().toString();
    }

    private EditText field(int layout) {
        // Each input container holds its own order_input_editText, so the field is found inside
        // the given container id.
        return lite.getView().findViewById(layout).findViewById(R.id.order_input_editText);
    }

    /** Submits the form and confirms the order in the confirmation dialog. */
    private void submitAndConfirm() throws Exception {
        lite.getView().findViewById(R.id.order_submit).performClick();
        // Confirmation waits until a CommonDialog is actually showing, since the dialog appears
        // after the click's work runs.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.shared_dialog_right).performClick();
        // Idling runs the confirm click's posted work so the order request is under way before the
        // caller waits on the result.
        idle();
    }

    @Test
    public void keyboardAndRatioFillTheOrderWhichTheStandInTakes() throws Exception {
        open("000001");
        EditText price = field(R.id.order_price_input_container);
        EditText amount = field(R.id.order_amount_input_container);
        // The price field starts at the stock's current price.
        assertEquals("11.42", price.getText().toString());

        price.performClick();
        StockKeyboard keyboard = lite.orderCoreFragment.getKeyboard();
        assertTrue(keyboard.isShowing());
        // DELETE drops the last digit of 11.42 and '5' makes it 11.45; NEXT moves input to the
        // amount field, which then takes 300.
        for (int key : new int[]{StockKeyboard.KEYCODE_DELETE, '5', StockKeyboard.KEYCODE_NEXT, '3', '0', '0'}) {
            keyboard.pressKey(key);
        }
        idle();
        assertEquals("11.45", price.getText().toString());
        assertEquals("300", amount.getText().toString());
        // The first back press is consumed by hiding the keyboard; the second returns false
        // because nothing is left to close.
        assertTrue(lite.onBackPressed());
        assertFalse(keyboard.isShowing() || lite.onBackPressed());
        // 3435.00 is 11.45 times 300, and the balance then reads 4.66万, which matches 50000 minus
        // 3435 = 46565.
        assertEquals("3435.00", text(R.id.order_total_price));
        assertEquals("4.66万", text(R.id.order_enable_balance));

        // Half of what 50000 buys at 11.45 (4300 shares), in whole lots.
        ((PositionRatioView) lite.getView().findViewById(R.id.order_position_type_view)).setPositionRatio(2);
        // Ratio 2 halves the 4300 shares: 2150, rounded down to whole lots of 100, gives 2100.
        assertEquals("2100", amount.getText().toString());
        // getNextStartedActivity removes this intent, so it is not seen by later checks of started
        // activities.
        lite.getView().findViewById(R.id.full_order_button).performClick();
        assertEquals(OrderFullActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The write token is stored only now, so the steps above ran without a trade session.
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken("sim-a1", "write-1"));
        submitAndConfirm();
        assertTrue(Wait.until(() -> getString(R.string.trade_order_has_been_submitted).equals(text(R.id.order_result_status_tip))));
        // The backend's place_order endpoint for sim-a1 is read back to check that the stored
        // order carries the quantity and price the form sent.
        try (InputStream in = new URL(BackendStandIn.start().getBaseUrl() + "/place_order?aid=sim-a1").openStream()) {
            // The \A delimiter makes next return the whole response body as one token.
            String stored = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(stored, stored.contains("\"quantity\":2100") && stored.contains("\"price\":11.45"));
        }
    }

    @Test
    public void aRefusedOrderShowsTheServersReasonUntilRetried() throws Exception {
        // Here the token is in place before the stock loads.
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken("sim-a1", "write-1"));
        open("000002");
        // Only the amount is typed; the price stays at 11.42 from the stock info.
        field(R.id.order_amount_input_container).setText("100");
        submitAndConfirm();
        // The tip shows the backend's refusal text for stock 000002 as received, and the next-step
        // button then offers placing the order again.
        assertTrue(Wait.until(() -> "该股票停牌，暂不能交易".equals(text(R.id.order_result_status_tip))));
        assertEquals(getString(R.string.trade_lite_order_replace), text(R.id.result_next_step));

        // Tapping the next step hides the result layout so the form can be used again.
        lite.getView().findViewById(R.id.result_next_step).performClick();
        assertEquals(View.GONE, lite.getView().findViewById(R.id.order_result_layout).getVisibility());
    }

    @Test
    public void anAccountWithoutTradeSessionIsAskedToSignInFirst() throws Exception {
        open("000001");
        TradeAccount second = new Gson().fromJson("{\"aid\":\"sim-a2\",\"tid\":\"SIMU\","
                + "\"tradeBroker\":{\"tid\":\"SIMU\",\"traderName\":\"Second simulated\"}}", TradeAccount.class);
        // The second account is applied and then selected in the broker view; no token is stored
        // for sim-a2.
        TradeHelper2.applyTradeAccount(second);
        lite.mBrokerInfoView.selectAccount(second);
        // 2.00万 is the second account's balance, which shows the panel has reloaded for it.
        assertTrue(Wait.until(() -> "2.00万".equals(text(R.id.order_enable_balance))));
        field(R.id.order_amount_input_container).setText("100");
        submitAndConfirm();
        // The dialog read here must be the sign-in one, titled with the second account's
        // traderName.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing()));
        CommonDialog signIn = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Second simulated", ((TextView) signIn.findViewById(R.id.shared_dialog_title)).getText().toString());
        assertEquals(View.GONE, lite.getView().findViewById(R.id.share).getVisibility());
    }

    /**
     * Reads strings through the activity so expected texts follow the app's resources.
     */
    private String getString(int id) {
        return activity.getString(id);
    }
}
