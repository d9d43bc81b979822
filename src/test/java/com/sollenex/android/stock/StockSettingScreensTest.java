/*
 * Checks three settings screens. On the gesture screen each click writes its choice to
 * StockSettingManager at once. On the layout screen, with a user signed in, turning the top entry
 * off moves it to the bottom section. On the indicator screen the list must show a fixed change
 * row and then the default indicators. tearDown signs out because one test signs in; otherwise
 * that state would carry into later tests.
 */
package com.sollenex.android.stock;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stock.cache.StockSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stock settings' gesture, layout and indicator screens. */
@RunWith(RobolectricTestRunner.class)
public class StockSettingScreensTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void gestureChoiceIsStored() throws Exception {
        StockSettingGestureSettingActivity activity = Robolectric.buildActivity(StockSettingGestureSettingActivity.class).setup().get();
        // gesture_index stores 2 and gesture_group stores 1. Both are checked right after the
        // click, so the choice is saved without leaving the screen.
        activity.findViewById(R.id.gesture_index).performClick();
        assertEquals(2, StockSettingManager.getGestureSetting().getValue());
        activity.findViewById(R.id.gesture_group).performClick();
        assertEquals(1, StockSettingManager.getGestureSetting().getValue());
    }

    @Test
    public void layoutEntriesAreExclusive() throws Exception {
        // The layout kept on the server is the signed-in user's.
        AppStart.startSignedIn();
        final StockSettingLayoutSettingActivity activity = Robolectric.buildActivity(StockSettingLayoutSettingActivity.class).setup().get();
        final SwitchButton top = activity.findViewById(R.id.item_switch_top);
        // The server's layout puts the index entry at the top.
        Wait.until(() -> top.isChecked());
        assertTrue(top.isChecked());
        // While the top switch is on, the bottom section stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_bottom).getVisibility());

        // Turning the top switch off shows the bottom section with its switch on, so only one of
        // the two is ever on.
        top.performClick();
        assertFalse(top.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom).getVisibility());
        assertTrue(((SwitchButton) activity.findViewById(R.id.item_switch_bottom)).isChecked());
    }

    @Test
    public void indicatorsListTheDefaults() throws Exception {
        StockSettingIndexSettingActivity activity = Robolectric.buildActivity(StockSettingIndexSettingActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        Wait.until(() -> list.getAdapter().getItemCount() > 0);
        // The 2000-pixel height lets all ten rows be laid out, so getChildAt finds rows 0 and 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The change's fixed row first, then the nine default indicators.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("涨跌幅",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        // The expected name comes from the manager itself, so the check does not depend on how the
        // indicator is spelled.
        assertEquals(StockSettingManager.getIndexDisplayName("volume"),
                ((TextView) list.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
    }
}
