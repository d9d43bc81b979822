/*
 * Each STAR list fragment is hosted alone in a SingleFragmentActivity built from the fragment's
 * class with no arguments. rowsOf waits until the fragment's table_rows RecyclerView has rows and
 * then returns how many it holds. The single test requires two rows from each list.
 */
package com.sollenex.android.stock.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The STAR market lists: the stand-in's applied and qualified companies, loaded on open. */
@RunWith(RobolectricTestRunner.class)
public class KcbListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Returns the item count at the first moment it is non-zero, so any rows added after that
     * moment are not counted.
     */
    private static int rowsOf(Class<? extends Fragment> page) throws InterruptedException {
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), page)).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.table_rows);
        Wait.until(() -> rows.getAdapter().getItemCount() > 0);
        return rows.getAdapter().getItemCount();
    }

    @Test
    public void bothListsLoadTheirCompaniesOnOpen() throws Exception {
        // Each call builds its own activity, so the two lists load independently.
        assertEquals(2, rowsOf(KcbQualifiedFragment.class));
        assertEquals(2, rowsOf(KcbAppliedFragment.class));
    }
}
