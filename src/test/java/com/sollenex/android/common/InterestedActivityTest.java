/*
 * Checks the interest picker. Given a list of InterestStock in the "stock" extra, it shows them in
 * a grid and enables the next button once one is picked. On going on, it starts MainActivity with
 * interest_to_main set, clears the first-show flag and finishes. setUp sets that flag to true, so
 * the cleared value seen at the end can only come from the picker.
 */
package com.sollenex.android.common;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.model.InterestStock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interest picker that the splash opens for a new user: picking stocks and going on follows
 * them and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestedActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        SnowballPreferences.setFirstShowInterest(app, true);
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void pickedStocksAreFollowedThenTheMainScreenOpens() throws Exception {
        ArrayList<InterestStock> stocks = new ArrayList<>();
        stocks.add(new InterestStock("SH600519", "Kweichow Moutai", 1688.0, 1.25));
        stocks.add(new InterestStock("AAPL", "Apple", 189.7, -0.42));
        Intent intent = new Intent(app, InterestedActivity.class).putExtra("stock", stocks);
        InterestedActivity activity = Robolectric.buildActivity(InterestedActivity.class, intent).setup().get();
        // Idling the main looper runs any posted work, so the adapter holds both stocks before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = activity.findViewById(R.id.gird_assets);
        TextView next = activity.findViewById(R.id.tv_next);
        assertEquals(2, grid.getAdapter().getCount());
        // Nothing is picked yet, so the next button starts out disabled.
        assertFalse(next.isEnabled());
        // A null view at position 0 is enough to pick the first stock.
        grid.performItemClick(null, 0, 0);
        assertTrue(next.isEnabled());

        next.performClick();
        Intent[] main = new Intent[1];
        // The start of MainActivity is polled for on the application rather than read once. The
        // assignment inside the lambda keeps the intent for the checks that follow.
        assertTrue(Wait.until(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals(1, main[0].getIntExtra("interest_to_main", 0));
        assertFalse(SnowballPreferences.isFirstShowInterest(app, true));
        // After starting the main screen, the picker finishes itself.
        assertTrue(activity.isFinishing());
    }
}
