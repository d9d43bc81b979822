/*
 * Shows an author's column page: a zooming list whose header carries the column title,
 * description, author, follower count and follow controls, under a transparent top bar whose
 * background and title change as the list scrolls. The activity is the view side of a
 * ColumnPresenter built with the author id taken from the intent. The presenter drives it through
 * showColumnHeader, setupList, showStatuses, setupShareButton, setLoadingVisible, removeLoadMore
 * and setItemClickEnabled, and the activity calls back for login, follow state, paging and
 * publishing. Order matters: setupList creates the adapter that showStatuses fills, and
 * showColumnHeader creates the buttons that setFollowState, setupShareButton and the scroll
 * listener use.
 */
package com.sollenex.android.community;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.PortfolioGroupHelper;
import com.sollenex.android.common.widget.ActionSheet;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.community.adapter.OriginalColumnAdapter;
import com.sollenex.android.community.contract.column.ColumnPresenter;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.OriginalColumnPresenter;
import com.sollenex.android.community.widget.PullToZoomListView;
import com.sollenex.android.community.widget.TransparentHeader;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.bean.ApiResponse;

import java.util.ArrayList;
import java.util.Locale;

import rx.Observer;
import rx.android.content.ContentObservable;

/**
 * 作者栏目主页
 */
public class OriginalColumnActivity extends MVPBaseActivity {

    /**
     * Id of the column's author, or -1 when the intent lacks "extra_user_id"; it feeds the
     * presenter, every tracking event and the follow and unfollow requests.
     */
    private long authorId;
    private OriginalColumnAdapter adapter;
    private TransparentHeader header;
    private PullToZoomListView listView;
    private TextView followButton;
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton actionButton;
    private View emptyContentView;
    private View loadMoreView;
    private View emptyView;

    /**
     * Toggled by the presenter through setItemClickEnabled; while false, row taps open nothing.
     */
    private boolean itemClickEnabled = true;

    /**
     * Delegates to createPresenter, which builds the presenter from the current authorId.
     */
    @Override
    public Presenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any negative id, including the -1 default, closes the activity before a layout is set.
        authorId = getIntent().getLongExtra("extra_user_id", -1);

        if (authorId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.original_column_activity);
        getSupportActionBar().hide();

        listView = (PullToZoomListView) findViewById(R.id.original_list);
        header = (TransparentHeader) findViewById(R.id.transparentheader);
        // The bar's height is the status bar plus the action bar, and its top padding equals the
        // status bar height, so its content sits below the translucent status bar set in
        // applyStatusBar.
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = StatusBarHelper.getStatusBarHeight((Context) this) + DisplayUtils.getActionBarHeight(this);
        header.setLayoutParams(params);
        header.setPadding(0, StatusBarHelper.getStatusBarHeight((Context) this), 0, 0);

        emptyView = findViewById(R.id.empty_view);

        initBackButton();
        // initListFooters needs listView, so it runs after the lookups; its footers are added
        // before setupList sets the adapter, which older ListView versions require.
        initListFooters();

        // Page-view event; every tracking call in this activity uses group 2702, with the second
        // number telling the actions apart.
        TrackEvent e = new TrackEvent(2702, 0);
        e.addProperty("author_id", String.valueOf(authorId));
        EventTracker.track(e);

        // Each login broadcast received while the subscription lives makes the presenter react
        // through onLoggedIn.
        addSubscription(ContentObservable.fromBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                .subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onEvent(Intent intent) {
                        ((ColumnPresenter) presenter).onLoggedIn();
                    }
                }));

    }

    /**
     * The status bar is made translucent, which is why onCreate pads the transparent header by the
     * status bar height.
     */
    @Override
    protected void applyStatusBar(boolean needChange) {
        StatusBarHelper.setTranslucentStatus(this);
        StatusBarHelper.setStatusBarMode(this, true);
    }

    /**
     * Reads authorId, so it gives the right author only once onCreate has set that field.
     */
    public ColumnPresenter createPresenter() {
        return new OriginalColumnPresenter(this, authorId);
    }

    // 添加专栏头部
    public void showColumnHeader(final Original original) {
        // Inflated without a parent; it joins the list through listView.setHeaderView further
        // down.
        View headerView = LayoutInflater.from(this).inflate(R.layout.original_column_header, null, false);
        AutoResizeTextView title = (AutoResizeTextView) headerView.findViewById(R.id.original_column_title);
        TextView desc = (TextView) headerView.findViewById(R.id.original_column_description);
        TextView authorName = (TextView) headerView.findViewById(R.id.original_author_name);
        TextView followCount = (TextView) headerView.findViewById(R.id.original_author_follow_count);
        followButton = (TextView) headerView.findViewById(R.id.follow_action);
        NetImageView profile = (NetImageView) headerView.findViewById(R.id.original_author_profile);

        title.setText(original.getTitle());
        desc.setText(original.getDescription());
        authorName.setText(original.getUser().getScreenName());
        // Formats the count with Locale.CHINA, so a user with 12 followers shows "12 人关注".
        followCount.setText(String.format(Locale.CHINA, "%d 人关注", original.getUser().getFollowersCount()));

        // This container holds the share and action buttons and is placed at the right edge of the
        // transparent header.
        View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.original_page_icon_container, null, true);
        shareButton = (ImageButton) v.findViewById(R.id.original_share);
        actionButton = (ImageButton) v.findViewById(R.id.original_action);

        // On the viewer's own column both the text button and the icon button open the editor, and
        // no follow state is set; for other authors setFollowState wires them.
        if (original.getUser().getUserId() == AccountManager.getInstance().getUserId()) {
            followButton.setText("写专栏");
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.trackAction(2702, 1);
                    writeColumn();
                }
            });

            actionButton.setImageResource(R.drawable.nav_icon_tweet);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.trackAction(2702, 4);
                    writeColumn();
                }
            });
        } else {
            if (original.getUser().isFollowing()) {
                setFollowState(true);
            } else {
                setFollowState(false);
            }
        }

        profile.loadImage(original.getUser().getProfileDefaultImageUrl());
        profile.setFailImage(getResources().getDrawable(R.drawable.profile_blue_30));
        profile.setPlaceHolderImage(getResources().getDrawable(R.drawable.profile_blue_30));
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OriginalColumnActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_user", original.getUser());
                // Request code 1000; onActivityResult here reacts only to code 1, so this result
                // causes no action in this activity.
                OriginalColumnActivity.this.startActivityForResult(intent, 1000);

                TrackEvent e = new TrackEvent(2702, 7);
                e.addProperty("author_id", String.valueOf(authorId));
                EventTracker.track(e);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        v.setLayoutParams(params);

        header.addCustomView(v, params);

        header.setTitle(original.getTitle());

        listView.setHeaderView(headerView);

        // One decoded bitmap serves as both the bar background and the list's zoom image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.original_column_bg);
        header.setHeaderBackground(bitmap);
        listView.setZoomImage(bitmap);
    }

    // 关注/取消关注布局切换
    public void setFollowState(boolean isFollow) {
        // Replaces the text, icon and click handlers on both buttons each call, and keeps the
        // presenter's following flag in step; both buttons must already exist from
        // showColumnHeader.
        if (isFollow) {
            ((ColumnPresenter) presenter).setFollowing(true);
            followButton.setText("已关注");
            actionButton.setImageResource(R.drawable.nav_icon_check_night);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unfollowing always goes through a confirmation dialog; following in the else
                    // branch starts at once.
                    confirmUnfollow();

                    TrackEvent e = new TrackEvent(2702, 8);
                    e.addProperty("author_id", String.valueOf(authorId));
                    EventTracker.track(e);
                }
            });

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmUnfollow();

                    TrackEvent e = new TrackEvent(2702, 9);
                    e.addProperty("author_id", String.valueOf(authorId));
                    EventTracker.track(e);
                }
            });
        } else {
            ((ColumnPresenter) presenter).setFollowing(false);
            followButton.setText("关注作者");
            actionButton.setImageResource(R.drawable.nav_icon_add_night);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAuthor();

                    TrackEvent e = new TrackEvent(2702, 2);
                    e.addProperty("author_id", String.valueOf(authorId));
                    EventTracker.track(e);
                }
            });

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAuthor();

                    TrackEvent e = new TrackEvent(2702, 5);
                    e.addProperty("author_id", String.valueOf(authorId));
                    EventTracker.track(e);
                }
            });
        }

        // Sends a local broadcast with a User carrying only the id and the new flag; it fires on
        // every call, including the first setup from showColumnHeader, not just after a server
        // change.
        User user = new User();
        user.setUserId(authorId);
        user.setFollowing(isFollow);
        Intent intent = new Intent("intent_action_follow_status_update");
        intent.putExtra("extra_user", user);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void initBackButton() {
        // The back button belongs to the transparent header, so header must be found before this
        // runs.
        backButton = header.getBackButton();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListFooters() {
        // The load-more footer starts with its progress showing, so the list shows loading until
        // the first showStatuses hides it.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.widget_list_load_more, null, false);
        loadMoreView.findViewById(R.id.load_more_progress).setVisibility(View.VISIBLE);
        listView.addFooterView(loadMoreView);

        emptyContentView = LayoutInflater.from(this).inflate(R.layout.original_content_empty, null, false);
        // The own-column text is the default and is swapped for the others text when the author is
        // not the logged-in user.
        String emptyDesc = getString(R.string.original_empty_self);

        if (authorId != AccountManager.getInstance().getUserId()) {
            emptyDesc = getString(R.string.original_empty_others);
        }

        ((TextView) emptyContentView.findViewById(R.id.empty_desc)).setText(emptyDesc);
        // Footer views need AbsListView.LayoutParams; MATCH_PARENT lets the empty message fill the
        // space below the header.
        emptyContentView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Kept hidden until showStatuses finds no statuses at all.
        emptyContentView.setVisibility(View.GONE);

        listView.addFooterView(emptyContentView);
    }

    /**
     * Builds the adapter for the given user and installs the tap and scroll listeners;
     * showStatuses relies on the adapter made here.
     */
    public void setupList(User user) {
        adapter = new OriginalColumnAdapter(this, user);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!itemClickEnabled) {
                    return;
                }

                // Turns a list position into an adapter index; with one header, position 3 maps to
                // index 2.
                int realPos = position - listView.getHeaderViewsCount();

                // Rejects the header and both footers; with one header, five statuses and two
                // footers, getCount is 8, so positions 0, 6 and 7 return here.
                if (realPos < 0 || position >= listView.getCount() - listView.getFooterViewsCount()) {
                    return;
                }

                if (!itemClickEnabled) {
                    return;
                }

                final PublicTimelineStatus status
                        = adapter.getData().get(realPos);
                Intent intent = new Intent(getBaseContext(), StatusDetailActivity.class);
                intent.putExtra("status_id", status.getStatusId());
                intent.putExtra("extra_source", "cltl");
                startActivity(intent);

                TrackEvent e = new TrackEvent(2702, 6);
                e.addProperty("author_id", String.valueOf(authorId));
                e.addProperty("status_id", String.valueOf(status.getStatusId()));
                EventTracker.track(e);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page when scrolling stops with the last position, a footer, on
                // screen; false is passed here, while showStatuses treats a clearing load as a
                // replace.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    ((ColumnPresenter) presenter).loadStatuses(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the first row is visible, the bar background hides only when that row's
                // top sits exactly at 0, and the title fades in as its bottom rises above the bar.
                if (firstVisibleItem == 0) {
                    int firstVisible = 0;
                    int lastVisible = 0;

                    View firstView = listView.getChildAt(0);

                    if (firstView != null) {
                        firstVisible = firstView.getTop();
                        lastVisible = firstView.getBottom();
                    }

                    if (firstVisible == 0) {
                        header.hideBackground();
                    } else {
                        header.showBackground();
                    }

                    if (lastVisible < header.getHeight()) {
                        // With a 200 px bar and the first row's bottom at 150, alpha is (200 -
                        // 150) / 200 = 0.25; at bottom 0 it reaches 1.
                        float alpha = (float) (header.getHeight() - lastVisible) / header.getHeight();
                        header.getHeaderTitle().setAlpha(alpha);
                    } else {
                        header.getHeaderTitle().setAlpha(0);
                    }

                    actionButton.setVisibility(View.INVISIBLE);
                } else {
                    // Past the first row the title is fully shown and the action button returns.
                    header.getHeaderTitle().setAlpha(1);

                    actionButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    /**
     * Requires showColumnHeader to have run, since shareButton is created there.
     */
    public void setupShareButton(final String shareUrl) {
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setTag(shareUrl);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackEvent te = new TrackEvent(2702, 3);
                te.addProperty("author_id", String.valueOf(authorId));
                EventTracker.track(te);

                ShareMessage message = new ShareMessage();
                // The string holds a title followed by a link; everything before the last "http"
                // becomes the title and the rest the URL, so with "http" starting at index 9 the
                // first nine characters are the title.
                int http = shareUrl.lastIndexOf("http");
                String title = shareUrl.substring(0, http);
                String url = shareUrl.substring(http);
                message.setTitle(title);
                message.setText(url);
                message.setUrl(url);
                // The unsplit string goes into the title map under "wx_title".
                message.getTitleMap().put("wx_title", shareUrl);
                message.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_rectangle));
                ActionSheet sheet = new ActionSheet(OriginalColumnActivity.this);
                sheet.setShareChannels(7);
                sheet.setShareMessage(message);
                sheet.show();
            }
        });
    }

    /**
     * With clearCache true the new page replaces the list, otherwise it is appended; the load-more
     * footer is hidden afterward either way.
     */
    public void showStatuses(ArrayList<PublicTimelineStatus> statuses, boolean clearCache) {
        if (clearCache) {
            adapter.getData().clear();
        }

        adapter.getData().addAll(statuses);

        // The empty message appears only when the combined list is empty; once any status shows,
        // its footer is taken off the list.
        if (adapter.getData().size() == 0) {
            emptyContentView.setVisibility(View.VISIBLE);
        } else {
            listView.removeFooterView(emptyContentView);
        }

        adapter.notifyDataSetChanged();

        loadMoreView.setVisibility(View.GONE);
    }

    /**
     * Shows loading and sends the follow request; the loading view is hidden on completion or
     * error, and only a delivered response flips the buttons and opens the group picker, so a
     * failure leaves them unchanged.
     */
    private void followAuthor() {
        showLoading();

        ObservableCallback<ApiResponse> callback = new ObservableCallback<>(this);
        ApiManager.peekInstance();
        // The response arrives through callback, which is turned into an Observable and subscribed
        // below.
        ApiManager.getHttpClient().followUser(authorId, callback);

        callback.toObservable(this).subscribe(new Observer<ApiResponse>() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
            }

            @Override
            public void onNext(ApiResponse response) {
                setFollowState(true);
                PortfolioGroupHelper.showFriendshipGroups(OriginalColumnActivity.this, authorId);
            }
        });
    }

    /**
     * The unfollow request goes out only after the positive button; cancelling changes nothing.
     */
    private void confirmUnfollow() {
        new MaterialDialog.Builder(this)
                .content(R.string.confirm_cancel_attention_people)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showLoading();

                        ObservableCallback<ApiResponse> callback = new ObservableCallback<>(OriginalColumnActivity.this);
                        ApiManager.peekInstance();
                        ApiManager.getHttpClient().unfollowUser(authorId, callback);

                        callback.toObservable(OriginalColumnActivity.this).subscribe(new Observer<ApiResponse>() {
                            @Override
                            public void onCompleted() {
                                hideLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                            }

                            @Override
                            public void onNext(ApiResponse response) {
                                // Only a delivered response flips the buttons back; on error just
                                // the loading view closes.
                                setFollowState(false);
                            }
                        });
                    }
                }).show();
    }

    /**
     * Anonymous users are sent to login; others open the editor with request code 1, which
     * onActivityResult matches.
     */
    private void writeColumn() {
        if (AccountManager.getInstance().isAnonymous()) {
            LoginRouter.goToLogin(this);
        } else {
            Intent intent = new Intent(getBaseContext(), RichTextActivity.class);
            intent.putExtra("extra_original_value", true);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Shows or hides the load-more footer without removing it, unlike removeLoadMore.
     */
    public void setLoadingVisible(boolean shown) {
        loadMoreView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void removeLoadMore() {
        // Takes the load-more footer off the list; setLoadingVisible calls after this change only
        // the detached view.
        listView.removeFooterView(loadMoreView);
    }

    public void setItemClickEnabled(boolean enabled) {
        itemClickEnabled = enabled;
    }

    @Override
    protected void setupTheme() {
        // Night mode gets the night style; otherwise the base class picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.setupTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the editor started in writeColumn, request code 1, tells
        // the presenter a column was published.
        if (resultCode == RESULT_OK && requestCode == 1) {
            ((ColumnPresenter) presenter).onColumnPublished();
        }
    }

}
