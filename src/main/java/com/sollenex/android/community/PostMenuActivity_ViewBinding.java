/*
 * Binds PostMenuActivity's views for ButterKnife. The constructor looks up each required view by
 * id and assigns it to the activity's field. The background and the close button both get
 * debounced click listeners that call startOutAnimation. unbind nulls the fields and detaches
 * those two listeners.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PostMenuActivity_ViewBinding implements Unbinder {
  private PostMenuActivity target;

  /**
   * Kept so unbind can remove the click listener from the background.
   */
  private View viewBackground;

  /**
   * The close button has no field on the activity and is held only here for unbinding.
   */
  private View viewClose;

  @UiThread
  public PostMenuActivity_ViewBinding(final PostMenuActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.background, "field 'backgroundView' and method 'startOutAnimation'");
    target.backgroundView = view;
    viewBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startOutAnimation();
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'rootView'", RelativeLayout.class);
    target.postStatusView = Utils.findRequiredViewAsType(source, R.id.tv_post, "field 'postStatusView'", TextView.class);
    target.askView = Utils.findRequiredViewAsType(source, R.id.tv_ask, "field 'askView'", TextView.class);
    target.postArticleView = Utils.findRequiredViewAsType(source, R.id.tv_article, "field 'postArticleView'", TextView.class);
    target.offerRewardView = Utils.findRequiredViewAsType(source, R.id.tv_offer_reward, "field 'offerRewardView'", TextView.class);
    target.bonusView = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'bonusView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'startOutAnimation'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startOutAnimation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PostMenuActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundView = null;
    target.rootView = null;
    target.postStatusView = null;
    target.askView = null;
    target.postArticleView = null;
    target.offerRewardView = null;
    target.bonusView = null;

    viewBackground.setOnClickListener(null);
    viewBackground = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
