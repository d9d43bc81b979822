/*
 * Connects an SNBEditorMenu's annotated fields to views in its layout and clears them again; this
 * is the binder that ButterKnife.bind(this) uses for that class. The constructor fills all eight
 * fields from the given source view, and unbind nulls the same eight, after which a second unbind
 * fails.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

@SuppressWarnings("ALL")
public class SNBEditorMenu_ViewBinding implements Unbinder {
	private SNBEditorMenu target;

	/**
	 * Each lookup throws if its id is absent under source, and the typed lookups also fail when
	 * the view has a different class, so the menu's layout has to provide every one of these ids.
	 */
	@UiThread
	public SNBEditorMenu_ViewBinding(SNBEditorMenu target, View source) {
		this.target = target;

		target.repostView = Utils.findRequiredView(source, R.id.repost_view, "field 'repostView'");
		target.repostCheckbox = Utils.findRequiredViewAsType(source, R.id.repost_checkbox, "field 'repostCheckbox'", CheckBox.class);
		target.imageButton = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageButton'", LinearLayout.class);
		target.payButton = Utils.findRequiredViewAsType(source, R.id.pay_at, "field 'payButton'", LinearLayout.class);
		target.userButton = Utils.findRequiredViewAsType(source, R.id.at, "field 'userButton'", LinearLayout.class);
		target.stockButton = Utils.findRequiredViewAsType(source, R.id.stock, "field 'stockButton'", LinearLayout.class);
		target.emojiButton = Utils.findRequiredViewAsType(source, R.id.emoji, "field 'emojiButton'", LinearLayout.class);
		target.moreButton = Utils.findRequiredViewAsType(source, R.id.more, "field 'moreButton'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SNBEditorMenu target = this.target;
		// Clearing target first makes unbind work at most once; the exception marks a repeated
		// call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.repostView = null;
		target.repostCheckbox = null;
		target.imageButton = null;
		target.payButton = null;
		target.userButton = null;
		target.stockButton = null;
		target.emojiButton = null;
		target.moreButton = null;
	}
}
