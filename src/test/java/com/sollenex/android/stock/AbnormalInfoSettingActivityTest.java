package com.sollenex.android.stock;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stock.cache.AbnormalInfoSettings;
import com.sollenex.android.stock.model.ItemSwitchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The unusual-moves settings list the kinds to switch, and keep what the user switched. */
@RunWith(RobolectricTestRunner.class)
public class AbnormalInfoSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsKindsAndKeepsASwitchedOne() throws Exception {
        ActivityController<AbnormalInfoSettingActivity> controller = Robolectric.buildActivity(AbnormalInfoSettingActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Robolectric does not lay out a RecyclerView by itself, so each check measures and lays
        // it out at 480 by 2000 before asking for items and child views.
        Wait.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            return list.getAdapter().getItemCount() != 0 && list.getChildCount() != 0;
        });
        // The two header switches' kinds are not rows; the rest are, then the footer.
        assertEquals(6, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Rapid rise", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
        SwitchButton rowSwitch = first.findViewById(R.id.item_switch);
        // The first row starts switched on, so setting it to false is a real change to store.
        assertTrue(rowSwitch.isChecked());

        rowSwitch.setChecked(false);
        // The stored items are read only after pause and stop, so the test expects the switch
        // state to be written by then.
        controller.pause().stop();
        ItemSwitchBean saved = null;
        // The loop keeps the last item whose type is rapid_rise; saved stays null if none is
        // stored.
        for (ItemSwitchBean bean : AbnormalInfoSettings.getCurrentItems()) {
            if ("rapid_rise".equals(bean.getType())) {
                saved = bean;
            }
        }
        // An onOff of 0 is the stored form of the switch turned off above.
        assertEquals(0, saved.getOnOff());
        // The header switches' kinds are stored with the rows.
        assertEquals("dynamic_switch", AbnormalInfoSettings.getCurrentItems().get(0).getType());
    }
}
