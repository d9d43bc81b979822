/*
 * Fills ReportDisInfoActivity's view fields when constructed and clears them in unbind, which may
 * run only once; no taps are bound here.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds the report screen's back row, length tip, note field and submit button.
 */
public class ReportDisInfoActivity_ViewBinding implements Unbinder {
  private ReportDisInfoActivity target;

  @UiThread
  public ReportDisInfoActivity_ViewBinding(ReportDisInfoActivity target) {
    // The decor view is the search root, so the activity's layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDisInfoActivity_ViewBinding(ReportDisInfoActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type throws; the quoted text names the field in that
    // message.
    target.actionBack = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", RelativeLayout.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.tvDone = Utils.findRequiredViewAsType(source, R.id.tv_done, "field 'tvDone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportDisInfoActivity target = this.target;
    // A second unbind throws, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBack = null;
    target.tvTips = null;
    target.etContent = null;
    target.tvDone = null;
  }
}
