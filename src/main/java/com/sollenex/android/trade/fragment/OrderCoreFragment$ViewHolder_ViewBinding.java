/*
 * Binds the order form's views to the fields of OrderCoreFragment's ViewHolder rather than to the
 * fragment itself, so the holder can be bound to a form's root view on its own. The constructor
 * looks up each field's id in source, and unbind nulls the same fields. No click is wired here, so
 * the holder's owner attaches its own handlers. Unbinding twice throws.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.PositionRatioView;

/**
 * Binds the views of OrderCoreFragment's form to its ViewHolder, as ButterKnife's
 * processor writes it.
 */
public class OrderCoreFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, so a later unbind fails at once instead of
   * touching stale views.
   */
  private OrderCoreFragment.ViewHolder target;

  /**
   * Must run on the UI thread, after source has been inflated. A missing id, or a view of another
   * class, makes the required lookup throw, naming the field from the quoted text.
   */
  @UiThread
  public OrderCoreFragment$ViewHolder_ViewBinding(OrderCoreFragment.ViewHolder target, View source) {
    this.target = target;

    target.nowPriceTv = Utils.findRequiredViewAsType(source, R.id.order_new_price, "field 'nowPriceTv'", TextView.class);
    target.riseStopTv = Utils.findRequiredViewAsType(source, R.id.order_rise_stop, "field 'riseStopTv'", TextView.class);
    target.fallStopTv = Utils.findRequiredViewAsType(source, R.id.order_fall_stop, "field 'fallStopTv'", TextView.class);
    // The price and amount inputs must be OrderInputLayout and the position control a
    // PositionRatioView in the layout, or the typed lookup throws.
    target.priceInputLayout = Utils.findRequiredViewAsType(source, R.id.order_price_input_container, "field 'priceInputLayout'", OrderInputLayout.class);
    target.amountInputLayout = Utils.findRequiredViewAsType(source, R.id.order_amount_input_container, "field 'amountInputLayout'", OrderInputLayout.class);
    target.positionRatioView = Utils.findRequiredViewAsType(source, R.id.order_position_type_view, "field 'positionRatioView'", PositionRatioView.class);
    target.totalPriceTv = Utils.findRequiredViewAsType(source, R.id.order_total_price, "field 'totalPriceTv'", TextView.class);
    target.enableBalanceTv = Utils.findRequiredViewAsType(source, R.id.order_enable_balance, "field 'enableBalanceTv'", TextView.class);
    target.faqImageView = Utils.findRequiredViewAsType(source, R.id.order_faq, "field 'faqImageView'", ImageView.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.order_submit, "field 'submitButton'", TextView.class);
    target.enableBalanceTip = Utils.findRequiredViewAsType(source, R.id.order_enable_balance_tip, "field 'enableBalanceTip'", TextView.class);
    // totalPriceTip is bound to the order_total_price_title id; the field name and the id differ,
    // so keep both in step when renaming either.
    target.totalPriceTip = Utils.findRequiredViewAsType(source, R.id.order_total_price_title, "field 'totalPriceTip'", TextView.class);
    target.bankTransferTv = Utils.findRequiredViewAsType(source, R.id.order_bank_transfer, "field 'bankTransferTv'", TextView.class);
    target.riseStopLabelTv = Utils.findRequiredViewAsType(source, R.id.order_rise_stop_label, "field 'riseStopLabelTv'", TextView.class);
    target.fallStopLabelTv = Utils.findRequiredViewAsType(source, R.id.order_fall_stop_label, "field 'fallStopLabelTv'", TextView.class);
    // The account container is bound as a plain View, which is enough for showing or hiding it.
    target.hkTradableAccountContainer = Utils.findRequiredViewAsType(source, R.id.hk_tradable_accounts_container, "field 'hkTradableAccountContainer'", View.class);
    target.hkTradableAccountSelectedTv = Utils.findRequiredViewAsType(source, R.id.hk_tradable_accounts_selected, "field 'hkTradableAccountSelectedTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Kept in a local so the fields can be cleared after the reference is dropped.
    OrderCoreFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same fields, in the same order, that the constructor set. A field added to one
    // list must be added to the other.
    target.nowPriceTv = null;
    target.riseStopTv = null;
    target.fallStopTv = null;
    target.priceInputLayout = null;
    target.amountInputLayout = null;
    target.positionRatioView = null;
    target.totalPriceTv = null;
    target.enableBalanceTv = null;
    target.faqImageView = null;
    target.submitButton = null;
    target.enableBalanceTip = null;
    target.totalPriceTip = null;
    target.bankTransferTv = null;
    target.riseStopLabelTv = null;
    target.fallStopLabelTv = null;
    target.hkTradableAccountContainer = null;
    target.hkTradableAccountSelectedTv = null;
  }
}
