/*
 * Tests the singleton StockColorHelper. In red-up mode a rise is red, a fall green, and null or
 * zero takes the default colour; green-up swaps red and green, and StockColor.instance() follows
 * the same mode. The @After method restores red-up because the singleton's mode outlives each
 * test.
 */
package com.sollenex.color;

import android.app.Application;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockColorHelperTest {

    @After
    public void defaultMode() {
        StockColorHelper.getInstance().setColorMode(StockColorHelper.MODE_RED_UP);
    }

    @Test
    public void upAndDownColoursInEachMode() {
        // ResourceUtils must be initialised with the application before it can resolve the colour
        // resources below.
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        int red = ResourceUtils.getColor(R.color.shared_stock_red);
        int green = ResourceUtils.getColor(R.color.shared_stock_green);
        StockColorHelper helper = StockColorHelper.getInstance();
        // The app's start sets the mode from the user's setting; this test starts from red-up.
        helper.setColorMode(StockColorHelper.MODE_RED_UP);

        assertEquals(red, helper.getColor(1.5));
        assertEquals(green, helper.getChangeColor(-0.2f));
        // The cast selects the Double overload so that null reaches it.
        assertEquals(helper.getDefaultColor(), helper.getColor((Double) null));
        assertEquals(helper.getDefaultColor(), helper.getColor(0));
        // getRatioColor colours 1.3 red, as getColor does for a rise.
        assertEquals(red, helper.getRatioColor(1.3));

        helper.setColorMode(StockColorHelper.MODE_GREEN_UP);
        assertFalse(helper.isRedUp());
        assertEquals(green, helper.getColor(1.5));
        // StockColor.instance() follows the mode set on the helper: once green is up, -1 comes out
        // red.
        assertEquals(red, StockColor.instance().getColor(-1));

        helper.setColorMode(7);
        // After setColorMode(7) the rise colour is red.
        assertEquals(red, helper.getRiseColor());
    }
}
