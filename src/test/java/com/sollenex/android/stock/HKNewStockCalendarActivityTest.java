/*
 * Tests the new-stock calendar for two markets. The "hk" market's offers fill the RecyclerView
 * table, and the "sg" market has none, so the empty view shows. Each case opens its own activity
 * from a copy of one base intent that carries a different extra_type. layOut measures and lays out
 * the window so that table rows exist as child views. texts then flattens a row's TextViews into a
 * list whose positions are the row's columns.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The new-stock calendar lists the market's offers in the scrollable table, or says there are none. */
@RunWith(RobolectricTestRunner.class)
public class HKNewStockCalendarActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsTheMarketsOffersOrShowsNone() throws Exception {
        // Base intent, copied with new Intent(intent) for each open so the two markets' extras
        // stay apart.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HKNewStockCalendarActivity.class);
        HKNewStockCalendarActivity hk = open(new Intent(intent).putExtra("extra_type", "hk"));
        RecyclerView rows = hk.findViewById(R.id.table_rows);
        // Waits for both offers before layout, so the laid-out table has its full set of rows.
        Wait.until(() -> rows.getAdapter().getItemCount() == 2);
        // A RecyclerView only makes child views during layout, so getChildAt(0) would be null
        // without this step.
        layOut(hk);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Depth-first texts give the row's columns in order: name, code, price, entry fee.
        List<String> first = texts(rows.getChildAt(0));
        assertEquals("Harbour Robotics", first.get(0));
        assertEquals("02501", first.get(1));
        // a price range on two lines, the entry fee cut to whole dollars
        assertEquals("8.50\n～9.80", first.get(2));
        assertEquals("4949", first.get(3));
        // one price on one line
        assertEquals("21.00", texts(rows.getChildAt(1)).get(2));
        // With offers listed, the empty view stays hidden.
        assertEquals(View.GONE, hk.findViewById(R.id.new_stock_empty).getVisibility());

        HKNewStockCalendarActivity none = open(new Intent(intent).putExtra("extra_type", "sg"));
        // The empty view turning visible marks the arrival of the "sg" answer.
        Wait.until(() -> none.findViewById(R.id.new_stock_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.table_rows)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.new_stock_empty).getVisibility());
    }

    private static HKNewStockCalendarActivity open(Intent intent) {
        return Robolectric.buildActivity(HKNewStockCalendarActivity.class, intent).setup().get();
    }

    /**
     * Lays out the whole window at a fixed 1080 by 1920 portrait size.
     */
    private static void layOut(HKNewStockCalendarActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Walks the tree depth-first and keeps only TextView texts. Other leaves add nothing, and a
     * ViewGroup adds its children's texts in child order.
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
