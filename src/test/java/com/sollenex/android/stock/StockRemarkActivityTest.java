/*
 * Starts StockRemarkActivity through its static start() and captures the intent from the
 * application's shadow. Building the activity from that intent tests the extras start() really
 * puts. The test checks the initial text and counter, the length cap and the save. A save must
 * finish the activity with RESULT_OK and the new text under EXTRA_REMARK.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remark editor opens with the stock's note, caps its length and saves it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StockRemarkActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void savesTheEditedRemark() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StockQuote quote = new StockQuote(new Stock("SH600519"));
        quote.name = "Kweichow Moutai";
        // The application context is used, so the started intent is recorded on the application's
        // shadow and read from there below.
        StockRemarkActivity.start(app, "long term", quote.toV4());
        ActivityController<StockRemarkActivity> controller = Robolectric.buildActivity(StockRemarkActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        StockRemarkActivity activity = controller.get();
        EditText input = (EditText) activity.findViewById(R.id.stock_remark_input);
        assertEquals("long term", input.getText().toString());
        // The counter shows length over limit: "long term" is 9 characters.
        assertEquals("9/50", ((TextView) activity.findViewById(R.id.stock_remark_count)).getText().toString());

        // A 60-character string of 'x', made by replacing the NUL chars of a new array, exceeds
        // the cap and is cut to MAX_LENGTH.
        input.setText(new String(new char[60]).replace('\0', 'x'));
        assertEquals(StockRemarkActivity.MAX_LENGTH, input.length());
        input.setText("sell above 2000");
        activity.findViewById(R.id.stock_remark_save).performClick();
        // The save waits for the server, so the test polls until the activity is finishing before
        // reading its result.
        Wait.until(() -> activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("sell above 2000", shadow.getResultIntent().getStringExtra(StockRemarkActivity.EXTRA_REMARK));
    }
}
