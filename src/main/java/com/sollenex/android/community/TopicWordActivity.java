/*
 * Shows one topic's statuses through a PagedListLoader, given the list view, this adapter and a
 * callback that builds each page's request. The tag extra loses one enclosing pair of '#' and is
 * used bare for the title, the requests and the detail page. Later pages are asked for below the
 * last status shown.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.StatusBriefAdapter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * A topic's page ("extra_tag", the tag as it is written, "#...#" or bare): the statuses under the
 * topic, newest first, older ones as the list is scrolled; a tap opens the status.
 */
public class TopicWordActivity extends AppBaseActivity {

    private PagedListLoader<Status> loader;
    private StatusBriefAdapter adapter;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_word);
        tag = getIntent().getStringExtra("extra_tag");
        // Strips one enclosing pair only: "#abc#" gives "abc" and "abc" is kept. "#a#b#" gives
        // "a#b" because .+ is greedy, and "##" is kept because .+ needs a character.
        tag = tag == null ? "" : tag.replaceAll("^#(.+)#$", "$1");
        setTitle(getString(R.string.topic_tag, tag));
        adapter = new StatusBriefAdapter(this, R.string.topic_status_action);
        loader = new PagedListLoader<>((SNBPullToRefreshListView) findViewById(R.id.topic_status_list), callback);
        loader.setAdapter(adapter);
        loader.setPageSize(10);
        loader.setEmptyText(getString(R.string.empty_desc_topic_status));
        loader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted to index the
                // adapter; taps on headers or past the items are ignored.
                int index = position - loader.getListView().getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                Intent intent = new Intent(TopicWordActivity.this, StatusDetailActivity.class);
                intent.putExtra("status_id", adapter.getItem(index).getStatusId());
                intent.putExtra("extra_be_from_topic", tag);
                startActivity(intent);
            }
        });
        loader.load();
    }

    /**
     * A field initializer, so it exists from construction and is set before onCreate hands it to
     * the loader; tag and adapter are read at each request.
     */
    private final PagedListLoader.ListDataCallback<Status> callback = new PagedListLoader.ListDataCallback<Status>() {
        @Override
        public HttpRequest<ArrayList<Status>> loadFirstPage(HttpCallback<ArrayList<Status>> f) {
            return ApiManager.getHttpClient().getTopicStatuses(tag, 0, 0, 0, f);
        }

        /** Older statuses: those below the last one shown. */
        @Override
        public HttpRequest<ArrayList<Status>> loadNextPage(HttpCallback<ArrayList<Status>> f) {
            // The last row is the oldest shown, since the list runs newest first; an empty adapter
            // sends 0, as the first page does.
            long maxId = adapter.getCount() == 0 ? 0 : adapter.getItem(adapter.getCount() - 1).getStatusId();
            return ApiManager.getHttpClient().getTopicStatuses(tag, 0, maxId, 0, f);
        }

        @Override
        public void onDataLoaded(ArrayList<Status> data, Throwable error, boolean isLoadMore) {
            // Null data counts as a failed load and its error is shown.
            if (data == null) {
                ToastUtils.showError(error);
            }
        }
    };
}
