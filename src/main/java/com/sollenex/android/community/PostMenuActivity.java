/*
 * Shows a bottom sheet of posting options over a transparent, dimmed window and launches the
 * screen for the option picked. onCreate reads the source extra, binds views through ButterKnife,
 * sets up entries and listeners, then plays a staggered slide-and-fade entry animation. Closing,
 * by back, the close button, the backdrop, or any option tap, runs a reverse slide whose update
 * listener finishes the activity once the sheet is fully off. Option taps first require a login;
 * each launch records a tracking event with the source and option name.
 */
package com.sollenex.android.community;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.preferences.UserPrivilegePrefs;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.base.ActivityStatusBarHelper;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.gear.account.AccountManager;

public class PostMenuActivity extends Activity implements View.OnClickListener {
    @BindView(R.id.background)
    View backgroundView;

    @BindView(R.id.root)
    RelativeLayout rootView;
    @BindView(R.id.tv_post)
    TextView postStatusView;
    @BindView(R.id.tv_article)
    TextView postArticleView;
    @BindView(R.id.tv_ask)
    TextView askView;
    @BindView(R.id.tv_offer_reward)
    TextView offerRewardView;
    @BindView(R.id.tv_bonus)
    TextView bonusView;

    /**
     * The "extra_source" intent extra. It is sent with every tracking event and passed on as
     * "extra_from".
     */
    private String source;

    /**
     * True only when the source is "htl". It is forwarded to the post-status screens as
     * "extra_notify_post_success".
     */
    private boolean notifyPostSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night theme must be set before super.onCreate and setContentView so the inflated
        // views use it.
        applyTheme();
        ActivityStatusBarHelper.applyDarkStatusBarColor(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_menu);
        StatusBarHelper.setStatusBar(this, true);

        source = getIntent().getStringExtra("extra_source");
        notifyPostSuccess = "htl".equals(source);

        // Binding must follow setContentView; initViews and animateIn rely on the bound fields.
        ButterKnife.bind(this);

        initViews();

        animateIn();

        TrackEvent trackEvent = new TrackEvent(1108, 0);
        trackEvent.put("source", source);
        EventTracker.track(trackEvent);
    }

    /**
     * Builds a 300ms ease-in-out float animator on the named view property, starting after
     * startDelay milliseconds.
     */
    private ObjectAnimator createAnimator(View view, String propertyName, long startDelay, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, from, to);
        animator.setDuration(300);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    @OnClick({R.id.ib_close, R.id.background})
    public void startOutAnimation() {
        animateOut();
    }

    @Override
    public void onBackPressed() {
        animateOut();
    }

    private void animateOut() {
        final float dp180 = DisplayUtils.dp(280);

        // Slides the sheet down by 280dp while the backdrop fades from 1 to 0.
        ObjectAnimator animator = createAnimator(rootView, "translationY", 0, 0, dp180);

        ObjectAnimator backgroundAlphaAnimator = createAnimator(backgroundView, "alpha", 0, 1, 0);

        // The activity finishes on the frame where translation reaches the full 280dp, that is,
        // when the slide-out ends.
        animator.addUpdateListener(animation -> PostMenuActivity.this.finishWhenAnimated(dp180, animation));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, backgroundAlphaAnimator);
        animatorSet.start();
    }

    private void finishWhenAnimated(float dp180, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if (value >= dp180) {
            finish();
        }
    }

    private void animateIn() {
        // The sheet rises from 280dp below and the backdrop fades in. The five option entries
        // follow with delays of 100 to 250ms for sliding and 50 to 200ms for fading. Posting and
        // article entries start 230dp down, and the ask, offer-reward, and bonus entries start
        // 67dp down.
        ObjectAnimator animator = createAnimator(rootView, "translationY", 0, DisplayUtils.dp(280), 0);

        ObjectAnimator backgroundAlphaAnimator = createAnimator(backgroundView, "alpha", 0, 0, 1);

        ObjectAnimator postAnimator = createAnimator(postStatusView, "translationY", 100, DisplayUtils.dp(230), 0);
        ObjectAnimator postAlphaAnimator = createAnimator(postStatusView, "alpha", 50, 0, 1);

        ObjectAnimator articleAnimator = createAnimator(postArticleView, "translationY", 150, DisplayUtils.dp(230), 0);
        ObjectAnimator articleAlphaAnimator = createAnimator(postArticleView, "alpha", 100, 0, 1);

        ObjectAnimator askAnimator = createAnimator(askView, "translationY", 150, DisplayUtils.dp(67), 0);
        ObjectAnimator askAlphaAnimator = createAnimator(askView, "alpha", 100, 0, 1);

        ObjectAnimator offerRewardAnimator = createAnimator(offerRewardView, "translationY", 200, DisplayUtils.dp(67), 0);
        ObjectAnimator offerRewardAlphaAnimator = createAnimator(offerRewardView, "alpha", 150, 0, 1);

        ObjectAnimator bonusAnimator = createAnimator(bonusView, "translationY", 250, DisplayUtils.dp(67), 0);
        ObjectAnimator bonusAlphaAnimator = createAnimator(bonusView, "alpha", 200, 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, backgroundAlphaAnimator,
                postAnimator, postAlphaAnimator,
                articleAnimator, articleAlphaAnimator,
                askAnimator, askAlphaAnimator,
                offerRewardAnimator, offerRewardAlphaAnimator,
                bonusAnimator, bonusAlphaAnimator);
        animatorSet.start();
    }

    private void initViews() {
        // Hidden entries use INVISIBLE rather than GONE, so they keep their space and the layout
        // of the other entries stays fixed.
        if (UserPrivilegePrefs.isNotMainlandIpTipShown()) {
            bonusView.setVisibility(View.VISIBLE);
        } else {
            bonusView.setVisibility(View.INVISIBLE);
        }

        if (UserPrivilegePrefs.isHkHighLevelAdShown()) {
            askView.setVisibility(View.VISIBLE);
        } else {
            askView.setVisibility(View.INVISIBLE);
        }

        postStatusView.setOnClickListener(this);
        postArticleView.setOnClickListener(this);
        askView.setOnClickListener(this);
        offerRewardView.setOnClickListener(this);
        bonusView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A logged-out user is sent to login, and the menu stays open without animating out.
        if (AccountManager.getInstance().needLogin()) {
            LoginRouter.navigate(this);
            return;
        }

        switch (v.getId()) {
            case R.id.tv_post:
                // 发表发帖入口(发帖)
                startPostStatus();
                break;
            case R.id.tv_ask:
                startAsk();
                break;
            case R.id.tv_topic:
                startTopic();
                break;
            case R.id.tv_image:
                startPickImage();
                break;
            case R.id.tv_article:
                startArticle();
                break;
            case R.id.tv_bonus:
                startBonus();
                break;
            case R.id.tv_offer_reward:
                startOfferReward();
                break;
            default:
                //do nothing
                break;

        }
        // Runs after every click that passes the login check, including ids with no action, so the
        // menu always closes.
        animateOut();
    }

    private void startPostStatus() {
        String targetArg = "发帖";
        trackClick(targetArg);
        Intent intent = new Intent(this, PostStatusActivity.class);
        // These screens share write type 3, the post-success flag, and the source. Image and topic
        // posting add their own boolean extra.
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_notify_post_success", notifyPostSuccess);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    private void startPickImage() {
        String targetArg = "发图";
        trackClick(targetArg);
        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_notify_post_success", notifyPostSuccess);
        intent.putExtra("extra_pick_image", true);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    private void startAsk() {
        String targetArg = "提问";
        trackClick(targetArg);
        // 直接进到用户搜索界面
        Intent intent = new Intent(this, UserSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", 1);
        bundle.putBoolean("extra_search_user_direct", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void startTopic() {
        String targetArg = "话题";
        trackClick(targetArg);
        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_notify_post_success", notifyPostSuccess);
        intent.putExtra("extra_post_topic", true);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    private void startArticle() {
        String targetArg = "长文";
        trackClick(targetArg);
        Intent intent = new Intent(this, RichTextActivity.class);
        startActivity(intent);
        //长文tag标识
        UserPrivilegePrefs.putBoolean4(AppEngine.getInstance().getContext(), "post_long_status_tag", true);
    }

    private void startBonus() {
        String targetArg = "红包";
        trackClick(targetArg);
        Intent intent = new Intent(this, BonusSendActivity.class);
        startActivity(intent);
    }

    private void startOfferReward() {
        String targetArg = "悬赏";
        trackClick(targetArg);
        Intent intent = new Intent(this, ReplierProfileActivity.class);
        intent.putExtra("extra_ui_mode", 2);
        intent.putExtra("extra_direct", true);
        startActivity(intent);
    }

    private void trackClick(String targetArg) {
        // Event 1108 with subtype 1 is a menu click; onCreate sends subtype 0 when the menu is
        // shown.
        TrackEvent trackEvent = new TrackEvent(1108, 1);
        trackEvent.put("source", source);
        trackEvent.put("name", targetArg);
        EventTracker.track(trackEvent);
    }

    protected void applyTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        }
    }
}
