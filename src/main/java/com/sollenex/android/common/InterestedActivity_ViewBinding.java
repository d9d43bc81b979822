/*
 * Finds InterestedActivity's skip area and close button under a root view, stores them in the
 * activity's fields and sends skip clicks to clickSkip. unbind must be called once to clear them.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds InterestedActivity's skip area (with its click) and close button, as ButterKnife's
 * processor writes it.
 */
public class InterestedActivity_ViewBinding implements Unbinder {
  private InterestedActivity target;

  private View viewSkipLayout;

  @UiThread
  public InterestedActivity_ViewBinding(InterestedActivity target) {
    // Without a given root view, the activity's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InterestedActivity_ViewBinding(final InterestedActivity target, View source) {
    this.target = target;

    // A missing id throws at once, with the field and method named in the message.
    View view = Utils.findRequiredView(source, R.id.skip_layout, "field 'skipLayout' and method 'clickSkip'");
    target.skipLayout = view;
    viewSkipLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSkip(v);
      }
    });
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InterestedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching cleared fields, and
    // removing the listener stops the view from holding the activity.
    this.target = null;

    target.skipLayout = null;
    target.ivClose = null;

    viewSkipLayout.setOnClickListener(null);
    viewSkipLayout = null;
  }
}
