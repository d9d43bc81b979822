/*
 * Copies the push screen's views into the activity's fields from the given view (the decor view
 * for the one-argument constructor) and sends clicks on the period row to changeReceivePeriod.
 * Every view is required, so a layout missing any id stops binding with an IllegalStateException.
 * unbind nulls every field it set, detaches the click listener, and may run once only.
 */
package com.sollenex.android.common.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SwitchButton;

/**
 * Binds the push settings' switches, the container of the per-kind switches, the period label
 * and the tip, and the period row's click to changeReceivePeriod.
 */
public class SettingsPushActivity_ViewBinding implements Unbinder {
  private SettingsPushActivity target;

  private View viewSetReceivePeriodBtn;

  @UiThread
  public SettingsPushActivity_ViewBinding(SettingsPushActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsPushActivity_ViewBinding(final SettingsPushActivity target, View source) {
    this.target = target;

    target.mPushChk = Utils.findRequiredViewAsType(source, R.id.chk_push_switch, "field 'mPushChk'", SwitchButton.class);
    target.mNotifySoundChk = Utils.findRequiredViewAsType(source, R.id.chk_notify_sound, "field 'mNotifySoundChk'", SwitchButton.class);
    // The container and closeTip are bound as plain Views, with no cast, so any view type with
    // these ids fits.
    target.mPushContainer = Utils.findRequiredView(source, R.id.other_push_settings_container, "field 'mPushContainer'");
    target.mMentionChk = Utils.findRequiredViewAsType(source, R.id.chk_mention_me, "field 'mMentionChk'", SwitchButton.class);
    target.mPaidMentionChk = Utils.findRequiredViewAsType(source, R.id.chk_paid_mention_me, "field 'mPaidMentionChk'", SwitchButton.class);
    target.mCommentChk = Utils.findRequiredViewAsType(source, R.id.chk_comment, "field 'mCommentChk'", SwitchButton.class);
    target.mFansChk = Utils.findRequiredViewAsType(source, R.id.chk_fans, "field 'mFansChk'", SwitchButton.class);
    target.mNewsChk = Utils.findRequiredViewAsType(source, R.id.chk_news_message, "field 'mNewsChk'", SwitchButton.class);
    target.mTacticChk = Utils.findRequiredViewAsType(source, R.id.chk_mart_message, "field 'mTacticChk'", SwitchButton.class);
    target.mFollowChk = Utils.findRequiredViewAsType(source, R.id.chk_follow, "field 'mFollowChk'", SwitchButton.class);
    target.likeChk = Utils.findRequiredViewAsType(source, R.id.chk_like_me, "field 'likeChk'", SwitchButton.class);
    target.stockNoticeChk = Utils.findRequiredViewAsType(source, R.id.chk_stock_notice, "field 'stockNoticeChk'", SwitchButton.class);
    target.mReceivePeriodText = Utils.findRequiredViewAsType(source, R.id.text_receive_period, "field 'mReceivePeriodText'", TextView.class);
    target.closeTip = Utils.findRequiredView(source, R.id.close_tip, "field 'closeTip'");
    // The row is kept in a field here, not on the activity, so unbind can remove its listener.
    viewSetReceivePeriodBtn = Utils.findRequiredView(source, R.id.set_receive_period_btn, "method 'changeReceivePeriod'");
    // The debouncing listener drops taps that arrive before clicks are enabled again, so a quick
    // double tap calls changeReceivePeriod once.
    viewSetReceivePeriodBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeReceivePeriod(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsPushActivity target = this.target;
    // Nulling the target before clearing fields makes a second unbind throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPushChk = null;
    target.mNotifySoundChk = null;
    target.mPushContainer = null;
    target.mMentionChk = null;
    target.mPaidMentionChk = null;
    target.mCommentChk = null;
    target.mFansChk = null;
    target.mNewsChk = null;
    target.mTacticChk = null;
    target.mFollowChk = null;
    target.likeChk = null;
    target.stockNoticeChk = null;
    target.mReceivePeriodText = null;
    target.closeTip = null;

    // Removing the listener keeps a late tap from reaching the activity whose fields are now null.
    viewSetReceivePeriodBtn.setOnClickListener(null);
    viewSetReceivePeriodBtn = null;
  }
}
