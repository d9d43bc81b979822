/*
 * Opens the landscape portfolio screen for a signed-in user with an "all" group and waits until a
 * stock name appears anywhere in its view tree. Each waiting round lays the window out at 1920 by
 * 1080 and collects every view with the stock-name id. A round that finds the expected name ends
 * the wait. Setup signs in, and teardown signs out before going back to production.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.model.Portfolio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The landscape portfolio screen loads and lists the group's stocks. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalPortfolioItemNewActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void listsTheGroupsStocks() throws Exception {
        // Group with id 1 and category 1, passed together with arg_category 1.
        Portfolio all = new Portfolio();
        all.setId(1);
        all.setName("全部");
        all.setCategory(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HorizontalPortfolioItemNewActivity.class)
                .putExtra("arg_category", 1).putExtra("arg_user_id", 1001L).putExtra("arg_portfolio", all);
        HorizontalPortfolioItemNewActivity activity =
                Robolectric.buildActivity(HorizontalPortfolioItemNewActivity.class, intent).setup().visible().get();
        List<String> names = new ArrayList<>();
        // Every 100 ms round re-lays out the window, since rows only become views after a layout
        // made once the data has arrived.
        Wait.until(java.time.Duration.ofMillis(100), () -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1920, 1080);
            // Cleared each round so names found in earlier rounds are not counted twice.
            names.clear();
            collect(root, names);
            return names.contains("Kweichow Moutai");
        });
        // The message lists the names that were found, so a failure shows what the screen did
        // list.
        assertTrue(names.toString(), names.contains("Kweichow Moutai"));
    }

    /**
     * Any view with the stock-name id is cast to TextView, so that id must only be used on text
     * views.
     */
    private static void collect(View view, List<String> names) {
        if (view.getId() == R.id.portfolio_stockName) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
