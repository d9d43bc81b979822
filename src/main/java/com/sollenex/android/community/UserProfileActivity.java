/*
 * Shows a user's profile from the passed User, with a follow control and a list of their statuses.
 * A follow or unfollow tap sends a request; only on success does it update isFollowing and rerun
 * showFollowState. The statuses list and the adapter's strings are filled in the same order, so a
 * tapped position picks its Status for the detail page.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's page, opened with the user ("extra_user"): who they are, following them, and their
 * statuses, each of which opens its detail. "extra_from_status_id" and
 * "extra_from_status_source" say which status led here.
 */
public class UserProfileActivity extends AppBaseActivity {

    private User user;
    private TextView followButton;
    private TextView followedButton;
    private final List<Status> statuses = new ArrayList<>();
    private ArrayAdapter<String> statusAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("extra_user");
        // Returns before setContentView, so none of the views below are set up for a missing user.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_profile);
        setTitle(user.getScreenName());

        ((TextView) findViewById(R.id.screen_name)).setText(user.getScreenName());
        ((TextView) findViewById(R.id.description)).setText(
                TextUtils.isEmpty(user.getDescription()) ? "" : user.getDescription());
        ((TextView) findViewById(R.id.follow_count)).setText(getString(R.string.status_detail_liked_follower_count,
                NumberFormatUtil.formatCount(user.getFollowersCount())));
        followButton = findViewById(R.id.liked_action_follow_btn);
        followedButton = findViewById(R.id.liked_action_followed_btn);
        // followButton asks to follow and followedButton to unfollow; each tap sends its own
        // request.
        followButton.setOnClickListener(v -> follow(true));
        followedButton.setOnClickListener(v -> follow(false));
        showFollowState();

        ListView list = findViewById(R.id.user_profile_statuses);
        statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(statusAdapter);
        // Passes the whole Status, with source "user", to the detail page.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, StatusDetailActivity.class)
                        .putExtra("status", statuses.get(position))
                        .putExtra("extra_source", "user")));
        loadStatuses();
    }

    private void showFollowState() {
        // On one's own profile both buttons are hidden. For another user exactly one shows: the
        // followed button when isFollowing is true, else the follow button.
        boolean self = user.getUserId() == AccountManager.getInstance().getUid();
        followButton.setVisibility(self || user.isFollowing() ? View.GONE : View.VISIBLE);
        followedButton.setVisibility(!self && user.isFollowing() ? View.VISIBLE : View.GONE);
    }

    private void follow(boolean follow) {
        ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>(this) {
            @Override
            public void onResponse(ApiResult result) {
                // Local state changes only after the server reports success, so a failed call
                // leaves the buttons as they were.
                if (result.isSuccess()) {
                    user.setFollowing(follow);
                    showFollowState();
                } else {
                    // A reply that arrived but was not a success shows its message in a dialog;
                    // client errors go to onError instead.
                    ErrorDialogHelper.showMessage(result.getErrorMessage(), UserProfileActivity.this);
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                ErrorDialogHelper.showError(e, UserProfileActivity.this);
            }
        };
        if (follow) {
            ApiManager.getHttpClient().followUser(user.getUserId(), callback);
        } else {
            ApiManager.getHttpClient().unfollowUser(user.getUserId(), callback);
        }
    }

    /** The user's statuses, first page. */
    private void loadStatuses() {
        ApiManager.getHttpClient().getUserStatuses(user.getUserId(), 1, 0, new ClientCallback<ArrayList<Status>>(this) {
            @Override
            public void onResponse(ArrayList<Status> result) {
                // Both lists are cleared together so they keep the same length and order, which
                // the row-tap lookup needs.
                statuses.clear();
                statusAdapter.clear();
                if (result != null) {
                    statuses.addAll(result);
                    for (Status status : result) {
                        // A non-empty title is shown in place of the text. HTML is rendered and
                        // flattened to a plain string, and null text shows as an empty row.
                        String text = TextUtils.isEmpty(status.getTitle()) ? status.getText() : status.getTitle();
                        statusAdapter.add(SNBHtmlUtil.fromHtml(text == null ? "" : text, UserProfileActivity.this).toString());
                    }
                }
                statusAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showError(e);
            }
        });
    }

    List<Status> getStatuses() {
        return statuses;
    }
}
