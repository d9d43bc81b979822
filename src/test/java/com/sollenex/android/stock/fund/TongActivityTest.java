/*
 * Builds TongActivity for a quote with a symbol, a type and one tag, and waits until its nested
 * RecyclerView shows the expected percentage rows. It then checks the section title and that the
 * title's tips icon opens a dialog with the matching first line. The static texts helper flattens
 * a view tree into the texts of its TextViews. StockPageKindsTest's tests use the same-named
 * F10PageFragmentTest.texts in the same way. AppStart is switched in setUp and switched back in
 * tearDown.
 */
package com.sollenex.android.stock.fund;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The connect holdings screen of a Shanghai-connect stock lists the stand-in's days under the
 * Shanghai connect header.
 */
@RunWith(RobolectricTestRunner.class)
public class TongActivityTest {

    /**
     * Used both to build the intent and to look up the expected strings from resources, so the
     * test follows the app's own string values.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsTheHoldingsUnderTheConnectHeader() throws Exception {
        StockQuote quote = new StockQuote(new Stock("SH600519"));
        quote.type = 11;
        quote.tags = new ArrayList<>();
        quote.tags.add(new StockQuote.Tag());
        quote.tags.get(0).value = 1;
        Intent intent = new Intent(app, TongActivity.class).putExtra("quote", quote).putExtra("title", "沪股通");
        TongActivity activity = Robolectric.buildActivity(TongActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.nested_list_view);
        Wait.until(() -> {
            // A RecyclerView creates and binds its row views only during layout. Each check
            // therefore measures and lays the list out at a fixed 1080 by 4000 before reading its
            // texts; without this the rows would never appear and the wait could not succeed.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // One percentage text showing up is taken as the sign that the loaded days have been
            // bound into rows.
            return texts(list).contains("7.17%");
        });
        List<String> shown = texts(list);
        // The rendered texts go in the failure message, so a mismatch shows what the list actually
        // held.
        assertTrue(shown.toString(), shown.contains("2025-12-08") && shown.contains("7.11%"));
        assertTrue(shown.contains(app.getString(R.string.share_hold_info_title_hgt)));
        // The header's tips icon explains the Shanghai connect holdings.
        list.findViewById(R.id.hsgt_title).findViewById(R.id.tab_title_tips).performClick();
        // ShadowDialog returns the most recently shown dialog, which is the one the tips click
        // just opened.
        TextView first = ShadowDialog.getLatestDialog().findViewById(R.id.short_selling_dialog_first);
        assertEquals(app.getString(R.string.share_hold_info_one_hgt), first.getText().toString());
    }

    /**
     * Collects texts depth first in child order. A TextView adds its own text, a ViewGroup adds
     * its children's texts, and any other view adds nothing. TextView subclasses such as Button
     * count as texts. For example, a layout holding a label and a nested group of two labels
     * yields three strings, with the outer label first.
     */
    static List<String> texts(View view) {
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
