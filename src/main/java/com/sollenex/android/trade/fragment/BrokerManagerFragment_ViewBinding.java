/*
 * Connects BrokerManagerFragment's fields to its layout. Three title and list-container pairs and
 * two text links are looked up by id in the root view and stored in the fragment, and unbind nulls
 * them again. Unbind may run only once after construction; a second call throws.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds BrokerManagerFragment's section titles and lists and its two links, as ButterKnife's
 * processor writes it.
 */
public class BrokerManagerFragment_ViewBinding implements Unbinder {
  private BrokerManagerFragment target;

  @UiThread
  public BrokerManagerFragment_ViewBinding(BrokerManagerFragment target, View source) {
    this.target = target;

    target.logonTitleTv = Utils.findRequiredViewAsType(source, R.id.logon_title, "field 'logonTitleTv'", TextView.class);
    // The list containers are bound as LinearLayout, so the fragment can add or remove rows in
    // them. Each lookup throws if its id is missing or the view is of another class.
    target.logonListContainer = Utils.findRequiredViewAsType(source, R.id.logon_list, "field 'logonListContainer'", LinearLayout.class);
    target.openingTitleTv = Utils.findRequiredViewAsType(source, R.id.opening_title, "field 'openingTitleTv'", TextView.class);
    target.openingListContainer = Utils.findRequiredViewAsType(source, R.id.opening_list, "field 'openingListContainer'", LinearLayout.class);
    target.loginMoreTitleTv = Utils.findRequiredViewAsType(source, R.id.login_more_title, "field 'loginMoreTitleTv'", TextView.class);
    target.loginMoreListContainer = Utils.findRequiredViewAsType(source, R.id.login_more_list, "field 'loginMoreListContainer'", LinearLayout.class);
    target.openAccountTv = Utils.findRequiredViewAsType(source, R.id.open_account, "field 'openAccountTv'", TextView.class);
    target.tradeAgreementTv = Utils.findRequiredViewAsType(source, R.id.trade_agreement, "field 'tradeAgreementTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads and clears the target first, so the check below catches a repeated unbind.
    BrokerManagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logonTitleTv = null;
    target.logonListContainer = null;
    target.openingTitleTv = null;
    target.openingListContainer = null;
    target.loginMoreTitleTv = null;
    target.loginMoreListContainer = null;
    target.openAccountTv = null;
    target.tradeAgreementTv = null;
  }
}
