package com.sollenex.android.publictimeline.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.rensara.framework.image.view.NetImageView;
import com.viewpagerindicator.TabPageIndicator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * ButterKnife binding for PublicTimelineFragmentV2: finds each bound view by id and wires the clicks; unbind clears them.
 */
public class PublicTimelineFragmentV2_ViewBinding implements Unbinder {
  private PublicTimelineFragmentV2 target;

  private View view_user_profile_container;
  private View view_quick_search;
  private View view_action_message;
  private View view_quick_action;

  @UiThread
  public PublicTimelineFragmentV2_ViewBinding(final PublicTimelineFragmentV2 target, View source) {
    this.target = target;

    View view;
    target.headerContainer = Utils.findRequiredViewAsType(source, R.id.public_timeline_header_container, "field 'headerContainer'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.userProfileIcon = Utils.findRequiredViewAsType(source, R.id.user_profile_icon, "field 'userProfileIcon'", NetImageView.class);
    target.unReadCount = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'unReadCount'", ImageView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'searchText'", TextView.class);
    target.adIcon = Utils.findRequiredViewAsType(source, R.id.quick_action, "field 'adIcon'", FrameLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.actionBar = Utils.findRequiredView(source, R.id.public_timeline_actionbar, "field 'actionBar'");
    target.viewDivider = Utils.findRequiredView(source, R.id.divider, "field 'viewDivider'");
    target.layoutQuickAdd = Utils.findRequiredViewAsType(source, R.id.layout_quick_add, "field 'layoutQuickAdd'", LinearLayout.class);
    target.ivAddStock = Utils.findRequiredViewAsType(source, R.id.iv_add_stock, "field 'ivAddStock'", ImageView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.quickActionSign = Utils.findRequiredViewAsType(source, R.id.quick_action_sign, "field 'quickActionSign'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.user_profile_container, "method 'onUserProfileContainer'");
    view_user_profile_container = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserProfileContainer();
      }
    });
    view = Utils.findRequiredView(source, R.id.quick_search, "method 'onHomeSearch'");
    view_quick_search = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_message, "method 'onActionMessage'");
    view_action_message = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.quick_action, "method 'onQuickAction'");
    view_quick_action = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuickAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PublicTimelineFragmentV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerContainer = null;
    target.viewPager = null;
    target.indicator = null;
    target.userProfileIcon = null;
    target.unReadCount = null;
    target.searchText = null;
    target.adIcon = null;
    target.mainContent = null;
    target.appBarLayout = null;
    target.actionBar = null;
    target.viewDivider = null;
    target.layoutQuickAdd = null;
    target.ivAddStock = null;
    target.ivClose = null;
    target.quickActionSign = null;

    view_user_profile_container.setOnClickListener(null);
    view_user_profile_container = null;

    view_quick_search.setOnClickListener(null);
    view_quick_search = null;

    view_action_message.setOnClickListener(null);
    view_action_message = null;

    view_quick_action.setOnClickListener(null);
    view_quick_action = null;
  }
}
