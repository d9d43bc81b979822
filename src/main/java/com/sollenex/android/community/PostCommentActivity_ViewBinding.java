/*
 * Extends the status editor's binding for PostCommentActivity. The superclass constructor binds
 * the shared editor views and records the target first; then seven comment-only views are looked
 * up in the same source tree.
 */
package com.sollenex.android.community;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds the comment editor's mini-mode views, after the status editor's own.
 */
public class PostCommentActivity_ViewBinding extends PostStatusActivity_ViewBinding {

    @UiThread
    public PostCommentActivity_ViewBinding(PostCommentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PostCommentActivity_ViewBinding(PostCommentActivity target, View source) {
        // Runs first, so the inherited fields are bound and the parent holds the target its unbind
        // uses.
        super(target, source);
        // findRequiredView returns a plain View. The two AsType lookups also check the class
        // (ImageView, TextView) and throw on a mismatch.
        target.miniEditorBackground = Utils.findRequiredView(source, R.id.mini_editor_bg, "field 'miniEditorBackground'");
        target.editorShadowView = Utils.findRequiredView(source, R.id.editor_shadow, "field 'editorShadowView'");
        target.miniActions = Utils.findRequiredView(source, R.id.mini_actions, "field 'miniActions'");
        target.enterFullscreen = Utils.findRequiredViewAsType(source, R.id.enter_fullscreen, "field 'enterFullscreen'", ImageView.class);
        target.sendComment = Utils.findRequiredViewAsType(source, R.id.send_comment, "field 'sendComment'", TextView.class);
        target.rootContainer = Utils.findRequiredView(source, R.id.root_container, "field 'rootContainer'");
        target.editorWrapper = Utils.findRequiredView(source, R.id.editor_wrapper, "field 'editorWrapper'");
    }
}
