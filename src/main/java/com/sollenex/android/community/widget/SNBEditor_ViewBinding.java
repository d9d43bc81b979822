/*
 * Binder for SNBEditor that fills its eight view fields, from the scroll view and image grid to
 * the origin views, out of the editor's layout, and clears them on unbind. It follows the same
 * pattern as the menu binders: required lookups during construction and an unbind that works only
 * once.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.DragGridView;
import com.sollenex.android.common.widget.SNBScrollView;
import com.sollenex.android.common.widget.SnowBallTextView;

@SuppressWarnings("ALL")
public class SNBEditor_ViewBinding implements Unbinder {
	private SNBEditor target;

	@UiThread
	public SNBEditor_ViewBinding(SNBEditor target, View source) {
		this.target = target;

		target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", SNBScrollView.class);
		target.imageGridView = Utils.findRequiredViewAsType(source, R.id.upload_images, "field 'imageGridView'", DragGridView.class);
		target.statusEditText = Utils.findRequiredViewAsType(source, R.id.status_edit, "field 'statusEditText'", SNBRichEditText.class);
		target.dragTipView = Utils.findRequiredViewAsType(source, R.id.drag_tip, "field 'dragTipView'", RelativeLayout.class);
		// dragTipCloseView is looked up untyped, so only its presence is required.
		target.dragTipCloseView = Utils.findRequiredView(source, R.id.drag_tip_close, "field 'dragTipCloseView'");
		target.ivOrigin = Utils.findRequiredViewAsType(source, R.id.iv_origin, "field 'ivOrigin'", NetImageView.class);
		target.tvOrigin = Utils.findRequiredViewAsType(source, R.id.tv_origin, "field 'tvOrigin'", SnowBallTextView.class);
		target.originContent = Utils.findRequiredViewAsType(source, R.id.origin_content, "field 'originContent'", ViewGroup.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SNBEditor target = this.target;
		// Clearing target first makes a repeated unbind throw an IllegalStateException rather than
		// pass silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.scrollView = null;
		target.imageGridView = null;
		target.statusEditText = null;
		target.dragTipView = null;
		target.dragTipCloseView = null;
		target.ivOrigin = null;
		target.tvOrigin = null;
		target.originContent = null;
	}
}
