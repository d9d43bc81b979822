/*
 * Looks up the tab host and the two notice views by id and assigns them to the activity's fields,
 * then clears those fields again in unbind. Unbinding a second time throws because the stored
 * target is already null.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTabHost;
import com.sollenex.android.community.widget.SNBBottomNoticeView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The tab host uses the platform id android.R.id.tabhost, not an application resource id.
    target.tabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'tabHost'", SnowBallTabHost.class);
    target.messageNotice = Utils.findRequiredViewAsType(source, R.id.message_notice, "field 'messageNotice'", TextView.class);
    target.bottomMessageNotice = Utils.findRequiredViewAsType(source, R.id.bottom_message_notice, "field 'bottomMessageNotice'", SNBBottomNoticeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabHost = null;
    target.messageNotice = null;
    target.bottomMessageNotice = null;
  }
}
