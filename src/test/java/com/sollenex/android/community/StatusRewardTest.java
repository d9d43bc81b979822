package com.sollenex.android.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A status's 赞赏 opens the cashier, which takes the typed amount and pays the status's author. */
@RunWith(RobolectricTestRunner.class)
public class StatusRewardTest {

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void theRewardTakesTheTypedAmountForTheAuthorAndStaysUnpaid() throws Exception {
        AppStart.startSignedIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", 5011L);
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, open).setup().get();
        View reward = detail.findViewById(R.id.post_reward_view);
        assertTrue(Wait.until(() -> detail.getStatus() != null && reward.getVisibility() == View.VISIBLE));
        reward.findViewById(R.id.reward_button).performClick();
        Intent order = shadowOf(detail).getNextStartedActivityForResult().intent;

        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, order).setup().get();
        EditText amount = cashier.findViewById(R.id.cashier_amount_input);
        assertEquals(View.VISIBLE, amount.getVisibility());
        cashier.findViewById(R.id.cashier_pay).performClick();
        assertEquals("请输入赞赏金额", ShadowToast.getTextOfLatestToast());
        assertFalse(cashier.isFinishing());

        amount.setText("6.6");
        cashier.findViewById(R.id.cashier_pay).performClick();
        assertTrue(Wait.until(cashier::isFinishing));
        assertEquals("type=reward_status&amount=660&receiver=1002",
                ((TextView) cashier.findViewById(R.id.cashier_order)).getText().toString());
        assertFalse(shadowOf(cashier).getResultIntent().getBooleanExtra("result_pay_state", true));
    }
}
