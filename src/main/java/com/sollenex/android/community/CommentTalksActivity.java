/*
 * Sets up a vertical RecyclerView backed by a CommentTalkAdapter for the passed status. It then
 * makes one request through the HTTP client for the given comment's replies. A successful response
 * replaces the adapter's comments. A failure switches the adapter to its error view and shows an
 * error toast. The adapter's settings listener is unregistered in onDestroy.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.adapter.CommentTalkAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.List;

/**
 * The talk a comment belongs to: the comment ("extra_comment_id") and the replies in it, each with
 * who wrote it. "extra_status" is the status it is under.
 */
public class CommentTalksActivity extends AppBaseActivity {

    private CommentTalkAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_talks);
        setTitle(R.string.comment_talks);
        RecyclerView listView = findViewById(R.id.comment_talks_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        Status status = getIntent().getParcelableExtra("extra_status");
        adapter = new CommentTalkAdapter(this, status);
        adapter.setEmptyView(R.layout.comment_talks_empty, listView);
        listView.setAdapter(adapter);

        // A missing id arrives as 0 and is sent as is.
        long commentId = getIntent().getLongExtra("extra_comment_id", 0);
        ApiManager.getHttpClient().getCommentReplies(commentId, 20, 1, 0, new ClientCallback<PagedList<Comment>>(this) {
            @Override
            public void onResponse(PagedList<Comment> result) {
                // Clearing first makes the response replace the adapter's comments instead of
                // adding to them. A null result or null list leaves the adapter empty.
                adapter.getComments().clear();
                if (result != null && result.getList() != null) {
                    adapter.addComments(result.getList());
                }
                // Notifies even when nothing was added, so a list emptied here is redrawn.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(SNBFClientException exception) {
                adapter.showErrorView(exception);
                ToastUtils.showError(exception);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the adapter's settings listener when the screen is destroyed, before the
        // superclass runs its own teardown.
        adapter.unregisterSettingsListener();
        super.onDestroy();
    }

    /**
     * Returns the same list that onResponse clears through getComments before refilling it.
     */
    List<Comment> getComments() {
        return adapter.getComments();
    }
}
