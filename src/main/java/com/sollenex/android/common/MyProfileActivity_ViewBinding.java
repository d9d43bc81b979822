/*
 * Connects MyProfileActivity's fields to views found by id under one root view, and sends taps on
 * nine views to the activity's handler methods; unbind undoes both. The constructor sets every
 * field and listener before it returns, so the activity can use them right away and until unbind
 * runs. unbind must come once and only after binding: it clears the activity's view fields,
 * detaches each listener and drops the stored views, and a second call throws.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

/**
 * Binds the profile screen's title bar and its list header (ListView finds header views by id), and
 * the taps on the title bar, the sign-in rows and the counts. Each view is required.
 */
public class MyProfileActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it becomes null in unbind, which is how a repeated unbind is caught.
   */
  private MyProfileActivity target;
  /**
   * Views that carry a click listener, kept so unbind can detach each one; some of them share an
   * id with a field the activity also holds.
   */
  private View view_action_setting;
  private View view_back;
  private View view_login_more;
  private View view_rl_login_more;
  private View view_rl_login_phone;
  private View view_user_status;
  private View view_user_followers;
  private View view_user_follows;
  private View view_user_cubes;

  @UiThread
  public MyProfileActivity_ViewBinding(MyProfileActivity target) {
    // Searches from the window's decor view, so any view with a matching id anywhere in the
    // activity's hierarchy can be found; the activity's content must already be set, or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyProfileActivity_ViewBinding(final MyProfileActivity target, View source) {
    // Stored before any lookup so that unbind can reach the activity later.
    this.target = target;

    // Each lookup throws when the id is missing or the view has another type; the quoted text only
    // names the field in that error.
    target.profileView = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileView'", NetImageView.class);
    target.screenName = Utils.findRequiredViewAsType(source, R.id.screen_name, "field 'screenName'", TextView.class);
    target.userDescription = Utils.findRequiredViewAsType(source, R.id.user_description, "field 'userDescription'", TextView.class);
    target.verifyImage = Utils.findRequiredViewAsType(source, R.id.vImage, "field 'verifyImage'", UserVerifiedIconsView.class);
    target.statusCount = Utils.findRequiredViewAsType(source, R.id.status_count, "field 'statusCount'", TextView.class);
    target.followCount = Utils.findRequiredViewAsType(source, R.id.follow_count, "field 'followCount'", TextView.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'", TextView.class);
    target.loginModeLayout = Utils.findRequiredViewAsType(source, R.id.login_mode, "field 'loginModeLayout'", ViewGroup.class);
    target.loginMoreLayout = Utils.findRequiredViewAsType(source, R.id.rl_login_more, "field 'loginMoreLayout'", ViewGroup.class);
    target.loginWXLayout = Utils.findRequiredViewAsType(source, R.id.rl_login_wx, "field 'loginWXLayout'", ViewGroup.class);
    target.loginPhoneLayout = Utils.findRequiredViewAsType(source, R.id.rl_login_phone, "field 'loginPhoneLayout'", ViewGroup.class);
    target.bindingPhoneLayout = Utils.findRequiredViewAsType(source, R.id.bind_phone_tip, "field 'bindingPhoneLayout'", ViewGroup.class);
    target.defaultLoginLayout = Utils.findRequiredViewAsType(source, R.id.login_default, "field 'defaultLoginLayout'", ViewGroup.class);
    target.loginQQLayout = Utils.findRequiredViewAsType(source, R.id.rl_login_qq, "field 'loginQQLayout'", ViewGroup.class);
    target.loginWeiboLayout = Utils.findRequiredViewAsType(source, R.id.rl_login_weibo, "field 'loginWeiboLayout'", ViewGroup.class);
    target.tvLoginWx = Utils.findRequiredViewAsType(source, R.id.tv_login_wx, "field 'tvLoginWx'", TextView.class);
    target.tvLoginPhone = Utils.findRequiredViewAsType(source, R.id.tv_login_phone, "field 'tvLoginPhone'", TextView.class);
    target.loginMore = Utils.findRequiredViewAsType(source, R.id.login_more, "field 'loginMore'", TextView.class);
    // tvTips, closeBindPhoneTip, actionDay and actionNight are taken as plain Views, so no type is
    // checked for them.
    target.tvTips = Utils.findRequiredView(source, R.id.tv_tips, "field 'tvTips'");
    target.lastByWx = Utils.findRequiredViewAsType(source, R.id.iv_last_by_weixin, "field 'lastByWx'", ImageView.class);
    target.lastByWeibo = Utils.findRequiredViewAsType(source, R.id.iv_last_by_weibo, "field 'lastByWeibo'", ImageView.class);
    target.lastByQq = Utils.findRequiredViewAsType(source, R.id.iv_last_by_qq, "field 'lastByQq'", ImageView.class);
    target.closeBindPhoneTip = Utils.findRequiredView(source, R.id.close_tip, "field 'closeBindPhoneTip'");
    target.nameContainer = Utils.findRequiredViewAsType(source, R.id.name_container, "field 'nameContainer'", ViewGroup.class);
    target.cubeCount = Utils.findRequiredViewAsType(source, R.id.cube_count, "field 'cubeCount'", TextView.class);
    target.logonUserRowLayout = Utils.findRequiredViewAsType(source, R.id.logon_user_info_row, "field 'logonUserRowLayout'", ViewGroup.class);
    target.anonymousUserRowLayout = Utils.findRequiredViewAsType(source, R.id.anonymous_user_info_row, "field 'anonymousUserRowLayout'", ViewGroup.class);
    target.loginView = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'loginView'", TextView.class);
    target.actionDay = Utils.findRequiredView(source, R.id.action_day, "field 'actionDay'");
    target.actionNight = Utils.findRequiredView(source, R.id.action_night, "field 'actionNight'");
    // Here the quoted text names the handler method rather than a field, for the same error
    // message.
    view_action_setting = Utils.findRequiredView(source, R.id.action_setting, "method 'actionSetting'");
    // Each tap reaches its handler through a debouncing listener, which drops a second tap that
    // comes before the first has been dispatched, so a quick double tap runs the action once.
    view_action_setting.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionSetting();
      }
    });
    view_back = Utils.findRequiredView(source, R.id.back, "method 'actionBack'");
    view_back.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionBack();
      }
    });
    // The login_more view is also bound above as the loginMore field, so one view both shows text
    // and takes taps.
    view_login_more = Utils.findRequiredView(source, R.id.login_more, "method 'clickLoginMore'");
    view_login_more.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on because three views share clickLoginMore, and only the view
        // tells the handler which one was tapped.
        target.clickLoginMore(p0);
      }
    });
    // rl_login_more and rl_login_phone are likewise also bound as the loginMoreLayout and
    // loginPhoneLayout fields.
    view_rl_login_more = Utils.findRequiredView(source, R.id.rl_login_more, "method 'clickLoginMore'");
    view_rl_login_more.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoginMore(p0);
      }
    });
    view_rl_login_phone = Utils.findRequiredView(source, R.id.rl_login_phone, "method 'clickLoginMore'");
    view_rl_login_phone.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoginMore(p0);
      }
    });
    // The four count rows each call their own handler, with no argument.
    view_user_status = Utils.findRequiredView(source, R.id.user_status, "method 'userStatus'");
    view_user_status.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userStatus();
      }
    });
    view_user_followers = Utils.findRequiredView(source, R.id.user_followers, "method 'userFollowers'");
    view_user_followers.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userFollowers();
      }
    });
    view_user_follows = Utils.findRequiredView(source, R.id.user_follows, "method 'userFollows'");
    view_user_follows.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userFollows();
      }
    });
    view_user_cubes = Utils.findRequiredView(source, R.id.user_cubes, "method 'userCubes'");
    view_user_cubes.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userCubes();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyProfileActivity target = this.target;
    // A second unbind throws here before anything is changed; clearing target right after the
    // check keeps this true for every later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be freed while the activity lives on; any use of one of
    // these fields after unbind meets null.
    target.profileView = null;
    target.screenName = null;
    target.userDescription = null;
    target.verifyImage = null;
    target.statusCount = null;
    target.followCount = null;
    target.followerCount = null;
    target.loginModeLayout = null;
    target.loginMoreLayout = null;
    target.loginWXLayout = null;
    target.loginPhoneLayout = null;
    target.bindingPhoneLayout = null;
    target.defaultLoginLayout = null;
    target.loginQQLayout = null;
    target.loginWeiboLayout = null;
    target.tvLoginWx = null;
    target.tvLoginPhone = null;
    target.loginMore = null;
    target.tvTips = null;
    target.lastByWx = null;
    target.lastByWeibo = null;
    target.lastByQq = null;
    target.closeBindPhoneTip = null;
    target.nameContainer = null;
    target.cubeCount = null;
    target.logonUserRowLayout = null;
    target.anonymousUserRowLayout = null;
    target.loginView = null;
    target.actionDay = null;
    target.actionNight = null;

    // Each listener captures the activity, so detaching it keeps a view held elsewhere from
    // holding the activity too; the stored view is dropped right after.
    view_action_setting.setOnClickListener(null);
    view_action_setting = null;
    view_back.setOnClickListener(null);
    view_back = null;
    view_login_more.setOnClickListener(null);
    view_login_more = null;
    view_rl_login_more.setOnClickListener(null);
    view_rl_login_more = null;
    view_rl_login_phone.setOnClickListener(null);
    view_rl_login_phone = null;
    view_user_status.setOnClickListener(null);
    view_user_status = null;
    view_user_followers.setOnClickListener(null);
    view_user_followers = null;
    view_user_follows.setOnClickListener(null);
    view_user_follows = null;
    view_user_cubes.setOnClickListener(null);
    view_user_cubes = null;
  }
}
