/*
 * Fills one comment row in a status's comment list. The row includes the author name with an
 * author or mutual-follow mark, remark, verification icons, time, disclaimer, text, attached
 * image, avatar, quoted reply, offer and reward state, reply count, dividers and like state. bind
 * first fills the views from the Comment, its PreparedShowObj and the parent Status, then attaches
 * click listeners that forward to a CommentCallback with the comment and position of that bind.
 * Most views get their visibility set in both branches of a check, so a recycled holder does not
 * keep it from an earlier comment. The verification icons need the name row's measured width, so
 * they are drawn at once when it is known and otherwise posted to run after layout.
 */
package com.sollenex.android.community.status.comment.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.StringUtils;
import com.sollenex.android.common.widget.SNBTextViewWithExpand;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.community.status.comment.adapter.listener.CommentCallback;
import com.sollenex.android.community.status.comment.inner.CommentViewHelper;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentViewHolder2 extends RecyclerView.ViewHolder {
    private View screenNameView;
    private TextView screenNameText;
    private TextView createdAtText;
    private RelativeLayout talkLine;
    private SnowBallTextView contentText;
    private TextView disclaimerText;
    private ImageView imageView;
    private ImageView gifImageView;
    private NetImageView profileImageView;
    private UserVerifiedIconsView verifiedIconsView;
    private TextView remarkText;
    private ImageView offerDispenseView;
    private View likeView;
    private ImageView moreActionView;
    private TextView replyMoreText;
    private View loadMoreView;
    private SNBTextViewWithExpand replyContentText;
    private TextView rewardCountText;
    private View bottomLine;

    /**
     * Placeholder drawable for attached images, chosen once in the constructor by night mode and
     * handed to StatusUtils.displayImage through loadImage.
     */
    private int defaultImageRes;

    /**
     * Every child view is looked up once here, so each bind only updates existing views.
     */
    public CommentViewHolder2(@NonNull View itemView) {
        super(itemView);

        screenNameView = itemView.findViewById(R.id.screenName_view);
        screenNameText = itemView.findViewById(R.id.screen_name);
        createdAtText = itemView.findViewById(R.id.created_at);
        talkLine = itemView.findViewById(R.id.comment_talk_line);
        contentText = itemView.findViewById(R.id.comment_text);
        disclaimerText = itemView.findViewById(R.id.comment_disclaimer_text);
        imageView = itemView.findViewById(R.id.comment_image);
        gifImageView = itemView.findViewById(R.id.comment_image_gif);
        profileImageView = itemView.findViewById(R.id.comment_profileImage);
        verifiedIconsView = itemView.findViewById(R.id.vImage);
        remarkText = itemView.findViewById(R.id.userRemark);
        offerDispenseView = itemView.findViewById(R.id.offer_dispense);
        likeView = itemView.findViewById(R.id.like_view);
        moreActionView = itemView.findViewById(R.id.more_action);
        replyMoreText = itemView.findViewById(R.id.more_reply);
        loadMoreView = itemView.findViewById(R.id.load_more_common_comment);
        replyContentText = itemView.findViewById(R.id.comment_reply_content);
        rewardCountText = itemView.findViewById(R.id.reward_count);
        bottomLine = itemView.findViewById(R.id.bottom_line);

        if (AppEngine.getInstance().isNightMode()) {
            defaultImageRes = R.drawable.default_logo_night;
        } else {
            defaultImageRes = R.drawable.default_logo;
        }
    }

    /**
     * Content is bound before listeners. The listeners capture this call's comment and position,
     * so each rebind replaces them with the new item's values.
     */
    public void bind(RecyclerView.Adapter adapter, CommentCallback callback, Status status,
            Comment comment,
            int position,
            int fontSizeSetting,
            boolean canDispenseOffer,
            boolean showCommentTalk) {
        bindComment(adapter, status, comment, position, fontSizeSetting, canDispenseOffer, showCommentTalk);

        bindClickListeners(comment, position, callback);
    }

    private void bindComment(RecyclerView.Adapter adapter, Status status, Comment comment, int position,
            int fontSizeSetting, boolean canDispenseOffer, boolean showCommentTalk) {
        // The load-more row is shown or hidden per comment, because the holder may be reused for a
        // comment without it.
        if (comment.showLoadMore()) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }

        if (comment.getUser() != null) {
            User user = comment.getUser();
            // A user id equal to the status author's id selects the author mark, which takes
            // precedence over the mutual-follow mark. A null status skips to the follow check. The
            // mutual mark needs both isFollowMe and isFollowing. Otherwise
            // StringUtils.formatScreenName gets the item view width, which Android reports as 0
            // before the first layout.
            if (status != null && user.getUserId() == status.getUserId()) {
                screenNameText.setText(SNBHtmlUtil.fromHtml(
                        user.getScreenName() + CommentNavigator.getAuthorMark(),
                        itemView.getContext(), screenNameText));
            } else if (user.isFollowMe() && user.isFollowing()) {
                screenNameText.setText(SNBHtmlUtil.fromHtml(user.getScreenName() + CommentNavigator.getMutualFollowMark(),
                        itemView.getContext(), screenNameText));
            } else {
                screenNameText.setText(StringUtils.formatScreenName(user, comment.getCreatedAt(), itemView.getWidth()));
            }

            if (!TextUtils.isEmpty(user.getRemark())) {
                // A non-empty remark is wrapped in parentheses, so a remark "abc" shows as
                // "(abc)".
                remarkText.setText(String.format(Locale.CHINA, "(%s)", user.getRemark()));
                remarkText.setVisibility(View.VISIBLE);
            } else {
                remarkText.setVisibility(View.GONE);
            }

            // Icons are hidden first so none from an earlier comment show while new ones wait. If
            // the name row is not measured yet (width 0), the work is posted to the name view's
            // queue so it runs after layout. The posted lambda reads comment.getUser() again when
            // it runs.
            verifiedIconsView.setVisibility(View.INVISIBLE);
            // 认证
            if (screenNameView.getMeasuredWidth() > 0) {
                showVerifiedIcons(comment.getUser().getVerifiedFlags());
            } else {
                screenNameText.post(() -> showVerifiedIconsDeferred(comment));
            }
        } else {
            screenNameText.setText("");
            remarkText.setVisibility(View.GONE);
            verifiedIconsView.setVisibility(View.INVISIBLE);
        }

        // PreparedShowObj holds values prepared before binding: formatted time, disclaimer and
        // text already converted from HTML. It is used without a null check, so it must exist when
        // bind is called.
        Comment.PreparedShowObj preparedShowObj = comment.getPreparedShowObj();

        createdAtText.setText(preparedShowObj.createdAtFormated);

        if (TextUtils.isEmpty(preparedShowObj.disclaimer)) {
            disclaimerText.setVisibility(View.GONE);
        } else {
            disclaimerText.setVisibility(View.VISIBLE);
            disclaimerText.setText(preparedShowObj.disclaimer);
        }

        if (TextUtils.isEmpty(preparedShowObj.textFromHtml)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(preparedShowObj.textFromHtml);
        }

        // Any non-empty URL shows the main image. The GIF view is an extra indicator shown only
        // when StatusUtils.isGif accepts the URL, and it is hidden again for non-GIF images on
        // reuse.
        String imageUrl = StatusUtils.getImageUrl(comment);

        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            if (StatusUtils.isGif(imageUrl)) {
                gifImageView.setVisibility(View.VISIBLE);
            } else {
                gifImageView.setVisibility(View.GONE);
            }

            loadImage(imageView, imageUrl, comment.getPicSizes());
        }

        // The avatar URL stays empty unless the user's default profile URL is non-empty, in which
        // case the 100-width image URL is used. loadProfileImage is called with the empty string
        // when there is no user.
        String imageUrlProfile = "";
        if (comment.getUser() != null
                && !TextUtils.isEmpty(comment.getUser().getProfileDefaultImageUrl())) {
            imageUrlProfile = comment.getUser().getProfileImageWidth_100();
        }

        ImageUtil.loadProfileImage(profileImageView, imageUrlProfile);

        // The comment text size is set in dip from fontSizeSetting on every bind, so a changed
        // setting applies to recycled rows.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getContentTextSize((fontSizeSetting)));

        if (comment.getReplyComment() != null) {
            replyContentText.setVisibility(View.VISIBLE);
            bindReply(status, comment, fontSizeSetting);
        } else {
            replyContentText.setVisibility(View.GONE);
        }

        // 悬赏
        boolean isMySelf = AccountManager.getInstance().getCurrentUserId() == comment.getUserId();

        // The dispense button needs all four conditions: the viewer may dispense, the comment is
        // not the viewer's own, the comment has no offer amount yet, and its item view type is not
        // 1.
        if (canDispenseOffer && !isMySelf && comment.getOfferAmount() == 0
                && adapter.getItemViewType(position) != 1) {
            offerDispenseView.setVisibility(View.VISIBLE);
        } else {
            offerDispenseView.setVisibility(View.GONE);
        }

        // Offer amounts are kept in hundredths and divided by 100.0 for display, so 1250 is
        // formatted as 12.5. A positive offer with no reward users shows only the amount, and the
        // dispense button is set hidden there as well.
        if (comment.getOfferAmount() > 0) {
            rewardCountText.setVisibility(View.VISIBLE);
            String showRewardText;
            if (comment.getRewardUserCount() > 0) {
                showRewardText = String.format(Locale.CHINA,
                        ResourceUtils.getString(R.string.status_detail_reward_money_and_user_count),
                        comment.getOfferAmount() / 100.0, comment.getRewardUserCount());
            } else {
                showRewardText = String.format(Locale.CHINA,
                        ResourceUtils.getString(R.string.status_detail_reward_money),
                        comment.getOfferAmount() / 100.0);

                offerDispenseView.setVisibility(View.GONE);
            }
            rewardCountText.setText(showRewardText);
        } else if (comment.getRewardUserCount() > 0) {
            rewardCountText.setVisibility(View.VISIBLE);
            String showRewardText = String.format(Locale.CHINA,
                    ResourceUtils.getString(R.string.status_detail_reward_user_count),
                    comment.getRewardUserCount());

            if (comment.getUserId() == AccountManager.getInstance().getCurrentUserId()) {
                showRewardText = String.format(Locale.CHINA,
                        ResourceUtils.getString(R.string.status_detail_reward_user_count_and_money),
                        comment.getRewardUserCount(), comment.getRewardAmount() / 100f);
            }

            rewardCountText.setText(showRewardText);
        } else {
            rewardCountText.setVisibility(View.GONE);
        }

        bindReplyCount(comment);

        // The last row, with the talk line enabled, keeps its bottom divider INVISIBLE rather than
        // GONE, so the space stays. The talk line shows on every row except the last, and only
        // when showCommentTalk is set. With 5 items, position 4 hides both the divider and the
        // talk line.
        if (position == adapter.getItemCount() - 1 && showCommentTalk) {
            bottomLine.setVisibility(View.INVISIBLE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }

        if (showCommentTalk && position != adapter.getItemCount() - 1) {
            talkLine.setVisibility(View.VISIBLE);
        } else {
            talkLine.setVisibility(View.INVISIBLE);
        }

        CommentViewHelper.updateLikeView(likeView, comment, false);
    }

    /**
     * Each bind sets fresh listeners on the same views, replacing the previous comment's handlers.
     * The load-more row passes the clicked view straight to callback.onItemClick. The others go
     * through a dispatch helper that also carries the comment.
     */
    private void bindClickListeners(Comment comment, int position, CommentCallback callback) {
        likeView.setOnClickListener(view -> dispatchLikeClick(callback, comment, view));

        profileImageView.setOnClickListener(view -> dispatchProfileClick(callback, comment, view));

        screenNameText.setOnClickListener(view -> dispatchNameClick(callback, comment, view));

        moreActionView.setOnClickListener(view -> dispatchMoreClick(callback, comment, view));

        replyMoreText.setOnClickListener(view -> dispatchReplyClick(callback, comment, view));

        itemView.setOnClickListener(view -> dispatchItemClick(callback, comment, position, view));

        loadMoreView.setOnClickListener(callback::onItemClick);

        imageView.setOnClickListener(view -> dispatchImageClick(callback, comment, view));

        offerDispenseView.setOnClickListener(view -> dispatchOfferClick(callback, comment, view));
    }

    /**
     * Each dispatch helper forwards one click to a single CommentCallback method. Most of them
     * ignore the view argument.
     */
    private static void dispatchLikeClick(CommentCallback callback, Comment comment, View view) {
        callback.onLikeClick(view, comment);
    }

    private static void dispatchProfileClick(CommentCallback callback, Comment comment, View view) {
        callback.onDeleteClick(comment);
    }

    private static void dispatchNameClick(CommentCallback callback, Comment comment, View view) {
        callback.onBlockClick(comment);
    }

    private static void dispatchMoreClick(CommentCallback callback, Comment comment, View view) {
        callback.onReportClick(comment);
    }

    private static void dispatchReplyClick(CommentCallback callback, Comment comment, View view) {
        callback.onTopClick(comment);
    }

    private static void dispatchItemClick(CommentCallback callback, Comment comment, int position,
            View view) {
        callback.onReplyClick(comment, position);
    }

    /**
     * Passes the imageView field instead of the view argument. The two are the same object,
     * because only imageView gets this listener.
     */
    private void dispatchImageClick(CommentCallback callback, Comment comment, View view) {
        callback.onItemLongClick(imageView, comment);
    }

    private static void dispatchOfferClick(CommentCallback callback, Comment comment, View view) {
        callback.onShareClick(comment);
    }

    /**
     * Runs from the posted task after the name row has had a layout pass. The comment's user must
     * still be non-null, which bindComment checked before posting.
     */
    private void showVerifiedIconsDeferred(Comment comment) {
        showVerifiedIcons(comment.getUser().getVerifiedFlags());
    }

    /**
     * The reply text is rebuilt only when the tag differs from the reply comment's id, since the
     * tag holds the id of the reply last built. Rebinding the same reply keeps the existing spans
     * and span listeners, while expand state and font size are applied every time. Long.parseLong
     * reads back the id stored by setTag.
     */
    private void bindReply(Status status, Comment comment, int fontSizeSetting) {
        Comment replyComment = comment.getReplyComment();
        replyContentText.setExpand(comment.isExpanded());

        replyContentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getReplyTextSize((fontSizeSetting)));

        if (replyContentText.getTag() == null
                || Long.parseLong(replyContentText.getTag()
                .toString()) != replyComment.getId()) {
            Spanned content = buildReplyText(status, replyComment, replyContentText, fontSizeSetting);
            replyContentText.setText(content);
            replyContentText.setTag(replyComment.getId());

            replyContentText.setVisibility(View.VISIBLE);

            // These listeners only record the state on the Comment, so a later bind restores it
            // through setExpand.
            replyContentText.setOnExpandSpanClickListener(view -> expandReply(comment, view));
            replyContentText.setOnFoldSpanClickListener(view -> foldReply(comment, view));
        }
    }

    private static void expandReply(Comment comment, View view) {
        comment.setExpanded(true);
    }

    private static void foldReply(Comment comment, View view) {
        comment.setExpanded(false);
    }

    private void bindReplyCount(Comment comment) {
        // A count of 3 is formatted into the more-replies string with Locale.CHINA. Zero or a
        // negative count hides the row.
        if (comment.getReplyCount() > 0) {
            replyMoreText.setVisibility(View.VISIBLE);
            replyMoreText.setText(String
                    .format(Locale.CHINA, ResourceUtils.getString(R.string.status_detail_comment_more_comment),
                            comment.getReplyCount()));
        } else {
            replyMoreText.setVisibility(View.GONE);
        }
    }

    private void loadImage(ImageView iv, String imageUrl, List<PicSize> picSizes) {
        StatusUtils.displayImage(iv, imageUrl, picSizes, defaultImageRes);
    }

    /**
     * 构建回复文本
     */
    private Spanned buildReplyText(Status status, Comment comment, TextView tv, int fontSizeSetting) {
        // Builds an HTML string of name prefix, reply text and optional image link, then converts
        // it to spans sized for replies. The template's full-width colon is replaced by the author
        // mark plus separator, or by the mutual mark plus separator, checking author first.
        // Otherwise the template is used as is. With no user, the prefix is empty.
        String nameStr = "";
        if (comment.getUser() != null) {
            String template = ResourceUtils.getString(R.string.reply_user_name_receive);
            if (status != null && status.getUserId() == comment.getUser().getUserId()) {
                // 被回复者是帖子作者，加作者标识
                template = template.replace("：",
                        CommentNavigator.getAuthorMark() + CommentNavigator.getSeparatorMark());
            } else if (comment.getUser().isFollowing()
                    && comment.getUser().isFollowMe()) {
                // 互相关注，加互关标识
                template = template.replace("：",
                        CommentNavigator.getMutualFollowMark() + CommentNavigator.getSeparatorMark());
            }

            nameStr = String.format(template, comment.getUser().getScreenName());
        }

        String imageStr = "";
        // When the reply has an image, the view-image resource string is filled with its URL and
        // appended after the text.
        if (!TextUtils.isEmpty(StatusUtils.getImageUrl(comment))) {
            imageStr = String
                    .format(ResourceUtils.getString(R.string.view_image),
                            StatusUtils.getImageUrl(comment));
        }

        String replyText = nameStr + comment.getText() + imageStr;

        // The HTML font scale here and the dip size set in bindReply both come from the same
        // fontSizeSetting, through separate FontSizeUtil methods.
        int fontSizeScale = FontSizeUtil.getReplyHtmlFontSize(fontSizeSetting);

        return SNBHtmlUtil.fromHtmlWithFontSize(replyText, itemView.getContext(), tv, fontSizeScale);
    }

    private void showVerifiedIcons(ArrayList<UserVerifiedType> verifiedTypes) {
        // 认证
        int maxWidth = screenNameView.getMeasuredWidth() - screenNameText.getMeasuredWidth();
        // The icons may use only the width left after the name text. A 600 px row with a 450 px
        // name leaves 150 px. Both widths come from the last measure pass, which is why callers
        // wait for a non-zero row width.
        verifiedIconsView.setMaxWidth(maxWidth);

        verifiedIconsView.setVerifiedTypes(verifiedTypes);
        verifiedIconsView.setVisibility(View.VISIBLE);
    }
}
