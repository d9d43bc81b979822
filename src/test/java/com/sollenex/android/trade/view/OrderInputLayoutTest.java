/*
 * Checks OrderInputLayout.stepValue, which returns the value one step up (direction 1) or down
 * (-1) from a given value. It covers a fixed price tick, Hong Kong price steps, and quantities in
 * plain and Hong Kong mode.
 */
package com.sollenex.android.trade.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The step buttons: the Hong Kong spread table for prices, the lot grid for Hong Kong quantities. */
@RunWith(RobolectricTestRunner.class)
public class OrderInputLayoutTest {

    @Test
    public void stepsFollowTheTickTheSpreadTableOrTheLot() {
        OrderInputLayout price = new OrderInputLayout(RuntimeEnvironment.getApplication());
        price.setStepSize(0.01);
        assertEquals(10.01, price.stepValue(10.0, 1), 1e-9);
        price.setHkStepMode(true);
        // In Hong Kong step mode the step depends on the price. 9.99 rises by 0.01 to 10.0 and
        // 10.0 rises by 0.02 to 10.02, but 10.0 falls by only 0.01 to 9.99.
        assertEquals(10.0, price.stepValue(9.99, 1), 1e-9);
        assertEquals(10.02, price.stepValue(10.0, 1), 1e-9);
        assertEquals(9.99, price.stepValue(10.0, -1), 1e-9);

        OrderInputLayout amount = new OrderInputLayout(RuntimeEnvironment.getApplication());
        amount.setAmountStep(100, 0);
        // Without Hong Kong mode the lot is added as is: 150 + 100 = 250. Going down, 50 - 100
        // ends at 0, not -50.
        assertEquals(250, amount.stepValue(150, 1), 1e-9);
        assertEquals(0, amount.stepValue(50, -1), 1e-9);
        amount.setHkMode(true);
        // In Hong Kong mode 150 snaps onto the 100-lot grid: up to 200, down to 100.
        assertEquals(200, amount.stepValue(150, 1), 1e-9);
        assertEquals(100, amount.stepValue(150, -1), 1e-9);
    }
}
