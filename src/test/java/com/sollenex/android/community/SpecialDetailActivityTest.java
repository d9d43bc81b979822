/*
 * Opens SpecialDetailActivity for a special id and checks, once the BackendStandIn server's data
 * arrives, the header views, the recommended sections and the status rows, or the error view for
 * an id with no data. rows counts data rows by taking header and footer views off the list's
 * count. Only the first test signs in, which is why tearDown signs out as well.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.Status;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A special's page: its header, recommended sections and statuses; an unknown special. */
@RunWith(RobolectricTestRunner.class)
public class SpecialDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        // Signing out is needed for the test that signs in, and harmless for the others.
        AppStart.signOutAndBackToProduction();
    }

    private static SpecialDetailActivity open(long specialId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class);
        intent.putExtra("extra_special_id", specialId);
        return Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
    }

    private static int rows(ListView list) {
        // ListView.getCount includes header and footer views, so they are subtracted to leave the
        // status rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theSpecialListsItsSectionsAndStatuses() throws Exception {
        // The follow action needs a session, so this test signs in on top of setUp's start.
        AppStart.startSignedIn();
        SpecialDetailActivity screen = open(9001L);
        ListView list = screen.findViewById(R.id.special_list);
        // Special 9001 yields three status rows.
        Wait.until(() -> rows(list) == 3);
        assertEquals("Dividend champions", ((TextView) list.findViewById(R.id.special_title)).getText().toString());
        // Rows come in the order the server sends them: 9103 first and 9101 third.
        assertEquals(9103L, ((Status) list.getItemAtPosition(list.getHeaderViewsCount())).getStatusId());
        assertEquals(9101L, ((Status) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).getStatusId());
        // The sections live in the list's header, so they are found through the list: two stock
        // rows and one cube row.
        assertEquals(2, ((LinearLayout) list.findViewById(R.id.special_stocks)).getChildCount());
        assertEquals(1, ((LinearLayout) list.findViewById(R.id.special_cubes)).getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.special_status_section).getVisibility());

        // Following a user flips its button once the server takes it.
        TextView follow = ((LinearLayout) list.findViewById(R.id.special_users)).getChildAt(0).findViewById(R.id.special_row_action);
        // The click goes to the server, so the button's label changes only after the reply.
        follow.performClick();
        Wait.until(() -> "已关注".contentEquals(follow.getText()));
        assertEquals("已关注", follow.getText().toString());
        // The next test's stand-in starts from the seed's follows again.
        BackendStandIn.start().stop();
    }

    @Test
    public void aSpecialWithStatusesAloneHasNoSectionTitle() throws Exception {
        // Special 9002 has one status and no recommended sections.
        SpecialDetailActivity screen = open(9002L);
        ListView list = screen.findViewById(R.id.special_list);
        Wait.until(() -> rows(list) == 1);
        assertEquals(9201L, ((Status) list.getItemAtPosition(list.getHeaderViewsCount())).getStatusId());
        // With statuses alone, the status section title is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.special_status_section).getVisibility());
    }

    @Test
    public void anUnknownSpecialShowsTheFailure() throws Exception {
        // No data for id 99999 shows the error view and hides the list.
        SpecialDetailActivity screen = open(99999L);
        Wait.until(() -> screen.findViewById(R.id.special_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.special_error).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.special_list).getVisibility());
    }
}
