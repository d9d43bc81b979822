/*
 * Lets the user pick a user as a name card, either from the locally stored mutual followers or
 * from a live server search, and hands the choice back as an activity result. initViews shows the
 * stored list at once, then fetchUsers asks the server for fresh records of the same ids and
 * replaces the list. Each text change in the search box starts searchUsers, which cancels any
 * unfinished earlier request, and showSearchResults refills the shared searchResults list. A click
 * in either list ends in returnResult.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.rensara.framework.image.ImageListHelper;
import com.sollenex.android.R;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.community.adapter.UserAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.message.adapter.AlphabetIndexUserAdapter;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchNameCardActivity extends AppBaseActivity {
    private StickyListHeadersListView userListView;
    private AlphabetIndexUserAdapter userAdapter;
    private EditText searchInput;
    private ListView searchResultList;
    private ArrayList<User> searchResults = new ArrayList<>();

    /**
     * Holds the latest search so that the next keystroke can cancel it if it has not finished.
     */
    private HttpRequest<ArrayList<User>> searchRequest = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_search_name_card);
        setTitle("查找用户");
        initViews();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty change fires a new search; clearing the box only hides the
                // result list and keeps its old items for the next time it is shown.
                if (s.length() > 0) {
                    if (searchResultList.getVisibility() != View.VISIBLE) {
                        searchResultList.setVisibility(View.VISIBLE);
                    }
                    searchUsers(s.toString());

                } else if (s.length() == 0) {
                    searchResultList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Must run before the TextWatcher is added in onCreate, since the watcher uses searchInput and
     * searchResultList.
     */
    protected void initViews() {
        List<User> mutualUsers = UserRepository.getInstance().getMutualFollowers();
        userListView = (StickyListHeadersListView) findViewById(R.id.list_view);
        searchInput = (EditText) findViewById(R.id.search_text);
        searchInput.setHint("输入用户名");
        searchResultList = (ListView) findViewById(R.id.search_name_card_list);
        userAdapter = new AlphabetIndexUserAdapter(this, null, mutualUsers);
        userAdapter.setHeadersVisible(false);
        userListView.setDrawingListUnderStickyHeader(true);
        userListView.setAreHeadersSticky(true);
        userListView.setIndexScrollEnabled(true);
        userListView.setAdapter(userAdapter);
        ImageListHelper.attachToList(userListView.getWrappedList());
        // Items come from userAdapter, which fetchUsers may have replaced with server data, so the
        // position maps to the current list.
        userListView.setOnItemClickListener((parent, view, position, id) -> onUserItemClick(parent, view, position, id));

        UserAdapter searchResultAdapter = new UserAdapter(this);
        // showSearchResults changes searchResults and then hands it to this adapter again.
        searchResultAdapter.setItems(searchResults);

        searchResultList.setAdapter(searchResultAdapter);
        searchResultList.setOnItemClickListener((parent, view, position, id) -> onSearchResultClick(searchResultAdapter, parent, view, position, id));

        // The same stored list is passed on, so the refresh requests exactly the ids already
        // shown.
        fetchUsers(mutualUsers);
    }


    private void onUserItemClick(AdapterView parent, View view, int position, long id) {
        returnResult((User) userAdapter.getItem(position));
    }


    private void onSearchResultClick(UserAdapter adapter, AdapterView parent, View view, int position, long id) {
        returnResult(adapter.getItems().get(position));
    }

    /**
     * A null list sends no request. The ids keep list order. An empty server reply or an error
     * leaves the stored list on screen; a non-empty reply is saved to the repository and replaces
     * the shown items.
     */
    private void fetchUsers(List<User> users) {
        if (users != null) {
            Long[] userIds = new Long[users.size()];
            for (int i = 0; i < users.size(); i++) {
                userIds[i] = users.get(i).getUserId();
            }

            ApiManager.peekInstance();
            ApiManager.getHttpClient().getUsers(userIds, new ClientCallback<ArrayList<User>>(this) {

                @Override
                public void onSuccess(ArrayList<User> response) {
                    if (response.size() > 0) {
                        UserRepository.getInstance().saveUsers(response);
                        userAdapter.setItems(response);
                    }
                }

                @Override
                public void onError(SNBFClientException error) {

                }
            });
        }
    }

    /**
     * The caller reads the chosen user under "extra_name_card" with RESULT_OK; the activity
     * finishes right after.
     */
    private void returnResult(User user) {
        Intent data = new Intent();
        data.putExtra("extra_name_card", user);
        SearchNameCardActivity.this.setResult(RESULT_OK, data);
        finish();
    }


    /**
     * Cancelling first keeps a slower reply for an older key from overwriting results for the
     * newer one.
     */
    private void searchUsers(String key) {
        if (searchRequest != null && !searchRequest.isFinished()) {
            searchRequest.cancel();
        }
        ClientCallback<ArrayList<User>> callback = new ClientCallback<ArrayList<User>>(this) {

            @Override
            public void onSuccess(ArrayList<User> response) {
                showSearchResults(response, null);
            }

            @Override
            public void onError(SNBFClientException error) {
                showSearchResults(null, error);
            }
        };
        ApiManager.peekInstance();
        searchRequest = ApiManager.getHttpClient().searchUsers(key, 1, 10, callback);
    }

    /**
     * A null users list marks the error path and only shows the error. An empty reply keeps the
     * previous results visible instead of clearing them.
     */
    private void showSearchResults(ArrayList<User> users, Exception error) {
        if (users == null) {
            ToastUtils.showError(error);
            return;
        }
        if (users.size() > 0) {
            searchResults.clear();
            // The same searchResults object that the adapter was given in initViews is cleared,
            // refilled, and then handed back to make the adapter refresh.
            searchResults.addAll(users);
            ((UserAdapter) searchResultList.getAdapter()).setItems(searchResults);
        }
    }


    /**
     * Night mode forces the night style; otherwise the base class chooses the theme.
     */
    @Override
    protected void setupTheme() {
        // 设置夜间模式
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.setupTheme();
        }
    }
}
