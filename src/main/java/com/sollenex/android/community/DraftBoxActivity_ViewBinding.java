/*
 * Looks up five views under the source view and stores them in the activity's fields; unbind nulls
 * the same fields and may run only once. The findRequired calls throw if an id is absent, or, for
 * the typed lookups, if the view has another type, naming the field in the message.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds the draft box's title bar buttons, its list and its empty view.
 */
public class DraftBoxActivity_ViewBinding implements Unbinder {
    private DraftBoxActivity target;

    @UiThread
    public DraftBoxActivity_ViewBinding(DraftBoxActivity target) {
        // With only the activity given, lookups start from its window's decor view, so the content
        // view must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DraftBoxActivity_ViewBinding(DraftBoxActivity target, View source) {
        this.target = target;
        target.actionManage = Utils.findRequiredViewAsType(source, R.id.action_manage, "field 'actionManage'", TextView.class);
        target.cancelEdit = Utils.findRequiredViewAsType(source, R.id.cancel_edit, "field 'cancelEdit'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.draft_listview, "field 'listView'", ListView.class);
        // Untyped lookup: the back button is stored as a plain View.
        target.actionBack = Utils.findRequiredView(source, R.id.action_back, "field 'actionBack'");
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.ll_empty_layout, "field 'emptyLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DraftBoxActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so this binding no longer refers to the activity.
        this.target = null;

        target.actionManage = null;
        target.cancelEdit = null;
        target.listView = null;
        target.actionBack = null;
        target.emptyLayout = null;
    }
}
