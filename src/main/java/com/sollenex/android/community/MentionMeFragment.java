/*
 * Shows a paged list of mentioned statuses, twenty per request, and opens the detail screen for a
 * tapped row. onCreateView wires a PagedListLoader to the pull-to-refresh list, gives it the
 * callback below and starts the first load. The callback and the page field share the paging
 * state: first-page loads reset page to 1, next-page loads ask for page + 1, and page advances
 * only after a load-more returns data.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.StatusBriefAdapter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

/**
 * The statuses that mention the signed-in user ("@我的"), newest first, a page at a time; a tap
 * opens the status. Opening the list clears the unread mention count.
 */
public class MentionMeFragment extends BaseFragment {

    private static final int PAGE_SIZE = 20;

    private PagedListLoader<Status> loader;
    /**
     * The last page the server has returned, counted from 1. It advances only in onDataLoaded, so
     * a failed load-more asks for the same page again.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.mention_me);
        View root = inflater.inflate(R.layout.fragment_cmy_mention_me, container, false);
        final StatusBriefAdapter adapter = new StatusBriefAdapter(getActivity(), R.string.mention_me_action);
        loader = new PagedListLoader<>((SNBPullToRefreshListView) root.findViewById(R.id.mention_list), callback);
        loader.setAdapter(adapter);
        loader.setPageSize(PAGE_SIZE);
        loader.setEmptyText(getString(R.string.empty_desc_mention));
        loader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views first. With one header, position 3 maps to
                // adapter item 2; header and footer taps fall out of range and are ignored.
                int index = position - loader.getListView().getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                intent.putExtra("status_id", adapter.getItem(index).getStatusId());
                intent.putExtra("extra_source", "atl");
                startActivity(intent);
            }
        });
        loader.load();
        // Publishes zero to the unread mention subject as soon as the list is built, before the
        // first page has arrived.
        RxEventBus.unreadAtCountSubject.onNext(0);
        return root;
    }

    private final PagedListLoader.ListDataCallback<Status> callback = new PagedListLoader.ListDataCallback<Status>() {
        @Override
        public HttpRequest<ArrayList<Status>> loadFirstPage(HttpCallback<ArrayList<Status>> f) {
            // A refresh starts over, so the counter resets before the request.
            page = 1;
            return ApiManager.getHttpClient().getMentionedStatuses(page, PAGE_SIZE, f);
        }

        @Override
        public HttpRequest<ArrayList<Status>> loadNextPage(HttpCallback<ArrayList<Status>> f) {
            // The counter is not changed here. With page at 2 this requests page 3, and page
            // becomes 3 only when onDataLoaded sees data.
            return ApiManager.getHttpClient().getMentionedStatuses(page + 1, PAGE_SIZE, f);
        }

        @Override
        public void onDataLoaded(ArrayList<Status> data, Throwable error, boolean isLoadMore) {
            // Null data means the load failed: the error is shown and page stays as it was. A
            // successful first-page load leaves page at 1.
            if (data == null) {
                ToastUtils.showError(error);
            } else if (isLoadMore) {
                page++;
            }
        }
    };
}
