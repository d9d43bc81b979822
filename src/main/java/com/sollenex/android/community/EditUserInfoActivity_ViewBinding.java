/*
 * Binds four of the activity's fields and wires two click handlers: back calls target.back() and
 * save calls target.save(), each through a debouncing listener. The two clickable views are also
 * kept here, so unbind can detach their listeners after it nulls the activity's fields. Unbinding
 * twice throws.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * ButterKnife binding for EditUserInfoActivity: the title bar's back and save, the input and its
 * tip.
 */
public class EditUserInfoActivity_ViewBinding implements Unbinder {
  private EditUserInfoActivity target;

  private View viewBack;

  private View viewSave;

  @UiThread
  public EditUserInfoActivity_ViewBinding(EditUserInfoActivity target) {
    // Lookups start from the window's decor view, so the activity's content must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditUserInfoActivity_ViewBinding(final EditUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method; it appears in the exception if the view
    // is missing.
    view = Utils.findRequiredView(source, R.id.action_back, "field 'backView' and method 'back'");
    target.backView = view;
    viewBack = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
    // been handled on the main thread, so a rapid double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'titleView'", TextView.class);
    target.inputTextView = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'inputTextView'", EditText.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    // Save is bound for its click only: no activity field holds it, so this binding's viewSave is
    // the only reference kept.
    view = Utils.findRequiredView(source, R.id.action_save, "method 'save'");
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
    EditUserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backView = null;
    target.titleView = null;
    target.inputTextView = null;
    target.tipView = null;

    // The listeners capture target, so they are detached here; a view still attached would
    // otherwise keep calling into the unbound activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
