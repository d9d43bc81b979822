/*
 * Searches statuses for one symbol by a typed keyword, in two tabs that differ only in sort order
 * ("time" for the first title, "alpha" otherwise). Typing is debounced by 400 ms through a
 * handler, and each search loads pages of 10 from the HTTP client. In sendPageEvent's callback,
 * page 1 replaces the rows and later pages append to them, while a failed load-more steps the page
 * counter back. Opening the screen, switching tabs and tapping a status each send a tracking event
 * with the symbol.
 */
package com.sollenex.android.common.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.widget.LoadingMoreListView;
import com.sollenex.android.community.model.HomeTimelineStatusGroup;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class StockStatusSearchActivity extends AppBaseActivity {


    @BindView(R.id.search_view)
    SNBSearchView searchView;
    @BindView(R.id.tab_indicator_view)
    SimpleTabIndicator simpleTabIndicator;
    @BindView(R.id.list_view)
    LoadingMoreListView listView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    /**
     * The default equals the first tab title; onCreate replaces it with the intent extra.
     */
    private String statusType = "\u65b0\u5e16";
    private String symbol;
    private String keyword;

    private StatusListAdapter adapter;
    private Handler handler = new Handler();
    /**
     * The pending debounced search. Each edit removes the old one before posting a new one.
     */
    private Runnable searchRunnable;

    /**
     * Last page requested. A value of 1 means fresh results that replace the list.
     */
    private int page = 1;
    private String sortOrder;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only pure insertions set the keyword here, untrimmed. afterTextChanged then sets it
            // again, trimmed, in every case.
            if (before == 0) {
                keyword = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Because the text is trimmed, input made only of spaces counts as empty and hides the
            // results area.
            keyword = editable.toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                //删除之前缓存的runnable,保证只搜索最后输入的内容
                handler.removeCallbacks(searchRunnable);
                searchView.showLoading();
                listView.reset();//还原listView的状态
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        sendPageEvent(page);
                    }
                };
                // Example: typing three characters quickly posts three runnables, but each removes
                // the one before it, so only one request goes out, 400 ms after the last key.
                handler.postDelayed(searchRunnable, 400);
                StockStatusSearchActivity.this.findViewById(R.id.search_result).setVisibility(View.VISIBLE);
            } else {
                searchView.hideLoading();
                StockStatusSearchActivity.this.findViewById(R.id.search_result).setVisibility(View.GONE);
            }
        }
    };

    private SimpleTabIndicator.a tabClickListener = new SimpleTabIndicator.a() {
        @Override
        public void a(SimpleTabIndicator indicator, String text, int currentPosition, boolean selected) {
            // A tab switch resets the footer, clears the rows and starts again at page 1 with the
            // tab's sort order.
            listView.reset();
            statusType = text;
            sortOrder = statusType.equals("\u65b0\u5e16") ? "time" : "alpha";
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            page = 1;
            sendPageEvent(page);
            // Logs the tab switch with the symbol and the tab title.
            TrackEvent trackEvent = new TrackEvent(1608, 2);
            trackEvent.addProperty("symbol", symbol);
            trackEvent.addProperty("tab_name", text);
            EventTracker.track(trackEvent);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StatusUtils.openStatus((Status) adapter.getItem(position), StockStatusSearchActivity.this, "ssst", 100);
            // Logs the tap with the symbol and the current keyword.
            TrackEvent trackEvent = new TrackEvent(1608, 1);
            trackEvent.addProperty("symbol", symbol);
            trackEvent.addProperty("key", keyword);
            EventTracker.track(trackEvent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_search_stock_status);
        ButterKnife.bind(this);
        searchView.setHintText(getString(R.string.stock_status_search_input_hint));
        searchView.setShowClose(true);
        searchView.setWatcher(textWatcher);
        searchView.setupInput();
        searchView.bindActivity(this);
        // Drops anything already queued on the handler before any search is posted.
        handler.removeCallbacksAndMessages(null);
        statusType = getIntent().getStringExtra("extra_status_type");
        symbol = getIntent().getStringExtra("extra_symbol");
        // The sort order is derived the same way as in the tab listener, so the first load matches
        // the tab named by the extra.
        sortOrder = statusType.equals("\u65b0\u5e16") ? "time" : "alpha";
        simpleTabIndicator.setTitles(new String[]{"\u65b0\u5e16", "\u70ed\u5e16"});
        simpleTabIndicator.a(statusType);
        simpleTabIndicator.setOnTabClickListener(tabClickListener);
        initCustomTitle();
        adapter = new StatusListAdapter(this);
        adapter.setKeywordMode(true);
        adapter.setFromContextTag(CompositeSearchFragment.CLASS_NAME);
        adapter.setHideTopDivider(true);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView view) {
                // page is raised before the request, so during the request it holds the page being
                // fetched, and onError can step it back.
                sendPageEvent(++page);
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        // Touching the list hides the keyboard and clears focus. Returning false lets scrolling
        // and item clicks go on as normal.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = searchView.getInputView();
                if (editText.isFocused()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.clearFocus();
                }
                return false;
            }
        });
        TrackEvent trackEvent = new TrackEvent(1608, 0);
        trackEvent.addProperty("symbol", symbol);
        EventTracker.track(trackEvent);
    }

    /**
     * Nothing is requested while the keyword is empty. pageNumber is captured so the callback
     * knows whether to replace or append.
     */
    private void sendPageEvent(final int pageNumber) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        adapter.setHighlightKeyword(keyword);
        ApiManager.getHttpClient().searchStockStatuses(keyword, symbol, "all", page, 10, sortOrder, new ClientCallback<ArrayList<Status>>(this) {
            @Override
            public void onResponse(ArrayList<Status> data) {
                searchView.hideLoading();
                listView.finishLoadMore();
                // The response is cast to HomeTimelineStatusGroup to read hasMore, and the footer
                // switches to "no more" when it is false.
                HomeTimelineStatusGroup homeTimelineStatusGroup = (HomeTimelineStatusGroup) data;
                if (!homeTimelineStatusGroup.hasMore()) {
                    listView.showNoMore(null);
                }
                // An empty first page shows the empty view and clears the rows; a non-empty one
                // replaces them. Later pages are appended.
                if (pageNumber == 1) {
                    if (data.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.getItems().clear();

                    } else {
                        emptyView.setVisibility(View.GONE);
                        adapter.setItems(data);
                    }
                } else {
                    adapter.getItems().addAll(homeTimelineStatusGroup);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(SNBFClientException e) {
                // On error the spinner and load-more footer are hidden and a toast shown. Rows stay
                // as they were and a failed load-more steps the page number back.
                searchView.hideLoading();
                listView.finishLoadMore();
                // The counter steps back only if no other request has changed page since. Example:
                // page 3 fails while page is still 3, so page becomes 2 and the next load-more
                // asks for 3 again.
                if (pageNumber > 1 && page == pageNumber) {
                    page = pageNumber - 1;
                }
                ToastUtils.showError(e);
            }
        });
    }

    protected void initCustomTitle() {
        // Fills in the message text of the empty view.
        TextView text = (TextView) emptyView.findViewById(R.id.tv_main_text);
        text.setVisibility(View.VISIBLE);
        text.setText(getResources().getString(R.string.empty_search_content));
    }

    @Override
    protected void initAppRouter() {
        // In night mode the night theme is set in place of the superclass routing.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
