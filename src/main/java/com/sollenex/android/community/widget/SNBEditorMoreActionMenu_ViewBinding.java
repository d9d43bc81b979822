/*
 * The binder that ButterKnife.bind uses for SNBEditorMoreActionMenu. It fills the three view
 * fields from the panel's layout and nulls them on unbind.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

@SuppressWarnings("ALL")
public class SNBEditorMoreActionMenu_ViewBinding implements Unbinder {
	private SNBEditorMoreActionMenu target;

	/**
	 * A missing id, or a drafts or privacy view that is not a TextView, makes the lookup throw, so
	 * the panel's layout has to define all three.
	 */
	@UiThread
	public SNBEditorMoreActionMenu_ViewBinding(SNBEditorMoreActionMenu target, View source) {
		this.target = target;

		target.draftBox = Utils.findRequiredViewAsType(source, R.id.draft_box, "field 'draftBox'", TextView.class);
		target.privacyState = Utils.findRequiredViewAsType(source, R.id.privacy_state, "field 'privacyState'", TextView.class);
		target.splitLine = Utils.findRequiredView(source, R.id.split_line, "field 'splitLine'");
	}

	@Override
	@CallSuper
	public void unbind() {
		SNBEditorMoreActionMenu target = this.target;
		// Nulling target before the fields lets unbind succeed only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.draftBox = null;
		target.privacyState = null;
		target.splitLine = null;
	}
}
