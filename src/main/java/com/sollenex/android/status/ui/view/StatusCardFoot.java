/*
 * Shows the repost, comment and like counts for one status and handles their taps. bind stores the
 * status and writes the labels, and the repost and comment listeners read that stored status.
 * toggleLike pins the status at tap time and sends the like or the undo. On success it updates
 * that status object, rebinds only if the view still shows it, then sends the page the result. The
 * liking flag lets only one request be outstanding per view.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.google.gson.JsonObject;

/**
 * The foot of a status: repost, comment and like with their counts. Repost and comment ask the
 * page to open the editor or the comments (messages 103 and 104, with the status); like sends the
 * like or its undoing to the server and, once it is taken, tells the page (105 liked, 106 unliked).
 */
public class StatusCardFoot extends StatusCardView {

    private final TextView retweetView;
    private final TextView commentView;
    private final TextView likeView;
    private Status status;
    /**
     * This is true from the moment a request is issued until its success or error callback runs.
     */
    private boolean liking;

    public StatusCardFoot(Context context) {
        this(context, null);
    }

    public StatusCardFoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        retweetView = addButton(context);
        commentView = addButton(context);
        likeView = addButton(context);
        retweetView.setOnClickListener(v -> send(103, status));
        commentView.setOnClickListener(v -> send(104, status));
        likeView.setOnClickListener(v -> toggleLike());
    }

    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setTextColor(GREY);
        // Zero width with weight 1 gives the three buttons equal shares of the row.
        addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void bind(Status status) {
        this.status = status;
        retweetView.setText(label("转发", status.getRetweetsCount()));
        commentView.setText(label("评论", status.getCommentsCount()));
        likeView.setText(label(status.isLiked() ? "已赞" : "赞", status.getLikeCount()));
    }

    /** The public timeline hands its page's dispatcher here. */
    public void setPublicTimeline(WeakHandler msgDispatcher) {
        setMsgDispatcher(msgDispatcher);
    }

    private static String label(String name, int count) {
        // For example, ("评论", 12) gives "评论 12", while a count of 0 or less gives just "评论".
        return count > 0 ? name + " " + count : name;
    }

    private void toggleLike() {
        // Taps are ignored until a status is bound and while a request is still outstanding.
        if (status == null || liking) {
            return;
        }
        // The status is pinned so the response updates the one that was tapped, even if the view
        // is rebound meanwhile.
        final Status target = status;
        final boolean like = !target.isLiked();
        HttpCallback<JsonObject> callback = new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                liking = false;
                target.setLiked(like);
                // The count never drops below zero. For example, unliking at 0 leaves 0, and
                // liking at 4 gives 5.
                target.setLikeCount(Math.max(0, target.getLikeCount() + (like ? 1 : -1)));
                // If the view now shows another status, the update stays in the model and the view
                // is not redrawn.
                if (target == status) {
                    bind(target);
                }
                send(like ? 105 : 106, target);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On failure the status is left as it was and the flag is cleared, so the reader
                // can tap again.
                liking = false;
                ToastUtils.showError(error);
            }
        };
        // The flag is set before the request goes out, so a callback that answers at once still
        // clears it.
        liking = true;
        if (like) {
            ApiManager.getHttpClient().likeStatus(target.getStatusId(), callback);
        } else {
            ApiManager.getHttpClient().unlikeStatus(target.getStatusId(), callback);
        }
    }
}
