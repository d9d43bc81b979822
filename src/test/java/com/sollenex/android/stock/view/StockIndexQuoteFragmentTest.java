/*
 * Shows the selected market's index page with two index quotes and checks how the page switches
 * between its idle and expanded states. The fragment is added to a FragmentActivity, and its view
 * is flattened into texts, including hidden ones. The test then waits for the loaded prices, sends
 * page event 2 to expand the page, and calls onPause to return it to idle. AppStart is switched
 * before each test and restored after it.
 */
package com.sollenex.android.stock.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The selected market's index page shows its indexes with the stand-in's prices, expands on the
 * page event and falls back to its idle single line when paused.
 */
@RunWith(RobolectricTestRunner.class)
public class StockIndexQuoteFragmentTest {

    @Before
    public void setUp() throws Exception {
        // tearDown's backToProduction runs after each test, even a failing one, so the switch does
        // not outlast the test.
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void showsIndexesAndSwitchesState() throws Exception {
        ArrayList<StockQuote> indexes = new ArrayList<>(Arrays.asList(
                new StockQuote("SZ399006", "创业板指", 60), new StockQuote("SZ399001", "深证成指", 12)));
        StockIndexQuoteFragment page = StockIndexQuoteFragment.newInstance("沪深", "沪深",
                new ArrayList<>(Arrays.asList("沪深", "港股")), indexes);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View view = page.getView();
        // The prices come from the loaded quotes; the numbers passed to StockQuote do not appear
        // in the texts.
        Wait.until(() -> texts(view).contains("创业板指 2150.40 +0.52%"));
        // The message prints every text found, so a failure shows what the page held instead.
        assertTrue(texts(view).toString(), texts(view).contains("创业板指 2150.40 +0.52%"));
        assertTrue(texts(view).contains("深证成指 10540.80 -0.31%"));
        assertTrue(page.isIdleState());

        // Event 2 leaves the idle state and adds a change line, with two spaces between the change
        // and the percent.
        page.sendPageEvent(2);
        assertFalse(page.isIdleState());
        assertTrue(texts(view).contains("-32.75  -0.31%"));

        // onPause, called directly, returns the page to idle.
        page.onPause();
        assertTrue(page.isIdleState());
    }

    /**
     * Unlike the F10 test's walk, this one also descends into GONE children, so texts of collapsed
     * lines are collected too.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
