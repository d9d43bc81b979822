/*
 * Checks OriginalColumnActivity for a known author and an unknown one. For a known author, the
 * list header carries the column title and the follow button, and every row below it is a
 * PublicTimelineStatus by that author; for an unknown id, the screen shows a toast and finishes.
 * Each test opens the screen with the author id as an extra, then waits for rows or for finishing.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.PublicTimelineStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An author's column: its header, the author's articles, the follow button; an unknown author. */
@RunWith(RobolectricTestRunner.class)
public class OriginalColumnActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /**
     * The author id goes under the extra the activity reads, so a missing extra and an unknown id
     * are different cases.
     */
    private static OriginalColumnActivity open(long userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginalColumnActivity.class);
        intent.putExtra("extra_user_id", userId);
        return Robolectric.buildActivity(OriginalColumnActivity.class, intent).setup().get();
    }

    @Test
    public void theColumnListsItsAuthorsArticlesAndFollows() throws Exception {
        OriginalColumnActivity screen = open(1003L);
        ListView list = screen.findViewById(R.id.original_list);
        // Waits for at least one article row beyond headers and footers; the assertions below are
        // what fail if none arrive.
        Wait.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // list.findViewById searches the header views too, which is where the column title is.
        assertEquals("Carol on chips", ((TextView) list.findViewById(R.id.original_column_title)).getText().toString());
        // Article rows are the list count minus header and footer views; at least seven are
        // required.
        int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertTrue(rows >= 7);
        for (int i = 0; i < rows; i++) {
            PublicTimelineStatus status = (PublicTimelineStatus) list.getItemAtPosition(list.getHeaderViewsCount() + i);
            assertEquals(1003L, status.getUser().getUserId());
        }
        // The first article row must be status 5005.
        assertEquals(5005L, ((PublicTimelineStatus) list.getItemAtPosition(list.getHeaderViewsCount())).getStatusId());

        TextView follow = list.findViewById(R.id.follow_action);
        assertEquals("关注作者", follow.getText().toString());
        follow.performClick();
        // getText returns a CharSequence, so contentEquals compares it with the expected label
        // without converting it to a String.
        Wait.until(() -> "已关注".contentEquals(follow.getText()));
        assertEquals("已关注", follow.getText().toString());
    }

    @Test
    public void aPicturePostListsItsPictures() throws Exception {
        OriginalColumnActivity screen = open(1002L);
        ListView list = screen.findViewById(R.id.original_list);
        assertTrue(Wait.until(() -> picturePost(list) != null));
        // Both picture URLs must be returned, in this order.
        assertEquals(Arrays.asList("https://img.example/plant1.png", "https://img.example/plant2.png"),
                Arrays.asList(picturePost(list).getPic()));
    }

    /** Bob's picture post 5011 among the column's rows, or null. */
    private static PublicTimelineStatus picturePost(ListView list) {
        // The loop runs from the first row after the headers to the last row before the footers,
        // so only status rows are cast.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            PublicTimelineStatus status = (PublicTimelineStatus) list.getItemAtPosition(i);
            if (status.getStatusId() == 5011L) {
                return status;
            }
        }
        return null;
    }

    @Test
    public void anUnknownAuthorIsToldAndTheScreenCloses() throws Exception {
        OriginalColumnActivity screen = open(99999L);
        // Waits until the activity is finishing; the toast is then only required to exist, not to
        // have any given text.
        Wait.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
