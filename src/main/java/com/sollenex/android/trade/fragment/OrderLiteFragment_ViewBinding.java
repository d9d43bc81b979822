/*
 * Binds OrderLiteFragment's broker line, result panel and header buttons to its fields from one
 * root view, and clears them on unbind. No click listeners are set here; the buttons are bound
 * only as views, so the fragment attaches their handlers itself.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.trade.view.BrokerInfoView;

/**
 * Binds OrderLiteFragment's account line, result views and header buttons, as ButterKnife's
 * processor writes it.
 */
public class OrderLiteFragment_ViewBinding implements Unbinder {
  private OrderLiteFragment target;

  @UiThread
  public OrderLiteFragment_ViewBinding(OrderLiteFragment target, View source) {
    this.target = target;

    // broker_info_view must be a BrokerInfoView in the layout. The required lookup throws
    // otherwise, as it does for a missing id.
    target.mBrokerInfoView = Utils.findRequiredViewAsType(source, R.id.broker_info_view, "field 'mBrokerInfoView'", BrokerInfoView.class);
    target.nextStepBtnInResult = Utils.findRequiredViewAsType(source, R.id.result_next_step, "field 'nextStepBtnInResult'", TextView.class);
    target.orderResultLayout = Utils.findRequiredViewAsType(source, R.id.order_result_layout, "field 'orderResultLayout'", RelativeLayout.class);
    target.orderResultStatusIv = Utils.findRequiredViewAsType(source, R.id.order_result_status, "field 'orderResultStatusIv'", ImageView.class);
    target.orderResultStatusTipTv = Utils.findRequiredViewAsType(source, R.id.order_result_status_tip, "field 'orderResultStatusTipTv'", TextView.class);
    // Both header buttons are bound as ImageView and shareBtn as TextView. The classes must match
    // the views in the layout, whatever their role.
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeBtn'", ImageView.class);
    target.fullOrderBtn = Utils.findRequiredViewAsType(source, R.id.full_order_button, "field 'fullOrderBtn'", ImageView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share, "field 'shareBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds null here and throws.
    OrderLiteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBrokerInfoView = null;
    target.nextStepBtnInResult = null;
    target.orderResultLayout = null;
    target.orderResultStatusIv = null;
    target.orderResultStatusTipTv = null;
    target.closeBtn = null;
    target.fullOrderBtn = null;
    target.shareBtn = null;
  }
}
