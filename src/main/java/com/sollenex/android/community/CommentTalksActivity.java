package com.sollenex.android.community;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * The talk a comment belongs to: the comment ("extra_comment_id") and the replies in it, each with
 * who wrote it. "extra_status" is the status it is under.
 */
public class CommentTalksActivity extends AppBaseActivity {

    private final ArrayList<Comment> comments = new ArrayList<>();
    private ArrayAdapter<Comment> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_talks);
        setTitle(R.string.comment_talks);
        ListView listView = findViewById(R.id.comment_talks_list);
        adapter = new ArrayAdapter<Comment>(this, android.R.layout.simple_list_item_2, android.R.id.text1, comments) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Comment comment = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1))
                        .setText(comment.getUser() == null ? "" : comment.getUser().getScreenName());
                ((TextView) row.findViewById(android.R.id.text2))
                        .setText(SNBHtmlUtil.fromHtml(comment.getText() == null ? "" : comment.getText(), getContext()));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.comment_talks_empty));

        long commentId = getIntent().getLongExtra("extra_comment_id", 0);
        ApiManager.getHttpClient().getCommentReplies(commentId, 20, 1, 0, new ClientCallback<PagedList<Comment>>(this) {
            @Override
            public void onResponse(PagedList<Comment> result) {
                comments.clear();
                if (result != null && result.getList() != null) {
                    comments.addAll(result.getList());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }
        });
    }

    ArrayList<Comment> getComments() {
        return comments;
    }
}
