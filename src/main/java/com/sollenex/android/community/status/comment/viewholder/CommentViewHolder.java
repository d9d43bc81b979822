/*
 * Binds an ad-style comment row. Each bind records a tracking event and an ad impression, then
 * fills the author's name, time, avatar, source label, text and image. Row taps and close taps are
 * forwarded, with the bound comment, to the given CommentCallbacks.CommentPresenter.
 */
package com.sollenex.android.community.status.comment.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.status.comment.callback.CommentCallbacks;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private TextView screenNameView;

    private TextView createdAtView;

    private NetImageView avatarView;

    private TextView adTitleView;

    private NetImageView adImageView;
    private TextView markAdView;

    private ImageView adCloseView;

    public CommentViewHolder(@NonNull View itemView) {
        super(itemView);
        screenNameView = itemView.findViewById(R.id.screen_name);
        createdAtView = itemView.findViewById(R.id.created_at);
        avatarView = itemView.findViewById(R.id.comment_profileImage);
        adTitleView = itemView.findViewById(R.id.ad_card_title);
        adImageView = itemView.findViewById(R.id.ad_card_image);
        adCloseView = itemView.findViewById(R.id.ad_card_close);
        markAdView = itemView.findViewById(R.id.mark_ad);
    }

    /**
     * Tracking and the impression report happen on every call, so the number of events sent
     * follows how often the adapter binds this row, not how many comments exist.
     */
    public void bind(Comment comment, CommentCallbacks.CommentPresenter presenter) {
        EventTracker.track(new TrackEvent(1001, 7));
        AdManager.getInstance().reportAdShow(comment.getStatusId());
        bindContent(comment);
        bindClickListeners(comment, presenter);
    }

    private void bindContent(Comment comment) {
        screenNameView.setText(comment.getUser().getScreenName());
        createdAtView.setText(DateUtils.format(comment.getCreatedAt()));
        ImageUtil.loadAvatar(avatarView, comment.getUser().getProfileOriginImageUrl());
        markAdView.setText(comment.getSource());
        adTitleView.setText(comment.getText());
        // The image height is one third of the screen width minus 76 dp. For example, a 1080 px
        // screen at density 3 loses 228 px, leaving 852 px and a height of 284 px.
        double width =(double) (DisplayUtils.getScreenWidth(AppEngine.getInstance().getAppContext())- DisplayUtils.dpToPx(76))/3;
        ViewGroup.LayoutParams LP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)width);
        adImageView.setLayoutParams(LP);
        // The same night-aware placeholder is used both while loading and when loading fails.
        int placeHolder = !AppEngine.getInstance().isNightMode() ? R.drawable.default_logo :
                R.drawable.default_logo_night;
        adImageView.setPlaceHolderImage(ResourceUtils.getDrawable(placeHolder));
        adImageView.setFailImage(ResourceUtils.getDrawable(placeHolder));
        adImageView.setImageUrl(StatusUtils.getImageUrl(comment));

    }

    private void bindClickListeners(Comment comment, CommentCallbacks.CommentPresenter presenter) {
        // Listeners are set again on every bind, so the lambdas hold the comment currently shown
        // and a reused row does not act on an earlier comment.
        itemView.setOnClickListener(view -> dispatchOpenComment(presenter, comment, view));
        adCloseView.setOnClickListener(view -> dispatchCloseAd(presenter, comment, view));
    }

    /**
     * Only the comment reaches the presenter; the tapped view is not passed on.
     */
    private static void dispatchOpenComment(CommentCallbacks.CommentPresenter presenter, Comment comment, View view) {
        presenter.onOpenComment(comment);
    }

    private static void dispatchCloseAd(CommentCallbacks.CommentPresenter presenter, Comment comment, View view) {
        presenter.onCloseAd(comment);
    }
}
