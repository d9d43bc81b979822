/*
 * Carries out the user's actions on a single comment for the activity and status given to the
 * constructor. It routes to other screens with intents, starts tracked ad and reward requests,
 * opens an image browser, shares text and shows the comment menu. Likes are handled differently:
 * they update the view and the comment model at once and then broadcast the changed comment
 * locally. The stored status feeds the profile, talks and menu actions, while openCommentDetail
 * uses the status passed to it. Methods do not depend on each other's call order.
 */
package com.sollenex.android.community.commentaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.imagebrowse.ImageBrowser;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.community.CommentActionCallback;
import com.sollenex.android.community.CommentTalksActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.fragment.RewardListFragment;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.comment.inner.CommentViewHelper;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class CommentActions {


    /**
     * Every screen is started from this activity; the status set here is the one openUserProfile,
     * openCommentTalks and showMoreMenu read, so it must be non-null before those are called.
     */
    private AppBaseActivity activity;
    private Status status;

    public CommentActions(AppBaseActivity activity, Status mStatus) {
        this.activity = activity;
        this.status = mStatus;
    }

    /**
     * Opens the comment's source URL first, then records an ad click keyed by the comment's status
     * id and tracks the same id as the event's ad_id.
     */
    public void openSource(Comment comment) {
        UrlRouter.route(comment.getSourceUrl(), activity);

        AdManager.getInstance().handleAdClick(comment.getStatusId(), activity);
        TrackEvent trackEvent = new TrackEvent(1000, 18);
        trackEvent.addProperty("ad_id", String.valueOf(comment.getStatusId()));
        trackEvent.addProperty("pos_name", "0x03");
        EventTracker.track(trackEvent);
    }

    /**
     * The tracking event is sent before the request and whatever the outcome; a successful
     * response is ignored and a failure only shows an error toast.
     */
    public void sendRewardRequest(Comment comment) {

        TrackEvent trackEvent = new TrackEvent(1000, 19);
        trackEvent.addProperty("ad_id", String.valueOf(comment.getStatusId()));
        trackEvent.addProperty("pos_name", "0x03");
        EventTracker.track(trackEvent);

        ApiManager.getHttpClient().reportAdEvent(AccountManager.getInstance().getUserId(),
                "0x04", "0x03",
                comment.getStatusId(), new HttpCallback<JsonObject>() {

                    @Override
                    public void onFailure(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                    }
                }
        );
    }

    /**
     * 图片预览
     */
    public void showImageBrowser(View v, Comment comment) {
        // The same image URL is looked up twice; the single-entry position list means the browser
        // opens on that one image, with the tapped view's screen rectangle as its position.
        String imageUrl = StatusUtils.getImageUrl(comment);
        ArrayList<ImageViewPosition> positions = new ArrayList<>();
        ImageViewPosition position = buildImagePosition(StatusUtils.getImageUrl(comment), v);

        positions.add(position);
        ImageBrowser.with(activity).builder().setPositions(positions).setImageUrl(imageUrl).setCurrentUrl(imageUrl).show();

        EventTracker.track(new TrackEvent(1000, 44));
    }

    public void openCommentPanel(long statusId, Comment comment) {
        CommentNavigator.openReply(statusId, comment, activity);
    }

    /**
     * The profile screen gets the user object plus the stored status's id as a string and its
     * source, not the status of the comment itself.
     */
    public void openUserProfile(User user) {
        Intent intent = new Intent();
        intent.setClass(activity, UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        intent.putExtra("extra_from_status_id", String.valueOf(status.getStatusId()));
        intent.putExtra("extra_from_status_source", status.getFrom());
        activity.startActivity(intent);
    }


    /**
     * The result comes back to the activity under request code 9; overridePendingTransition(0, 0)
     * drops the open animation, and the callback fires only after the start call.
     */
    public void openCommentDetail(Status mStatus, Comment mComment, @Nullable CommentActionCallback callback) {
        Intent intent = new Intent().setClassName(activity, "com.sollenex.android.community.CommentDetailActivity");
        intent.putExtra("extra_comment", mComment);
        intent.putExtra("extra_status", mStatus);
        activity.startActivityForResult(intent, 9);
        activity.overridePendingTransition(0, 0);
        if (callback != null) {
            callback.onDetailOpened();
        }
    }


    /**
     * 评论点赞点击事件
     */
    public void toggleLike(@NonNull View zanLayout, @NonNull final Comment comment, @Nullable CommentActionCallback callback) {
        if (callback != null) {
            callback.onLikeClicked();
        }
        // The view's selected state is flipped first, and the new state picks the request: a
        // layout that was not selected, on a comment with 5 likes, becomes selected, sends
        // likeComment and sets the count to 6 with liked true.
        zanLayout.setSelected(!zanLayout.isSelected());
        boolean isLike = zanLayout.isSelected();
        HttpCallback<ApiResult> result = new HttpCallback<ApiResult>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                if (!apiResult.isSuccess()) {
                    ToastUtils.show(R.string.operation_failed);
                }
            }
        };

        // The count and liked flag change before the server answers; a failure or a non-success
        // result only shows a toast, and neither the model nor the view is rolled back.
        if (isLike) {
            ApiManager.getHttpClient().likeComment(comment.getId(), result);
            comment.setLikeCount(comment.getLikeCount() + 1);
            comment.setLiked(true);
            StatusUtils.notifyCommentLiked();
        } else {
            ApiManager.getHttpClient().unlikeComment(comment.getId(), result);
            comment.setLikeCount(comment.getLikeCount() - 1);
            comment.setLiked(false);
        }
        // Other screens holding the same comment learn of the change through this local broadcast;
        // the like view is redrawn from the updated model afterwards.
        Intent intent = new Intent("com.sollenex.android.action.likeComment");
        intent.putExtra("extra_comment", comment);
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
        CommentViewHelper.updateLikeView(zanLayout, comment, true);
    }


    /**
     * 查看评论对话
     */
    public void openCommentTalks(Comment comment) {
        Intent intent = new Intent(activity, CommentTalksActivity.class);
        intent.putExtra("extra_status", status);
        intent.putExtra("extra_comment_id", comment.getId());
        activity.startActivity(intent);
    }


    /**
     * 显示打赏列表页面
     */
    public void showRewardList(Comment comment) {
        // The comment's id goes under the status-id key, and the false flag marks the list as a
        // comment's rewards rather than a status's.
        Bundle args = new Bundle();
        args.putLong("extra_status_id", comment.getId());
        args.putBoolean("extra_is_status_reward", false);
        activity.startActivity(SingleFragmentActivity.createIntent(activity, RewardListFragment.class, args));
    }


    /**
     * 评论打赏功能
     */
    public void rewardComment(@NonNull Comment comment) {

        // Anonymous users go to login, rewarding one's own comment only shows a toast, and anyone
        // else gets the reward screen for result code 6 with the receiver id as a string.
        if (AccountManager.getInstance().isAnonymous()) {
            LoginRouter.goLogin(activity);
        } else if (comment.getUserId() == AccountManager.getInstance().getUserId()) {
            Toast.makeText(activity, ResourceUtils.getString(R.string.status_detail_comment_forbid_reward_self), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = StatusUtils.createRewardIntent(activity, comment.getId());
            intent.putExtra("extra_receiver", String.valueOf(comment.getUserId()));
            activity.startActivityForResult(intent, 6);
            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.default_fade_out);
        }
    }


    /** Shares a comment of the status as text, through the apps that take it. */
    public void share(long statusId, Comment comment) {
        // A comment by screen name N with text "hi" is shared as "N: hi"; a missing user drops the
        // prefix and a null text becomes an empty string before HTML conversion.
        String who = comment.getUser() == null ? "" : comment.getUser().getScreenName() + ": ";
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, who + SNBHtmlUtil.fromHtml(comment.getText() == null ? "" : comment.getText(), activity))
                .putExtra("extra_status_id", statusId);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public void showMoreMenu(Comment comment) {
        // This gate uses needLogin rather than the isAnonymous check in rewardComment; the menu
        // opens with the stored status.
        if (AccountManager.getInstance().needLogin()) {
            LoginRouter.goLogin(activity);
        } else {
            CommentNavigator.showCommentMenu(comment, status, activity);
        }
    }


    /**
     * Reads the view's top-left corner in screen coordinates and pairs it with its width and
     * height so the browser knows where the image sits on screen.
     */
    private ImageViewPosition buildImagePosition(String imageUrl, View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new ImageViewPosition(imageUrl, location[0], location[1], v.getWidth(), v.getHeight());
    }
}
