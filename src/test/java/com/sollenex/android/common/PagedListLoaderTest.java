/*
 * Checks that PagedListLoader fills a BaseGroupAdapter page by page from a ListDataCallback,
 * updates the pull-to-refresh footer text, and reports each load back to the callback. Pages calls
 * the callback before it returns from each request, so every assertion can directly follow its
 * trigger without waiting. The trace goes like this: startLoading gets [a, b]; the footer click
 * gets [c], which is shorter than the page size of 2; then a failing reload is reported as a first
 * load, and the adapter still holds its three items.
 */
package com.sollenex.android.common;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;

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
public class PagedListLoaderTest {

    /** A screen that names its requests as some screens do, and pages two rows at a time. */
    static class Pages implements PagedListLoader.ListDataCallback<String> {
        /**
         * Holds a full page of two rows and a short page of one. The field next indexes the page
         * served by the next load, and requestRefresh resets it to 0.
         */
        final List<List<String>> pages = new ArrayList<>(Arrays.asList(
                Arrays.asList("a", "b"), Arrays.asList("c")));
        int next;
        final List<String> heard = new ArrayList<>();
        /**
         * When set, every request reports an offline SNBFClientException instead of serving a
         * page.
         */
        boolean fail;

        @Override
        public HttpRequest<ArrayList<String>> requestRefresh(HttpCallback<ArrayList<String>> callback) {
            next = 0;
            return onLoadMore(callback);
        }

        @Override
        public HttpRequest<ArrayList<String>> onLoadMore(HttpCallback<ArrayList<String>> callback) {
            if (fail) {
                callback.onErrorResponse(new SNBFClientException("offline"));
            } else {
                // A new ArrayList is handed over each time, so the loader never receives the lists
                // held in pages.
                callback.onResponse(new ArrayList<>(pages.get(next++)));
            }
            // The returned request is not sent. Its data was already delivered through the
            // callback above.
            return new HttpRequest<>("GET", "/pages");
        }

        @Override
        public void onDataLoaded(ArrayList<String> data, Throwable error, boolean isLoadMore) {
            // Logs each delivery as the list, or as the error message when data is null, then adds
            // " first" or " more". For example, the second page logs "[c] more".
            heard.add((data == null ? error.getMessage() : data.toString()) + (isLoadMore ? " more" : " first"));
        }
    }

    @Test
    public void loadsPagesIntoTheListUntilTheLastAndReportsErrors() {
        Application app = RuntimeEnvironment.getApplication();
        SNBPullToRefreshListView view = new SNBPullToRefreshListView(app);
        Pages pages = new Pages();
        PagedListLoader<String> loader = new PagedListLoader<>(view, pages);
        // With a page size of 2, the test expects the one-row page [c] to end the list. The footer
        // check after loadMore relies on this.
        loader.setPageSize(2);
        // Minimal adapter that builds a new TextView per row, holding the item string.
        BaseGroupAdapter<String> adapter = new BaseGroupAdapter<String>(app) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setText(getItem(position));
                return row;
            }
        };
        loader.setAdapter(adapter);

        loader.startLoading();
        assertEquals(Arrays.asList("a", "b"), adapter.getItems());
        assertEquals("加载更多", view.getFooterText().toString());

        // "load more" in the footer brings the short last page.
        loadMore(view);
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getItems());
        assertEquals("没有更多了", view.getFooterText().toString());
        // Two pages have been loaded: the first page and the one-row second page.
        assertEquals(2, loader.getPage());

        pages.fail = true;
        loader.reload();
        assertEquals(Arrays.asList("[a, b] first", "[c] more", "offline first"), pages.heard);
        // The failed reload is reported to the callback, and the three items loaded earlier stay
        // in the adapter.
        assertEquals(3, loader.getItemCount());
    }

    /**
     * Finds the footer as the last position of the wrapped ListView's adapter and clicks the view
     * that the adapter builds for it.
     */
    private static void loadMore(SNBPullToRefreshListView view) {
        android.widget.ListView list = view.getRefreshableView();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
    }
}
