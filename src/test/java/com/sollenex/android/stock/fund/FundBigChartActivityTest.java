/*
 * Launches FundBigChartActivity with a FundDetail passed under "rank_detail_data_key". It checks
 * the header, the growth label against "CSI 300 ", the label view's place over the chart, and the
 * range buttons. The open helper fills only the code, name and derived net value, growth and end
 * date, so the header is built from those fields. A second test opens a code with no history and
 * treats a later known fund's label as the sign that loading has passed.
 */
package com.sollenex.android.stock.fund;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.model.fund.FundDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A fund's big chart: its net value, and its growth against the index over the chosen range. */
@RunWith(RobolectricTestRunner.class)
public class FundBigChartActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Each call builds and sets up a new activity, which stays live for the rest of the test.
     */
    private static FundBigChartActivity open(String code) throws InterruptedException {
        FundDetail fund = new FundDetail();
        fund.fd_code = code;
        fund.fd_name = "Growth Select A";
        fund.fund_derived = new FundDetail.FundDerived();
        fund.fund_derived.unit_nav = "1.2345";
        fund.fund_derived.nav_grtd = "0.52";
        fund.fund_derived.end_date = "2026-12-15";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundBigChartActivity.class).putExtra("rank_detail_data_key", fund);
        return Robolectric.buildActivity(FundBigChartActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheFundsGrowthAndSwitchesRange() throws Exception {
        FundBigChartActivity activity = open("000001");
        Wait.until(() -> ((TextView) activity.findViewById(R.id.tv_label1_income)).getText().length() > 0);
        // The header joins unit_nav and nav_grtd as "1.2345 (+0.52%)", adding a plus sign to the
        // positive growth, and the code gets an "F:" prefix.
        assertEquals("1.2345 (+0.52%)", ((TextView) activity.findViewById(R.id.fd_gain)).getText().toString());
        assertEquals("F:000001", ((TextView) activity.findViewById(R.id.fd_code)).getText().toString());
        String growth = ((TextView) activity.findViewById(R.id.tv_label1_income)).getText().toString();
        // The growth value depends on the loaded history, so only its percent suffix is checked.
        assertTrue(growth, growth.endsWith("%"));
        assertEquals("CSI 300 ", ((TextView) activity.findViewById(R.id.tv_label2_title)).getText().toString());
        // the chart's labels are drawn over the chart: the container's last child
        View header = (View) activity.findViewById(R.id.label_container).getParent();
        ViewGroup container = (ViewGroup) header.getParent();
        assertSame(header, container.getChildAt(container.getChildCount() - 1));

        // Clicking three_month selects it and deselects month, so the range buttons act as a
        // single choice.
        activity.findViewById(R.id.three_month).performClick();
        assertTrue(activity.findViewById(R.id.three_month).isSelected());
        assertEquals(false, activity.findViewById(R.id.month).isSelected());
    }

    @Test
    public void fundWithoutHistoryShowsNoGrowth() throws Exception {
        FundBigChartActivity activity = open("999999");
        // Its answer is in once that of a fund opened after it shows.
        FundBigChartActivity known = open("000001");
        // Wait.until's result is asserted, so a timeout fails here rather than letting the
        // empty-label check pass by itself.
        assertTrue(Wait.until(() -> ((TextView) known.findViewById(R.id.tv_label1_income)).getText().length() > 0));
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_label1_income)).getText().toString());
    }
}
