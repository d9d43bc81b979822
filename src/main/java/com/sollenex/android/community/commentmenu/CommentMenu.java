/*
 * Builds and shows an action sheet for one comment and turns the user's choices into callbacks,
 * clipboard copies, reports and deletions. Callers set arguments through setArgs and a listener
 * through setListener, then call show, which inflates the menu and hides items that do not apply
 * to this comment or user. Every direct child of the menu gets a MenuClickListener; each click
 * runs its action, tells the listener what was chosen and closes the sheet. Deletion goes through
 * a confirm dialog, a request and a local broadcast. The listener interface forwards each event to
 * a second, older-named method, so implementers may override either one.
 */
package com.sollenex.android.community.commentmenu;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ClipboardHelper;
import com.sollenex.android.base.util.ReportUtils;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.ActionSheet;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

/**
 * 评论操作菜单
 */
public class CommentMenu {

    /**
     * Set only by setArgs; status may be null, and every status read below checks it first.
     */
    private AppBaseActivity activity;
    private Comment comment;
    private Status status;

    // 与上下文进行交互的接口
    private CommentMenuListener listener;

    /**
     * A new sheet is created on each buildMenu call; the click listener dismisses whichever sheet
     * was built last.
     */
    private ActionSheet menuView;

    public CommentMenu() {

    }

    /**
     * Must be called before show; otherwise comment stays null and buildMenu returns without
     * showing anything.
     */
    public CommentMenu setArgs(MenuParams params) {
        this.activity = params.activity;
        this.status = params.status;
        this.comment = params.comment;
        return this;
    }

    /**
     * Rebuilds the whole menu on every call, so visibility follows the comment's current state.
     */
    public void show() {
        buildMenu();
    }

    public CommentMenu setListener(CommentMenuListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * 构建评论菜单选项
     */
    public void buildMenu() {
        // A missing comment stops everything before the sheet is created, so menuView stays unset
        // and nothing appears.
        if (comment == null) {
            return;
        }

        menuView = new ActionSheet(activity);
        ViewGroup menuViewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.comment_more_action, null, false);

        // The talk entry needs both a reply screen name and a reply comment; if either is missing,
        // the item is hidden.
        if (TextUtils.isEmpty(comment.getReplyScreenName()) || comment.getReplyComment() == null) {
            menuViewGroup.findViewById(R.id.menu_view_talk).setVisibility(View.GONE);
        }

        // The reward-list item shows only when at least one user has rewarded the comment.
        if (comment.getRewardUserCount() == 0) {
            menuViewGroup.findViewById(R.id.menu_reward_list).setVisibility(View.GONE);
        }

        long mUserId = AccountManager.getInstance().getUserId();
        // Delete stays only for the comment's author or the status's author. This check reads the
        // status's user only when status is set.
        if (!(mUserId == comment.getUser().getUserId() || (status != null && mUserId == status.getUser().getUserId()))) {
            menuViewGroup.findViewById(R.id.menu_delete_comment).setVisibility(View.GONE);
        }

        // The author of a comment never sees the report item for it.
        if (mUserId == comment.getUser().getUserId()) {
            menuViewGroup.findViewById(R.id.menu_report_comment).setVisibility(View.GONE);
        }

        // Listeners are attached only to direct children of the inflated layout; hidden children
        // get one too but cannot be tapped.
        for (int i = 0; i < menuViewGroup.getChildCount(); i++) {
            menuViewGroup.getChildAt(i).setOnClickListener(new MenuClickListener(comment));
        }

        menuView.setMenuView(menuViewGroup);
        ShareMessage msg = new ShareMessage();
        msg.setComment(comment);
        menuView.setShareMessage(msg);

        menuView.setMode(0);

        // The sheet calls this handler with a position index, which submitCommentAction passes to
        // the server unchanged.
        menuView.setActionHandler(this::submitCommentAction);

        // On a private status the share part of the sheet is hidden, even though a share message
        // was set just above.
        if (status != null && status.isPrivate()) {
            menuView.hideShare();
        }

        menuView.showSheet();
    }


    /**
     * 点击进行评论操作的回调
     */
    private rx.Observable<JsonObject> submitCommentAction(int position) {
        // onRequestStart's default implementation forwards to onDeleteById, so a listener that
        // overrides only that method is told the comment id at the start of every sheet action.
        if (listener != null) {
            listener.onRequestStart(comment.getId());
        }
        ObservableCallback<JsonObject> callback = new ObservableCallback<>(activity);
        ApiManager.getHttpClient().postCommentAction(comment.getId(), position, callback);
        return callback.toObservable(activity);
    }


    private void confirmDelete(final Comment comment) {

        String content;

        // The payment-specific warning appears only when the comment's answer state is
        // "UNANSWERED" and the current user wrote the comment; every other case gets the general
        // delete text.
        if ("UNANSWERED".equals(StatusUtils.getAnswerState(comment)) && comment.getUserId() == AccountManager.getInstance().getUserId()) {
            content = ResourceUtils.getString(R.string.status_detail_comment_payment_delete_tip);
        } else {
            content = ResourceUtils.getString(R.string.status_detail_comment_delete_tip);
        }

        new MaterialDialog.Builder(activity)
                .content(content)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(((dialog, which) -> {
                    deleteComment(comment, dialog, which);
                }))
                .show();
    }


    /**
     * The request is sent first and the blocking dialog is shown after; both callbacks dismiss it,
     * so each request opens and closes the dialog once.
     */
    private void deleteComment(Comment comment, MaterialDialog dialog, DialogAction which) {
        ApiManager.getInstance();
        ApiManager.getHttpClient().deleteComment(comment.getId(), new HttpCallback<ApiResult>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                activity.dismissDialog();
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                activity.dismissDialog();
                // A response that arrives but reports failure shows a generic toast and neither
                // notifies the listener nor broadcasts.
                if (apiResult.isSuccess()) {
                    if (listener != null) {
                        listener.onCommentDeleted(comment);
                    }

                    ToastUtils.show(R.string.delete_sccuess);

                    Intent intent = new Intent("com.sollenex.android.action.deleteComment");
                    intent.putExtra("extra_comment", comment);
                    // A comment with status id 0 takes the id of the menu's status when one is
                    // set, so receivers of the delete broadcast can tell which status it belonged
                    // to.
                    if (status != null && comment.getStatusId() == 0) {
                        comment.setStatusId(status.getStatusId());
                    }
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    ToastUtils.show(R.string.operation_failed);
                }
            }
        });
        activity.showRequestingDialog();
    }

    /**
     * 评论菜单中的子项点击
     */
    private class MenuClickListener implements View.OnClickListener {

        Comment comment;

        public MenuClickListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            if (comment == null) {
                return;
            }

            // The action stays an empty string for unrecognised view ids, and onMenuAction still
            // receives it.
            String action = "";
            switch (v.getId()) {
                case R.id.menu_reply_comment:
                    if (listener != null) {
                        listener.onReplyRequested(comment);
                    }
                    action = ResourceUtils.getString(R.string.reply_comment);
                    break;
                case R.id.menu_copy_comment:
                    // For screen name N and text "hi", the copy is "@N:hi" when the comment has no
                    // reply target and "@N hi" when it does.
                    String atName = "@" + comment.getUser().getScreenName();
                    String copyContent = (TextUtils.isEmpty(comment.getReplyScreenName())) ? atName + ":" : atName + " ";
                    // 处理下拷贝内容
                    String mContent = getPlainText(comment);
                    copyContent = copyContent + mContent;

                    ClipboardHelper.copy(activity, copyContent);
                    ToastUtils.show("复制成功");

                    action = ResourceUtils.getString(R.string.comment_copy);
                    break;
                case R.id.menu_view_talk:
                    if (listener != null) {
                        listener.onTalksOpened(comment);
                    }
                    action = ResourceUtils.getString(R.string.comment_talks);
                    break;
                case R.id.menu_reward_list:
                    if (listener != null) {
                        listener.onRewardListRequested(comment);
                    }
                    action = ResourceUtils.getString(R.string.reward_list);
                    break;
                case R.id.menu_report_comment:
                    ReportUtils.report(activity, comment.getId(), 1);
                    action = ResourceUtils.getString(R.string.reportspam);
                    break;
                case R.id.menu_reward_comment:
                    if (listener != null) {
                        listener.onRewardRequested(comment);
                    }
                    action = ResourceUtils.getString(R.string.reward_cash);
                    break;
                case R.id.menu_delete_comment:
                    confirmDelete(comment);
                    action = ResourceUtils.getString(R.string.delete_comment);
                    break;
                default:

                    break;
            }

            // After any item, known or not, the listener gets the comment id with the chosen
            // label, and the sheet closes.
            if (listener != null) {
                listener.onMenuAction(comment.getId(), action);
            }
            menuView.dismissSheet();
        }
    }

    /**
     * Puts the comment's prepared HTML-derived text into a throwaway TextView and reads it back as
     * a string, so span formatting is dropped and only the characters remain.
     */
    private String getPlainText(Comment mComment) {
        Comment.PreparedShowObj preparedShowObj = mComment.getPreparedShowObj();
        TextView textView = new TextView(activity);
        textView.setText(preparedShowObj.textFromHtml);
        return textView.getText().toString();
    }

    /**
     * Every method has an empty or forwarding default, so implementers override only what they
     * need; the first seven methods pass their arguments on to the matching older-named methods.
     */
    public interface CommentMenuListener {

        /**
         * Sheet actions and deletions both land in onDeleteById by default, so that method is
         * called at the start of every submitted sheet action.
         */
        default void onRequestStart(long commentId) {
            onDeleteById(commentId);
        }

        // 点击完成后
        default void onMenuAction(long commentId, String type) {
            onUserAction(commentId, type);
        }

        default void onCommentDeleted(Comment comment) {
            onDelete(comment);
        }

        default void onTalksOpened(Comment comment) {
            onOpenTalk(comment);
        }

        default void onRewardRequested(Comment comment) {
            onReward(comment);
        }

        default void onRewardListRequested(Comment comment) {
            onRewardList(comment);
        }

        /**
         * A reply request arrives as onMoreMenu under the older names, not as a method with
         * "reply" in its name.
         */
        default void onReplyRequested(Comment comment) {
            onMoreMenu(comment);
        }

        // the same events under the names that the talk's adapter gives them
        default void onDeleteById(long commentId) {
        }

        default void onUserAction(long commentId, String type) {
        }

        default void onDelete(Comment comment) {
        }

        default void onOpenTalk(Comment comment) {
        }

        default void onReward(Comment comment) {
        }

        default void onRewardList(Comment comment) {
        }

        default void onMoreMenu(Comment comment) {
        }
    }


    /**
     * Its fields are private, yet setArgs reads them directly, which Java allows because this is a
     * nested class; status may be passed as null.
     */
    public static class MenuParams {

        private AppBaseActivity activity;

        private Status status;
        private Comment comment;

        public MenuParams(AppBaseActivity activity, Status status, Comment comment) {
            this.activity = activity;
            this.status = status;
            this.comment = comment;
        }

    }
}
