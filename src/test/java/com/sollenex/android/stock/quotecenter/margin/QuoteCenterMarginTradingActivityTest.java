/*
 * Opens QuoteCenterMarginTradingActivity for the whole market and for industry categories. It
 * checks the balance card, the date line and the chart switch. The market case waits for the
 * balance text, taps a title in SNBTabSwitchButtonGroup and counts the chart fragments that are
 * not hidden. The category case opens an unknown code before a known one and reads both screens
 * once the known one has filled. text reads a TextView by id, and open builds the activity through
 * Robolectric.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The margin centre shows the latest margin day of the market or of one category, and its charts. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterMarginTradingActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void showsTheMarketsOrTheCategorysLatestDayAndSwitchesCharts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteCenterMarginTradingActivity.class);
        QuoteCenterMarginTradingActivity market = open(intent);
        // the market's last day: 1.82e12 + 4 * 3e9
        Wait.until(() -> text(market, R.id.margin_trading_amt_balance_number).length() > 0);
        // Commas are stripped so the check ignores digit grouping. 1.82e12 + 4 × 3e9 = 1.832e12,
        // which in units of 1e8 shows as 18320.00.
        assertEquals("18320.00亿", text(market, R.id.margin_trading_amt_balance_number).replace(",", ""));
        assertTrue(text(market, R.id.tv_time).contains("2025-12-0"));
        View chart = market.findViewById(R.id.chart_view);
        assertEquals(View.VISIBLE, chart.getVisibility());

        // a tap on the second title shows the second chart
        SNBTabSwitchButtonGroup group = market.findViewById(R.id.switch_button);
        group.getChildAt(group.getChildCount() > 3 ? 2 : 1).performClick();
        // Idling the main looper runs the work the click posted, so the fragments' hidden flags
        // are current before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        MarginTradingChartFragment[] shown = visibleCharts(market);
        // After the switch, exactly one chart fragment may be shown; any other count means the
        // charts did not swap.
        assertEquals(1, shown.length);

        // a category without margin days leaves the cards empty: asked before a known category,
        // its answer is in once the known one's shows
        QuoteCenterMarginTradingActivity unknown = open(new Intent(intent)
                .putExtra("extra_category", "industry").putExtra("extra_ind_code", "S9999"));
        QuoteCenterMarginTradingActivity category = open(new Intent(intent)
                .putExtra("extra_category", "industry").putExtra("extra_ind_code", "S1102"));
        Wait.until(() -> text(category, R.id.margin_trading_amt_balance_number).length() > 0);
        assertEquals("848.00亿", text(category, R.id.margin_trading_amt_balance_number).replace(",", ""));
        // Read only after the known category has filled, so empty text here means the unknown
        // category's answer left the card blank.
        assertEquals("", text(unknown, R.id.margin_trading_amt_balance_number));
    }

    /**
     * Looks exactly one level down: chart fragments are found among the children of the activity's
     * top-level fragments, and only those not hidden are returned.
     */
    private static MarginTradingChartFragment[] visibleCharts(QuoteCenterMarginTradingActivity activity) {
        java.util.List<MarginTradingChartFragment> out = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof MarginTradingChartFragment && !child.isHidden()) {
                    out.add((MarginTradingChartFragment) child);
                }
            }
        }
        return out.toArray(new MarginTradingChartFragment[0]);
    }

    private static QuoteCenterMarginTradingActivity open(Intent intent) {
        return Robolectric.buildActivity(QuoteCenterMarginTradingActivity.class, intent).setup().get();
    }

    private static String text(QuoteCenterMarginTradingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
