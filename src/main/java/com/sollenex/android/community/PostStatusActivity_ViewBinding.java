/*
 * Looks up twelve views of PostStatusActivity by id in a view tree, stores them in the activity's
 * fields, and nulls them all again in unbind. Construction from the activity alone searches its
 * window's decor view, so the content view must already be set. PostCommentActivity's binding
 * extends this class and relies on its constructor. unbind is marked CallSuper, so a subclass that
 * overrides it must chain to it.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.community.widget.EmotionWidget;
import com.sollenex.android.community.widget.PostStatusTips;
import com.sollenex.android.community.widget.SNBEditorMenu;
import com.sollenex.android.community.widget.SNBEditorMoreActionMenu;
import com.sollenex.android.community.widget.SNBEditorTextStyleMenu;

/**
 * Binds the status editor's menus, tips and panels from its layout.
 */
public class PostStatusActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind. The null check turns a second unbind into an IllegalStateException.
     */
    private PostStatusActivity target;

    @UiThread
    public PostStatusActivity_ViewBinding(PostStatusActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PostStatusActivity_ViewBinding(PostStatusActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view is not of the named class. A failure
        // stops binding part way, and the fields already assigned stay set.
        target.textStyleMenu = Utils.findRequiredViewAsType(source, R.id.editor_text_style, "field 'textStyleMenu'", SNBEditorTextStyleMenu.class);
        target.editorMenu = Utils.findRequiredViewAsType(source, R.id.editor_menu, "field 'editorMenu'", SNBEditorMenu.class);
        target.moreAction = Utils.findRequiredViewAsType(source, R.id.editor_more_action, "field 'moreAction'", SNBEditorMoreActionMenu.class);
        target.payTip = Utils.findRequiredViewAsType(source, R.id.rl_pay_at_author_tips, "field 'payTip'", RelativeLayout.class);
        target.closePayTip = Utils.findRequiredViewAsType(source, R.id.iv_close_tip, "field 'closePayTip'", ImageView.class);
        // selectTopic and draftBoxTip are bound as plain Views, so no class check applies to them.
        target.selectTopic = Utils.findRequiredView(source, R.id.editor_select_topic, "field 'selectTopic'");
        target.statusActions = Utils.findRequiredViewAsType(source, R.id.status_actions, "field 'statusActions'", PostStatusTips.class);
        target.emotionWidget = Utils.findRequiredViewAsType(source, R.id.emotion_widget, "field 'emotionWidget'", EmotionWidget.class);
        target.draftBoxTip = Utils.findRequiredView(source, R.id.editor_draft_box_tip, "field 'draftBoxTip'");
        target.serviceCloseTipIcon = Utils.findRequiredViewAsType(source, R.id.editor_service_close, "field 'serviceCloseTipIcon'", ImageView.class);
        target.serviceTipContainer = Utils.findRequiredViewAsType(source, R.id.editor_service_container, "field 'serviceTipContainer'", RelativeLayout.class);
        target.serviceTipText = Utils.findRequiredViewAsType(source, R.id.editor_service_text, "field 'serviceTipText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied and the field cleared before the views are nulled. From then on,
        // any further unbind throws.
        PostStatusActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textStyleMenu = null;
        target.editorMenu = null;
        target.moreAction = null;
        target.payTip = null;
        target.closePayTip = null;
        target.selectTopic = null;
        target.statusActions = null;
        target.emotionWidget = null;
        target.draftBoxTip = null;
        target.serviceCloseTipIcon = null;
        target.serviceTipContainer = null;
        target.serviceTipText = null;
    }
}
