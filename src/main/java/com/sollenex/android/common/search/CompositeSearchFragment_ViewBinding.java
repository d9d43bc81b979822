/*
 * ButterKnife binding for CompositeSearchFragment: the constructor finds the refresh layout and
 * list by id in the inflated view and assigns them to the fragment's fields, throwing if either is
 * missing or of another type. unbind nulls both fields and works once; a second call throws
 * IllegalStateException.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;

public class CompositeSearchFragment_ViewBinding implements Unbinder {
  private CompositeSearchFragment target;

  @UiThread
  public CompositeSearchFragment_ViewBinding(CompositeSearchFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompositeSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;
  }
}
