/*
 * Connects BankTransferFragment's fields to the views of its layout. The constructor looks up each
 * id in the given root view and stores the view, checked against the stated class, in the
 * fragment; unbind clears the same fields again. The calls must come in that order, and unbind may
 * run only once: the first call drops the reference to the fragment, so a second call throws. No
 * click handlers are set here, so the fragment wires its own.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds BankTransferFragment's rows, inputs and buttons, as ButterKnife's processor writes it.
 */
public class BankTransferFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  private BankTransferFragment target;

  /**
   * Must run on the UI thread. Every lookup is required: if an id is missing from source, or the
   * view is not of the stated class, ButterKnife throws and names the field from the quoted text.
   */
  @UiThread
  public BankTransferFragment_ViewBinding(BankTransferFragment target, View source) {
    this.target = target;

    target.bankNameIv = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'bankNameIv'", TextView.class);
    target.bankAvailableBalanceTv = Utils.findRequiredViewAsType(source, R.id.bank_available_balance, "field 'bankAvailableBalanceTv'", TextView.class);
    // Rows, dividers and groups are bound as plain View, so the fragment can only treat them as
    // views, for example to show or hide them.
    target.bankPasswordRow = Utils.findRequiredViewAsType(source, R.id.bank_password_row, "field 'bankPasswordRow'", View.class);
    target.bankPasswordEt = Utils.findRequiredViewAsType(source, R.id.bank_password, "field 'bankPasswordEt'", EditText.class);
    target.amountEt = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountEt'", EditText.class);
    target.fetchBalanceRow = Utils.findRequiredViewAsType(source, R.id.fetch_balance_row, "field 'fetchBalanceRow'", View.class);
    target.fetchBalanceRowDivider = Utils.findRequiredViewAsType(source, R.id.fetch_balance_row_divider, "field 'fetchBalanceRowDivider'", View.class);
    target.fetchBalanceValueTv = Utils.findRequiredViewAsType(source, R.id.fetch_balance_value, "field 'fetchBalanceValueTv'", TextView.class);
    target.fetchBalanceFaq = Utils.findRequiredViewAsType(source, R.id.fetch_balance_faq, "field 'fetchBalanceFaq'", ImageView.class);
    target.transferOutAll = Utils.findRequiredViewAsType(source, R.id.transfer_out_all, "field 'transferOutAll'", View.class);
    target.fundPasswordRow = Utils.findRequiredViewAsType(source, R.id.fund_password_row, "field 'fundPasswordRow'", View.class);
    target.fundPasswordEt = Utils.findRequiredViewAsType(source, R.id.fund_password, "field 'fundPasswordEt'", EditText.class);
    target.transferActionTv = Utils.findRequiredViewAsType(source, R.id.transfer_action, "field 'transferActionTv'", TextView.class);
    target.customerServiceTv = Utils.findRequiredViewAsType(source, R.id.customer_service, "field 'customerServiceTv'", TextView.class);
    target.passwordGroupView = Utils.findRequiredViewAsType(source, R.id.password_group_view, "field 'passwordGroupView'", View.class);
    target.passwordDivider = Utils.findRequiredViewAsType(source, R.id.password_divider, "field 'passwordDivider'", View.class);
    target.xjbAvailableTv = Utils.findRequiredViewAsType(source, R.id.xjb_available, "field 'xjbAvailableTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the fragment's fields can still be nulled
    // after the binding forgets the fragment.
    BankTransferFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the fragment drop its views when its view hierarchy is destroyed
    // while the fragment itself lives on. Touching any of these fields afterwards gives a
    // NullPointerException until the fragment is bound again.
    target.bankNameIv = null;
    target.bankAvailableBalanceTv = null;
    target.bankPasswordRow = null;
    target.bankPasswordEt = null;
    target.amountEt = null;
    target.fetchBalanceRow = null;
    target.fetchBalanceRowDivider = null;
    target.fetchBalanceValueTv = null;
    target.fetchBalanceFaq = null;
    target.transferOutAll = null;
    target.fundPasswordRow = null;
    target.fundPasswordEt = null;
    target.transferActionTv = null;
    target.customerServiceTv = null;
    target.passwordGroupView = null;
    target.passwordDivider = null;
    target.xjbAvailableTv = null;
  }
}
