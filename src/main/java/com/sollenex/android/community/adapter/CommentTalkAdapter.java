/*
 * Shows a status's comments in a RecyclerView through one CommentItemProvider. It follows the
 * font-size preference with a storage listener registered in the constructor;
 * unregisterSettingsListener removes it. Item callbacks are passed to CommentActions or open a
 * CommentMenu, whose delete event removes the comment and refreshes the list. Comments get their
 * display objects prepared before they are added.
 */
package com.sollenex.android.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.provider.CommentItemProvider;
import com.sollenex.android.community.commentaction.CommentActions;
import com.sollenex.android.community.commentmenu.CommentMenu;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.status.comment.callback.CommentCallbacks;
import com.sollenex.android.community.status.comment.inner.CommentViewHelper;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.temp.AppBaseActivity;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表 adapter
 */

public class CommentTalkAdapter extends MultipleItemRvAdapter implements
        CommentCallbacks.Listener {
    /**
     * Kept in a field so the exact same listener instance can later be removed from preferences.
     */
    private KeyValueStorage.OnChangeListener settingsListener = null;
    private AppBaseActivity activity;
    private CommentActions actionHandler;
    private Status status;
    /**
     * Starts from the stored preference, defaulting to 1, and is updated by onSettingChanged.
     */
    private int fontSizeLevel;

    public CommentTalkAdapter(AppBaseActivity activity, Status status) {
        super(new ArrayList<Comment>());
        this.status = status;
        this.activity = activity;
        this.actionHandler = new CommentActions(this.activity, this.status);
        this.mLayoutInflater = LayoutInflater.from(activity);
        // status and fontSizeLevel are assigned before finishInitialize is called.
        fontSizeLevel = SnowballPreferences.getInt(activity, ResourceUtils.getString(R.string.key_font_size_level), 1);
        settingsListener = (sharedPreferences, key) -> onSettingChanged(sharedPreferences, key);
        SnowballPreferences.edit().addListener(settingsListener);
        finishInitialize();
    }

    private void onSettingChanged(KeyValueStorage pref, String key) {
        // Only the font-size key is handled. Its new value is read with the same default of 1.
        if (key.equals(ResourceUtils.getString(R.string.key_font_size_level))) {
            fontSizeLevel = pref.getInt(key, 1);
        }
    }

    /**
     * 获取评论
     *
     * @return Comment List
     */
    public List<Comment> getComments() {
        return getData();
    }

    public void addComments(List<Comment> comments) {
        // Display objects are prepared before addData, so the new rows already have them when
        // bound.
        prepareShowObjects(comments);
        addData(comments);
    }

    @Override
    public void registerItemProvider() {
        // The provider receives fontSizeLevel as an int copy at registration, so later preference
        // changes only reach prepareShowObjects.
        mProviderDelegate.registerProvider(new CommentItemProvider(this, this, this.status, this.fontSizeLevel));
    }

    /**
     * Each item's view type comes from getCommentViewType, which returns 5 here and may be
     * overridden because it is protected.
     */
    @Override protected int getViewType(Object comment) {
        return getCommentViewType((Comment) comment);
    }

    @Override
    public void onItemClick(View view) {

    }

    @Override
    public void onItemLongClick(View view, Comment comment) {
        this.actionHandler.showImageBrowser(view, comment);
    }

    @Override
    public void onShareClick(Comment comment) {
        this.actionHandler.openCommentPanel(this.status.getStatusId(), comment);

    }

    @Override
    public void onDeleteClick(Comment comment) {
        // Opens the comment author's profile through CommentActions; onBlockClick below does the
        // same.
        this.actionHandler.openUserProfile(comment.getUser());
    }

    @Override
    public void onBlockClick(Comment comment) {
        this.actionHandler.openUserProfile(comment.getUser());
    }

    @Override
    public void onReportClick(Comment comment) {
        CommentMenu menu = new CommentMenu();
        // The menu's choices are handled by itemListener.
        menu.setArgs(new CommentMenu.MenuParams(this.activity, this.status, comment)).setListener(itemListener).show();

    }

    @Override
    public void onTopClick(Comment comment) {
        this.actionHandler.openCommentDetail(status, comment, null);
    }

    @Override
    public void onLikeClick(View view, Comment comment) {
        this.actionHandler.toggleLike(view, comment, null);
    }

    @Override
    public void onReplyClick(Comment comment, int position) {
        // The position argument is not used; only the comment decides the menu.
        this.actionHandler.showMoreMenu(comment);
    }

    protected int getCommentViewType(Comment comment) {
        return 5;
    }

    /**
     * 显示错误页面
     */
    public void showErrorView(SNBFClientException e) {
        // Does nothing without an empty view, and each child view is updated only if it is found
        // by id.
        View emptyView = getEmptyView();
        if (emptyView != null) {
            ImageView imageView = emptyView.findViewById(R.id.image);
            if (imageView != null) {
                imageView.setImageDrawable(ResourceUtils.getAttrDrawable(R.attr.attr_empty_internet, this.activity));
            }

            TextView desView = (TextView) emptyView.findViewById(R.id.empty_desc);
            if (desView != null) {
                desView.setText(getErrorMessage(e));
            }
        }
    }

    /**
     * Checks run in order: timeout, then SocketException, then network error. Any other error gets
     * the generic request-failed text.
     */
    private String getErrorMessage(Throwable e) {
        if (e instanceof SNBFTimeoutException) {
            return ResourceUtils.getString(R.string.tip_time_out);
        } else if (e instanceof SocketException) {
            return ResourceUtils.getString(R.string.tip_network_no_response);
        } else if (e instanceof SNBFNetworkException) {
            return ResourceUtils.getString(R.string.tip_network_no_connection);
        }
        return ResourceUtils.getString(R.string.request_data_failed);
    }

    private void prepareShowObjects(List<Comment> comments) {
        // Null or empty input is skipped. Only comments without a prepared object are processed,
        // so re-added comments keep their earlier display text.
        if (comments == null || comments.size() == 0) {
            return;
        }

        for (Comment comment : comments) {
            if (comment.getPreparedShowObj() == null) {
                CommentViewHelper.prepareShowObj(this.activity, comment, fontSizeLevel);
            }
        }
    }

    private CommentMenu.CommentMenuListener itemListener = new CommentMenu.CommentMenuListener() {

        @Override
        public void onOpenTalk(Comment comment) {
            actionHandler.openCommentTalks(comment);
        }

        @Override
        public void onMoreMenu(Comment comment) {
            actionHandler.showMoreMenu(comment);
        }

        @Override
        public void onReward(Comment comment) {
            actionHandler.rewardComment(comment);
        }

        @Override
        public void onRewardList(Comment comment) {
            actionHandler.showRewardList(comment);
        }

        @Override
        public void onDeleteById(long cmtId) {

        }

        @Override
        public void onDelete(Comment comment) {
            // Removes the comment by equality from the adapter's data and redraws the whole list.
            getComments().remove(comment);
            notifyDataSetChanged();
        }

        @Override
        public void onUserAction(long userId, String statusId) {

        }
    };

    /**
     * Must be called when the adapter is discarded, or the preference storage keeps this listener
     * registered.
     */
    public void unregisterSettingsListener() {
        SnowballPreferences.edit().removeListener(settingsListener);
    }
}
