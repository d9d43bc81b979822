/*
 * Drives the K-line settings screen and then reads the stored KlineSetting back to check that the
 * choices were kept. The test turns on the quick switch, swaps two rows of the pane-indicator list
 * through its Swappable adapter, and picks the second adjustment type in its dialog. The main
 * looper is idled after each change so that posted work runs. A new chart view then has to report
 * the chosen type, and after a pause the stored setting has to hold the switch and the new
 * indicator order. This test uses no AppStart setup.
 */
package com.sollenex.android.stock;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.IndicatorSettingsHelper;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stockchart.model.KlineSetting;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.stockchart.view.KlineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The K-line settings screen opens on its K-line tab, and the adjustment type, the quick switch
 * and the dragged order of the pane indicators are what the charts then read.
 */
@RunWith(RobolectricTestRunner.class)
public class KLineSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storesTheChosenSettings() {
        // The quick switch starts off, so the true read later shows that the screen stored the
        // change.
        assertFalse(IndicatorSettingsHelper.getKlineSetting(app).qkEnable);
        ActivityController<KLineSettingActivity> controller = Robolectric.buildActivity(KLineSettingActivity.class,
                new Intent(app, KLineSettingActivity.class)).setup();
        KLineSettingActivity activity = controller.get();
        // Page 1 of this pager is the K-line tab, where the screen opens.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.short_selling_view_pager)).getCurrentItem());

        ((SwitchButton) activity.findViewById(R.id.qk_enable)).setChecked(true);
        // A drag of the first row onto the third swaps them through the list's adapter.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.secondary_chart_items)).getAdapter();
        ((Swappable) adapter).swapItems(0, 2);
        // Runs the work posted by the switch change and the swap before the dialog is opened.
        shadowOf(Looper.getMainLooper()).idle();
        // The adjustment type picked in its dialog is what the K-line chart reloads with.
        activity.findViewById(R.id.kline_type).performClick();
        // Lets the click's dialog show so that getLatestDialog can return it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's RecyclerView makes no view holders until it is measured and laid out.
        choices.measure(0, 0);
        choices.layout(0, 0, 600, 600);
        // Position 1 of the choices is the option that shows 不复权.
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不复权", ((TextView) activity.findViewById(R.id.kline_type_value)).getText().toString());
        // A fresh chart view reads the stored type, so "normal" here shows the choice was saved,
        // not just displayed.
        assertEquals("normal", new KlineChartView(activity).getKeyKlineType());
        // The stored setting is checked only after the screen has been paused.
        controller.pause();

        KlineSetting setting = IndicatorSettingsHelper.getKlineSetting(app);
        assertTrue(setting.qkEnable);
        // swapItems(0, 2) moved only positions 0 and 2, so KDJ and RSI at positions 3 and 4 keep
        // the places they had before the swap.
        assertEquals(Arrays.asList("MACD", "成交额", "成交量", "KDJ", "RSI"), setting.getBottomIndicatorList());
        // The test leaves the top pane alone, so it keeps MA then BOLL.
        assertEquals(Arrays.asList("MA", "BOLL"), setting.getTopIndicatorList());
    }
}
