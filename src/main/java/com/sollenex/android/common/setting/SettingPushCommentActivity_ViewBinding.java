/*
 * Finds the four choice rows, their titles and their check marks in the given view and wires each
 * row's click to checkComment on the activity. Index i means the same choice in the row ids,
 * contentList and ivCheckList, so the activity can match a clicked row to its title and check
 * mark. The rows are kept so unbind can detach their listeners.
 */
package com.sollenex.android.common.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds the four choice rows (title and check mark each, in row order) and their clicks to
 * checkComment.
 */
public class SettingPushCommentActivity_ViewBinding implements Unbinder {
  private SettingPushCommentActivity target;

  private View[] rows;

  @UiThread
  public SettingPushCommentActivity_ViewBinding(SettingPushCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingPushCommentActivity_ViewBinding(final SettingPushCommentActivity target, View source) {
    this.target = target;

    // Changing this order moves a row out of step with contentList and ivCheckList, which list
    // their views in the same order.
    int[] rowIds = {R.id.ll_all, R.id.ll_reply_all, R.id.ll_paid, R.id.ll_close};
    rows = new View[rowIds.length];
    for (int i = 0; i < rowIds.length; i++) {
      // A missing row stops binding at once with an IllegalStateException that names checkComment.
      rows[i] = Utils.findRequiredView(source, rowIds[i], "method 'checkComment'");
      rows[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.checkComment(v);
        }
      });
    }
    target.contentList = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'contentList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_reply_all, "field 'contentList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_paid, "field 'contentList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'contentList'", TextView.class));
    target.ivCheckList = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.iv_all_check, "field 'ivCheckList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_all_repaly_check, "field 'ivCheckList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_paid_check, "field 'ivCheckList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_close_check, "field 'ivCheckList'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingPushCommentActivity target = this.target;
    // A second unbind throws; the target is cleared first so this check catches it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentList = null;
    target.ivCheckList = null;
    // Detaching the listeners keeps the rows from calling into the unbound activity.
    for (View row : rows) {
      row.setOnClickListener(null);
    }
    rows = null;
  }
}
