/*
 * Adds a FundFragment for F000001 to a plain FragmentActivity and waits for its income line to
 * fill from the data that AppStart.startWithStandIn sets up. It then lays out the chart view by
 * hand and sends one ACTION_DOWN. A listener records what the chart reports for the row under the
 * touch.
 */
package com.sollenex.android.stock.fund;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The fund chart loads the fund's growth lines; a touch reports the row under the finger. */
@RunWith(RobolectricTestRunner.class)
public class FundFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void showsGrowthAndReportsTouchedRow() throws Exception {
        StockQuote quote = new StockQuote();
        quote.symbol = "F000001";
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FundFragment fragment = FundFragment.newInstance(quote, true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView income = (TextView) fragment.getView().findViewById(R.id.screens_fund_income);
        // The income text starts empty and fills after loading, so a non-empty text marks the
        // growth lines as present.
        Wait.until(() -> income.getText().length() != 0);
        assertEquals("Fund +2.00%   CSI 300 +0.60%", income.getText().toString());

        FundChart.FundChartView chart = (FundChart.FundChartView) ((FrameLayout) fragment.getView().findViewById(R.id.screens_fund_chart)).getChildAt(0);
        // The chart is laid out to 300 by 180 by hand, so the touch at x = 110 maps to a fixed
        // data row.
        chart.layout(0, 0, 300, 180);
        final StringBuilder touched = new StringBuilder();
        // The listener records the focused row's date, value, percent to two decimals and target
        // value, or "up" when focus is lost.
        chart.onTouchInfoListener = new FundChart.FundChartView.OnTouchInfoListener() {
            @Override
            public void onTouchInfo(String date, String value, double percent, String targetValue, double targetPercent, boolean isFocus) {
                touched.append(isFocus ? date + " " + value + " " + String.format("%.2f", percent) + " " + targetValue : "up");
            }
        };
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 110, 50, 0));
        // Only ACTION_DOWN is sent, so focus stays on and the string holds one row: its date,
        // value 1.2120, percent 1.00 and target value 0.40%.
        assertEquals("2025-12-11 1.2120 1.00 0.40%", touched.toString());
    }
}
