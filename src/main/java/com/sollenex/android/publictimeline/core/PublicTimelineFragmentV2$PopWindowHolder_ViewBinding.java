package com.sollenex.android.publictimeline.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * ButterKnife binding for PopWindowHolder: finds each bound view by id and wires the clicks; unbind clears them.
 */
public class PublicTimelineFragmentV2$PopWindowHolder_ViewBinding implements Unbinder {
  private PublicTimelineFragmentV2.PopWindowHolder target;

  private View view_item_switch_mode;
  private View view_item_post_status;
  private View view_item_create_cube;
  private View view_item_add_stock;
  private View view_item_add_friend;

  @UiThread
  public PublicTimelineFragmentV2$PopWindowHolder_ViewBinding(final PublicTimelineFragmentV2.PopWindowHolder target, View source) {
    this.target = target;

    View view;
    target.itemSwitchNightMode = Utils.findRequiredViewAsType(source, R.id.item_switch_mode, "field 'itemSwitchNightMode'", TextView.class);
    target.itemAddFriend = Utils.findRequiredViewAsType(source, R.id.item_add_friend, "field 'itemAddFriend'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_switch_mode, "method 'onSwitchMode'");
    view_item_switch_mode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_post_status, "method 'onPostStatus'");
    view_item_post_status = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_create_cube, "method 'onCreateCube'");
    view_item_create_cube = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateCube();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_add_stock, "method 'onAddStock'");
    view_item_add_stock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddStock();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_add_friend, "method 'addFriendClick'");
    view_item_add_friend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFriendClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PublicTimelineFragmentV2.PopWindowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemSwitchNightMode = null;
    target.itemAddFriend = null;

    view_item_switch_mode.setOnClickListener(null);
    view_item_switch_mode = null;

    view_item_post_status.setOnClickListener(null);
    view_item_post_status = null;

    view_item_create_cube.setOnClickListener(null);
    view_item_create_cube = null;

    view_item_add_stock.setOnClickListener(null);
    view_item_add_stock = null;

    view_item_add_friend.setOnClickListener(null);
    view_item_add_friend = null;
  }
}
