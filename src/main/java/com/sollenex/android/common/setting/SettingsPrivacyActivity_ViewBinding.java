/*
 * Sets the activity's receivingInfo to the SwitchButton found in the given view, or in the
 * window's decor view for the one-argument constructor; unbind clears it again.
 */
package com.sollenex.android.common.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SwitchButton;

/**
 * Binds the privacy screen's stranger-message switch.
 */
public class SettingsPrivacyActivity_ViewBinding implements Unbinder {
  private SettingsPrivacyActivity target;

  @UiThread
  public SettingsPrivacyActivity_ViewBinding(SettingsPrivacyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsPrivacyActivity_ViewBinding(SettingsPrivacyActivity target, View source) {
    this.target = target;

    // Binding stops with an IllegalStateException if the id is missing or isn't a SwitchButton.
    target.receivingInfo = Utils.findRequiredViewAsType(source, R.id.chk_receiving_info, "field 'receivingInfo'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsPrivacyActivity target = this.target;
    // Unbind works once; a second call throws since the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.receivingInfo = null;
  }
}
