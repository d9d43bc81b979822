/*
 * onCreate resolves the status id, finishes if no positive id is found, then shows any passed or
 * cached status. It then sets up the tabs and listeners, subscribes to the comment-sent local
 * broadcast, reloads through StatusDetailPresenter and tracks the open. The presenter answers
 * through the View callbacks here; these replace or mutate the status field and keep the counts,
 * the follow buttons and the bottom menu in step with it. The pager adapter is set only once a
 * status with an author is shown. Its instantiateItem records the three fragments in fields that
 * other methods check for null before use. StatusDetailOffsetController holds the header's
 * expanded state and offset, and ScrollBarAdapter ties it to the current page's list.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.community.contract.CommentFragmentListener;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusNews;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.StatusDetailPresenter;
import com.sollenex.android.community.status.comment.CommentListAdapter;
import com.sollenex.android.community.status.comment.StatusCommentFragment;
import com.sollenex.android.community.status.liked.LikedFragment;
import com.sollenex.android.community.status.report.RelayFragment;
import com.sollenex.android.community.status.scrollbar.CoordinatorScrollBarLayout;
import com.sollenex.android.community.status.scrollbar.IScrollBar;
import com.sollenex.android.community.status.scrollbar.ScrollBarAdapter;
import com.sollenex.android.community.status.StatusDetailOffsetController;
import com.sollenex.android.community.status.ui.PDCoverView;
import com.sollenex.android.community.status.ui.PDHeaderView;
import com.sollenex.android.community.widget.CommentConfigDialog;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.user.repository.StatusCache;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import butterknife.ButterKnife;
import rx.android.content.ContentObservable;

/**
 * A status (post) and its comments. Opened with the status itself ("status") or its id
 * ("status_id"), it shows what it was given at once and loads the status and its comments anew;
 * the status shows in the header's sections (PDHeaderView) on a fling app bar that
 * StatusDetailOffsetController follows; the bottom menu writes a comment, likes, reposts and shares, the action bar follows the author.
 * Its three tabs page between the comments (StatusCommentFragment, once the status is known), the
 * reposts (RelayFragment) and the likes (LikedFragment); the sort label orders the comments
 * (newest, oldest, or the appreciated ones).
 * Extras: "extra_source" (where it was opened from, tracked), "extra_comment_id" (a comment to
 * show), "extra_write_comment" (open the comment editor), "extra_position_to_comment" (start at
 * the comments).
 */
public class StatusDetailActivity extends AppBaseActivity implements CommentFragmentListener.EventListener {

    /** Result code that tells the caller the status changed (liked, commented, followed). */
    static final int RESULT_STATUS_CHANGED = 3;

    PDHeaderView headerView;
    LinearLayout mAppbarScrollLayout;
    RelativeLayout mMiddleIndicator;
    View mBottomLine;
    RelativeLayout mStatusDetailRootView;
    TextView mCommentCountTv;
    TextView mTranspondCountTv;
    TextView mLikedCountTv;
    StatusDetailBottomMenu bottomMenu;
    SNBViewPager mViewPager;
    TextView mSortComment;
    FrameLayout mActionBar;
    RelativeLayout mCommentIndicatorLayout;
    RelativeLayout mTranspondIndicatorLayout;
    RelativeLayout mLikedIndicatorLayout;
    RelativeLayout customActionBar;
    RelativeLayout transparentActionBar;
    PDCoverView mCoverView;
    CoordinatorScrollBarLayout mCoordinatorLayout;
    View mLoadingView;
    ShimmerFrameLayout loadingShimmer;
    View mNetworkErrorView;
    NetImageView actionUserImage;
    TextView actionTitle;
    View actionFollowLayout;
    TextView actionFollowButton;
    TextView actionFollowedButton;

    /**
     * Header follow buttons, found by id. updateFollowState toggles them together with the action
     * bar pair.
     */
    private View followButton;
    private View followedButton;
    /**
     * Created in onCreate before any call to setHeaderExpanded. Its isScrollable and getOffset
     * calls are read by the comment tab and onDelayedUpdate.
     */
    private StatusDetailOffsetController offsetController;
    /**
     * Created by the first attachScrollBar that finds a ready list, and only retargeted after
     * that.
     */
    private ScrollBarAdapter scrollBarAdapter;

    private StatusDetailPresenter presenter;
    /**
     * The status on screen. It is null until one is passed in, found in StatusCache or loaded, and
     * the presenter callbacks mutate this object in place.
     */
    private Status status;
    private long statusId;
    /**
     * 0 means no particular comment; the value is passed to the comment fragment.
     */
    private long commentId;
    private String source;
    /**
     * Cleared after the editor opens once, so later loads do not reopen it.
     */
    private boolean writeComment;
    private boolean positionToComment;
    /**
     * Set by DetailPageAdapter.instantiateItem. It is null until the pager has an adapter and this
     * page has been created.
     */
    private StatusCommentFragment commentFragment;
    private RelayFragment relayFragment;
    private LikedFragment likedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail);
        // Runs before findViews, which sets a listener on actionUserImage, and before any use of
        // the view fields.
        ButterKnife.bind(this);
        findViews();
        offsetController = new StatusDetailOffsetController(this);

        Intent intent = getIntent();
        status = intent.getParcelableExtra("status");
        // A long extra wins. Otherwise the parcelled status's id is used, and failing that 0.
        statusId = intent.getLongExtra("status_id", status != null ? status.getStatusId() : 0);
        String idText = intent.getStringExtra("status_id");
        // When the same key holds a String, getLongExtra returns its default and the text is
        // parsed here instead. Only all-digit text is accepted, so "12345" becomes 12345, while
        // "-1" or "12a" leave the id unchanged.
        if (statusId <= 0 && idText != null && idText.matches("\\d+")) {
            // A link or the host hands the id as text.
            statusId = Long.parseLong(idText);
        }
        commentId = intent.getLongExtra("extra_comment_id", 0);
        source = intent.getStringExtra("extra_source");
        writeComment = intent.getBooleanExtra("extra_write_comment", false);
        // Nothing can load without a positive id, and the return stops the rest of onCreate.
        if (statusId <= 0) {
            finish();
            return;
        }
        if (status == null) {
            // A cached copy lets something show while the network load runs.
            status = StatusCache.getInstance().get(statusId);
        }

        positionToComment = intent.getBooleanExtra("extra_position_to_comment", false);
        // Before any comment fragment exists, the label comes from the saved sort preference.
        mSortComment.setText(getSortTitleRes());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page swipe updates the tab highlight and points the scroll bar at the new
                // page's list.
                showSelectedTab(position);
                attachScrollBar(position);
            }
        });
        // The tab state matches page 0 before the pager has any pages.
        showSelectedTab(0);
        bottomMenu.setOnBottomMenuClickEvent(this::onBottomMenuClick);
        mNetworkErrorView.setOnClickListener(v -> reload());
        // The comment tab folds the status away to give the comments the screen, and back.
        mCommentIndicatorLayout.setOnClickListener(v -> {
            // Only a tap on the comment tab while it is already selected changes the header. A tap
            // from another tab just switches pages.
            if (mViewPager.getCurrentItem() == 0) {
                setHeaderExpanded(!offsetController.isScrollable());
            }
            mViewPager.setCurrentItem(0);
        });
        mTranspondIndicatorLayout.setOnClickListener(v -> mViewPager.setCurrentItem(1));
        mLikedIndicatorLayout.setOnClickListener(v -> mViewPager.setCurrentItem(2));
        mSortComment.setOnClickListener(v -> onSortClick(mSortComment));
        if (positionToComment) {
            // Collapses the header at the start when asked to begin at the comments.
            setHeaderExpanded(false);
        }

        // Created before reload, which calls the presenter.
        presenter = new StatusDetailPresenter(this, statusId);
        // Each broadcast of a sent comment goes to onCommentSent. The subscription is registered
        // through addSubscription.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.commentSuccess"))
                .subscribe(this::onCommentSent));
        if (status != null) {
            // With fromCache true, showStatus does not write to the cache, load rewards or
            // favorite state, or open the comment editor.
            showStatus(status, true);
        }
        // Requests the fresh status even when one was passed in or cached.
        reload();

        // The open event carries the status id, the source ("" if absent) and the recommend flag,
        // plus the topic only when that extra is set.
        TrackEvent event = new TrackEvent(1700, 0);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("source", source == null ? "" : source);
        event.addProperty("recommend", String.valueOf(intent.getBooleanExtra("extra_recommend", false)));
        if (intent.getStringExtra("extra_be_from_topic") != null) {
            event.addProperty("topic", intent.getStringExtra("extra_be_from_topic"));
        }
        EventTracker.track(event);
    }

    /** The views that the binding leaves: the header's follow buttons, the action bar's author. */
    private void findViews() {
        followButton = findViewById(R.id.follow_btn);
        followedButton = findViewById(R.id.followed_btn);
        // Tapping the avatar in the action bar opens the author page.
        actionUserImage.setOnClickListener(this::openAuthor);
    }

    /** A comment sent on this status: its comment tab lists it. */
    void onCommentSent(Intent intent) {
        Comment comment = intent.getParcelableExtra("extra_comment");
        // The broadcast must carry extra_comment. A comment is added only when the comment tab
        // exists and the comment belongs to this status.
        if (commentFragment != null && comment.getStatusId() == statusId) {
            commentFragment.addComment(comment);
        }
    }

    /** Loads the status and its comments again (the error view's retry). */
    void reload() {
        mNetworkErrorView.setVisibility(View.GONE);
        // The loading view shows only when nothing is on screen yet; with a status shown, the
        // reload happens without it.
        if (status == null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        // Asks the presenter for the status again; the result comes back through the View
        // callbacks below.
        presenter.updateStatus(null, null);
        loadComments();
    }

    /** The first page of the status's comments again, in the order chosen. */
    void loadComments() {
        // Does nothing before the comment fragment exists.
        if (commentFragment != null) {
            commentFragment.reloadComments();
        }
    }

    /** The sort label's title: 0 newest first, 2 the appreciated ones, any other oldest first. */
    int getSortTitleRes() {
        // Once the comment fragment exists it decides the label. Before that the preference
        // decides: a stored 0 (also the default) gives the reverse label, and any other value
        // gives the order label.
        return commentFragment != null ? commentFragment.getSortTitleRes()
                : SnowballPreferences.getCommentSort(this, 0) == 0 ? R.string.comment_sort_reverse : R.string.comment_sort_order;
    }

    /** Marks the tab of the page shown; the sort label belongs to the comments. */
    private void showSelectedTab(int position) {
        mCommentIndicatorLayout.setSelected(position == 0);
        mTranspondIndicatorLayout.setSelected(position == 1);
        mLikedIndicatorLayout.setSelected(position == 2);
        // The selected tab's count uses the first color and the others use the second.
        mCommentCountTv.setTextColor(position == 0 ? 0xFF333333 : 0xFF999999);
        mTranspondCountTv.setTextColor(position == 1 ? 0xFF333333 : 0xFF999999);
        mLikedCountTv.setTextColor(position == 2 ? 0xFF333333 : 0xFF999999);
        // The sort label is shown only on the comment tab.
        mSortComment.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    /** The scroll bar spans the status and the list of the page shown, once that list is there. */
    private void attachScrollBar(int position) {
        Fragment page = position == 0 ? commentFragment : position == 1 ? relayFragment : likedFragment;
        // Does nothing until the chosen page exists and has a view, for example before the pager
        // adapter is set.
        if (page == null || page.getView() == null) {
            return;
        }
        // Each fragment exposes its list through a different getter; all three yield an
        // IScrollBar.IListScrollView.
        IScrollBar.IListScrollView list = position == 0 ? commentFragment.getScrollBar()
                : position == 1 ? relayFragment.getScrollbarHost() : likedFragment.getLayoutManager();
        // One adapter is created lazily and then retargeted on page changes, so the coordinator
        // layout keeps a single adapter.
        if (scrollBarAdapter == null) {
            scrollBarAdapter = new ScrollBarAdapter(offsetController, list);
            mCoordinatorLayout.setAdapter(scrollBarAdapter);
        } else {
            scrollBarAdapter.setListScrollView(list);
        }
    }

    /** The comments now shown in the list's "all comments" section. */
    List<Comment> getComments() {
        if (commentFragment == null || commentFragment.getView() == null) {
            return new ArrayList<>();
        }
        // Reads the list straight from the comment fragment's RecyclerView adapter. Before that
        // view exists, an empty list is returned.
        RecyclerView list = commentFragment.getView().findViewById(R.id.status_detail_rv);
        return ((CommentListAdapter) list.getAdapter()).getAllComments();
    }

    Status getStatus() {
        return status;
    }

    @Override
    public void showStatus(Status status, boolean fromCache) {
        // Replaces the held status. Later like, follow and favorite changes mutate this object.
        this.status = status;
        if (!fromCache) {
            // Only statuses fresh from the server go into the cache, so a cached copy is not
            // written back.
            StatusCache.getInstance().put(status);
        }
        mLoadingView.setVisibility(View.GONE);
        mNetworkErrorView.setVisibility(View.GONE);

        User user = status.getUser();
        // Without an author the title is empty, no avatar loads, the pager is not set up, and the
        // follow state is treated as not followed.
        String name = user == null ? "" : user.getScreenName();
        actionTitle.setText(name);
        if (user != null && !TextUtils.isEmpty(user.getProfileImageUrl())) {
            actionUserImage.setImageUrl(user.getProfileImageUrl());
        }
        headerView.bind(status, false, this);
        if (!fromCache && status.isReward()) {
            // Rewards load only for fresh reward statuses; the cached display skips this request.
            presenter.loadRewards();
        }
        showCounts();
        // Set once, so later showStatus calls keep the existing pages. A limit of 2 keeps all
        // three pages instantiated, since each is at most two pages from any other.
        if (mViewPager.getAdapter() == null && user != null) {
            // The comment page needs the status and its author, so the pages come once they are known.
            mViewPager.setAdapter(new DetailPageAdapter());
            mViewPager.setOffscreenPageLimit(2);
        }
        // Takes the author's isFollowing; for one's own status updateFollowState hides the
        // buttons.
        updateFollowState(user != null && user.isFollowing());
        bottomMenu.bindStatus(status);
        // The menu's 收藏 or 取消收藏 follows the viewer's own favourite state of another's status.
        if (!fromCache && StatusUtils.getUserId(status) != AccountManager.getInstance().getUserId()) {
            presenter.loadFavoriteStatus();
        }

        // The editor opens only after a fresh load and only once; writeComment is cleared first.
        if (writeComment && !fromCache) {
            writeComment = false;
            CommentNavigator.writeComment(status, this);
        }
    }

    private void showCounts() {
        // Counts come from the status fields. updateLikeState calls this again after adjusting the
        // like count.
        mCommentCountTv.setText(getString(R.string.status_detail_comment_count, status.getCommentsCount()));
        mTranspondCountTv.setText(getString(R.string.status_detail_transpond_count, status.getRetweetsCount()));
        mLikedCountTv.setText(getString(R.string.status_detail_liked_count, status.getLikeCount()));
    }

    private void onBottomMenuClick(View v) {
        // Until a status is known, every menu tap is ignored.
        if (status == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bottom_menu_write_comment || id == R.id.bottom_menu_comment_container) {
            CommentNavigator.writeComment(status, this);
        } else if (id == R.id.bottom_menu_like_status) {
            // Passes the current liked state. The count and the menu change only in
            // updateLikeState.
            presenter.setLike(status.isLiked());
        } else if (id == R.id.bottom_menu_retweet_status) {
            // A repost opens the status editor by class name with write type 2, the status id and
            // the author.
            startActivity(new Intent().setClassName(this, "com.sollenex.android.community.PostStatusActivity")
                    .putExtra("extra_write_type", 2)
                    .putExtra("extra_status_id", status.getStatusId())
                    .putExtra("extra_paid_to_user", status.getUser()));
        } else if (id == R.id.bottom_menu_share) {
            // The title is the subject, and the text is converted from HTML to a plain string; a
            // null text becomes empty.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, status.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, SNBHtmlUtil.fromHtml(status.getText() == null ? "" : status.getText(), this).toString());
            startActivity(Intent.createChooser(share, getString(R.string.status_detail_share)));
        }
    }

    void followEvent(View v) {
        if (status != null && status.getUser() != null) {
            // Passes true to follow, where unFollowEvent passes false. Both need a known author.
            presenter.toggleUserFollow(true, status.getUser().getUserId());
        }
    }

    void unFollowEvent(View v) {
        if (status != null && status.getUser() != null) {
            presenter.toggleUserFollow(false, status.getUser().getUserId());
        }
    }

    /** The author's page. */
    void openAuthor(View v) {
        if (status != null && status.getUser() != null) {
            // Carries the author, the status id as a string, and the source this screen was opened
            // from.
            startActivity(new Intent(this, UserProfileActivity.class)
                    .putExtra("extra_user", status.getUser())
                    .putExtra("extra_from_status_id", String.valueOf(status.getStatusId()))
                    .putExtra("extra_from_status_source", source));
        }
    }

    void actionBack() {
        onBackPressed();
    }

    /**
     * The status's menu: the author sets who may comment, pushes it to their fans, pins it or
     * deletes it; anyone else favorites it or takes it out of their favorites.
     */
    void actionMore() {
        if (status == null) {
            return;
        }
        // Labels and actions are parallel lists: each label must be added with its action at the
        // same index, because the dialog's position picks the action.
        List<String> labels = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        // The author test compares the status's user id with the signed-in id. The author gets
        // four entries and anyone else gets one.
        if (StatusUtils.getUserId(status) == AccountManager.getInstance().getUserId()) {
            labels.add(getString(R.string.comment_config));
            actions.add(() -> new CommentConfigDialog(this, statusId).loadConfig());
            labels.add(getString(R.string.status_detail_push_to_fans));
            actions.add(presenter::pushToFans);
            labels.add(getString(R.string.status_detail_top));
            actions.add(presenter::topStatus);
            labels.add(getString(R.string.status_detail_delete));
            actions.add(presenter::deleteStatus);
        } else {
            // Captured when the menu opens, so the chosen entry sets the opposite of that state.
            boolean favorited = status.isFavorited();
            labels.add(getString(favorited ? R.string.status_detail_unfavorite : R.string.status_detail_favorite));
            actions.add(() -> presenter.setFavorite(!favorited));
        }
        new MaterialDialog.Builder(this)
                .items(labels)
                .itemsCallback((dialog, itemView, position, text) -> actions.get(position).run())
                .show();
    }

    /** Expands or collapses the status above the comments. */
    public void setHeaderExpanded(boolean expanded) {
        offsetController.setExpanded(expanded);
    }

    /** The app bar's events: 37, pulled down beyond its top, loads the status anew. */
    public void handleEvent(int event, Object data) {
        // Any other event is ignored.
        if (event == 37) {
            reload();
        }
    }

    /** The status scrolled by offset: the action bar's line shows once it scrolls under it. */
    public void onOffsetChanged(int offset) {
        // A positive offset shows the line. INVISIBLE keeps the line's space when it is hidden.
        mBottomLine.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /** The scrolling rested: the status's pictures that came into view load. */
    public void onDelayedUpdate() {
        // Sets the header's content font size from the controller's current offset.
        headerView.setContentFontSize(offsetController.getOffset());
    }

    @Override
    public void setAppBarExpanded(boolean expanded) {
        setHeaderExpanded(expanded);
    }

    @Override
    public void showStatusNews(StatusNews news, Status status) {
        // The news and reward variants both show the status as fresh before binding their extra
        // section.
        showStatus(status, false);
        headerView.bindNews(news);
    }

    @Override
    public void showStatusAndRewards(Status status, List<RewardCash> rewards) {
        showStatus(status, false);
        headerView.bindRewardCash(rewards);
    }

    @Override
    public void showRewards(List<RewardCash> rewards) {
        headerView.bindRewardCash(rewards);
    }

    @Override
    public void showOriginal(Original original) {
        headerView.bindOriginal(original);
    }

    @Override
    public void showOffer(Offer offer) {
        headerView.bindOffer(offer);
    }

    @Override
    public void onStatusLoadRejected() {
        // A rejected load closes the screen with a message.
        ToastUtils.showToast(R.string.status_detail_rejected);
        finish();
    }

    @Override
    public void onStatusLoadFailed() {
        mLoadingView.setVisibility(View.GONE);
        // The error view shows only when no status is on screen; otherwise the failure changes
        // nothing visible.
        if (status == null) {
            mNetworkErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFavoriteState(boolean favorited, boolean fromQuery) {
        if (status != null) {
            // Updates only the held status; actionMore reads this value the next time the menu
            // opens.
            status.setFavorited(favorited);
        }
    }

    @Override
    public void updateLikeState(boolean liked) {
        // Does nothing when no status is shown or the state is unchanged, so a repeated answer
        // cannot change the count twice.
        if (status == null || status.isLiked() == liked) {
            return;
        }
        status.setLiked(liked);
        // The count moves by one and never goes below 0: liking at 5 gives 6, and unliking at 0
        // stays at 0.
        status.setLikeCount(Math.max(0, status.getLikeCount() + (liked ? 1 : -1)));
        showCounts();
        bottomMenu.bindStatus(status);
        // Tells the caller the status changed.
        setResult(RESULT_STATUS_CHANGED);
    }

    @Override
    public void updateFollowState(boolean followed) {
        if (status != null && status.getUser() != null) {
            status.getUser().setFollowing(followed);
        }
        // On one's own status both follow pairs are hidden. Otherwise exactly one button of each
        // pair shows.
        boolean own = status != null && status.getUser() != null
                && status.getUser().getUserId() == AccountManager.getInstance().getUserId();
        actionFollowLayout.setVisibility(own ? View.GONE : View.VISIBLE);
        actionFollowButton.setVisibility(followed ? View.GONE : View.VISIBLE);
        actionFollowedButton.setVisibility(followed ? View.VISIBLE : View.GONE);
        followButton.setVisibility(own || followed ? View.GONE : View.VISIBLE);
        followedButton.setVisibility(!own && followed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateStockFollowState(boolean followed) {
        // A stock follow result is handled as the author's follow state.
        updateFollowState(followed);
    }

    @Override
    public void updateTopState(boolean top) {
    }

    @Override
    public void onFragmentEvent(int event, HashMap<String, String> data) {
        trackEvent(event, data);
    }

    @Override
    public void trackEvent(int event, HashMap<String, String> properties) {
        // Uses the same event group as the open event, with the given event code. Null properties
        // send none.
        TrackEvent trackEvent = new TrackEvent(1700, event);
        if (properties != null) {
            for (String key : properties.keySet()) {
                trackEvent.addProperty(key, properties.get(key));
            }
        }
        EventTracker.track(trackEvent);
    }

    /** The sort label offers the three orders; a new one reloads the comments in it. */
    @Override
    public void onSortClick(TextView sortView) {
        // No sort dialog appears before the comment fragment exists.
        if (commentFragment == null) {
            return;
        }
        List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.comment_sort_reverse));
        labels.add(getString(R.string.comment_sort_order));
        labels.add(getString(R.string.comment_wonderful));
        new MaterialDialog.Builder(this)
                .items(labels)
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Dialog positions 0, 1 and 2 follow the label order and are compared with the
                    // fragment's current type. Picking the current order does nothing.
                    if (position != commentFragment.getSortType()) {
                        // The presenter keeps the order (the appreciated ones only for this status).
                        commentFragment.sendPageEvent(position);
                        // Set after sendPageEvent, since getSortTitleRes asks the fragment for its
                        // label.
                        mSortComment.setText(getSortTitleRes());
                        commentFragment.notifyAdapterChanged();
                        commentFragment.reloadComments();
                    }
                })
                .show();
    }

    /** The comment list loaded a page: the sort label shows its order. */
    @Override
    public void onSortChanged(int sortType) {
        mSortComment.setText(getSortTitleRes());
        // Also points the scroll bar at the current page's list.
        attachScrollBar(mViewPager.getCurrentItem());
    }

    @Override
    public void onHeaderAlphaChanged(float alpha) {
        setHeaderAlpha(alpha);
    }

    @Override
    public void setHeaderAlpha(float alpha) {
        mMiddleIndicator.setAlpha(alpha);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A comment written in the editor shows when the screen comes back.
        if (presenter != null && isRestarted()) {
            loadComments();
        }
    }

    /**
     * The pager's pages: the status's comments, its reposts and its likes.
     */
    private class DetailPageAdapter extends FragmentPagerAdapter {
        DetailPageAdapter() {
            // Pages are held by the activity's own fragment manager.
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // Three pages: comments, reposts and likes.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Comments receive the status, the start-at-comments flag and the comment id;
                // likes receive only the id.
                return StatusCommentFragment.newInstance(status, positionToComment, commentId);
            } else if (position == 1) {
                return RelayFragment.Companion.newInstance(status);
            }
            return LikedFragment.newInstance(statusId);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // instantiateItem also runs for pages the fragment manager restores, where getItem
            // does not, so the fragment fields are recorded here instead of in getItem.
            Object page = super.instantiateItem(container, position);
            if (page instanceof StatusCommentFragment) {
                commentFragment = (StatusCommentFragment) page;
            } else if (page instanceof RelayFragment) {
                relayFragment = (RelayFragment) page;
            } else if (page instanceof LikedFragment) {
                likedFragment = (LikedFragment) page;
            }
            return page;
        }
    }
}
