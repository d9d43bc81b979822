/*
 * Tests the red packet form and its cashier step. fill types a count and then an amount into the
 * form. The form checks each change at once, shows an error line and disables sending when a limit
 * is broken, and a valid form starts the cashier for a result. The cashier's unpaid reply is then
 * fed back into the form by hand.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;

import com.sollenex.android.Wait;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A red packet: the amount and count are checked as typed, a valid one goes to the cashier, and
 * an unpaid cashier (no Alipay here) leaves the form open.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusSendActivityTest {

    private static void fill(BonusSendActivity form, String money, String count) {
        ((EditText) form.findViewById(R.id.bonus_number)).setText(count);
        ((EditText) form.findViewById(R.id.bonus_money)).setText(money);
    }

    @Test
    public void aValidPacketGoesToTheCashierAndStaysOpenUnpaid() throws Exception {
        ActivityController<BonusSendActivity> controller = Robolectric.buildActivity(BonusSendActivity.class).setup();
        BonusSendActivity form = controller.get();
        fill(form, "10", "10");
        TextView send = form.findViewById(R.id.bonus_send);
        // The button label shows the total with two decimals as soon as the fields change.
        assertEquals("塞钱进红包 10.00 元", send.getText().toString());
        send.performClick();
        Intent order = shadowOf(form).getNextStartedActivityForResult().intent;
        // The amount travels in hundredths: typing 10 gives 1000.
        assertEquals(1000L, order.getLongExtra("extra_bonus_amount", 0));
        assertEquals(10L, order.getLongExtra("extra_bonus_number", 0));

        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, order).setup().get();
        // The order string for payment ends with the packet's text, URI-encoded, as its content
        // parameter.
        assertTrue(cashier.orderInfo().endsWith("&content=" + Uri.encode(order.getStringExtra("extra_bonus_content"))));
        cashier.findViewById(R.id.cashier_pay).performClick();
        // The test has no payment app, so a tap on pay ends with the cashier finishing.
        Wait.until(() -> cashier.isFinishing());
        assertTrue(cashier.isFinishing());
        Intent result = shadowOf(cashier).getResultIntent();
        // The default is true, so only an explicit false passes.
        assertFalse(result.getBooleanExtra("result_pay_state", true));
        // Hands the unpaid result to the form as if the cashier had returned, and the form stays
        // open.
        shadowOf(form).receiveResult(order, Activity.RESULT_OK, result);
        assertFalse(form.isFinishing());
    }

    @Test
    public void amountsOutsideTheLimitsDisableSending() {
        BonusSendActivity form = Robolectric.buildActivity(BonusSendActivity.class).setup().get();
        TextView notice = form.findViewById(R.id.bonus_error_notice);
        fill(form, "10", "30");
        // 10 spread over 30 packets is about 0.33 each, which is below the 0.5 minimum.
        assertEquals("单个红包不能少于0.5元", notice.getText().toString());
        assertFalse(form.findViewById(R.id.bonus_send).isClickable());

        // 10001 packets is over the 10000 maximum.
        fill(form, "5", "10001");
        assertEquals("红包个数不能超过10000个", notice.getText().toString());

        // After the switch, 201 with 2 packets gives the per-packet error for 200, which 201 split
        // in two (100.5 each) would not, so in this mode the amount counts per packet.
        form.findViewById(R.id.bonus_switch_mode).performClick();
        fill(form, "201", "2");
        assertEquals("单个红包不能超过200元", notice.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertFalse(form.findViewById(R.id.bonus_send).isClickable());
    }
}
