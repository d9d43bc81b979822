/*
 * Connects UserSearchView's @BindView fields to the child views under a given root and releases
 * them again. ButterKnife.bind runs the constructor, which looks up each id in source and assigns
 * the view, cast to the field's declared type, including the custom image and icon views. unbind
 * sets the same fields back to null. Each binding may be cleared only once.
 */
package com.sollenex.android.common.search.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class UserSearchView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind is detected.
   */
  private UserSearchView target;

  @UiThread
  public UserSearchView_ViewBinding(UserSearchView target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is missing from source or the view has a different type,
    // so the row layout must provide all eight ids.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", NetImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", TextView.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.tv_followers_count, "field 'followerCount'", TextView.class);
    target.reason = Utils.findRequiredViewAsType(source, R.id.description, "field 'reason'", TextView.class);
    target.followLayout = Utils.findRequiredViewAsType(source, R.id.add_attention, "field 'followLayout'", LinearLayout.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    target.verifiedType = Utils.findRequiredViewAsType(source, R.id.iv_verified_icon, "field 'verifiedType'", UserVerifiedIconsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSearchView target = this.target;
    // The target is cleared before its fields are nulled, so a repeated call fails at once.
    // @CallSuper requires overrides to call this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImage = null;
    target.name = null;
    target.followerCount = null;
    target.reason = null;
    target.followLayout = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.verifiedType = null;
  }
}
