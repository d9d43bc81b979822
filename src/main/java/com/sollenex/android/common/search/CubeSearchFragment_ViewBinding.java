/*
 * Butter Knife view binding for CubeSearchFragment: the constructor finds the refresh layout and
 * the list by id in the source view and stores them in the fragment's fields, failing when either
 * is missing or of the wrong type; unbind clears both fields.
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

public class CubeSearchFragment_ViewBinding implements Unbinder {
	private CubeSearchFragment target;

	@UiThread
	public CubeSearchFragment_ViewBinding(CubeSearchFragment target, View source) {
		this.target = target;

		target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
		target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		CubeSearchFragment target = this.target;
		// The target is nulled on the first call, so a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.refreshLayout = null;
		target.listView = null;
	}
}
