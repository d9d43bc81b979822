/*
 * The binder used by ButterKnife.bind for SNBEditorTextStyleMenu. It sets the three toggle views
 * from the layout and clears them on unbind.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

@SuppressWarnings("ALL")
public class SNBEditorTextStyleMenu_ViewBinding implements Unbinder {
	private SNBEditorTextStyleMenu target;

	@UiThread
	public SNBEditorTextStyleMenu_ViewBinding(SNBEditorTextStyleMenu target, View source) {
		this.target = target;

		target.boldView = Utils.findRequiredView(source, R.id.bold, "field 'boldView'");
		target.italicView = Utils.findRequiredView(source, R.id.italic, "field 'italicView'");
		target.headerView = Utils.findRequiredView(source, R.id.header, "field 'headerView'");
	}

	@Override
	@CallSuper
	public void unbind() {
		SNBEditorTextStyleMenu target = this.target;
		// A second unbind throws because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.boldView = null;
		target.italicView = null;
		target.headerView = null;
	}
}
