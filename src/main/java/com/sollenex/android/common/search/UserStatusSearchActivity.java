/*
 * Screen listing one user's statuses: either those matching a typed keyword, or those tied to a
 * stock symbol passed in the intent. StatusListController drives paging and calls back
 * loadFirstPage and loadNextPage, which build the HTTP request through requestStatuses, then
 * onDataLoaded, which hides the spinner. With neither a keyword nor a symbol, the search box takes
 * focus and every edit reloads from page one. Local broadcasts of deleted statuses remove them
 * from the list.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.status.ui.view.StatusListController;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class UserStatusSearchActivity extends AppBaseActivity implements PagedListLoader.ListDataCallback<Status> {
    private StatusListController listHelper;
    private User user;
    private String keyword;
    private String symbol;
    @BindView(R.id.user_status_search_listview)
    SNBPullToRefreshListView listView;
    @BindView(R.id.search_view)
    SNBSearchView searchView;
    @BindView(R.id.search_view_container)
    RelativeLayout searchViewContainer;
    private StatusListAdapter statusAdapter;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_status_search);
        ButterKnife.bind(this);
        user=getIntent().getParcelableExtra("extra_user");
        keyword=getIntent().getStringExtra("extra_keyword");
        symbol=getIntent().getStringExtra("extra_symbol");
        // Tracks the screen opening, with the source property chosen by whether a symbol was
        // passed.
        TrackEvent event = new TrackEvent(2705, 0);
        if (!TextUtils.isEmpty(symbol)) {
            setTitle("相关讨论");
            searchViewContainer.setVisibility(View.GONE);
            event.addProperty("source", "个股粉丝页");
        } else {
            getSupportActionBar().hide();
            event.addProperty("source", "个人页");
        }
        EventTracker.track(event);

        listHelper=new StatusListController(listView,this);
        listHelper.setRefreshEnabled(false);
        listHelper.setLoadMoreEnabled(true);
        listHelper.showInitialState();
        listHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter item one position below the clicked list position, and skips
                // the click when that item is null.
                Status status = (Status) listHelper.getAdapter().getItem(position - 1);
                if (status != null) {
                    Intent intent = new Intent(UserStatusSearchActivity.this, StatusDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("extra_source", "usst");
                    startActivity(intent);
                }
            }
        });
        // Hides the keyboard when the list is touched while the search input has focus; returning
        // false keeps scrolling working.
        listHelper.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText inputView = searchView.getInputView();
                if (inputView.isFocused()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    inputView.clearFocus();
                }
                return false;
            }
        });
        statusAdapter = new StatusListAdapter(this);
        statusAdapter.setHideTopDivider(true);
        statusAdapter.setKeywordMode(true);
        statusAdapter.setHighlightKeyword(keyword);

        listHelper.setAdapter(statusAdapter);
        // With no keyword and no symbol the user has to type one, so the search box gets focus and
        // nothing loads yet.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(symbol)) {
            initCustomTitle();
        } else {
            setTitle("相关讨论");
            listHelper.refresh(false);
        }

        // 讨论被删除时从列表中移除
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this,
                new IntentFilter("com.sollenex.android.action.statusDelete")).subscribe(new SilentSubscriber<Intent>() {
            @Override
            public void onNext(Intent intent) {
                // The id defaults to 0 when missing, so only positive ids remove anything.
                // Removing inside the for-each loop works only because the loop breaks right after
                // the first match; going on iterating would throw ConcurrentModificationException.
                long statusId = intent.getLongExtra("delete_status_id", 0);
                if (statusId > 0) {
                    ArrayList<Status> data = statusAdapter.getItems();
                    for (Status status : data) {
                        if (status.getStatusId() == statusId) {
                            data.remove(status);
                            break;
                        }
                    }
                    statusAdapter.notifyDataSetChanged();
                }
            }
        }));
    }


    private void initCustomTitle() {
        // The hint names the user by display name, formatted with the China locale.
        searchView.setHintText(String.format(Locale.CHINA, "搜索%s的讨论",ImageUtil.getDisplayName(user)));
        searchView.setShowClose(true);
        searchView.setWatcher(textWatcher);
        searchView.requestInputFocus();
        searchView.setActivity(this);
    }

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the raw text only on edits that delete nothing; afterTextChanged then
            // overwrites it with the trimmed text.
            if (before == 0) {
                keyword = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit clears the list. Non-empty trimmed text reloads the first page, so typing
            // "ab" starts two loads; empty text returns to the initial state.
            keyword = editable.toString().trim();
            listHelper.clearData();
            if (!TextUtils.isEmpty(keyword)) {
                if(statusAdapter!=null)
                    statusAdapter.setHighlightKeyword(keyword);
                listHelper.refresh(false);
            } else {
                statusAdapter.notifyDataSetChanged();
                listHelper.showInitialState();
            }
        }
    } ;


    @Override
    public HttpRequest<ArrayList<Status>> loadFirstPage(HttpCallback<ArrayList<Status>> callback) {
        // page is reset to 1 here, and loadNextPage increments it before requesting, so the call
        // after the first page asks for page 2.
        page = 1;
        return requestStatuses(1, callback, false);
    }

    @Override
    public HttpRequest<ArrayList<Status>> loadNextPage(HttpCallback<ArrayList<Status>> callback) {
        page++;
        return requestStatuses(page, callback, true);
    }

    @Override
    public void onDataLoaded(ArrayList<Status> newData, Throwable error, boolean isLoadMore) {
        // Hides the spinner whether the load succeeded or failed.
        searchView.hideLoading();
    }

    private HttpRequest<ArrayList<Status>> requestStatuses(int page, HttpCallback<ArrayList<Status>> callback, boolean load) {
        // Shows the spinner only for first-page loads, not for load-more.
        if(!load)
           searchView.showLoading();
        // A non-null symbol picks the symbol endpoint; otherwise the keyword search runs. Both
        // request 20 items per page for the user from the intent.
        if (symbol != null) {
            return ApiManager.getHttpClient().getUserStatusesBySymbol(symbol, user.getUserId(), page, 20, callback);
        } else {
            return ApiManager.getHttpClient().searchUserStatuses(keyword, user.getUserId(), page, 20, callback);
        }
    }

    @Override
    protected void initAppRouter() {

        // Chooses the night or day theme from the app-wide night-mode flag.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
