/*
 * Binds the posting menu's views to TimelineMenuActivity and makes both the post item and the
 * close button run its startOutAnimation. The constructor fills each field from the source view,
 * throwing if an id is missing or its view has the wrong type, and remembers the two clickable
 * views. unbind nulls every field, detaches both listeners, and throws if called again.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds the posting menu's items and wires the post item and the close button to the exit
 * animation.
 */
public class TimelineMenuActivity_ViewBinding implements Unbinder {
    private TimelineMenuActivity target;
    private View viewPost;
    private View viewClose;

    /**
     * Binding from the decor view requires the content view to be in place; otherwise the first
     * lookup throws.
     */
    @UiThread
    public TimelineMenuActivity_ViewBinding(TimelineMenuActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TimelineMenuActivity_ViewBinding(final TimelineMenuActivity target, View source) {
        this.target = target;
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rootView'", RelativeLayout.class);
        // The post view is looked up once and then cast, so the same view object serves as both
        // the field and the click source.
        View view = Utils.findRequiredView(source, R.id.tv_post, "field 'postStatusView' and method 'startOutAnimation'");
        target.postStatusView = Utils.castView(view, R.id.tv_post, "field 'postStatusView'", TextView.class);
        viewPost = view;
        // Debouncing ignores a second click that arrives before the main thread re-enables clicks,
        // so a quick double tap does not start the out animation twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startOutAnimation();
            }
        });
        target.postArticleView = Utils.findRequiredViewAsType(source, R.id.tv_article, "field 'postArticleView'", TextView.class);
        target.bonusView = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'bonusView'", TextView.class);
        target.askView = Utils.findRequiredViewAsType(source, R.id.tv_ask, "field 'askView'", TextView.class);
        target.offerRewardView = Utils.findRequiredViewAsType(source, R.id.tv_offer_reward, "field 'offerRewardView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ib_close, "field 'closeView' and method 'startOutAnimation'");
        target.closeView = Utils.castView(view, R.id.ib_close, "field 'closeView'", ImageButton.class);
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startOutAnimation();
            }
        });
        // The remaining item views are bound as fields only; no click handling for them is set
        // here.
        target.postImageView = Utils.findRequiredViewAsType(source, R.id.tv_image, "field 'postImageView'", TextView.class);
        target.topicView = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'topicView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimelineMenuActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means any later unbind hits the check above and throws.
        this.target = null;

        target.rootView = null;
        target.postStatusView = null;
        target.postArticleView = null;
        target.bonusView = null;
        target.askView = null;
        target.offerRewardView = null;
        target.closeView = null;
        target.postImageView = null;
        target.topicView = null;

        viewPost.setOnClickListener(null);
        viewPost = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
