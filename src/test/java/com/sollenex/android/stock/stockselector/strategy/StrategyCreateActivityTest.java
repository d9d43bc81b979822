/*
 * Drives StrategyCreateActivity for the cn category through condition rows tagged group_index,
 * whose taps toggle a condition, open a range wheel dialog or start an industry picker. Each
 * change asks for a new count, and the tests wait on tv_result_count; the result button stays
 * disabled while the count is 0. The results screen gets the conditions as an extra_request
 * string, and saving there stores them under strategy_cache_cn, which setUp clears and the next
 * open reads. One test checks that a count asked for by a destroyed screen does not reach a new
 * one.
 */
package com.sollenex.android.stock.stockselector.strategy;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.stock.stockselector.IndustrySelectListActivity;
import com.sollenex.android.stock.stockselector.StockSelectorResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a screening strategy: picked conditions narrow the count, the results list the
 * picked stocks and save the conditions, which the next creation starts from.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyCreateActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        // Each test starts without a saved strategy.
        AppPreferences.edit().remove2("strategy_cache_cn");
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Every screen here uses the cn category, which matches the cache key cleared in setUp.
     */
    private static StrategyCreateActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyCreateActivity.class);
        intent.putExtra("extra_category", "cn");
        return Robolectric.buildActivity(StrategyCreateActivity.class, intent).setup().get();
    }

    @Test
    public void pickedConditionsNarrowTheResultsWhichSaveTheStrategy() throws Exception {
        StrategyCreateActivity activity = open();
        TextView result = activity.findViewById(R.id.tv_result);
        TextView count = activity.findViewById(R.id.tv_result_count);
        // With nothing picked, the count is 0 and the result button is disabled.
        assertTrue(Wait.until(() -> "0".equals(count.getText().toString())));
        assertFalse(result.isEnabled());

        // Tag 0_0 is the first condition of group 0; tapping it picks it, and the count then ends
        // in 3.
        activity.findViewById(R.id.ll_content).findViewWithTag("0_0").performClick();
        assertTrue(Wait.until(() -> count.getText().toString().endsWith("3")));
        assertTrue(result.isEnabled());

        // The PE condition on its wheel: the first range.
        activity.findViewById(R.id.ll_content).findViewWithTag("0_1").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming without moving the wheel keeps the first range, and with both conditions
        // picked the count reads 21.
        dialog.findViewById(R.id.tv_strategy_dialog_ok).performClick();
        assertTrue(Wait.until(() -> "21".equals(count.getText().toString())));
        View pe = activity.findViewById(R.id.ll_content).findViewWithTag("0_1");
        assertEquals("0-20倍", ((TextView) pe.findViewById(R.id.tv_flow_des)).getText().toString());

        result.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Both conditions are joined by &: rise_today=1 from the toggle and pe=0_20 from the
        // range.
        assertEquals("rise_today=1&pe=0_20", started.getStringExtra("extra_request"));
        StockSelectorResultActivity results = Robolectric.buildActivity(StockSelectorResultActivity.class, started).setup().get();
        ListView stocks = results.findViewById(R.id.lv_selector_result);
        // The wait checks that the adapter exists before it reads the count, because the adapter
        // is only set after the load.
        assertTrue(Wait.until(() -> stocks.getAdapter() != null && stocks.getCount() == 1));
        assertTrue(stocks.getItemAtPosition(0).toString().contains("SH600036"));
        // Saving stores both conditions, which the next open restores.
        results.findViewById(R.id.tv_selector_save).performClick();

        StrategyCreateActivity again = open();
        View rise = again.findViewById(R.id.ll_content).findViewWithTag("0_0");
        // The visible close icon shows that the row was restored as picked, and the count comes
        // back to 21 without any tap.
        assertEquals(View.VISIBLE, rise.findViewById(R.id.rl_flow_close).getVisibility());
        TextView againCount = again.findViewById(R.id.tv_result_count);
        assertTrue(Wait.until(() -> "21".equals(againCount.getText().toString())));
    }

    @Test
    public void aCountAnsweredAfterTheScreenClosedIsDropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyCreateActivity.class);
        intent.putExtra("extra_category", "cn");
        // Created, started, stopped and destroyed without ever resuming, so its count request is
        // still pending when the screen goes away.
        Robolectric.buildActivity(StrategyCreateActivity.class, intent).create().start().stop().destroy();
        // The closed screen's count was asked first, so it is answered before this one's.
        TextView count = open().findViewById(R.id.tv_result_count);
        assertTrue(Wait.until(() -> "0".equals(count.getText().toString())));
    }

    @Test
    public void pickedIndustryBecomesTheCondition() throws Exception {
        StrategyCreateActivity activity = open();
        TextView count = activity.findViewById(R.id.tv_result_count);
        // Tag 1_0, the first row of group 1, starts the industry picker for a result.
        activity.findViewById(R.id.ll_content).findViewWithTag("1_0").performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        IndustrySelectListActivity picker = Robolectric.buildActivity(IndustrySelectListActivity.class, asked).setup().get();
        ListView industries = picker.findViewById(R.id.lv_strategy_select);
        industries.setItemChecked(0, true);
        picker.findViewById(R.id.tv_strategy_select_ok).performClick();
        // Robolectric does not deliver the picker's result by itself, so the result code and
        // intent are handed to the creating activity by hand.
        shadowOf(activity).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        View industry = activity.findViewById(R.id.ll_content).findViewWithTag("1_0");
        assertEquals("白酒", ((TextView) industry.findViewById(R.id.tv_flow_des)).getText().toString());
        // With the picked industry as the only condition, the count becomes 11.
        assertTrue(Wait.until(() -> "11".equals(count.getText().toString())));
    }
}
