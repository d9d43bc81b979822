/*
 * Butter Knife binding for AccountBindingActivity. The constructor finds the six row text views in
 * the source view and stores them in the activity's fields, and the lookup fails if an id is
 * missing or has the wrong type. unbind clears those fields and the target.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class AccountBindingActivity_ViewBinding implements Unbinder {
  private AccountBindingActivity target;

  @UiThread
  public AccountBindingActivity_ViewBinding(AccountBindingActivity target, View source) {
    this.target = target;

    target.phoneNumberTv = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberTv'", TextView.class);
    target.weiboNameTv = Utils.findRequiredViewAsType(source, R.id.weibo_name, "field 'weiboNameTv'", TextView.class);
    target.qqNameTv = Utils.findRequiredViewAsType(source, R.id.qq_name, "field 'qqNameTv'", TextView.class);
    target.emailTv = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailTv'", TextView.class);
    target.weChatTv = Utils.findRequiredViewAsType(source, R.id.weixin, "field 'weChatTv'", TextView.class);
    target.alipayTv = Utils.findRequiredViewAsType(source, R.id.alipay, "field 'alipayTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountBindingActivity target = this.target;
    // A null target marks bindings that were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumberTv = null;
    target.weiboNameTv = null;
    target.qqNameTv = null;
    target.emailTv = null;
    target.weChatTv = null;
    target.alipayTv = null;
  }
}
