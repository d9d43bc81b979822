/*
 * Builds QuoteCenterTopListSettingActivity for category "cn" in setUp. It keeps the controller so
 * a test can drive the lifecycle, and the RecyclerView whose child rows it clicks. The first test
 * moves a row to the top, resets, moves another row, then listens for the modify broadcast. It
 * checks that leaving the screen sends that broadcast and stores the new order in TopListManager.
 * The second test checks that switches stop turning off once four lists remain on. relayout() must
 * follow every reorder, since getChildAt only sees rows after a measure and layout pass.
 */
package com.sollenex.android.stock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stock.cache.TopListManager;
import com.sollenex.android.stock.model.TopListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rank-list settings reorder, switch and reset a market's lists, and save them on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterTopListSettingActivityTest {

    /**
     * Kept so a test can later pause and stop the activity; the settings are only checked as saved
     * after those steps.
     */
    private ActivityController<QuoteCenterTopListSettingActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteCenterTopListSettingActivity.class)
                .putExtra("KEY_CATEGORY", "cn");
        controller = Robolectric.buildActivity(QuoteCenterTopListSettingActivity.class, intent).setup();
        // Rows are read with getChildAt, which returns laid-out child views rather than adapter
        // items.
        list = controller.get().findViewById(R.id.recycler_view);
        // Idling runs the posted layout pass, so the first rows exist before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void movesToTopResetsAndSavesOnLeaving() {
        // Reset stays disabled while the order equals the defaults.
        View reset = controller.get().findViewById(R.id.action_reset);
        assertEquals("涨幅榜", name(0));
        assertFalse(reset.isEnabled());

        // The item_top button of row 2 moves that row to position 0. The former first row shifts
        // to position 1.
        list.getChildAt(2).findViewById(R.id.item_top).performClick();
        relayout();
        assertEquals("换手率", name(0));
        assertEquals("涨幅榜", name(1));
        assertTrue(reset.isEnabled());

        // Reset puts back the default order, so the button disables itself again.
        reset.performClick();
        relayout();
        assertEquals("涨幅榜", name(0));
        assertFalse(reset.isEnabled());

        // Row 1 is moved to the top so the order to be saved differs from the default. That row is
        // expected to come back from the manager as type "fall" with order id 1.
        list.getChildAt(1).findViewById(R.id.item_top).performClick();
        List<String> sent = new ArrayList<>();
        // The receiver is registered only now, so it collects nothing but the broadcast sent while
        // the screen is left.
        LocalBroadcastManager.getInstance(controller.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("KEY_CATEGORY"));
            }
        }, new IntentFilter("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY"));
        // Pausing and stopping is what triggers the save and the broadcast. LocalBroadcastManager
        // delivers through the main looper, hence the idle before counting.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast arrives, carrying the category as given in the intent.
        assertEquals("[cn]", sent.toString());
        // The saved order is queried with "CN" although the intent carried "cn".
        TopListBean first = TopListManager.getVisibleCategory("CN").get(0);
        assertEquals("fall", first.getType());
        assertEquals(1, first.getOrderId());
    }

    @Test
    public void keepsAtLeastFourListsOn() {
        // Six of the defaults are on: two may go off, the third is switched back on.
        for (int row = 0; row < 3; row++) {
            ((SwitchButton) list.getChildAt(row).findViewById(R.id.item_switch)).setChecked(false);
        }
        assertFalse(((SwitchButton) list.getChildAt(0).findViewById(R.id.item_switch)).isChecked());
        assertFalse(((SwitchButton) list.getChildAt(1).findViewById(R.id.item_switch)).isChecked());
        assertTrue(((SwitchButton) list.getChildAt(2).findViewById(R.id.item_switch)).isChecked());
        // The model agrees with the switch: row 2's onOff is still 1.
        assertEquals(1, controller.get().getTopList().get(2).getOnOff());
    }

    /**
     * Measures and lays out the list at a fixed 480×800 so its child views show the adapter's new
     * order. Without this pass, getChildAt would still return the rows as they were before a move
     * or reset.
     */
    private void relayout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String name(int row) {
        // Reads the name from the laid-out row, so the check is on what the screen shows, not on
        // the adapter's data.
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_name)).getText().toString();
    }
}
