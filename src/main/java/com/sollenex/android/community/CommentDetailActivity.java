/*
 * Shows one comment and a paged list of its replies inside a bottom sheet that slides up over a
 * fading backdrop. The comment comes from the intent or from the server through fetchComment,
 * which rebinds the header views and, when asked, calls initCustomTitle to load a page of replies
 * into the CommentAdapter. The shared page and sortType fields decide which page and which order
 * each reply request asks for. Broadcasts for new replies, deletions and likes update the header
 * and the list while the screen is open. The back key, the close icon and taps on the root only
 * collapse the sheet; the collapsed state then posts a runnable that returns the current comment
 * as the result and finishes.
 */
package com.sollenex.android.community;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.common.imagebrowse.ImageBrowser;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.widget.ActionSheet;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SNBTextViewWithExpand;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.community.adapter.CommentAdapter;
import com.sollenex.android.community.adapter.CommentListAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.comment.inner.CommentViewHelper;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import rx.Observable;
import rx.android.content.ContentObservable;
import rx.functions.Action0;

public class CommentDetailActivity extends AppBaseActivity {

    /**
     * Comment shown in the header. Each successful fetchComment replaces it, and the sheet returns
     * it as "back_comment" when it closes. It stays null until a fetch succeeds when the caller
     * passed only an id.
     */
    private Comment comment;
    /**
     * Id used for every comment, reply, like and share request. It comes from the intent extra, or
     * from the passed comment when that extra is 0.
     */
    private long commentId;
    private CommentAdapter commentAdapter;

    private SNBPullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * One-based page of replies to request next. Load-more increments it before loading, and a
     * refresh or sort change resets it to 1. A failed load above page 1 steps it back, so a retry
     * asks for the same page again.
     */
    private int page = 1;
    private int sortType = 0; // 0-按赞，1-按最新
    /**
     * Created on the first showSortMenu call and reused after that, so its highlight is only set
     * again on sort changes.
     */
    private PopupWindowWithMask sortPopup;

    @BindView(R.id.title_layout)
    RelativeLayout mTitleLayout;
    @BindView(R.id.comment_detail_root_view)
    LinearLayout mCommentDetailRootView;
    @BindView(R.id.bottom_menu_like_status)
    FrameLayout likeView;
    @BindView(R.id.bottom_menu_like_icon)
    ImageView likeIcon;
    @BindView(R.id.bottom_menu_like_count)
    TextView likeCountView;
    @BindView(R.id.bottom_menu_write_comment)
    RelativeLayout writeCommentView;
    @BindView(R.id.bottom_menu_share_comment)
    View shareComment;
    /**
     * Copied from the passed status. It stays 0, and source stays null, when no status came in.
     * Both are only reported in the pause event.
     */
    private long statusId;
    private String source;
    /**
     * Set in onResume; onPause subtracts it from the current time to report how long the screen
     * was shown.
     */
    private long resumeTimeMillis;
    @BindView(R.id.comment_image_gif)
    ImageView commentImageGif;
    @BindView(R.id.user_profile)
    NetImageView userProfile;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_verify)
    UserVerifiedIconsView userVerify;
    @BindView(R.id.user_remark)
    TextView userRemark;
    @BindView(R.id.create_at)
    TextView createAt;
    @BindView(R.id.comment_text)
    SnowBallTextView commentTextView;
    @BindView(R.id.comment_image)
    ImageView commentImage;
    @BindView(R.id.comment_disclaimer_text)
    SnowBallTextView commentDisclaimer;
    @BindView(R.id.comment_reply_text)
    SNBTextViewWithExpand replyTextView;
    @BindView(R.id.middle_tool_bar)
    View toolBar;
    @BindView(R.id.sticky_header)
    View stickyHeader;
    @BindView(R.id.bottom_menu_comment_hint)
    TextView commentHintView;
    @BindView(R.id.iv_close)
    ImageView mCloseIv;

    /**
     * Drives the sheet held in design_bottom_sheet. Its state and slide callbacks control the
     * backdrop fade and when the screen finishes.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Handles taps and long presses on reply rows, using the same status and adapter as the list.
     */
    private CommentActionController commentItemClickHandler;

    @Override
    protected void initAppRouter() {
        // Chooses the transparent day or night theme from the app-wide night mode flag.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.Theme_SNB_Transparent_Night);
        } else {
            setTheme(R.style.Theme_SNB_Transparent);
        }
    }

    @Override
    public boolean usesActionBar() {
        return false;
    }

    @Override
    protected boolean supportsSwipeBack() {
        return false;
    }

    /**
     * Status the comment belongs to, if the caller passed one. It drives the author tag, share
     * visibility and reply navigation, and it may be null throughout.
     */
    private Status status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        // The layout draws its own title area, so a support action bar, if the theme supplies one,
        // is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setTitle("评论详情");

        status = getIntent().getParcelableExtra("extra_status");
        if (status != null) {
            source = status.getFrom();
            statusId = status.getStatusId();
        }

        comment = getIntent().getParcelableExtra("extra_comment");
        commentId = getIntent().getLongExtra("extra_comment_id", 0);
        // The comment_id extra wins. When it is 0 or absent, the id comes from the passed comment,
        // and without either the activity only shows a toast, builds no views and finishes.
        if (commentId == 0) {
            if (comment == null) {
                ToastUtils.showToast(getString(R.string.comment_not_exist));
                finish();
                return;
            }

            commentId = comment.getId();
        }

        // Registers the page under 1703, the same code this screen passes to createTrackEvent,
        // keyed by the comment id.
        setPageInfo(1703, String.valueOf(commentId), "评论详情");

        // Views are built before the receivers are registered, because every receiver uses the
        // adapter or views that initViews creates.
        initViews();
        registerReceivers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Float.MIN_VALUE marks that no slide has happened yet. Otherwise the last fade is applied
        // again, so the status bar and backdrop match the sheet when the activity becomes visible
        // again.
        if (lastSlideOffset != Float.MIN_VALUE) {
            applyBackgroundFade(lastSlideOffset);
        }
    }

    /**
     * Set by a finger-down on the title bar and cleared when the sheet reaches expanded. While it
     * is set, a drag may move the sheet even when the list could still scroll up.
     */
    private boolean touching = false;

    private void registerReceivers() {
        addSubscription(ContentObservable.fromBroadcast(this, new IntentFilter("com.sollenex.android.action.commentSuccess"))
                .subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onEvent(Intent intent) {
                        // Only replies to some comment are handled here; a new comment with no
                        // reply target returns at once.
                        Comment replyCommentTmp = intent.getParcelableExtra("extra_comment");
                        //特殊处理回复过评论的类容列表
                        if (replyCommentTmp.getReplyComment() == null) {
                            return;
                        }

                        long replyCommentId = replyCommentTmp.getReplyComment().getId();

                        // A reply to the header comment is always kept, with its replyComment
                        // cleared so it lists as a direct reply. A reply to another comment is
                        // kept only when that comment is already in the loaded list.
                        boolean exist;
                        if (replyCommentId == commentId) {
                            exist = true;
                            replyCommentTmp.setReplyComment(null);
                        } else {
                            exist = false;
                            for (Comment comment : commentAdapter.getItems()) {
                                if (comment.getId() == replyCommentId) {
                                    exist = true;
                                    break;
                                }
                            }
                        }

                        if (exist) {
                            // The new reply goes to the top of the list without a reload.
                            // fetchComment(false) then refreshes only the header, such as the
                            // reply count, and leaves the list as it is.
                            commentAdapter.getItems().add(0, replyCommentTmp);
                            commentAdapter.notifyDataSetChanged();
                            ToastUtils.showToast(getString(R.string.comment_success));
                            fetchComment(false);
                        }
                    }
                }));
        addSubscription(ContentObservable.fromBroadcast(this, new IntentFilter("com.sollenex.android.action.deleteComment"))
                .subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onEvent(Intent intent) {
                        // After a deletion only the header comment is fetched again; the reply
                        // list is not reloaded here.
                        fetchComment(false);
                    }
                }));

        addSubscription(ContentObservable.fromBroadcast(this, new IntentFilter("com.sollenex.android.action.statusDetailPaidMentionCommentSuccess"))
                .subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onEvent(Intent intent) {
                        // Fetches the header again and, on success, reloads the reply page that
                        // page currently points to.
                        fetchComment(true);
                    }
                }));
        addSubscription(ContentObservable.fromBroadcast(this, new IntentFilter("com.sollenex.android.action.likeComment"))
                .subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onEvent(Intent intent) {
                        Comment commentTmp = intent.getParcelableExtra("extra_comment");
                        if (commentTmp == null) {
                            return;
                        }
                        // A like change made elsewhere is copied onto the header comment, and the
                        // like button and count are rebound.
                        if (comment != null && comment.getId() == commentTmp.getId()) {
                            comment.setLiked(commentTmp.isLiked());
                            comment.setLikeCount(commentTmp.getLikeCount());
                            bindCommentActions();
                        }

                        // Only the first list item with the same id is updated, and only when its
                        // liked flag differs, so an item already in sync causes no redraw.
                        for (Comment comment : commentAdapter.getItems()) {
                            if (comment.getId() == commentTmp.getId() && comment.isLiked() != commentTmp.isLiked()) {
                                comment.setLiked(commentTmp.isLiked());
                                comment.setLikeCount(commentTmp.getLikeCount());
                                commentAdapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                }));
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback
        = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // While the list can still scroll up and the drag did not start on the title bar, the
            // sheet is forced back to expanded. The downward drag then scrolls the list instead of
            // closing the sheet.
            if (newState == BottomSheetBehavior.STATE_DRAGGING && (listView.canScrollVertically(-1) && !touching)) {
                CommentDetailActivity.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // Reaching collapsed is the only path that finishes the screen. The finish is
                // posted to the root view's queue rather than run inside the callback.
                mCommentDetailRootView.postDelayed(finishRunnable, 0);
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                // Clears the title-bar flag, so later drags that start in the list are checked
                // against list scrolling again.
                touching = false;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The offset is clamped to 0..1 before the fade, so a value of -0.3 fades as 0 (fully
            // transparent). It is then kept for onStart to reapply.
            if (slideOffset > 1) {
                slideOffset = 1;
            } else if (slideOffset < 0) {
                slideOffset = 0;
            }

            applyBackgroundFade(slideOffset);

            lastSlideOffset = slideOffset;
        }
    };

    private View.OnClickListener loadMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for the next page. If that load fails, initCustomTitle steps page back.
            page++;
            initCustomTitle();
        }
    };
    private PullToRefreshBase.OnRefreshListener refreshListener
        = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull refresh starts again at page 1. It fetches the header first, so the replies
            // reload only if the comment fetch succeeds.
            page = 1;
            fetchComment(true);
        }
    };

    /**
     * Row callbacks from the adapter. Only reply and user clicks are tracked; the other two
     * callbacks do nothing on this screen.
     */
    private CommentActionCallback actionListener = new CommentActionCallback() {
        @Override
        public void onReplyCommentClick(long replyCommentId) {

        }

        @Override
        public void onReplyClick() {
            EventTracker.track(createTrackEvent(1703, 4));
        }

        @Override
        public void onExpandClick() {

        }

        @Override
        public void onUserClick(long userId, String screenName) {
            TrackEvent event = createTrackEvent(1703, 7);
            event.addProperty("name", screenName);
            event.addProperty("id", String.valueOf(userId));
            EventTracker.track(event);
        }
    };

    /** The comment menu's actions on a reply, tracked as the screen's own actions are. */
    private CommentListAdapter.OperationListener operationListener = new CommentListAdapter.OperationListener() {
        @Override
        public void onShareImageRequested(long replyId) {
            // Uses the same action code 2 as the header's share button, with the reply id
            // attached.
            TrackEvent event = createTrackEvent(1703, 2);
            event.addProperty("reply_id", String.valueOf(replyId));
            EventTracker.track(event);
        }

        @Override
        public void onCommentMenuClicked(long replyId, String operation) {
            // Records which menu option was chosen on which reply.
            TrackEvent event = createTrackEvent(1703, 9);
            event.addProperty("reply_id", String.valueOf(replyId));
            event.addProperty("option_name", operation);
            EventTracker.track(event);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Logs each scroll callback, then updates the sticky sort header from the first
            // visible position.
            Logger.INSTANCE.debug(String.format(Locale.CHINA, "firstVisibleItem: %d, visibleItemCount: %d, totalItemCount: %d", firstVisibleItem, visibleItemCount, totalItemCount));
            sendPageEvent(firstVisibleItem);
        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same URL serves as both middle and origin size, so the browser opens the one
            // image at a single resolution.
            String urlMiddle = StatusUtils.getImageUrl(comment);
            String urlOrigin = urlMiddle;

            ArrayList<ImageViewPosition> pagePositions = new ArrayList<ImageViewPosition>();
            // The header image's on-screen bounds give the browser the starting position for its
            // single page.
            ImageViewPosition position = buildImagePosition(StatusUtils.getImageUrl(comment), commentImage);
            pagePositions.add(position);
            ImageBrowser.INSTANCE.with(CommentDetailActivity.this)
                    .singleImage().middleUrl(urlMiddle).originUrl(urlOrigin).positions(pagePositions).start();

            EventTracker.track(createTrackEvent(1000, 44));
        }
    };

    /**
     * Returns the current comment, including any updates from fetches and likes, as RESULT_OK. It
     * then calls the base back handling, because this class's onBackPressed only collapses the
     * sheet.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.putExtra("back_comment", comment);
            setResult(RESULT_OK, intent);
            CommentDetailActivity.super.onBackPressed();
        }
    };

    private void initViews() {
        refreshListView = (SNBPullToRefreshListView) findViewById(R.id.comment_list);
        // The list ignores window focus changes, and its refresh, load-more and scroll listeners
        // all feed this activity's paging state.
        refreshListView.setIgnoreWindowFocusChangedEvent(true);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnMoreClickListener(loadMoreListener);
        refreshListView.setOnScrollListener(scrollListener);

        listView = refreshListView.getRefreshableView();

        // The header is inflated into the list and added before ButterKnife binds, so bound views
        // inside the header can be found through the activity.
        ViewGroup commentDetailHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.comment_detail_header, listView, false);
        listView.addHeaderView(commentDetailHeader);
        ButterKnife.bind(this);

        commentAdapter = new CommentAdapter(this);
        commentAdapter.setStatus(status);
        listView.setAdapter(commentAdapter);
        commentAdapter.setActionListener(actionListener);
        commentAdapter.setOperationListener(operationListener);
        commentAdapter.notifyDataSetChanged();

        // The handler gets the status as it was at creation, which may be null.
        commentItemClickHandler = new CommentActionController(this, status, commentAdapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // A tapped row scrolls so its top sits just below the toolbar's measured height; the
            // tap is then handed to the handler.
            listView.smoothScrollToPositionFromTop(position, toolBar.getMeasuredHeight());
            commentItemClickHandler.onItemClick(parent, itemView, position, id);
        });
        // A long press on a reply opens its comment menu.
        listView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            // Header rows yield no Comment, so the long press returns false and is not consumed.
            Object item = parent.getItemAtPosition(position);
            if (!(item instanceof Comment)) {
                return false;
            }
            commentItemClickHandler.showMoreActions((Comment) item);
            return true;
        });

        toolBar.setVisibility(View.VISIBLE);

        // Both branches fetch the comment. A passed comment is shown at once and then refreshed,
        // and replies load only after the fetch succeeds.
        if (comment == null) {
            fetchComment(true);
        } else {
            bindComment();
            fetchComment(true);
        }

        mCloseIv.setOnClickListener(v -> closeSheet(v));

        // A hideable sheet with a peek height of 0 leaves nothing visible when collapsed. It is
        // expanded 200 ms after setup so it slides in.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.design_bottom_sheet));
        listView.postDelayed(() -> expandSheet(), 200);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);

        if (AppEngine.getInstance().isNightMode()) {
            mTitleLayout.setBackgroundResource(R.drawable.bg_comment_detail_top_corner_night);
        } else {
            mTitleLayout.setBackgroundResource(R.drawable.bg_comment_detail_top_corner);
        }

        // Records a finger-down on the title bar. The listener returns false, so the touch still
        // reaches the normal drag handling.
        mTitleLayout.setOnTouchListener((v, event) -> handleTouch(v, event));

        // A tap on the root view collapses the sheet like the close icon, but without a track
        // event.
        mCommentDetailRootView.setOnClickListener(v -> dismissSheet(v));
    }

    private void closeSheet(View view) {
        // Only this path tracks action 8; the back key and root taps collapse the sheet without
        // tracking.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        EventTracker.track(createTrackEvent(1703, 8));
    }

    private void expandSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    private boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN sets the flag; the sheet reaching expanded clears it. Returning
            // false never consumes the touch.
            touching = true;
        }
        return false;
    }

    private void dismissSheet(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private float lastSlideOffset = Float.MIN_VALUE;

    private void applyBackgroundFade(float progress) {
        // A progress of 0 gives transparent and 1 gives gray_status_bar_color; 0.5 blends each
        // ARGB channel halfway. The same color goes to the status bar and the root background.
        int color = (int) argbEvaluator.evaluate(progress, getResources().getColor(R.color.transparent), getResources().getColor(R.color.gray_status_bar_color));
        StatusBarHelper.setStatusBarColor(this, color);
        mCommentDetailRootView.setBackgroundColor(color);
    }

    @Override
    public void finish() {
        super.finish();

        // Clears the window transition, so the sheet's slide is the only closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish directly. Collapsing the sheet makes the callback post
        // finishRunnable, which does the actual back handling.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Rebinds the bottom bar (reply hint, write, like icon and count, share) from comment, which
     * must be non-null. It runs after every header bind and like change, so its listeners are set
     * again each time.
     */
    private void bindCommentActions() {
        if (comment.getUser() != null) {
            String nameFormatHint = "回复@%s";
            commentHintView.setText(String.format(Locale.CHINA, nameFormatHint, comment.getUser().getScreenName()));
        }

        writeCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(createTrackEvent(1703, 0));
                // Anonymous users get the login screen instead of the reply editor.
                if (AccountManager.getInstance().isAnonymous()) {
                    LoginRouter.showLogin(CommentDetailActivity.this);
                    return;
                }
                if (status != null) {
                    CommentNavigator.startReply(comment, status, CommentDetailActivity.this);
                } else {
                    CommentNavigator.startReply(comment, status, CommentDetailActivity.this);
                }
            }
        });

        // Index 1 resolves the liked icon and index 2 the unliked icon; 2 is the fallback when an
        // attribute is not set. The array is recycled right after reading.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_text_level2_color,
                R.attr.attr_icon_toolbar_liked,
                R.attr.attr_icon_toolbar_like});

        if (comment.isLiked()) {
            likeIcon.setImageResource(a.getResourceId(1, 2));
        } else {
            likeIcon.setImageResource(a.getResourceId(2, 2));
        }
        a.recycle();

        // The count shown is the local value, which toggleLike changes before the server answers.
        setCountText(likeCountView, comment.getLikeCount());

        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(createTrackEvent(1703, 1));
                Animation anim = AnimationUtils.loadAnimation(
                        CommentDetailActivity.this, R.anim.like_click_anim);
                likeIcon.startAnimation(anim);
                toggleLike();
            }
        });
        // Sharing is hidden only for a private status; with no status at all, the button is shown.
        if (status != null && status.isPrivate()) {
            shareComment.setVisibility(View.GONE);
        } else {
            shareComment.setVisibility(View.VISIBLE);
            shareComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.track(createTrackEvent(1703, 2));
                    showShareDialog();
                }
            });
        }

    }

    private void showShareDialog() {
        ActionSheet sheet = new ActionSheet(this);

        ShareMessage message = new ShareMessage();
        message.setComment(comment);

        sheet.setShareMessage(message);
        sheet.setSource(0);
        sheet.setShareImageProvider(new ShareImageProvider() {
            @Override
            public Observable<JsonObject> getShareImage(int shareType) {
                ObservableCallback callback = new ObservableCallback<JsonObject>(CommentDetailActivity.this);
                ApiManager.getHttpClient().getCommentShareImage(commentId, shareType, callback);
                return callback.toObservable(CommentDetailActivity.this);
            }
        });
        sheet.show();
    }


    /**
     * The local flag and count change at once and bindCommentActions redraws them without waiting
     * for the response. An error or an unsuccessful result only shows a toast; the local change
     * stays.
     */
    private void toggleLike() {
        HttpCallback<ApiResult> callback = new HttpCallback<ApiResult>() {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(ApiResult result) {
                if (!result.isSuccess()) {
                    ToastUtils.showToastRes(R.string.operation_failed);
                }
            }
        };


        if (!comment.isLiked()) {
            ApiManager.getHttpClient().likeComment(commentId, callback);
            comment.setLikeCount(comment.getLikeCount() + 1);
            comment.setLiked(true);
            // recordLike runs only when liking, not when unliking.
            StatusUtils.recordLike();
        } else {
            ApiManager.getHttpClient().unlikeComment(commentId, callback);
            comment.setLikeCount(comment.getLikeCount() - 1);
            comment.setLiked(false);
        }

        bindCommentActions();
    }

    /**
     * Hides the view for 0 or less. Otherwise it shortens the value: 999 shows "999", 1234 gives
     * 12/10 = "1.2k", 15678 gives 15/10 = "1.5w", and 234567 gives "23w". The integer divisions
     * truncate before Math.floor, so values round down.
     */
    private void setCountText(TextView textView, int value) {
        if (value > 0) {
            textView.setVisibility(View.VISIBLE);
            String countText = String.valueOf(value);
            if (value >= 100000) {
                countText = String.format(Locale.CHINA, "%dw", (int) Math.floor(value / 10000));
            } else if (value >= 10000) {
                countText = String.format(Locale.CHINA, "%.1fw", Math.floor(value / 1000) / 10);
            } else if (value >= 1000) {
                countText = String.format(Locale.CHINA, "%.1fk", Math.floor(value / 100) / 10);
            }
            textView.setText(countText);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void bindSortHeaders() {
        // The count and sort label go into both the in-list toolbar and the sticky header, so
        // whichever is showing matches.
        bindSortHeader(toolBar);
        bindSortHeader(stickyHeader);
    }

    private void bindSortHeader(View root) {
        TextView commentCountView = (TextView) root.findViewById(R.id.retweet_comment_count_view);

        final TextView sortView = (TextView) root.findViewById(R.id.sort_comment);
        String format = "全部回复 %d";
        // The count comes from the header comment's reply count, not from how many replies are
        // loaded.
        commentCountView.setText(String.format(Locale.CHINA, format, comment.getReplyCount()));

        sortView.setText(sortType == 0 ? "按赞" : "按最新");
        // Each bind sets a new listener that anchors the popup to the header that was tapped.
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu(sortView);
            }
        });
    }

    private void showSortMenu(TextView root) {
        if (sortPopup == null) {
            createSortMenu();
        }

        int[] position = new int[2];
        root.getLocationInWindow(position);

        View view = sortPopup.getContentView();
        // The menu height is a fixed 140dp rather than a measured value.
        int menuHeight = (int) DisplayUtils.dpToPx(140);
        int yOffset = 0;
        View imageViewUp = view.findViewById(R.id.iv_up);
        View imageViewDown = view.findViewById(R.id.iv_down);
        int rootHeight = root.getMeasuredHeight();
        // Show the menu above the anchor when it would not fit below it
        if (position[1] + rootHeight + menuHeight > DisplayUtils.getScreenHeight(this)) {
            yOffset = -menuHeight - rootHeight;
            imageViewUp.setVisibility(View.GONE);
            imageViewDown.setVisibility(View.VISIBLE);
        } else {
            imageViewUp.setVisibility(View.VISIBLE);
            imageViewDown.setVisibility(View.GONE);
        }
        // On API 23 and below, both arrows are hidden whatever side the menu opens on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            imageViewUp.setVisibility(View.GONE);
            imageViewDown.setVisibility(View.GONE);
        }

        // Centers the popup over the anchor. A 255px popup on a 120px anchor gives -(135)/2 =
        // -67px.
        int xOffset = -(sortPopup.getWidth() - root.getWidth()) / 2;
        sortPopup.showAsDropDown(root, xOffset, yOffset);
    }

    private void createSortMenu() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.comment_detail_comment_sort_menu, null);

        // The popup is 85dp wide with a transparent background. It is focusable and touchable
        // outside, so a tap outside it dismisses it.
        sortPopup = new PopupWindowWithMask(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.setContentView(view);
        sortPopup.setWidth((int) DisplayUtils.dpToPx(85));
        sortPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);

        // Each TextView child's tag holds its sort type as text, parsed to an int on click.
        final ViewGroup typeList = (ViewGroup) view.findViewById(R.id.type_list);
        highlightSortType(typeList, sortType);
        for (int i = 0; i < typeList.getChildCount(); i++) {
            final View child = typeList.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = Integer.valueOf(v.getTag().toString());
                        // Choosing the current sort does nothing, and the menu stays open.
                        boolean shouldChange = tag != sortType;
                        if (shouldChange) {
                            highlightSortType(typeList, tag);
                            sortType = tag;
                            // The new order loads from page 1; setCommentList clears the old items
                            // only once that page arrives.
                            page = 1;
                            initCustomTitle();
                            bindSortHeaders();
                            sortPopup.dismiss();

                            TrackEvent event = createTrackEvent(1703, 3);
                            event.addProperty("option_name", sortType == 0 ? "按赞" : "按最新");
                            EventTracker.track(event);
                        }
                    }
                });
            }
        }
    }

    /**
     * Colors the child whose tag equals type with blu_level2 and every other TextView with the
     * theme's level-1 text color.
     */
    private void highlightSortType(ViewGroup typeList, int type) {
        for (int i = 0; i < typeList.getChildCount(); i++) {
            if (typeList.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) typeList.getChildAt(i);
                if (Integer.valueOf(textView.getTag().toString()) == type) {
                    textView.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
                } else {
                    textView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                }
            }
        }
    }

    private void sendPageEvent(int firstVisibleItem) {
        // With item 1 first visible, the first child's bottom edge (height plus top) decides. For
        // example, a 600px child with top -560 leaves 40px, under 50dp, so the sticky header
        // shows. Any later position always shows it, and position 0 hides it.
        if (firstVisibleItem == 1) {
            View commentDetailHeader = listView.getChildAt(0);
            if (commentDetailHeader.getMeasuredHeight() + commentDetailHeader.getTop() < DisplayUtils.dpToPx(50)) {
                stickyHeader.setVisibility(View.VISIBLE);
            } else {
                stickyHeader.setVisibility(View.GONE);
            }
        } else if (firstVisibleItem > 1) {
            stickyHeader.setVisibility(View.VISIBLE);
        } else {
            stickyHeader.setVisibility(View.GONE);
        }
    }

    /**
     * On success this replaces comment and rebinds the header; it loads the reply page only when
     * fetchListWhenSuccess is true. On error it stops the refresh indicator and shows a toast,
     * keeping the previous comment.
     */
    private void fetchComment(boolean fetchListWhenSuccess) {
        ClientCallback<Comment> clientCallback = new ClientCallback<Comment>(this) {
            @Override
            public void onSuccess(Comment comment) {
                CommentDetailActivity.this.comment = comment;
                bindComment();
                if (fetchListWhenSuccess) {
                    initCustomTitle();
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                refreshListView.onRefreshComplete();
                ToastUtils.showToast(getString(R.string.comment_not_exist));
            }
        };

        ApiManager.getHttpClient().getComment(commentId, clientCallback);
    }

    private ImageViewPosition buildImagePosition(String imageUrl, View view) {
        // Screen coordinates, not window coordinates, are used for the image browser's starting
        // rectangle.
        int[] viewPositionInActivity = new int[2];
        view.getLocationOnScreen(viewPositionInActivity);
        return new ImageViewPosition(imageUrl, viewPositionInActivity[0], viewPositionInActivity[1], view.getWidth(), view.getHeight());
    }

    private void bindComment() {
        // With no comment yet (only an id was passed and no fetch has succeeded), nothing is
        // bound.
        if (comment == null) {
            return;
        }

        bindSortHeaders();

        final User user = comment.getUser();
        if (user != null) {
            userProfile.setImageUrl(user.getProfileImageWidth_100());

            userProfile.setOnClickListener(view -> openUserProfile(user, view));

            // The author tag wins when the comment's user wrote the status. Otherwise the
            // mutual-follow tag needs both follow flags; any other case shows the plain name.
            if (status != null && status.getUserId() == user.getUserId()) {
                userName.setText(SNBHtmlUtil.fromHtmlForView(user.getScreenName() + CommentNavigator.getAuthorTag(), this, userName));
            } else if (user.isFollowing() && user.isFollowMe()) {
                userName.setText(SNBHtmlUtil.fromHtmlForView(user.getScreenName() + CommentNavigator.getMutualFollowTag(), this, userName));
            } else {
                userName.setText(user.getScreenName());
            }


            // The remark is wrapped in parentheses. An empty remark hides the view, and this
            // method never shows it again.
            if (!TextUtils.isEmpty(user.getRemark())) {
                userRemark.setText(String.format(Locale.CHINA, "(%s)", user.getRemark()));
            } else {
                userRemark.setVisibility(View.GONE);
            }

            userVerify.setVerifiedFlags(user.getVerifiedFlags());
        }

        createAt.setText(DateUtils.formatTime(comment.getCreatedAt()));
        commentTextView.setText(getCommentText());

        String disclaimer = getDisclaimer();
        if (disclaimer == null) {
            commentDisclaimer.setVisibility(View.GONE);
        } else {
            commentDisclaimer.setVisibility(View.VISIBLE);
            commentDisclaimer.setText(disclaimer);
        }

        if (comment.getReplyComment() != null) {
            replyTextView.setVisibility(View.VISIBLE);
            replyTextView.setText(buildReplyText(comment.getReplyComment()));
        } else {
            replyTextView.setVisibility(View.GONE);
        }

        // With no image URL, both the image and the GIF badge are hidden. Otherwise the badge
        // follows the URL's GIF check.
        if (TextUtils.isEmpty(StatusUtils.getImageUrl(comment))) {
            commentImage.setVisibility(View.GONE);
            commentImageGif.setVisibility(View.GONE);
        } else {
            commentImage.setVisibility(View.VISIBLE);
            commentImage.setOnClickListener(imageClickListener);
            if (StatusUtils.isGif(StatusUtils.getImageUrl(comment))) {
                commentImageGif.setVisibility(View.VISIBLE);
            } else {
                commentImageGif.setVisibility(View.GONE);
            }

            // The image loads only when at least one PicSize exists, using the first one with the
            // theme's default logo as placeholder.
            if (!comment.getPicSizes().isEmpty()) {
                PicSize picSize = comment.getPicSizes().get(0);
                StatusUtils.loadImage(commentImage, StatusUtils.getImageUrl(comment), picSize, ResourceUtils.resolveThemeResourceId(R.attr.attr_default_logo, getTheme()));
            }
        }

        // The bottom bar is bound last, from the same comment.
        bindCommentActions();
    }

    private void openUserProfile(User user, View view) {
        Intent intent = new Intent();
        intent.setClass(this, UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);

        TrackEvent event = createTrackEvent(1703, 5);
        event.addProperty("author_id", String.valueOf(user.getUserId()));
        EventTracker.track(event);
    }

    private Spanned getCommentText() {
        // Null when the comment has no text, which leaves the text view empty.
        Spanned ret = null;
        if (comment.getText() != null) {
            ret = SNBHtmlUtil.fromHtml(comment.getText(), this, true);
        }
        return ret;
    }

    private String getDisclaimer() {
        // prepareShowObj fills the comment's prepared show object. A missing object or a null
        // disclaimer hides the disclaimer view.
        CommentViewHelper.prepareShowObj(this, comment, 0);
        if (comment.getPreparedShowObj() == null) {
            return null;
        } else {
            return comment.getPreparedShowObj().disclaimer;
        }
    }

    private Spanned buildReplyText(Comment comment) {
        // The text is built as the reply_user_name prefix (empty with no user), then the quoted
        // comment's text, then a view_image link when it has an image. The result is parsed as
        // HTML.
        String replyText = comment.getUser() != null ? String.format(getString(R.string.reply_user_name), comment.getUser().getScreenName()) : "";

        String imageInfo = TextUtils.isEmpty(StatusUtils.getImageUrl(comment)) ? "" : String.format(getString(R.string.view_image), StatusUtils.getImageUrl(comment));
        String text = replyText + comment.getText() + imageInfo;

        return SNBHtmlUtil.fromHtml(text, this, true);
    }


    /**
     * Requests page `page` of replies, 20 per page, in sortType order. The success handler filters
     * the result and hands it to setCommentList.
     */
    public void initCustomTitle() {
        ClientCallback<PagedList<Comment>> clientCallback = new ClientCallback<PagedList<Comment>>(this) {
            @Override
            public void onError(SNBFClientException e) {
                refreshListView.onRefreshComplete();
                // Rolls back the increment made by load-more, so the next attempt asks for the
                // same page; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(PagedList<Comment> commentPagedList) {
                refreshListView.onRefreshComplete();
                if (commentPagedList == null || commentPagedList.getList() == null) {
                    return;
                }

                ArrayList<Comment> comments = commentPagedList.getList();

                if (page > 1) { // 这里还是过滤下避免重复
                    // Only later pages are filtered. Blocked replies and replies the adapter
                    // already holds (matched by equals), such as ones inserted at the top by the
                    // commentSuccess broadcast, are dropped.
                    ArrayList<Comment> exitingList = commentAdapter.getItems();

                    Iterator<Comment> iter = comments.iterator();
                    while (iter.hasNext()) {
                        Comment comment = iter.next();
                        if (comment.isBlocked() || exitingList.contains(comment)) {
                            iter.remove();
                        }
                    }
                }

                // More pages exist while the server's page is below maxPage. Page 2 of 3 shows
                // load-more; page 3 of 3 shows no more.
                setCommentList(comments, commentPagedList.getPage() >= commentPagedList.getMaxPage() ? false : true);
            }
        };

        ApiManager.getHttpClient().getCommentReplies(commentId, 20, page, sortType, clientCallback);
    }

    private void setCommentList(ArrayList<Comment> list, boolean hasMore) {
        // Page 1 replaces the list, and any later page is appended.
        if (page == 1) {
            commentAdapter.getItems().clear();
        }

        commentAdapter.getItems().addAll(list);
        commentAdapter.notifyDataSetChanged();
        if (hasMore) {
            refreshListView.showLoadMore();
        } else {
            refreshListView.showNoMore();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks when the screen became active, for the duration reported in onPause.
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Tracking runs on a background thread. The duration is measured when that task runs, and
        // status_id and source report 0 and null when no status was passed.
        ThreadUtils.BackgroundScheduler.execute(new Action0() {
            @Override
            public void call() {
                TrackEvent event = createTrackEvent(1703, 6);
                event.addProperty("comment_id", String.valueOf(commentId));
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - resumeTimeMillis));
                event.addProperty("source", source);
                event.addProperty("status_id", String.valueOf(statusId));
                EventTracker.track(event);
            }
        });
    }
}
