/*
 * Drives StatusListController with a scripted Pages loader and a small BaseGroupAdapter, then
 * checks which statuses the adapter holds, the footer text and an empty view after first loads,
 * load-mores, refreshes and failed loads. Pages serves its id arrays in order and answers through
 * the callback before returning. A negative id becomes an ad with mark 2, and failure is switched
 * on through a flag. Its onDataLoaded can reset the controller and take the first status of a
 * first page as a header. Each test clears AdStatusCache first, so an ad kept by another test is
 * not put back into these pages.
 */
package com.sollenex.android.status;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.status.action.AdStatusCache;
import com.sollenex.android.status.ui.view.StatusListController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusListControllerTest {

    /** Pages of statuses by id; an id below 0 is an ad (mark 2). */
    static class Pages implements PagedListLoader.ListDataCallback<Status> {
        /**
         * Pages in the order they are served, each an array of ids; next indexes into it.
         */
        final List<long[]> pages = new ArrayList<>();
        /**
         * Index of the next page to serve; past the end, loadNextPage serves an empty page instead
         * of failing.
         */
        int next;
        /**
         * While true, every load reports an SNBFClientException to the callback instead of a page,
         * so the test can check what a failed refresh leaves on screen.
         */
        boolean fail;
        /**
         * Set by the test only when headerTakesFirst is used, since onDataLoaded then calls reset
         * on it.
         */
        StatusListController controller;
        boolean headerTakesFirst;
        Status header;

        @Override
        public HttpRequest<ArrayList<Status>> loadFirstPage(HttpCallback<ArrayList<Status>> callback) {
            // Rewinding here makes every refresh start again from the first array, which the
            // second test relies on after replacing page 0.
            next = 0;
            return loadNextPage(callback);
        }

        @Override
        public HttpRequest<ArrayList<Status>> loadNextPage(HttpCallback<ArrayList<Status>> callback) {
            if (fail) {
                callback.onErrorResponse(new SNBFClientException("offline"));
            } else {
                ArrayList<Status> page = new ArrayList<>();
                // When next has run past the last array, an empty array is iterated, so the
                // callback gets an empty list; the first test uses this to end the paging.
                for (long id : next < pages.size() ? pages.get(next++) : new long[0]) {
                    Status status = new Status();
                    // For -90 this gives id 90 with mark 2, and for 3 it gives id 3 with mark 0.
                    status.setStatusId(Math.abs(id));
                    status.setMark(id < 0 ? 2 : 0);
                    page.add(status);
                }
                // The callback runs before this method returns, so the controller has the rows by
                // the time startLoading, loadData, refresh or a click returns, and the assertions
                // can follow at once.
                callback.onResponse(page);
            }
            return new HttpRequest<>("GET", "/statuses");
        }

        @Override
        public void onDataLoaded(ArrayList<Status> data, Throwable error, boolean isLoadMore) {
            // As the hot topics do: the first status of a first page becomes the header.
            if (headerTakesFirst && data != null && !isLoadMore && data.size() > 0) {
                // The reset comes before the first row is removed; the test then checks that
                // paging and the footer still work after it.
                controller.reset();
                // Removing from data changes the very list passed in, so with page {1, 2, 3} the
                // header is 1 and the adapter ends up with 2 and 3.
                header = data.remove(0);
            }
        }
    }

    /**
     * Each row is a TextView holding the status id; the tests read ids from the adapter's items,
     * not from these views.
     */
    private static BaseGroupAdapter<Status> adapter(Application app) {
        return new BaseGroupAdapter<Status>(app) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setText(String.valueOf(getItem(position).getStatusId()));
                return row;
            }
        };
    }

    private static List<Long> ids(BaseGroupAdapter<Status> adapter) {
        List<Long> ids = new ArrayList<>();
        for (Status status : adapter.getItems()) {
            ids.add(status.getStatusId());
        }
        return ids;
    }

    /**
     * Clicking the view at the last position of the list view's own adapter is what makes the
     * controller ask Pages for the next page in these tests.
     */
    private static void loadMore(SNBPullToRefreshListView view) {
        android.widget.ListView list = view.getRefreshableView();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    @Test
    public void anAdOfAPageComesBackInTheNextPagesAfterItsAnchor() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears ads kept by earlier runs so only the ad of this test's first page can be
        // reinserted.
        AdStatusCache.clearAdCache(app);
        SNBPullToRefreshListView view = new SNBPullToRefreshListView(app);
        Pages pages = new Pages();
        // Ad 90 sits after status 2, which becomes its anchor.
        pages.pages.add(new long[]{1, 2, -90, 3});
        pages.pages.add(new long[]{4, 5, 6, 7, 8});
        StatusListController controller = new StatusListController(view, pages);
        BaseGroupAdapter<Status> adapter = adapter(app);
        controller.setAdapter(adapter);

        controller.startLoading();
        // On the first page the ad stays where it came, between 2 and 3.
        assertEquals(Arrays.asList(1L, 2L, 90L, 3L), ids(adapter));
        assertEquals("加载更多", view.getFooterText().toString());

        // The kept ad's anchor (2) isn't in the next page: the ad goes in at index 3.
        loadMore(view);
        // With the anchor missing from 4, 5, 6, 7, 8, index 3 of that page falls after 6, and the
        // first page's four rows are left as they were.
        assertEquals(Arrays.asList(1L, 2L, 90L, 3L, 4L, 5L, 6L, 90L, 7L, 8L), ids(adapter));

        // An empty page ends the paging.
        loadMore(view);
        // next is now 2, past both arrays, so the third load gets an empty page.
        assertEquals("没有更多了", view.getFooterText().toString());
        // Clears the ad kept by this test so it cannot come back in another test's pages.
        AdStatusCache.clearAdCache(app);
    }

    @Test
    public void aScreenThatResetsWhileTakingThePageKeepsPagingAndEmptyOrFailedLoadsShowSo() {
        Application app = RuntimeEnvironment.getApplication();
        AdStatusCache.clearAdCache(app);
        SNBPullToRefreshListView view = new SNBPullToRefreshListView(app);
        Pages pages = new Pages();
        pages.pages.add(new long[]{1, 2, 3});
        pages.headerTakesFirst = true;
        LinearLayout empty = new LinearLayout(app);
        // The third argument is the screen's empty view, which the controller shows or hides.
        StatusListController controller = new StatusListController(view, pages, empty);
        // Pages needs the controller to call reset while the controller already holds Pages, so
        // the link is made after construction.
        pages.controller = controller;
        BaseGroupAdapter<Status> adapter = adapter(app);
        controller.setAdapter(adapter);

        controller.loadData(false);
        assertEquals(1L, pages.header.getStatusId());
        assertEquals(Arrays.asList(2L, 3L), ids(adapter));
        assertEquals("加载更多", view.getFooterText().toString());
        // The empty view stays hidden while the adapter has rows.
        assertEquals(View.GONE, empty.getVisibility());

        // A failed load keeps the rows.
        pages.fail = true;
        // refresh rewinds through loadFirstPage, but with fail set the error reaches the
        // controller instead of a page.
        controller.refresh(false);
        assertEquals(Arrays.asList(2L, 3L), ids(adapter));

        // A first page without rows shows the screen's empty view.
        pages.fail = false;
        // With an empty first page, onDataLoaded takes no header because the list has no first
        // row.
        pages.pages.set(0, new long[0]);
        controller.refresh(false);
        assertEquals(0, adapter.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Before a search nothing shows.
        controller.showInitialState();
        assertEquals(View.GONE, empty.getVisibility());
        // showInitialState also clears the footer text, not only the empty view.
        assertEquals("", view.getFooterText().toString());
    }
}
