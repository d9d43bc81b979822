/*
 * Pages through a user's followers or followed users into a plain list of screen names.
 * loadNextPage runs from onCreate and whenever the list is scrolled to its last row. The loading
 * and noMore flags keep it to one request at a time and stop it after an empty page. Each page is
 * appended to users and to the adapter in the same order, which is how a tap finds its User.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's followers ("extra_list_type" 2) or the users they follow (1), by screen name; a tap
 * opens that user's profile. The list grows a page at a time as it is scrolled to its end.
 */
public class UserListActivity extends AppBaseActivity {

    private final List<User> users = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private User user;
    private int listType;
    /**
     * Counts the pages loaded so far; a request asks for page + 1, so the first asks for page 1.
     */
    private int page = 0;
    private boolean loading;
    /**
     * Set once a page comes back empty; nothing is requested after that.
     */
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        user = getIntent().getParcelableExtra("extra_user");
        listType = getIntent().getIntExtra("extra_list_type", 1);
        // Any type other than 2, including the default 1, is treated as the followed list.
        setTitle(listType == 2 ? R.string.profile_followers : R.string.profile_follows);

        ListView list = (ListView) findViewById(R.id.user_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserListActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_user", users.get(position));
                startActivity(intent);
            }
        });
        list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                // Fires on every scroll step while the last row is visible; the flags in
                // loadNextPage turn repeats into no-ops. total > 0 stops an empty list from asking
                // before the first page arrives.
                if (total > 0 && first + visible >= total) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    private void loadNextPage() {
        // Without a user nothing is ever loaded, so the list stays empty.
        if (user == null || loading || noMore) {
            return;
        }
        loading = true;
        ClientCallback<ArrayList<User>> callback = new ClientCallback<ArrayList<User>>(this) {
            @Override
            public void onSuccess(ArrayList<User> more) {
                loading = false;
                // Advanced only on success, so after a failure the next scroll to the end asks for
                // the same page. With two pages loaded, page is 2 and the retry is again page 3.
                page++;
                noMore = more.isEmpty();
                users.addAll(more);
                for (User one : more) {
                    adapter.add(one.getScreenName());
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                loading = false;
                ToastUtils.showError(e);
            }
        };
        if (listType == 2) {
            ApiManager.getHttpClient().getUserFollowers(user.getUserId(), page + 1, callback);
        } else {
            ApiManager.getHttpClient().getUserFriends(user.getUserId(), page + 1, callback);
        }
    }
}
