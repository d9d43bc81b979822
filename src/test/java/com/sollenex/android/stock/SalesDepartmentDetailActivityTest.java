/*
 * Opens SalesDepartmentDetailActivity with a branch id and the symbol SH600519. Branch B001 has
 * data: it must fill operation-style slots 1 and 2, keep slot 3 hidden and list two past
 * operations. Branch B999 must raise a toast and leave the style slots and the history empty.
 * Loading is asynchronous, so every check follows a Wait.until whose result is asserted.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.model.OperationHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A branch of the winners list: its operation style and its past operations. */
@RunWith(RobolectricTestRunner.class)
public class SalesDepartmentDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Both tests set the same symbol; only the branch id differs.
     */
    private static SalesDepartmentDetailActivity open(String branchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesDepartmentDetailActivity.class);
        intent.putExtra("extra_branch_id", branchId);
        intent.putExtra("extra_symbol", "SH600519");
        return Robolectric.buildActivity(SalesDepartmentDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheBranchsStyleAndItsOperations() throws Exception {
        SalesDepartmentDetailActivity activity = open("B001");
        View second = activity.findViewById(R.id.operation_style_rl2);
        // Slot 2 becoming visible means the style has loaded; the name and concept checks below
        // depend on this wait.
        assertTrue(Wait.until(() -> second.getVisibility() == View.VISIBLE));
        assertEquals("Ping An Bank", ((TextView) activity.findViewById(R.id.operation_style_name2)).getText().toString());
        // With only two styled stocks, the third slot stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.operation_style_rl3).getVisibility());
        assertEquals("白酒", ((TextView) activity.findViewById(R.id.operation_style_concept1)).getText().toString());

        ListView history = activity.findViewById(R.id.operation_history_list_view);
        // The history fills apart from the style, so it gets its own wait.
        assertTrue(Wait.until(() -> history.getCount() == 2));
        // The list's items are OperationHistory objects; position 1 is the second operation.
        assertEquals("SZ000001", ((OperationHistory) history.getItemAtPosition(1)).getSymbol());
    }

    @Test
    public void unknownBranchToldAndListsNothing() throws Exception {
        SalesDepartmentDetailActivity activity = open("B999");
        // Waiting for the toast means the failed load has finished. Without it, the empty checks
        // could pass before any load ran.
        assertTrue(Wait.until(() -> ShadowToast.getLatestToast() != null));
        ListView history = activity.findViewById(R.id.operation_history_list_view);
        assertEquals(0, history.getCount());
        // Slot 1 hidden means no style was shown at all.
        assertEquals(View.GONE, activity.findViewById(R.id.operation_style_rl1).getVisibility());
    }
}
