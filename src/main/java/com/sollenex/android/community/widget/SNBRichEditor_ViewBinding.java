/*
 * Binder for SNBRichEditor that gathers the toolbar, emotion widget, tool buttons, service tip
 * views and the two pop-up menus from its layout, and clears all fifteen fields on unbind. Through
 * moreAction and textStyleMenu the editor holds the SNBEditorMoreActionMenu and
 * SNBEditorTextStyleMenu instances declared in that layout.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

@SuppressWarnings("ALL")
public class SNBRichEditor_ViewBinding implements Unbinder {
	private SNBRichEditor target;

	/**
	 * The ids image, at, stock, emoji and more are the same ids that SNBEditorMenu binds as
	 * LinearLayout, but here they must be ImageButtons. findRequiredViewAsType throws if the
	 * layout this editor is bound against holds another type under those ids.
	 */
	@UiThread
	public SNBRichEditor_ViewBinding(SNBRichEditor target, View source) {
		this.target = target;

		target.mToolBar = Utils.findRequiredViewAsType(source, R.id.edit_tool_bar, "field 'mToolBar'", LinearLayout.class);
		target.mEmotionWidget = Utils.findRequiredViewAsType(source, R.id.emotion_widget, "field 'mEmotionWidget'", EmotionWidget.class);
		target.fontButton = Utils.findRequiredViewAsType(source, R.id.font, "field 'fontButton'", ImageButton.class);
		target.mLinkIB = Utils.findRequiredViewAsType(source, R.id.link, "field 'mLinkIB'", ImageButton.class);
		target.mImageIB = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageIB'", ImageButton.class);
		target.mAtIB = Utils.findRequiredViewAsType(source, R.id.at, "field 'mAtIB'", ImageButton.class);
		target.mStockIB = Utils.findRequiredViewAsType(source, R.id.stock, "field 'mStockIB'", ImageButton.class);
		target.mEmojiIB = Utils.findRequiredViewAsType(source, R.id.emoji, "field 'mEmojiIB'", ImageButton.class);
		target.moreButton = Utils.findRequiredViewAsType(source, R.id.more, "field 'moreButton'", ImageButton.class);
		target.serviceCloseTipIcon = Utils.findRequiredViewAsType(source, R.id.editor_service_close, "field 'serviceCloseTipIcon'", ImageView.class);
		target.serviceTipContainer = Utils.findRequiredViewAsType(source, R.id.editor_service_container, "field 'serviceTipContainer'", RelativeLayout.class);
		target.serviceTipText = Utils.findRequiredViewAsType(source, R.id.editor_service_text, "field 'serviceTipText'", TextView.class);
		// Binding these as their own classes requires the layout to declare the custom menu views
		// directly. Each menu's constructor has already bound its own children by the time this
		// lookup runs, because the views are constructed during inflation.
		target.moreAction = Utils.findRequiredViewAsType(source, R.id.editor_more_action, "field 'moreAction'", SNBEditorMoreActionMenu.class);
		target.textStyleMenu = Utils.findRequiredViewAsType(source, R.id.editor_text_style, "field 'textStyleMenu'", SNBEditorTextStyleMenu.class);
		// selectTopic is looked up untyped, so any view class satisfies it.
		target.selectTopic = Utils.findRequiredView(source, R.id.editor_select_topic, "field 'selectTopic'");
	}

	@Override
	@CallSuper
	public void unbind() {
		SNBRichEditor target = this.target;
		// Once target is null, any further unbind throws, so each binding must be paired with
		// exactly one unbind.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolBar = null;
		target.mEmotionWidget = null;
		target.fontButton = null;
		target.mLinkIB = null;
		target.mImageIB = null;
		target.mAtIB = null;
		target.mStockIB = null;
		target.mEmojiIB = null;
		target.moreButton = null;
		target.serviceCloseTipIcon = null;
		target.serviceTipContainer = null;
		target.serviceTipText = null;
		target.moreAction = null;
		target.textStyleMenu = null;
		target.selectTopic = null;
	}
}
