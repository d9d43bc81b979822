/*
 * Bottom action bar for a status detail screen, showing a comment entry hint, a comment count
 * badge and retweet, like and share buttons with their counts. The constructor inflates the layout
 * and binds the annotated view fields; bindStatus then fills the views from a Status, using
 * updateCommentHint for the hint and the count helpers for the numbers. One shared click listener
 * must be set through setOnBottomMenuClickEvent before bindStatus, since bindStatus is where it is
 * attached. switchContentGroup swaps between two view groups with an animation.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.UserManager;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Status;
import com.sollenex.gear.account.AccountManager;

public class StatusDetailBottomMenu extends FrameLayout {

    private WeakHandler msgDispatcher;
    private View.OnClickListener clickListener;

    @BindView(R.id.bottom_menu_write_comment)
    RelativeLayout writeCommentView;

    @BindView(R.id.bottom_menu_comment_hint)
    TextView commentHintView;

    @BindView(R.id.bottom_menu_comment_container)
    FrameLayout commentContainer;

    @BindView(R.id.bottom_menu_comment_group)
    FrameLayout commentGroup;

    @BindView(R.id.bottom_menu_comment_count)
    ImageView commentCountView;

    @BindView(R.id.bottom_menu_content_group)
    FrameLayout contentGroup;

    @BindView(R.id.bottom_menu_retweet_status)
    FrameLayout reTweetView;

    @BindView(R.id.bottom_menu_retweet_count)
    TextView reTweetCountView;

    @BindView(R.id.bottom_menu_like_status)
    FrameLayout likeView;

    @BindView(R.id.bottom_menu_like_count)
    TextView likeCountView;

    @BindView(R.id.bottom_menu_like_icon)
    ImageView likeIcon;

    @BindView(R.id.bottom_menu_share)
    FrameLayout shareView;

    @BindView(R.id.bottom_menu_share_count)
    TextView shareCountView;

    public StatusDetailBottomMenu(@NonNull Context context) {
        this(context, null);
    }

    public StatusDetailBottomMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusDetailBottomMenu(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent and then added with MATCH_PARENT params, so the inflated root
        // fills this frame.
        final View rootView = LayoutInflater.from(context)
                .inflate(R.layout.status_detail_bottom_menu, null);
        this.addView(rootView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Must follow addView: binding looks up each @BindView id inside this view's tree and
        // throws if a required view is not found.
        ButterKnife.bind(this);
    }

    public void setHintText(String hint) {
        // Clears any left icon that updateCommentHint set and removes every "<br />" from the hint
        // before showing it.
        commentHintView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        commentHintView.setText(hint.replaceAll("<br />", ""));
    }

    public void updateCommentHint(Status status) {

        if (status == null) {
            return;
        }

        commentHintView.setCompoundDrawablePadding(5);
        commentHintView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.resolveThemeDrawable(R.attr.attr_icon_write_comment, getContext().getTheme()),
                null, null, null);
        // Index 0 of this array is the theme's level-2 text color; the array must be recycled,
        // which happens at the end of the method.
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_text_level2_color, R.attr.attr_icon_toolbar_liked, R.attr.attr_icon_toolbar_like
        });

        // Three cases: an unanswered status owned by the signed-in user prompts a reply and hides
        // retweet; a status with an offer prompts an answer; otherwise a saved comment draft, if
        // non-empty, replaces the default hint.
        if ("UNANSWERED".equals(StatusUtils.getAnswerState(status))
                && StatusUtils.getUserId(status) == AccountManager.getInstance()
                .getUserId()) {
            commentHintView.setTextColor(ResourceUtils.getColor(R.color.gld));
            commentHintView.setText(R.string.reply_answer);
            hideRetweet();
        } else if (status.getOffer() != null) {
            commentHintView.setText(R.string.write_answer);
            commentHintView.setTextColor(ResourceUtils.getColor(typedArray.getResourceId(0, 0)));
        } else {
            final String commentDraft = UserManager.getInstance().getCommentDraft();
            if (!TextUtils.isEmpty(commentDraft)) {
                commentHintView.setText(commentDraft);
            } else {
                commentHintView.setText(R.string.write_comment);
            }
            commentHintView.setTextColor(ResourceUtils.getColor(typedArray.getResourceId(0, 0)));
        }

        typedArray.recycle();
    }

    public void bindStatus(Status status) {

        if (status == null) {
            return;
        }

        // Share is only made visible here, never hidden, so for private statuses or signed-out
        // users it keeps whatever visibility it already has.
        if (UserManager.getInstance().isLoggedIn() && !status.isPrivate()) {
            shareView.setVisibility(View.VISIBLE);
        }

        updateCommentHint(status);

        setCommentCount(status.getCommentsCount());

        if (status.isPrivate()) {
            hideRetweet();
        } else {
            setCountText(reTweetCountView, status.getRetweetsCount());
        }
        setCountText(likeCountView, status.getLikeCount());

        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_text_level2_color, R.attr.attr_icon_toolbar_liked, R.attr.attr_icon_toolbar_like
        });

        // like state
        if (status.isLiked()) {
            // Index 1 is the liked icon and index 2 the unliked one; the second argument is the
            // fallback returned if the theme does not define the attribute.
            likeIcon.setImageResource(typedArray.getResourceId(1, 2));
            likeCountView.setTextColor(ResourceUtils.getColor(R.color.org));
        } else {
            likeIcon.setImageResource(typedArray.getResourceId(2, 2));
            setCountText(likeCountView, status.getLikeCount());
            likeCountView.setTextColor(ResourceUtils.resolveThemeColor(R.attr.attr_text_level2_color,
                    getContext().getTheme()));
        }
        // share count
        setCountText(shareCountView, status.getWeixinRetweetCount());

        typedArray.recycle();

        // Listeners are attached only here, so a listener set after bindStatus takes effect on the
        // next bindStatus call.
        if (clickListener != null) {
            writeCommentView.setOnClickListener(clickListener);
            likeView.setOnClickListener(clickListener);
            reTweetView.setOnClickListener(clickListener);
            commentContainer.setOnClickListener(clickListener);
            shareView.setOnClickListener(clickListener);
        }
    }

    /**
     * Zero or negative counts hide the view instead of showing 0.
     */
    private void setCountText(TextView countView, int counter) {
        if (counter > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(NumberFormatUtil.formatCount(counter));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * The comment count is rendered into a drawable and shown in an ImageView rather than as text;
     * non-positive counts hide it.
     */
    private void setCommentCount(int count) {
        if (count > 0) {
            Drawable drawable = DisplayUtils.createTextDrawable(NumberFormatUtil.formatCount(count), ResourceUtils.getResources());
            commentCountView.setImageDrawable(drawable);
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows exactly one of the two groups and plays an enter animation on the one being revealed.
     */
    public void switchContentGroup(boolean showContentView) {

        if (showContentView) {
            commentGroup.setVisibility(View.GONE);
            contentGroup.setVisibility(View.VISIBLE);
            contentGroup.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.bottom_menu_icon_push_bottom_in));
        } else {
            commentGroup.setVisibility(View.VISIBLE);
            contentGroup.setVisibility(View.GONE);
            commentGroup.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.bottom_menu_icon_push_top_in));
        }
    }

    public void setMsgDispatcher(WeakHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    public void setOnBottomMenuClickEvent(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called by bindStatus for private statuses and by updateCommentHint for the unanswered case.
     */
    public void hideRetweet() {
        reTweetView.setVisibility(View.GONE);
    }
}
