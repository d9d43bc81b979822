/*
 * Drives four quote-center list screens: big-deal search, the big-deal list, the report calendar
 * and index valuation. Every screen's list is read through the shared qc_list id. Rows arrive
 * asynchronously, so each check first polls with Wait.until. The big-deal test chains two screens:
 * the intent started by a click on a search result is fed unchanged into building
 * HSBigDealListActivity, so the symbol extra is the only link between them.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.index.IndexEvaluateActivity;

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

/** The quote center's big-deal, report-calendar and index-valuation screens list the stand-in's rows. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterScreensTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void bigDealsOfOneStockFoundBySearch() throws Exception {
        HSBigDealSearchStockActivity search = Robolectric.buildActivity(HSBigDealSearchStockActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("Ping An");
        ListView found = search.findViewById(R.id.qc_list);
        Wait.until(() -> found.getCount() > 0);
        assertTrue(found.getAdapter().getItem(0).toString().endsWith("SZ000001"));
        // Clicking row 0 must start the deal list. The started intent is captured from the search
        // activity's shadow.
        found.performItemClick(null, 0, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("SZ000001", intent.getStringExtra(HSBigDealListActivity.EXTRA_SYMBOL));

        // Building the list from the captured intent opens it exactly as the search would.
        ListView deals = list(Robolectric.buildActivity(HSBigDealListActivity.class, intent).setup().get());
        Wait.until(() -> deals.getCount() == 2);
        // Each row has the symbol on its first line and the price and volume after the line break.
        assertTrue(deals.getAdapter().getItem(0).toString().contains("  SZ000001\n成交价 11.20  成交量 500000"));

        // A symbol with no deals must make the empty view visible and leave the list with zero
        // rows.
        HSBigDealListActivity unknown = Robolectric.buildActivity(HSBigDealListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HSBigDealListActivity.class)
                        .putExtra(HSBigDealListActivity.EXTRA_SYMBOL, "SH999999")).setup().get();
        Wait.until(() -> unknown.findViewById(R.id.qc_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list(unknown).getCount());
    }

    @Test
    public void reportCalendarAndIndexValuationList() throws Exception {
        ListView reports = list(Robolectric.buildActivity(CompanyReportCalendarActivity.class).setup().get());
        Wait.until(() -> reports.getCount() > 0);
        // The date is matched only by its yyyy-MM-dd shape, so any served date passes. The name
        // and symbol must match exactly.
        assertTrue(reports.getAdapter().getItem(0).toString().matches("\\d{4}-\\d{2}-\\d{2}  Kweichow Moutai  SH600519"));

        ListView indexes = list(Robolectric.buildActivity(IndexEvaluateActivity.class).setup().get());
        // Rows can exist before their valuations arrive, as the dash in row 3 shows. The wait
        // therefore checks the first row's text rather than the count.
        Wait.until(() -> indexes.getAdapter().getItem(0).toString().contains("PE"));
        assertEquals("SH000001  PE 13.20  五年分位 38.5%", indexes.getAdapter().getItem(0));
        // An index that the stand-in doesn't know keeps its dash.
        assertEquals("SH000300  --", indexes.getAdapter().getItem(3));
    }

    /**
     * All four screens share the qc_list id, so one lookup serves them all.
     */
    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.qc_list);
    }
}
