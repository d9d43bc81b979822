/*
 * Shows a post's comments in the detail screen. newInstance packs the arguments, onCreate reads
 * them and builds the presenter, and onViewCreated builds the list and then starts the first load.
 * Public methods such as setComments, onCommentsLoaded and resetComments fill the adapter with
 * results, and others forward add, update, delete and scroll requests to it. The sort type lives
 * in the presenter. The host activity is cast both to CommentFragmentListener.EventListener and,
 * when a target comment is opened, to StatusDetailActivity, so it must be both.
 */
package com.sollenex.android.community.status.comment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.widget.SNBRecyclerView;
import com.sollenex.android.commonui.view.SnowBallFooter;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.contract.CommentFragmentListener;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.presenter.StatusCommentPresenter;
import com.sollenex.android.community.status.StatusNavigation;
import com.sollenex.android.community.status.comment.callback.CommentCallbacks;
import com.sollenex.android.community.status.comment.inner.CommentScrollListener;
import com.sollenex.android.community.status.comment.inner.SmoothScrollLayoutManager;
import com.sollenex.android.community.status.scrollbar.IScrollBar;
import com.sollenex.android.stock.view.SNBSmartRefreshLayout;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情页的评论列表
 */
public class StatusCommentFragment extends BaseFragment {
    private Status status;
    private StatusCommentPresenter presenter;
    private CommentScrollListener scrollListener;
    private CommentListAdapter adapter;

    /**
     * Read from the arguments; openTargetComment uses them after the first non-empty load to
     * decide whether to collapse the header and whether to scroll to commentId.
     */
    private boolean scrollToComment;
    private long commentId;
    /**
     * Set to !lastPage by onCommentsLoaded; addComment reads it to decide whether a new comment is
     * appended in sort types other than 0.
     */
    private boolean hasMore = false;

    private SNBRecyclerView recyclerView;
    private SNBSmartRefreshLayout refreshLayout;
    private SnowBallFooter footer;
    private SmoothScrollLayoutManager layoutManager;
    private CommentFragmentListener.EventListener listener;

    /**
     * Makes onCommentsLoaded schedule openTargetComment only once, so later pages or reloads do
     * not jump back to the target comment.
     */
    private boolean firstLoad = true;

    /**
     * commentMarked is stored under the "positionToComment" key; onCreate reads all three values
     * back under the same keys.
     */
    public static StatusCommentFragment newInstance(Status status, boolean commentMarked, long commentId) {
        StatusCommentFragment fragment = new StatusCommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("status", status);
        args.putBoolean("positionToComment", commentMarked);
        args.putLong("commentId", commentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: status null, scrollToComment false,
        // commentId 0.
        if (getArguments() != null) {
            status = getArguments().getParcelable("status");
            scrollToComment = getArguments().getBoolean("positionToComment");
            commentId = getArguments().getLong("commentId");
        }
        presenter = new StatusCommentPresenter((AppBaseActivity) getActivity(),
                this, status);
        // The cast throws ClassCastException unless the host activity implements
        // CommentFragmentListener.EventListener.
        listener = (CommentFragmentListener.EventListener) getActivity();
        // Created before any view exists, so getScrollBar can return it; initViews later attaches
        // it to the list.
        layoutManager = new SmoothScrollLayoutManager(getActivity(),
                DensityUtil.dpToPx(getActivity(), 200));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status_detail_comment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // initViews must run first so the adapter exists before any loaded comments are handed to
        // this fragment.
        loadData();
    }

    private void initViews() {
        recyclerView = (SNBRecyclerView) findViewByIdSafe(R.id.status_detail_rv);
        refreshLayout = (SNBSmartRefreshLayout) findViewByIdSafe(R.id.refresh_layout);
        footer = (SnowBallFooter) findViewByIdSafe(R.id.snow_ball_footer);
        // The list's load-more gesture is routed to onRefresh, which asks the presenter for
        // comments with refreshComments(true).
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onRefresh);

        adapter = new CommentListAdapter(getActivity(), recyclerView, status);
        adapter.setSortCallback(sortCallback);
        // Folding is enabled only when all three hold: the signed-in user wrote the post, the post
        // has an offer, and that offer is not done.
        boolean hasPermissionsUpdate = false;
        if (AccountManager.getInstance().getUserId() == status.getUser().getUserId()) {
            hasPermissionsUpdate = true;
        }
        if (status.getOffer() != null && !status.getOffer().isDone() && hasPermissionsUpdate) {
            adapter.setFoldEnabled(true);
        }

        adapter.setClickListener(StatusCommentFragment.this::onRetryClick);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setRecyclerView(recyclerView);
        scrollListener = new CommentScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);

        // Answers already carried by the post are shown at once in the adapter's payment slot,
        // before any request returns.
        if (status.getAnswers() != null) {
            setComments(status.getAnswers());
        }

        // Hidden here; onCommentsLoaded shows or hides it through setVisibleDelayed depending on
        // lastPage.
        footer.setVisibility(View.INVISIBLE);
    }

    private void onRefresh(RefreshLayout refreshLayout2) {
        presenter.refreshComments(true);
    }

    private void onRetryClick(View view) {
        presenter.requestComments(true, true);
    }

    /**
     * Top comments are requested only for posts with an offer; the main list is then reloaded and
     * refreshed in every case.
     */
    private void loadData() {
        if (status.getOffer() != null) {
            // 有悬赏时加载置顶评论
            presenter.loadTopComments();
        }

        presenter.reloadComments();
        presenter.refreshComments(false);
    }

    /**
     * 获取评论列表的滚动偏移值
     */
    public float getScrollOffset() {
        if (scrollListener == null) {
            return 0f;
        }
        return scrollListener.getHeaderAlpha();
    }

    /**
     * Maps the presenter's sort type to a label: 0 gives the reverse-order title, 2 the wonderful
     * title, and any other value, such as 1, the in-order title.
     */
    public int getSortTitleRes() {
        if (getSortType() == 0) {
            return R.string.comment_sort_reverse;
        } else if (getSortType() == 2) {
            return R.string.comment_wonderful;
        } else {
            return R.string.comment_sort_order;
        }
    }

    /**
     * A null comment triggers a full refresh. If the post has a paid mention and the list is
     * empty, the list is refreshed instead of inserted into. Otherwise sort type 0 puts the
     * comment at the head, while other types append it only when hasMore is true and leave the
     * list unchanged when it is false.
     */
    public void addComment(Comment comment) {
        if (comment != null) {
            if (status.getPaidMention() != null
                    && adapter != null && adapter.getAllCommentCount() == 0) {
                presenter.refreshComments(false);
            } else {
                if (presenter.getCommentType() == 0) {
                    adapter.getAllComments().add(0, comment);
                } else if (hasMore) {
                    adapter.getAllComments().add(comment);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            presenter.refreshComments(false);
        }

        // 回复评论时，被回复评论的回复数 +1
        if (comment != null && comment.getReplyComment() != null) {
            if (status != null && status.getRetweetedStatus() == null) {
                Comment replyComment = comment.getReplyComment();
                replyComment.setReplyCount(replyComment.getReplyCount() + 1);
                if (adapter != null) {
                    adapter.notifyCommentChanged(replyComment);
                }
            }
        }
    }

    public void updateComment(Comment comment) {
        if (adapter != null) {
            adapter.notifyCommentChanged(comment);
        }
    }

    public void deleteComment(Comment comment) {
        if (adapter != null) {
            adapter.removeComment(comment);
        }
    }

    public void updateCommentState(boolean status, long statusId, long userId) {
        if (adapter != null)
            adapter.updateCommentState(status, statusId, userId);
    }

    public void scrollToPosition2(int pos) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            recyclerView.stopScroll();
            recyclerView.getLayoutManager().scrollToPosition(pos);
        }
    }

    public void scrollToFirstComment() {
        if (adapter == null) {
            return;
        }
        // A negative position, as when no comment row exists, becomes 0; offset 0 puts the row
        // flush with the top of the list.
        int pos = adapter.getFirstAllCommentPosition();
        if (pos < 0) {
            pos = 0;
        }
        if (recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * Returns 0 when the list or its layout manager is not ready yet.
     */
    public int getFirstVisiblePosition() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            return layoutManager.findFirstVisibleItemPosition();
        } else {
            return 0;
        }
    }

    public void reloadComments() {
        if (presenter != null) {
            presenter.refreshComments(false);
        }
    }

    /**
     * Only stores the sort type in the presenter; nothing is reloaded here.
     */
    public void sendPageEvent(int sortType) {
        if (presenter != null) {
            presenter.setCommentType(sortType);
        }
    }

    public void onSortChanged(int sortType) {
        listener.onSortChanged(sortType);
    }

    public int getSortType() {
        if (presenter != null) {
            return presenter.getCommentType();
        }
        return 0;
    }

    /**
     * Unlike reloadComments, only asks the presenter for top comments and leaves the main list
     * alone.
     */
    public void refreshComments() {
        if (presenter != null) {
            presenter.loadTopComments();
        }
    }

    public void updateReplyText(long commentId, String replyText) {
        if (adapter == null) {
            return;
        }
        adapter.updateReplyText(commentId, replyText);
    }

    /**
     * Fills the adapter's payment comments; appendComments below fills the wonderful comments
     * instead. A null list is ignored here.
     */
    public void setComments(List<Comment> dataSource) {
        if (dataSource != null && adapter != null) {
            adapter.setPaymentComments(dataSource);
            adapter.notifyDataSetChanged();
        }
    }

    public void appendComments(List<Comment> dataSource) {
        if (adapter != null) {
            adapter.setWonderfulComments(dataSource);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty results show the empty hint and return early; in sort type 2 they also force the
     * header alpha to 1 in both the activity and the scroll listener. Non-empty results replace
     * the whole list.
     */
    public void onCommentsLoaded(ArrayList<Comment> comments, boolean lastPage) {
        hasMore = !lastPage;
        StatusNavigation.setVisibleDelayed(footer, lastPage);
        if (comments == null || comments.size() == 0) {
            presenter.loadEmptyHint();
            if (listener != null && getSortType() == 2) {
                listener.setHeaderAlpha(1);
                if (scrollListener != null)
                    scrollListener.setHeaderAlpha(1);
            }
            return;
        }
        adapter.setAllComments(comments);
        adapter.notifyDataSetChanged();
        // The pull refresh ends only for 20 or fewer comments: 20 ends it, while 21 leaves it
        // running.
        if (comments.size()<=20){
            refreshLayout.finishRefresh();
        }
        // Ends any pending load-more at once as a success.
        refreshLayout.finishLoadMore(0, true, hasMore);
        refreshLayout.setEnableLoadMore(lastPage);
        if (firstLoad) {
            // The 500 ms delay gives the newly filled list time to lay out before
            // openTargetComment reads positions from it.
            refreshLayout.postDelayed(this::openTargetComment, 500);
            firstLoad = false;
        }
    }

    /** Ends the list's pull or load that a request started. */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing && refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    public void clearComments() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Returns when the fragment is detached. scrollToComment only collapses the header; otherwise
     * a positive commentId collapses it and scrolls there, with tryNewer set to true.
     */
    private void openTargetComment() {
        if (getActivity() == null) {
            return;
        }
        if (scrollToComment) {
            ((StatusDetailActivity) getActivity()).setHeaderExpanded(false);
        } else if (commentId > 0) {
            ((StatusDetailActivity) getActivity()).setHeaderExpanded(false);
            scrollToTarget(true);
        }
    }

    /**
     * The presenter's index is turned into an adapter position, which can differ from the index
     * because of other rows. The row is stored as the scroll listener's target and placed 200 dp
     * below the top. The highlight is posted so it runs after that scroll is laid out. If the
     * comment is not found and tryNewer is true, newer comments around commentId are requested.
     */
    public void scrollToTarget(boolean tryNewer) {
        int index = presenter.indexOfComment(commentId);
        if (index > -1) {
            final int pos = adapter.getAdjustedPosition(index);
            scrollListener.setTargetPosition(pos);
            if (recyclerView.getLayoutManager() != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(pos, (int) DisplayUtils.dpToPx(200));
                recyclerView.post(this::highlightTarget);
            }
        } else if (tryNewer) {
            presenter.loadNewerComments(commentId);
        }
    }

    /**
     * The posted runnable can run after the fragment is detached, so isAdded guards the highlight.
     */
    private void highlightTarget() {
        if (isAdded()) {
            scrollListener.highlightTargetIfVisible(recyclerView);
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Header row callback: taps go to the activity's sort handler, and the title is read from the
     * current sort type each time it is asked for.
     */
    private CommentCallbacks.CommentHeaderCallback sortCallback = new CommentCallbacks
            .CommentHeaderCallback() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSortClick((TextView) v);
            }
        }

        @Override
        public String getTitle() {
            return getString(getSortTitleRes());
        }
    };

    /**
     * Sets the empty text and type, empties the list and ends load-more as failed.
     */
    public void resetComments(String text, int type) {
        adapter.setEmptyInfo(text, type);
        adapter.getAllComments().clear();
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore(0, false, hasMore);
    }

    /**
     * The custom layout manager doubles as the scroll bar's view of the list.
     */
    public IScrollBar.IListScrollView getScrollBar() {
        return layoutManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the adapter's font size listening when the fragment is destroyed.
        adapter.unregisterFontSizeListener();
    }
}
