/*
 * Binds the privacy screen's views to StatusPrivacyActivity and sends clicks on the close and save
 * views to its close and save methods. The constructor looks up every view and fails on any that
 * is absent. unbind later clears the same fields and listeners, and it may run only once per
 * binding.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * ButterKnife binding for StatusPrivacyActivity: the two choices with their check marks, close
 * and save.
 */
public class StatusPrivacyActivity_ViewBinding implements Unbinder {
  private StatusPrivacyActivity target;

  private View viewClose;

  private View viewSave;

  @UiThread
  public StatusPrivacyActivity_ViewBinding(StatusPrivacyActivity target) {
    // Searches the whole window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StatusPrivacyActivity_ViewBinding(final StatusPrivacyActivity target, View source) {
    this.target = target;

    View view;
    target.privateCheckView = Utils.findRequiredView(source, R.id.private_check, "field 'privateCheckView'");
    target.publicCheckView = Utils.findRequiredView(source, R.id.public_check, "field 'publicCheckView'");
    target.privateStateView = Utils.findRequiredView(source, R.id.private_state, "field 'privateStateView'");
    target.publicStateView = Utils.findRequiredView(source, R.id.public_state, "field 'publicStateView'");
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    viewClose = view;
    // The debouncing listener ignores a click that arrives before the main thread re-enables
    // clicks, so one quick double tap does not close or save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'save'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusPrivacyActivity target = this.target;
    // A second unbind throws. Target is cleared first so that this check catches every later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.privateCheckView = null;
    target.publicCheckView = null;
    target.privateStateView = null;
    target.publicStateView = null;

    // The click views are kept only so their listeners can be removed here.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
