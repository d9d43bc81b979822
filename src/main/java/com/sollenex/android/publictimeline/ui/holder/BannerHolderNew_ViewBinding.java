/*
 * Sets the holder's pager from the banner view found in the given source, failing if that view is
 * absent or of another type; unbind clears it. The target is held only until unbind, so a second
 * unbind throws.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.ConvenientBanner;

public class BannerHolderNew_ViewBinding implements Unbinder {
  private BannerHolderNew target;

  @UiThread
  public BannerHolderNew_ViewBinding(BannerHolderNew target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.banner, "field 'pager'", ConvenientBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerHolderNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}
