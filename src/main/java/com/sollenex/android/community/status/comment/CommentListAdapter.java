/*
 * Feeds a RecyclerView with the comments of one status, laid out as up to three sections: payment,
 * wonderful and all. Each non-empty section is preceded by a header row, and a single empty row
 * appears when all three are empty. getItemCount, getViewType and getCommentAt walk the sections
 * in the same order, so a position maps to the same header or comment in each of them, and
 * onBindViewHolder prepares a comment's display text lazily before binding. Clicks from view
 * holders come back to this adapter, which hands them to CommentActions, a CommentMenu or the
 * hosting activity's event listener. The font size level is read once at construction and kept
 * current by a preference listener until unregisterFontSizeListener removes it.
 */
package com.sollenex.android.community.status.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.CommentActionCallback;
import com.sollenex.android.community.commentaction.CommentActions;
import com.sollenex.android.community.commentmenu.CommentMenu;
import com.sollenex.android.community.contract.CommentFragmentListener;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.status.comment.callback.CommentCallbacks;
import com.sollenex.android.community.status.comment.inner.CommentEventForwarder;
import com.sollenex.android.community.status.comment.inner.CommentViewHelper;
import com.sollenex.android.community.status.comment.viewholder.BestAnswerTitleViewHolder;
import com.sollenex.android.community.status.comment.viewholder.CommentViewHolder;
import com.sollenex.android.community.status.comment.viewholder.CommentViewHolder2;
import com.sollenex.android.community.status.comment.viewholder.EmptyViewHolder;
import com.sollenex.android.community.status.comment.viewholder.SortViewHolder;
import com.sollenex.android.community.status.comment.viewholder.WonderfulHeaderViewHolder;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.android.tactic.adapter.RecyclerAdapter;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as both the presenter and the item callback that view holders receive in bind, so every row
 * action passes through the overrides below.
 */
public class CommentListAdapter extends RecyclerAdapter implements
        CommentCallbacks.CommentPresenter, CommentCallbacks.CommentItemCallback {

    /**
     * Section header types are 0, 2 and 4, comment row types are 1, 3 and 5, and 6 and 7 are the
     * ad row and the single empty row.
     */
    private static final int TYPE_BEST_ANSWER = 0;
    private static final int TYPE_COMMENT_PAY = 1;
    private static final int TYPE_WONDERFUL = 2;
    private static final int TYPE_COMMENT_WONDERFUL = 3;
    private static final int TYPE_ALL_COMMENT = 4;
    private static final int TYPE_COMMENT_ALL = 5;
    private static final int TYPE_COMMENT_AD = 6;
    private static final int TYPE_EMPTY = 7;

    private long statusId;
    private Status status;
    private AppBaseActivity activity;
    /**
     * The three lists start empty but can be replaced, or set to null, through the setters; the
     * count, type and lookup methods skip a null list as if it were empty.
     */
    private List<Comment> allComments = new ArrayList<>();
    private List<Comment> paymentComments = new ArrayList<>();
    private List<Comment> wonderfulComments = new ArrayList<>();
    /**
     * Passed to every CommentViewHolder2 bind; updateOffer turns it off when an offer succeeded.
     */
    private boolean foldEnabled = false;
    private int fontSizeLevel;
    /**
     * Remembered when a reward is requested or a reply starts on a row of the all section;
     * updateRewardCount later bumps the count of the matching comment.
     */
    private Comment pendingRewardComment;
    private String emptyDescText;
    private int emptyImageRes;
    private CommentFragmentListener.EventListener eventListener;
    private RecyclerView recyclerView;
    private CommentActions actions;
    private View.OnClickListener clickListener;
    private CommentActionCallback actionCallback;
    private CommentCallbacks.CommentHeaderCallback sortCallback;

    /**
     * Indexed by section number in the order payment, wonderful, all, matching the section lists
     * built in getViewType.
     */
    private int[] headerViewTypes = {TYPE_BEST_ANSWER, TYPE_WONDERFUL, TYPE_ALL_COMMENT};
    private int[] itemViewTypes = {TYPE_COMMENT_PAY, TYPE_COMMENT_WONDERFUL, TYPE_COMMENT_ALL};
    private KeyValueStorage.OnChangeListener fontSizeListener;

    /**
     * Receives the results of the menu that onReportClick opens; it forwards state changes and
     * updates to actionCallback and other requests to actions.
     */
    private CommentMenu.CommentMenuListener menuListener = new CommentMenu.CommentMenuListener() {
        @Override
        public void onMenuAction(long commentId, String state) {
            actionCallback.onCommentStateChanged(commentId, state);
        }

        @Override
        public void onRequestStart(long commentId) {
            actionCallback.onCommentUpdated(commentId);
        }

        @Override
        public void onCommentDeleted(Comment comment) {
            // Removes by equals from the all section only, so a deleted comment that also sits in
            // the payment or wonderful list stays there.
            getAllComments().remove(comment);
            notifyDataSetChanged();
        }

        @Override
        public void onTalksOpened(Comment comment) {
            actions.openCommentTalks(comment);
        }

        @Override
        public void onRewardRequested(Comment comment) {
            setPendingRewardComment(comment);
            actions.rewardComment(comment);
        }

        @Override
        public void onRewardListRequested(Comment comment) {
            actions.showRewardList(comment);
        }

        @Override
        public void onReplyRequested(Comment comment) {
            actions.openCommentPanel(statusId, comment);
        }
    };

    /**
     * The context must be an AppBaseActivity that also implements
     * CommentFragmentListener.EventListener; any other context fails with a ClassCastException on
     * the casts below.
     */
    public CommentListAdapter(Context context, RecyclerView recyclerView, Status status) {
        super(context);
        this.activity = (AppBaseActivity) context;
        this.eventListener = (CommentFragmentListener.EventListener) context;
        this.status = status;
        this.statusId = status.getStatusId();
        this.recyclerView = recyclerView;

        actions = new CommentActions(activity, status);
        actionCallback = new CommentEventForwarder(eventListener);

        // Level 1 is used when the preference has never been stored; onFontSizeChanged uses the
        // same default.
        fontSizeLevel = AppPreferences
                .get()
                .getInt(ResourceUtils.getString(R.string.key_font_size_level), 1);

        // Until unregisterFontSizeListener removes this lambda, every preference change calls
        // onFontSizeChanged with the constructor's context.
        fontSizeListener = (keyValueStorage, key) -> onFontSizeChanged(context, keyValueStorage, key);
        AppPreferences.get().addListener(fontSizeListener);
    }

    /**
     * The lists are stored by reference, not copied, so later removals here (removeComment,
     * onCloseAd, clear) also change the caller's list; a notify call is needed for the new data to
     * show.
     */
    public void setAllComments(ArrayList<Comment> allComments) {
        this.allComments = allComments;
    }

    public void setPaymentComments(List<Comment> paymentComments) {
        this.paymentComments = paymentComments;
    }

    public void setWonderfulComments(List<Comment> wonderfulComments) {
        this.wonderfulComments = wonderfulComments;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFoldEnabled(boolean foldEnabled) {
        this.foldEnabled = foldEnabled;
    }

    public void setSortCallback(CommentCallbacks.CommentHeaderCallback sortCallback) {
        this.sortCallback = sortCallback;
    }

    private void onFontSizeChanged(
            Context context,
            KeyValueStorage keyValueStorage,
            String key
    ) {
        // Ignores every other key. Only the field changes and nothing is notified, so rows pick up
        // the new level the next time they bind.
        if (key.equals(context.getString(R.string.key_font_size_level))) {
            fontSizeLevel = keyValueStorage.getInt(key, 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows use CommentViewHolder with their own layout; both the three comment types and
        // any unknown type, including the -1 that getViewType returns past the end, fall through
        // to CommentViewHolder2.
        switch (viewType) {
            case CommentListAdapter.TYPE_COMMENT_AD:
                return new CommentViewHolder(
                        LayoutInflater
                                .from(context)
                                .inflate(
                                        R.layout.cmy_list_item_comment_ad,
                                        parent,
                                        false
                                )
                );
            case CommentListAdapter.TYPE_BEST_ANSWER:
                return new BestAnswerTitleViewHolder(
                        LayoutInflater.from(context).inflate(
                                R.layout.cmy_status_detail_payment_comment_header,
                                parent,
                                false
                        )
                );
            case TYPE_ALL_COMMENT:
                return new SortViewHolder(
                        LayoutInflater.from(context).inflate(
                                R.layout.cmy_status_detail_all_comment_header,
                                parent,
                                false
                        )
                );
            case TYPE_WONDERFUL:
                return new WonderfulHeaderViewHolder(
                        LayoutInflater
                                .from(context)
                                .inflate(
                                        R.layout.cmy_status_detail_wonderful_comment_header,
                                        parent,
                                        false
                                )
                );
            case TYPE_EMPTY:
                return new EmptyViewHolder(
                        LayoutInflater.from(context).inflate(
                                R.layout.widget_empty_view,
                                parent,
                                false
                        )
                );
            case CommentListAdapter.TYPE_COMMENT_PAY:
            case CommentListAdapter.TYPE_COMMENT_WONDERFUL:
            case CommentListAdapter.TYPE_COMMENT_ALL:
            default:
                return new CommentViewHolder2(
                        LayoutInflater.from(context).inflate(
                                R.layout.cmy_list_item_comment,
                                parent,
                                false
                        )
                );
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null for header rows and the empty row; only the comment holders use it.
        Comment comment = getCommentAt(position);
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(comment, this);
        } else if (holder instanceof CommentViewHolder2) {
            // A null prepared object means the text has not been processed yet, so parsing runs
            // once per comment; updateReplyText resets it to force this step again.
            if (comment != null && comment.getPreparedShowObj() == null) {
                comment.setText(StatusUtils.parseText(
                        comment.getText(),
                        statusId,
                        status.getFrom()
                ));
                // Builds the display object with the font level current at this moment; it is not
                // rebuilt later when only the level changes.
                CommentViewHelper.prepareShowObj(context, comment, fontSizeLevel);
            }
            ((CommentViewHolder2) holder).bind(
                    this,
                    this,
                    status,
                    comment,
                    position,
                    fontSizeLevel,
                    foldEnabled,
                    false
            );
        } else if (holder instanceof BestAnswerTitleViewHolder) {
            ((BestAnswerTitleViewHolder) holder).bindBestAnswerTitle(
                    status,
                    paymentComments.size()
            );
        } else if (holder instanceof WonderfulHeaderViewHolder) {
            ((WonderfulHeaderViewHolder) holder).bindWonderfulHeader(
                    status,
                    wonderfulComments.size()
            );
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder)
                    .bindEmpty(emptyDescText, emptyImageRes);
        } else if (holder instanceof SortViewHolder) {
            ((SortViewHolder) holder).bind(sortCallback);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        // A non-empty section adds its header plus its comments. For example, 2 payment, 3
        // wonderful and 4 all comments give 3 + 4 + 5 = 12 rows.
        if (allComments != null && allComments.size() != 0) {
            count += 1 + allComments.size();
        }

        if (wonderfulComments != null && wonderfulComments.size() != 0) {
            count += 1 + wonderfulComments.size();
        }

        if (paymentComments != null && paymentComments.size() != 0) {
            count += 1 + paymentComments.size();
        }

        // With every section empty or null the list still has one row, which getItemViewType turns
        // into the empty row.
        return count == 0 ? 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // A count of 1 can only come from the empty fallback, because any non-empty section adds
        // at least two rows.
        if (getItemCount() == 1) {
            return TYPE_EMPTY;
        }
        return getViewType(position);
    }

    // Sections in order: payment, wonderful, all; each non-empty section starts with a header
    private int getViewType(int position) {
        List<List<Comment>> sectionList = new ArrayList<>();
        sectionList.add(paymentComments);
        sectionList.add(wonderfulComments);
        sectionList.add(allComments);
        // The position is consumed section by section. With 2 payment and 3 wonderful comments,
        // position 5 skips the payment header and two comments (leaving 2), then the wonderful
        // header (leaving 1), and lands on the second wonderful comment.
        for (int i = 0; i < sectionList.size(); i++) {
            if (sectionList.get(i) != null && sectionList.get(i).size() > 0) {
                if (position == 0) {
                    return headerViewTypes[i];
                }
                position--;
                if (position < sectionList.get(i).size()) {
                    // an id of 0 marks an ad item
                    if (sectionList.get(i).get(position).getId() == 0L) {
                        return TYPE_COMMENT_AD;
                    }
                    return itemViewTypes[i];
                }
                position -= sectionList.get(i).size();
            }
        }
        return -1;
    }

    /**
     * Mirrors getViewType step for step, so a position maps to the same comment in both methods;
     * header positions and positions past the end give null.
     */
    private Comment getCommentAt(int position) {
        List<List<Comment>> sectionList = new ArrayList<>();
        sectionList.add(paymentComments);
        sectionList.add(wonderfulComments);
        sectionList.add(allComments);
        for (int i = 0; i < sectionList.size(); i++) {
            if (sectionList.get(i) != null && sectionList.get(i).size() > 0) {
                if (position == 0) {
                    return null;
                }
                position--;
                if (position < sectionList.get(i).size()) {
                    return sectionList.get(i).get(position);
                }
                position -= sectionList.get(i).size();
            }
        }
        return null;
    }

    /**
     * Only the all section is searched, and only its first matching comment changes; nothing is
     * notified when no comment matches.
     */
    public void updateRewardCount() {
        if (allComments == null || allComments.size() == 0 || pendingRewardComment == null) {
            return;
        }
        for (Comment comment : allComments) {
            if (comment.getId() == pendingRewardComment.getId()) {
                // The new count is the pending comment's own count plus one, copied onto the list
                // entry, which may be a different object with the same id.
                comment.setRewardUserCount(pendingRewardComment.getRewardUserCount() + 1);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void removeComment(Comment comment) {
        if (allComments == null) {
            return;
        }
        // Matches by id rather than equals and removes only the first match; an iterator is used
        // so that the removal inside the loop is allowed.
        for (Iterator<Comment> iterator = allComments.iterator();
             iterator.hasNext(); ) {
            Comment c = iterator.next();
            if (c.getId() == comment.getId()) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * uid is compared with comment ids. Only the first match in the wonderful and all sections is
     * changed, the payment section is not searched, and the list is notified even when nothing
     * matched.
     */
    public void updateOffer(boolean showSuccess, long uid, long offerAmount) {
        if (showSuccess) {
            setFoldEnabled(false);
        }
        if (wonderfulComments != null) {
            for (Comment comment : wonderfulComments) {
                if (comment.getId() == uid) {
                    comment.setOfferAmount(offerAmount);
                    break;
                }
            }
        }
        if (allComments != null) {
            for (Comment comment : allComments) {
                if (comment.getId() == uid) {
                    comment.setOfferAmount(offerAmount);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * mergeComment reports whether it changed the list, and a single notify is made only if any
     * section changed.
     */
    public void notifyCommentChanged(Comment comment) {
        boolean needNotify = false;
        if (wonderfulComments != null && CommentViewHelper
                .mergeComment(wonderfulComments, comment)) {
            needNotify = true;
        }
        if (paymentComments != null && CommentViewHelper
                .mergeComment(paymentComments, comment)) {
            needNotify = true;
        }
        if (allComments != null && CommentViewHelper
                .mergeComment(allComments, comment)) {
            needNotify = true;
        }
        if (needNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the state of the first paid mention on the first matching comment in the wonderful and
     * all sections; comments without paid mentions are skipped, and the list is always notified.
     */
    public void updatePaidMentionState(long replyId, String state) {
        if (wonderfulComments != null) {
            for (Comment comment : wonderfulComments) {
                if (comment.getId() == replyId
                        && comment.getPaidMention() != null
                        && comment.getPaidMention().size() > 0) {
                    comment.getPaidMention().get(0).setState(state);
                    break;
                }
            }
        }
        if (allComments != null) {
            for (Comment comment : allComments) {
                if (comment.getId() == replyId
                        && comment.getPaidMention() != null
                        && comment.getPaidMention().size() > 0) {
                    comment.getPaidMention().get(0).setState(state);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Maps an index inside the all section to its adapter position by skipping the non-empty
     * sections before it and then the all header. With 2 payment and 3 wonderful comments, index 0
     * becomes 0 + 3 + 4 + 1 = 8.
     */
    public int getAdjustedPosition(int position) {
        // 计算真实位置
        int adjustedPosition = position;
        if (paymentComments != null && paymentComments.size() > 0) {
            adjustedPosition += paymentComments.size() + 1;
        }
        if (wonderfulComments != null && wonderfulComments.size() > 0) {
            adjustedPosition += wonderfulComments.size() + 1;
        }
        adjustedPosition += 1;
        return adjustedPosition;
    }

    public int getAllCommentCount() {
        if (allComments != null) {
            return allComments.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the position of the all-comments header row, not of its first comment. With 2
     * payment and 3 wonderful comments that is 3 + 4 = 7, and -1 when the all section is empty or
     * null.
     */
    public int getFirstAllCommentPosition() {
        if (allComments == null || allComments.size() == 0) {
            return -1;
        } else {
            int position = 0;
            if (paymentComments != null && paymentComments.size() > 0) {
                position += paymentComments.size() + 1;
            }
            if (wonderfulComments != null && wonderfulComments.size() > 0) {
                position += wonderfulComments.size() + 1;
            }
            return position;
        }
    }

    public List<Comment> getAllComments() {
        return allComments;
    }

    public void setPendingRewardComment(Comment pendingRewardComment) {
        this.pendingRewardComment = pendingRewardComment;
    }

    @Override
    public void onCloseAd(Comment comment) {
        // The ad row is removed from the all section before the request is sent, so the row
        // disappears whether or not the request succeeds.
        getAllComments().remove(comment);
        notifyDataSetChanged();
        actions.sendRewardRequest(comment);
    }

    @Override
    public void onOpenComment(Comment comment) {
        actions.openSource(comment);
    }

    @Override
    public void onItemClick(View v) {
        clickListener.onClick(v);
    }

    @Override
    public void onItemLongClick(View itemView, Comment comment) {
        actions.showImageBrowser(itemView, comment);
    }

    @Override
    public void onShareClick(Comment comment) {
        actions.share(statusId, comment);
    }

    @Override
    public void onDeleteClick(Comment comment) {
        actions.openUserProfile(comment.getUser());
    }

    @Override
    public void onBlockClick(Comment comment) {
        actions.openUserProfile(comment.getUser());
    }

    @Override
    public void onReportClick(Comment comment) {
        // Opens a new menu for this comment each time; its outcomes come back through
        // menuListener.
        new CommentMenu()
                .setArgs(new CommentMenu.MenuParams(activity, status, comment))
                .setListener(menuListener)
                .show();
    }

    @Override
    public void onTopClick(Comment comment) {
        actions.openCommentDetail(status, comment, actionCallback);
    }

    @Override
    public void onLikeClick(View view, Comment comment) {
        actions.toggleLike(view, comment, actionCallback);
    }

    @Override
    public void onReplyClick(Comment comment, int adapterPosition) {
        // The event map records the reply type and the status source, and is tracked only when a
        // listener exists.
        HashMap<String, String> event = new HashMap<>();
        event.put("type", "回复评论");
        event.put("source", status.getFrom());
        if (eventListener != null) {
            eventListener.trackEvent(40, event);
        }
        // Only a reply on a row in the all section records the comment for the later reward count
        // update.
        if (getItemViewType(adapterPosition) == TYPE_COMMENT_ALL) {
            setPendingRewardComment(comment);
        }
        eventListener.setAppBarExpanded(false);
        // Scrolls the tapped row into view before the reply panel opens; nothing scrolls without a
        // layout manager.
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().smoothScrollToPosition(
                    recyclerView,
                    null,
                    adapterPosition
            );
        }
        actions.openCommentPanel(statusId, comment);
    }

    /** Empties every section; the list shows its empty row. */
    public void clear() {
        // All three lists must be non-null here, since clear is called on each of them directly.
        allComments.clear();
        paymentComments.clear();
        wonderfulComments.clear();
        notifyDataSetChanged();
    }

    /**
     * The author of comments (userId) was followed (true) or unfollowed on another screen: each of
     * their comments in every section shows it.
     */
    public void updateCommentState(boolean following, long statusId, long userId) {
        // Updates for other statuses are ignored, so an adapter only reacts to follow changes on
        // its own status.
        if (statusId != this.statusId) {
            return;
        }
        List<List<Comment>> sections = new ArrayList<>();
        sections.add(paymentComments);
        sections.add(wonderfulComments);
        sections.add(allComments);
        for (List<Comment> section : sections) {
            if (section == null) {
                continue;
            }
            for (Comment comment : section) {
                // Comments without a user are skipped, and the list is notified even when no
                // comment matched.
                if (comment.getUser() != null && comment.getUser().getUserId() == userId) {
                    comment.getUser().setFollowing(following);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** A comment's text was changed: its row shows the new text. */
    public void updateReplyText(long commentId, String replyText) {
        // Only the all section is searched, and the first match wins.
        for (Comment comment : allComments) {
            if (comment.getId() == commentId) {
                comment.setText(replyText);
                // Clearing the prepared object makes onBindViewHolder parse the new text and
                // rebuild its display the next time the row binds.
                comment.setPreparedShowObj(null);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Call when the adapter is no longer used, so that preference changes stop reaching
     * onFontSizeChanged.
     */
    public void unregisterFontSizeListener() {
        AppPreferences.get().removeListener(fontSizeListener);
    }

    /**
     * Only stores the values; the empty row shows them the next time it binds, so the caller
     * notifies if it is already visible.
     */
    public void setEmptyInfo(String emptyText, int emptyImageRes) {
        this.emptyDescText = emptyText;
        this.emptyImageRes = emptyImageRes;
    }
}
