/*
 * Connects a StatusDetailActivity to the views of its inflated layout and later releases them. The
 * constructor looks up each required view by id in the source view, casts it to the field's type
 * and assigns it to the activity. It then attaches click listeners that forward taps to the
 * activity's followEvent, unFollowEvent, actionBack and actionMore methods. The clickable views
 * are also kept in this object's own fields so that unbind can detach their listeners. The
 * constructor must run before unbind, and unbind may run only once.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.community.status.scrollbar.CoordinatorScrollBarLayout;
import com.sollenex.android.community.status.ui.PDCoverView;
import com.sollenex.android.community.status.ui.PDHeaderView;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;

public class StatusDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bound views; unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private StatusDetailActivity target;

  /**
   * Clickable views kept only so unbind can remove the listeners set on them; each listener holds
   * a reference to the activity.
   */
  private View actionFollowView;

  private View actionFollowedView;

  private View transparentActionBackView;

  private View actionBackView;

  private View transparentActionMoreView;

  private View actionMoreView;

  private View followBtnView;

  private View followedBtnView;

  /**
   * Must be called on the UI thread with the root of the activity's content. A missing id makes
   * the lookup throw IllegalStateException with the quoted field or method description in its
   * message, so a layout lacking any of these ids fails here at bind time rather than later as a
   * null field.
   */
  @UiThread
  public StatusDetailActivity_ViewBinding(StatusDetailActivity target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.pd_header_view, "field 'headerView'", PDHeaderView.class);
    target.mAppbarScrollLayout = Utils.findRequiredViewAsType(source, R.id.appbar_scroll_layout, "field 'mAppbarScrollLayout'", LinearLayout.class);
    target.mMiddleIndicator = Utils.findRequiredViewAsType(source, R.id.status_detail_middle_indicator, "field 'mMiddleIndicator'", RelativeLayout.class);
    // mBottomLine, mLoadingView, mNetworkErrorView and actionFollowLayout use findRequiredView
    // without a cast, so they are bound as plain View.
    target.mBottomLine = Utils.findRequiredView(source, R.id.action_bar_bottom_line, "field 'mBottomLine'");
    target.mStatusDetailRootView = Utils.findRequiredViewAsType(source, R.id.status_detail_root_view, "field 'mStatusDetailRootView'", RelativeLayout.class);
    target.mCommentCountTv = Utils.findRequiredViewAsType(source, R.id.toolbar_tv_comment_count, "field 'mCommentCountTv'", TextView.class);
    target.mTranspondCountTv = Utils.findRequiredViewAsType(source, R.id.toolbar_tv_transpond_count, "field 'mTranspondCountTv'", TextView.class);
    target.mLikedCountTv = Utils.findRequiredViewAsType(source, R.id.toolbar_tv_liked_count, "field 'mLikedCountTv'", TextView.class);
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.status_detail_bottom_menu, "field 'bottomMenu'", StatusDetailBottomMenu.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", SNBViewPager.class);
    target.mSortComment = Utils.findRequiredViewAsType(source, R.id.toolbar_sort_comment, "field 'mSortComment'", TextView.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.status_detail_action_bar, "field 'mActionBar'", FrameLayout.class);
    target.mCommentIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_comment_layout, "field 'mCommentIndicatorLayout'", RelativeLayout.class);
    target.mTranspondIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_transpond_layout, "field 'mTranspondIndicatorLayout'", RelativeLayout.class);
    target.mLikedIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_liked_layout, "field 'mLikedIndicatorLayout'", RelativeLayout.class);
    target.customActionBar = Utils.findRequiredViewAsType(source, R.id.custom_action_bar, "field 'customActionBar'", RelativeLayout.class);
    target.transparentActionBar = Utils.findRequiredViewAsType(source, R.id.transparent_action_bar, "field 'transparentActionBar'", RelativeLayout.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.post_cover_view, "field 'mCoverView'", PDCoverView.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorScrollBarLayout.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.status_loading, "field 'mLoadingView'");
    target.loadingShimmer = Utils.findRequiredViewAsType(source, R.id.loading_shimmer, "field 'loadingShimmer'", ShimmerFrameLayout.class);
    target.mNetworkErrorView = Utils.findRequiredView(source, R.id.network_error, "field 'mNetworkErrorView'");
    target.actionUserImage = Utils.findRequiredViewAsType(source, R.id.action_user_image, "field 'actionUserImage'", NetImageView.class);
    target.actionTitle = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'actionTitle'", TextView.class);
    target.actionFollowLayout = Utils.findRequiredView(source, R.id.action_follow_layout, "field 'actionFollowLayout'");
    // The follow button is both a field and a click target, so the one looked-up view is cast for
    // the field and also kept for the listener; the description names both uses so an error
    // message points at either.
    View view = Utils.findRequiredView(source, R.id.action_follow_btn, "field 'actionFollowButton' and method 'followEvent'");
    target.actionFollowButton = Utils.castView(view, R.id.action_follow_btn, "field 'actionFollowButton'", TextView.class);
    actionFollowView = view;
    // DebouncingOnClickListener ignores further taps until it re-enables itself on a later pass of
    // the main thread's message queue, so a quick double tap does not call followEvent twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.followEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_followed_btn, "field 'actionFollowedButton' and method 'unFollowEvent'");
    target.actionFollowedButton = Utils.castView(view, R.id.action_followed_btn, "field 'actionFollowedButton'", TextView.class);
    actionFollowedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unFollowEvent(v);
      }
    });
    // The transparent and the opaque action bar each carry a back and a more button, and each pair
    // is wired to the same activity method, so both bars behave alike.
    view = Utils.findRequiredView(source, R.id.transparent_action_back, "method 'actionBack'");
    transparentActionBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_back, "method 'actionBack'");
    actionBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.transparent_action_more, "method 'actionMore'");
    transparentActionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_more, "method 'actionMore'");
    actionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionMore();
      }
    });
    // follow_btn and followed_btn reuse the follow and unfollow handlers from a second place in
    // the layout; they are not stored on the activity, only here for unbinding.
    view = Utils.findRequiredView(source, R.id.follow_btn, "method 'followEvent'");
    followBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.followEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.followed_btn, "method 'unFollowEvent'");
    followedBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unFollowEvent(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusDetailActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The local copy is used for the rest of the method so the field can be cleared first.
    this.target = null;

    target.headerView = null;
    target.mAppbarScrollLayout = null;
    target.mMiddleIndicator = null;
    target.mBottomLine = null;
    target.mStatusDetailRootView = null;
    target.mCommentCountTv = null;
    target.mTranspondCountTv = null;
    target.mLikedCountTv = null;
    target.bottomMenu = null;
    target.mViewPager = null;
    target.mSortComment = null;
    target.mActionBar = null;
    target.mCommentIndicatorLayout = null;
    target.mTranspondIndicatorLayout = null;
    target.mLikedIndicatorLayout = null;
    target.customActionBar = null;
    target.transparentActionBar = null;
    target.mCoverView = null;
    target.mCoordinatorLayout = null;
    target.mLoadingView = null;
    target.loadingShimmer = null;
    target.mNetworkErrorView = null;
    target.actionUserImage = null;
    target.actionTitle = null;
    target.actionFollowLayout = null;
    target.actionFollowButton = null;
    target.actionFollowedButton = null;

    // Each listener is removed before its reference is dropped; nulling only the field would leave
    // the view holding a listener that references the activity.
    actionFollowView.setOnClickListener(null);
    actionFollowView = null;
    actionFollowedView.setOnClickListener(null);
    actionFollowedView = null;
    transparentActionBackView.setOnClickListener(null);
    transparentActionBackView = null;
    actionBackView.setOnClickListener(null);
    actionBackView = null;
    transparentActionMoreView.setOnClickListener(null);
    transparentActionMoreView = null;
    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
    followBtnView.setOnClickListener(null);
    followBtnView = null;
    followedBtnView.setOnClickListener(null);
    followedBtnView = null;
  }
}
