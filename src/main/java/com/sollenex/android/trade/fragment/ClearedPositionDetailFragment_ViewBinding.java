/*
 * Binds ClearedPositionDetailFragment's title field and routes two clicks to its methods: back
 * goes to back() and toQuote to toQuote(). The two clicked views are kept here, not in the
 * fragment, so unbind can remove their listeners as well as null the title.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds ClearedPositionDetailFragment's title and its back and quote buttons, as ButterKnife's
 * processor writes it.
 */
public class ClearedPositionDetailFragment_ViewBinding implements Unbinder {
  private ClearedPositionDetailFragment target;

  private View viewBack;

  private View viewToQuote;

  @UiThread
  public ClearedPositionDetailFragment_ViewBinding(final ClearedPositionDetailFragment target, View source) {
    this.target = target;

    View view;
    target.uiTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'uiTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    // DebouncingOnClickListener ignores a second click that lands right after the first, so a
    // quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.toQuote, "method 'toQuote'");
    viewToQuote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toQuote();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearedPositionDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiTitle = null;

    // Removing the listeners breaks their hold on the fragment, so a view that outlives the
    // fragment no longer calls into it.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewToQuote.setOnClickListener(null);
    viewToQuote = null;
  }
}
