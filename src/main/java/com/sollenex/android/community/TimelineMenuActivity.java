/*
 * Shows a transparent full-screen menu of seven posting actions that slide into place one after
 * another and slide back out before the screen closes. onCreate binds the views, and setupViews
 * hides every action view and registers a layout listener on each. Once all of them have reported
 * a measured rect, the handler computes the shared vertical offset and starts a chain in which
 * each item's animation posts a delayed message that starts the next item. Closing runs the same
 * chain with the movement reversed, and the last item's end listener finishes the activity.
 * Tapping an action opens the matching editor, or the login screen for anonymous users.
 */
package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.base.ActivityStatusBarHelper;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖对话框
 * <p/>
 */
public class TimelineMenuActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes for the handler: IN and OUT advance the staggered chain by one item, IN_START
     * starts the entry from the first item, and VIEW_LAIDOUT rechecks whether every item has been
     * measured.
     */
    private static final int TAG_ANIM_IN = 100;
    private static final int TAG_ANIM_OUT = 101;
    private static final int TAG_ANIM_IN_START = 99;
    private static final int TAG_VIEW_LAIDOUT = 102;
    /**
     * Length in ms of each item's main slide; the bounce steps use a third of it (50 ms), and the
     * stagger between items uses it divided by the item count.
     */
    private static final int TRANSLATION_DURATION_ALL = 150;
    /**
     * Overshoot in pixels above the resting position at the top of the bounce.
     */
    private static final float ANTICIPATION = 5;
    /**
     * The cast applies to ANTICIPATION before the multiplication, giving 10 pixels that the slide
     * travels past the rest position before bouncing back.
     */
    private static final int DISTANCE_OFFSET = (int) ANTICIPATION * 2;

    @BindView(R.id.rl_root)
    RelativeLayout rootView;
    @BindView(R.id.tv_post)
    TextView postStatusView;
    @BindView(R.id.tv_article)
    TextView postArticleView;
    @BindView(R.id.tv_bonus)
    TextView bonusView;
    @BindView(R.id.tv_ask)
    TextView askView;
    @BindView(R.id.tv_offer_reward)
    TextView offerRewardView;
    @BindView(R.id.ib_close)
    ImageButton closeView;
    @BindView(R.id.tv_image)
    TextView postImageView;
    @BindView(R.id.tv_topic)
    TextView topicView;

    private DecelerateInterpolator interpolator;
    /**
     * Vertical distance each item moves from its laid-out top; set once by computeMoveY after all
     * items are measured, and reused by both the entry and exit animations.
     */
    private int moveY;
    /**
     * True when the launching source is "htl"; forwarded to the post editors as the
     * notify-on-success flag.
     */
    private boolean fromHtl;
    /**
     * Animated items in display order; an item's index in this list sets its start order and
     * decides which item also rotates the close button.
     */
    private List<AnimTarget> items = new ArrayList<>();
    private String source;

    /**
     * Created on the thread that constructs the activity, so messages, including the delayed chain
     * steps, run on that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_ANIM_IN_START:
                    startInAnimation();
                    break;
                case TAG_ANIM_IN:
                    // arg1 holds the index of the item just started, so the next item is started
                    // until the end of the list is reached.
                    int n = msg.arg1 + 1;
                    if (n < items.size()) {
                        animateIn(items.get(n));
                    }
                    break;
                case TAG_ANIM_OUT:
                    // The exit chain advances the same way as the entry chain.
                    n = msg.arg1 + 1;
                    if (n < items.size()) {
                        animateOut(items.get(n));
                    }
                    break;
                case TAG_VIEW_LAIDOUT:
                    checkAllLaidOut();
                    break;
            }
        }
    };

    /**
     * Attached only to the last item's exit animation, so the activity finishes once the final
     * item has faded out.
     */
    private Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            exitActivity();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night theme must be set before the content view is inflated, so it runs ahead of
        // super.onCreate and setContentView.
        applyTheme();
        ActivityStatusBarHelper.applyDarkStatusBarColor(this);
        // A transparent window background lets the previous screen show behind the menu.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timeline_menu);
        StatusBarHelper.setTranslucentStatus(this);

        source = getIntent().getStringExtra("extra_source");
        // equals is called on the literal, so a missing extra yields false instead of throwing.
        fromHtl = "htl".equals(source);

        // Views must be bound before setupViews, which reads every bound field.
        ButterKnife.bind(this);

        setupViews();

        // Logs that the menu was opened, with the launching source; clicks log the same event id
        // with a second argument of 1.
        TrackEvent e = new TrackEvent(1108, 0);
        e.addProperty("source", source);
        EventTracker.track(e);
    }

    private void setupViews() {
        collectAnimTargets();

        // Top padding equal to the status bar height keeps the content below the translucent
        // status bar.
        rootView.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
        for (AnimTarget target : items) {
            target.view.setOnClickListener(this);
            // Items start fully transparent, so nothing shows before the entry animation fades
            // them in.
            target.view.setAlpha(0);
        }
        // INVISIBLE rather than GONE keeps the view's space and still lets it be laid out, so its
        // layout listener fires and the all-laid-out check can complete.
        if (AppPreferences.getBonusSwitch(false)) {
            bonusView.setVisibility(View.VISIBLE);
        } else {
            bonusView.setVisibility(View.INVISIBLE);
        }
        if (AppPreferences.getPaidMentionAvailability(true)) {
            askView.setVisibility(View.VISIBLE);
        } else {
            askView.setVisibility(View.INVISIBLE);
        }

        interpolator = new DecelerateInterpolator();

        registerLayoutListeners();
    }

    /**
     * Wraps each action view with an empty rect that is filled on layout; the add order fixes the
     * animation order, with the status item first, whose height also drives computeMoveY.
     */
    private void collectAnimTargets() {
        AnimTarget animObject = new AnimTarget();
        animObject.view = postStatusView;
        animObject.rect = new Rect();

        AnimTarget animObject2 = new AnimTarget();
        animObject2.view = postImageView;
        animObject2.rect = new Rect();

        AnimTarget animObject3 = new AnimTarget();
        animObject3.view = postArticleView;
        animObject3.rect = new Rect();

        AnimTarget animObject4 = new AnimTarget();
        animObject4.view = askView;
        animObject4.rect = new Rect();

        AnimTarget animObject5 = new AnimTarget();
        animObject5.view = offerRewardView;
        animObject5.rect = new Rect();

        AnimTarget animObject6 = new AnimTarget();
        animObject6.view = bonusView;
        animObject6.rect = new Rect();

        AnimTarget animObject7 = new AnimTarget();
        animObject7.view = topicView;
        animObject7.rect = new Rect();

        items.add(animObject);
        items.add(animObject2);
        items.add(animObject3);
        items.add(animObject4);
        items.add(animObject5);
        items.add(animObject6);
        items.add(animObject7);
    }

    /**
     * 监听所有view的绘制完成
     */
    private void registerLayoutListeners() {
        for (final AnimTarget target : items) {
            target.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Records the view's on-screen bounds, whose top is used as the starting and
                    // ending Y of its slide.
                    target.view.getGlobalVisibleRect(target.rect);
                    Logger.INSTANCE.d("getViewRectInfo animObject.mView = " + target.rect.toString());
                    // The listener removes itself, so later layout passes do not overwrite the
                    // rect or repost the check.
                    target.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    target.laidOut = true;
                    // Dropping any pending check before posting merges several layouts in the same
                    // pass into a single checkAllLaidOut call.
                    handler.removeMessages(TAG_VIEW_LAIDOUT);
                    Message msg = handler.obtainMessage(TAG_VIEW_LAIDOUT);
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 计算按钮移入时的垂直位移
     */
    private void computeMoveY() {
        // Half of the space left after the status bar, two item heights and a 34 dp margin; e.g.
        // screen 1920, status bar 72, item height 300 and 34 dp = 102 px give (1920 - 72 - 600 -
        // 102) / 2 = 573, using integer division.
        this.moveY = (DisplayUtils.getScreenHeight(getApplicationContext())
                - DisplayUtils.getStatusBarHeight(getApplicationContext())
                - items.get(0).rect.height() * 2
                - (int) DisplayUtils.dpToPx(34.0F)) / 2;
        Logger.INSTANCE.d("initViewRectInfo mMoveY = " + moveY);
    }

    /**
     * Runs after each layout report and returns until the last item has reported, so the offset
     * and the entry chain start only after every rect is known.
     */
    private void checkAllLaidOut() {
        for (AnimTarget target : items) {
            if (!target.laidOut) {
                return;
            }
        }
        computeMoveY();
        //all laidout, kicks off the animation
        startInAnimation();
    }

    private void startInAnimation() {
        // Entry starts from index 0; every following item is started by the handler chain.
        animateIn(items.get(0));
    }

    /**
     * 依次显示
     */
    private void animateIn(AnimTarget animTarget) {
        // The index decides whether the close button also rotates, and it is passed to the handler
        // so the chain knows which item comes next.
        int index = items.indexOf(animTarget);
        //动画由两个元素顺序组成：
        // (1)根据animTarget移动位置并显示,150ms
        // (2)原地上下跳,100ms
        AnimatorSet animatorSet1 = new AnimatorSet();
        // Slides from the captured top to 10 px beyond the rest position (top + moveY) while
        // fading in; with top 1500 and moveY 573, Y goes from 1500 to 2083, then to 2068, then
        // settles at 2073.
        AnimatorSet.Builder builder = animatorSet1.play(ObjectAnimator.ofFloat(animTarget.view, View.Y,
                        animTarget.rect.top,
                        animTarget.rect.top + moveY + DISTANCE_OFFSET))
                .with(ObjectAnimator.ofFloat(animTarget.view, View.ALPHA,
                        0, 1));
        if (index == 0) {
            // Only the first item rotates the close button, so it turns 90 degrees once per entry
            // instead of once per item.
            builder.with(ObjectAnimator.ofFloat(closeView, View.ROTATION, 0, 90));
        }

        animatorSet1.setInterpolator(interpolator);
        animatorSet1.setDuration(TRANSLATION_DURATION_ALL);

        ObjectAnimator animUp = ObjectAnimator
                .ofFloat(animTarget.view, View.Y,
                        animTarget.rect.top + moveY + DISTANCE_OFFSET,
                        animTarget.rect.top + moveY - ANTICIPATION);
        animUp.setDuration(TRANSLATION_DURATION_ALL / 3);
        animUp.setInterpolator(interpolator);

        ObjectAnimator animDown = ObjectAnimator
                .ofFloat(animTarget.view, View.Y,
                        animTarget.rect.top + moveY - ANTICIPATION,
                        animTarget.rect.top + moveY);
        animDown.setDuration(TRANSLATION_DURATION_ALL / 3);
        animDown.setInterpolator(interpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        // Slide, rise and settle run back to back, for 150 + 50 + 50 = 250 ms per item.
        animatorSet.playSequentially(animatorSet1, animUp, animDown);

        animatorSet.start();

        Message msg = handler.obtainMessage(TAG_ANIM_IN);
        msg.arg1 = index;
        // The next item starts after 150 / 7 = 21 ms (integer division), so the seventh starts
        // about 126 ms after the first while earlier items are still moving.
        handler.sendMessageDelayed(msg, TRANSLATION_DURATION_ALL / items.size());
    }

    /**
     * Bound through the annotation when ButterKnife.bind runs; starts the exit chain from the
     * first item.
     */
    @OnClick({R.id.tv_post, R.id.ib_close})
    public void startOutAnimation() {
        animateOut(items.get(0));
    }

    /**
     * 依次隐藏
     */
    private void animateOut(AnimTarget animObject) {
        int index = items.indexOf(animObject);
        AnimatorSet animatorSet = new AnimatorSet();
        // Reverses the move from the rest position back to the captured top while fading out, with
        // no bounce.
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(animObject.view, View.Y,
                        animObject.rect.top + moveY,
                        animObject.rect.top))
                .with(ObjectAnimator.ofFloat(animObject.view, View.ALPHA,
                        1, 0));
        if (index == 0) {
            builder.with(ObjectAnimator.ofFloat(closeView, View.ROTATION,
                    90, 0));
        }

        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(TRANSLATION_DURATION_ALL);
        // Only the last item carries the finishing listener; it starts about 126 ms in and ends at
        // about 276 ms, after every earlier item has finished.
        if (index + 1 == items.size()) {
            animatorSet.addListener(animListener);
        }
        animatorSet.start();

        Message msg = handler.obtainMessage(TAG_ANIM_OUT);
        msg.arg1 = index;
        handler.sendMessageDelayed(msg, TRANSLATION_DURATION_ALL / items.size());
    }

    @Override
    public void onBackPressed() {
        // Finishes with the fade transition before the default back handling runs.
        exitActivity();
        super.onBackPressed();
    }

    private void exitActivity() {
        finish();
        // The transition override takes effect because it is called right after finish.
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    @Override
    public void onClick(View v) {
        // Anonymous users are sent to login, and the menu stays open.
        if (AccountManager.getInstance().isAnonymous()) {
            LoginRouter.showLogin(this);
            return;
        }

        // Each action opens its screen and then closes the menu at once, skipping the exit
        // animation.
        switch (v.getId()) {
            case R.id.tv_post:
                openPostStatus();
                exitActivity();
                break;
            case R.id.tv_article:
                openRichText();
                exitActivity();
                break;
            case R.id.tv_bonus:
                openBonus();
                exitActivity();
                break;
            case R.id.tv_ask:
                openAskUser();
                exitActivity();
                break;
            case R.id.tv_offer_reward:
                openOffer();
                exitActivity();
                break;
            case R.id.tv_image:
                openPostImage();
                exitActivity();
                break;
            case R.id.tv_topic:
                openTopic();
                exitActivity();
                break;
        }
    }

    private void openPostStatus() {
        logClick("发帖");
        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        // Write type 3 and the source are shared with the image and topic entries, which differ
        // only by one extra flag.
        intent.putExtra("extra_notify_post_success", fromHtl);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    private void openPostImage() {
        logClick("发图");
        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_notify_post_success", fromHtl);
        intent.putExtra("extra_pick_image", true);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    private void openAskUser() {
        logClick("提问");
        Intent intent = new Intent(this, UserSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", 1);
        bundle.putBoolean("extra_search_user_direct", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openRichText() {
        logClick("长文");
        startActivity(new Intent(this, RichTextActivity.class));
        // Sets the preference flag only on this path, after the long-article editor has been
        // started.
        AppPreferences.putBoolean("post_long_status_tag", true);
    }

    private void openBonus() {
        logClick("红包");
        startActivity(new Intent(this, BonusSendActivity.class));
    }

    private void openOffer() {
        logClick("悬赏");
        Intent intent = new Intent(this, ReplierProfileActivity.class);
        intent.putExtra("extra_ui_mode", 2);
        intent.putExtra("extra_direct", true);
        startActivity(intent);
    }

    private void openTopic() {
        logClick("话题");
        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_notify_post_success", fromHtl);
        intent.putExtra("extra_post_topic", true);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    /**
     * Logs a click with the launching source and the Chinese label of the tapped entry.
     */
    private void logClick(String type) {
        TrackEvent e = new TrackEvent(1108, 1);
        e.addProperty("source", source);
        e.addProperty("name", type);
        EventTracker.track(e);
    }

    /**
     * Sets the night theme only when night mode is on; otherwise the activity keeps its declared
     * theme.
     */
    protected void applyTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        }
    }

    /**
     * Per-item animation state: the view, its on-screen bounds captured on first layout, and
     * whether that capture has happened.
     */
    private class AnimTarget {
        View view;
        Rect rect;
        boolean laidOut;
    }
}
