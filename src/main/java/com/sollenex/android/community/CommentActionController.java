/*
 * Drives the actions a user can take on one comment in a status's comment list: replying on tap,
 * and a bottom action sheet of copy, reply, view conversation, report, reward, reward list and
 * delete. Both `onItemClick` and `showMoreActions` store the comment in `selectedComment`, which
 * the shared menu click listener later reads. That listener runs the chosen action, then reports
 * the action's label to the adapter's operation listener and dismisses the sheet. Deletion
 * confirms in a dialog, calls the server, removes the comment from the adapter and sends a local
 * broadcast so other screens can drop it too.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.account.LoginHelper;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ClipboardUtil;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.ReplyHelper;
import com.sollenex.android.base.util.ReportUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.commonui.base.ResUtil;
import com.sollenex.android.community.adapter.CommentListAdapter;
import com.sollenex.android.community.fragment.RewardListFragment;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

public class CommentActionController implements AdapterView.OnItemClickListener {

    /**
     * Status that owns the comments; its author may delete any comment, and it is passed on to
     * reply, talk and delete handling.
     */
    private Status status;
    private CommentListAdapter adapter;
    private AppBaseActivity activity;
    /**
     * Never changed in this class, so the "view talk" entry is hidden only for comments without a
     * reply target.
     */
    private boolean inTalkMode = false;
    /**
     * Kept so the menu listener can dismiss the sheet that `showMoreActions` last opened.
     */
    private ShareActionSheet actionSheet;
    /**
     * The comment the menu acts on; set before the sheet opens, read by `menuClickListener`.
     */
    private Comment selectedComment = null;

    public CommentActionController(AppBaseActivity activity, Status status, CommentListAdapter adapter) {
        this.activity = activity;
        this.status = status;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // An empty adapter has nothing to reply to, so taps on headers or the empty view are
        // ignored.
        if (adapter.getCount() == 0) {
            return;
        }
        view.getContext();
        // skip list header rows
        position -= parent != null ? ((ListView) parent).getHeaderViewsCount() : 0;
        // Taps on header rows (negative index) or footer rows (index past the items) fall outside
        // the adapter and are ignored.
        if (position >= adapter.getCount() || position < 0) {
            return;
        }

        Comment item = (Comment) adapter.getItem(position);
        this.selectedComment = item;

        if (item == null) {
            return;
        }
        replyToComment(item);
    }

    /**
     * Renders the comment's HTML-derived text into a throwaway TextView and reads it back,
     * yielding the displayed characters without markup.
     */
    private String getPlainText(Comment comment) {
        Comment.PreparedShowObj bundle = comment.getPreparedShowObj();
        TextView tv = new TextView(activity);
        tv.setText(bundle.textFromHtml);
        return tv.getText().toString();
    }

    /**
     * Builds a fresh action sheet each call, hiding entries that do not apply to this comment and
     * the current user.
     */
    public void showMoreActions(final Comment comment) {
        if (comment == null)
            return;

        this.selectedComment = comment;

        actionSheet = new ShareActionSheet(activity);
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.comment_more_action, null, false);

        // The "view talk" entry needs a reply target: both a reply screen name and the replied-to
        // comment.
        boolean hasTalk = !inTalkMode && !TextUtils.isEmpty(comment.getReplyScreenName()) &&
                comment.getReplyComment() != null;

        if (!hasTalk) {
            contentView.findViewById(R.id.menu_view_talk).setVisibility(View.GONE);
        }

        // Hides the reward list when no one has rewarded this comment.
        if (comment.getRewardUserCount() == 0) {
            contentView.findViewById(R.id.menu_reward_list).setVisibility(View.GONE);
        }
        boolean canDelete = false;

        long currentUserId = AccountManager.getInstance().getUserId();

        // Deleting is allowed to the comment's author and to the author of the status it belongs
        // to.
        if (currentUserId == comment.getUser().getUserId() || currentUserId == status.getUser().getUserId()) {
            canDelete = true;
        }

        if (!canDelete) {
            contentView.findViewById(R.id.menu_delete_comment).setVisibility(View.GONE);
        }

        // 不能举报自己的评论
        if (currentUserId == comment.getUser().getUserId()) {
            contentView.findViewById(R.id.menu_report_comment).setVisibility(View.GONE);
        }

        // Only direct children of the inflated menu layout get the click listener, so every menu
        // entry must sit at the top level of that layout.
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View view = contentView.getChildAt(i);
            view.setOnClickListener(menuClickListener);
        }
        actionSheet.setCustomView(contentView);
        ShareMessage message = new ShareMessage();
        message.setComment(comment);
        actionSheet.setShareMessage(message);
        actionSheet.setInitialTab(0);
        // When a share image is requested, the adapter's listener is told first, then the image is
        // fetched from the server and the callback is exposed as an Observable bound to the
        // activity.
        actionSheet.setShareImageProvider(new ShareImageProvider() {
            @Override
            public rx.Observable<JsonObject> getShareImage(int social) {
                if (adapter.getOperationListener() != null) {
                    adapter.getOperationListener().onShareImageRequested(comment.getId());
                }
                ObservableCallback<JsonObject> callback = new ObservableCallback<>(activity);
                ApiManager.getHttpClient().getCommentShareImage(comment.getId(), social, callback);
                return callback.toObservable(activity);
            }
        });

        // private status
        if (status != null && status.isPrivate()) {
            actionSheet.showPrivateHint();
        }

        actionSheet.show();
    }

    /**
     * Shared by all menu entries; dispatches on the clicked view id and always reports and
     * dismisses afterwards.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedComment == null)
                return;
            // An id outside the switch leaves this empty, and the empty label is still reported to
            // the listener.
            String operation = "";
            switch (v.getId()) {
                case R.id.menu_copy_comment:
                    String name = "@" + selectedComment.getUser().getScreenName();
                    // The copied text starts with "@name:" for a plain comment and "@name " for a
                    // reply, e.g. "@alice:hello" versus "@alice reply text".
                    name += TextUtils.isEmpty(selectedComment.getReplyScreenName()) ? ":" : " ";

                    String text = getPlainText(selectedComment);
                    ClipboardUtil.copy(activity, name + text);
                    ToastUtil.show("复制成功");
                    operation = ResUtil.getString(R.string.comment_copy);
                    break;
                case R.id.menu_reply_comment:
                    replyToComment(selectedComment);
                    operation = ResUtil.getString(R.string.reply_comment);
                    break;
                case R.id.menu_view_talk:
                    openTalks(selectedComment);
                    operation = ResUtil.getString(R.string.comment_talks);
                    break;
                case R.id.menu_report_comment:
                    ReportUtil.reportSpam(activity, selectedComment.getId(), 1);
                    operation = ResUtil.getString(R.string.reportspam);
                    break;
                case R.id.menu_reward_comment:
                    startReward(selectedComment);
                    operation = ResUtil.getString(R.string.reward_cash);
                    break;
                case R.id.menu_reward_list:
                    showRewardList(selectedComment);
                    operation = ResUtil.getString(R.string.reward_list);
                    break;
                case R.id.menu_delete_comment:
                    confirmDelete(selectedComment);
                    operation = ResUtil.getString(R.string.delete_comment);
                    break;
            }
            if (adapter.getOperationListener() != null) {
                adapter.getOperationListener().onCommentMenuClicked(selectedComment.getId(), operation);
            }
            actionSheet.dismiss();
        }
    };

    /**
     * Anonymous users are sent to login, and users cannot reward their own comment.
     */
    private void startReward(Comment comment) {
        // check login
        if (AccountManager.getInstance().isAnonymous()) {
            LoginHelper.startLogin(activity);
            return;
        }

        if (comment.getUserId() == AccountManager.getInstance().getUserId()) {
            Toast.makeText(activity, "不能给自己打赏", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = CommentHelper.buildRewardIntent(activity, comment.getId());
        intent.putExtra("extra_receiver", String.valueOf(comment.getUserId()));
        // Request code 6 identifies the reward result when it returns to the host activity.
        activity.startActivityForResult(intent, 6);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.default_fade_out);
    }

    /**
     * The comment id travels under the status-id key; the false flag tells the reward list the id
     * names a comment, not a status.
     */
    private void showRewardList(Comment comment) {
        Bundle args = new Bundle();
        args.putLong("extra_status_id", comment.getId());
        args.putBoolean("extra_is_status_reward", false);

        activity.startActivity(SingleFragmentActivity.createIntent(activity, RewardListFragment.class, args));
    }

    private void confirmDelete(final Comment comment) {
        String content = "确认删除吗？";
        // An unanswered question deleted by its own author gets a warning about the fee instead of
        // the plain confirmation.
        if ("UNANSWERED".equals(CommentHelper.getReplyStatus(comment)) &&
                comment.getUserId() == AccountManager.getInstance().getUserId()) {
            content = "删除后费用不退还，将转给被提问者";
        }

        new MaterialDialog.Builder(activity)
                .content(content)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ApiManager.peekInstance();
                        // Both callbacks close the requesting dialog that is shown right after
                        // this request is issued.
                        ApiManager.getHttpClient().deleteComment(comment.getId(), new HttpCallback<ApiResult>() {
                            @Override
                            public void onFailure(SNBFClientException exception) {
                                activity.dismissDialog();
                                ToastUtil.show(exception);
                            }

                            @Override
                            public void onSuccess(ApiResult r) {
                                activity.dismissDialog();
                                if (r.isSuccess()) {
                                    // Removes the comment by `equals` from the adapter's backing
                                    // list and redraws the list.
                                    adapter.getItems().remove(comment);
                                    adapter.notifyDataSetChanged();
                                    ToastUtil.show(R.string.delete_sccuess);

                                    Intent intent = new Intent("com.sollenex.android.action.deleteComment");
                                    intent.putExtra("extra_comment", comment);
                                    // Fills in the owning status id for comments that lack one, so
                                    // receivers of the broadcast can tell which status lost a
                                    // comment.
                                    if (status != null && comment.getStatusId() == 0)
                                        comment.setStatusId(status.getStatusId());
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                } else {
                                    ToastUtil.show(R.string.operation_failed);
                                }
                            }
                        });
                        activity.showRequestingDialog();
                    }
                })
                .show();
    }

    /**
     * Opens the conversation screen with the whole status and the comment id whose thread to show.
     */
    private void openTalks(Comment comment) {
        Intent intent = new Intent(activity, CommentTalksActivity.class);
        intent.putExtra("extra_status", status);
        intent.putExtra("extra_comment_id", comment.getId());
        activity.startActivity(intent);
    }

    /**
     * Users who need to log in are sent to login instead of the reply screen.
     */
    private void replyToComment(Comment comment) {
        if (AccountManager.getInstance().needsLogin()) {
            LoginHelper.startLogin(activity);
            return;
        }
        ReplyHelper.navigateToReply(comment, status, activity);
    }
}
