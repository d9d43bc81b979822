/*
 * Fills each row of a comment list with one Comment: author name and remark, time, text, optional
 * image, like button, avatar, and a quoted block. The quoted block shows either the comment being
 * replied to or its parent status. getView reuses a ViewHolder kept in the row tag and rebuilds
 * the comment's PreparedShowObj on every bind. It then attaches click listeners that capture that
 * row's comment, replacing the ones from the previous binding. A like click changes the comment's
 * count and liked flag locally as soon as the request is sent; the response callback only shows
 * toasts.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.ImageCallback;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.StringUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.imagebrowse.ImageBrowser;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class CommentReplyListAdapter extends BaseGroupAdapter<Comment> {

    /**
     * Used as the start context for the status detail screen and passed to
     * CommentNavigator.replyComment.
     */
    private AppBaseActivity activity;

    public CommentReplyListAdapter(AppBaseActivity activity) {
        super(activity, R.layout.cmy_list_item_comment_reply);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies the row view. A null tag marks a row that has no holder yet,
        // while a reused row already carries its ViewHolder in the tag.
        convertView = super.getView(position, convertView, parent);

        final Comment comment = (Comment) getItem(position);

        ViewHolder viewHolder;
        if (convertView.getTag() == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (comment.getUser() != null) {
            User user = comment.getUser();
            // The formatter gets the creation time and the row's current pixel width along with
            // the user.
            String userName = StringUtils.formatUserName(user, comment.getCreatedAt(),
                    convertView.getWidth());

            // The mutual-follow tag is appended only when both flags are true. The result is
            // parsed as HTML on the next line, so the tag may carry markup.
            if (comment.getUser().isFollowing() && comment.getUser().isFollowMe())
                userName = userName + CommentNavigator.getMutualFollowTag();

            viewHolder.commentUserName.setText(SNBHtmlUtil.fromHtml(userName, getContext()));

            if (!TextUtils.isEmpty(user.getRemark())) {
                // A remark of Bob is shown as (Bob); an empty or null remark hides the view
                // instead.
                viewHolder.commentUserRemark.setText(String.format(Locale.CHINA, "(%s)", user.getRemark()));
                viewHolder.commentUserRemark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentUserRemark.setVisibility(View.GONE);
            }
        }

        // Overwrites any earlier PreparedShowObj, so the created-at and text values below always
        // come from this call.
        prepareShowObj(comment);
        final Comment.PreparedShowObj preparedShowObj = comment.getPreparedShowObj();

        viewHolder.commentCreatedAt.setText(preparedShowObj.createdAtFormated);

        // textFromHtml stays null when the comment has no text. TextUtils.isEmpty treats that null
        // as empty, so the view is hidden.
        if (TextUtils.isEmpty(preparedShowObj.textFromHtml)) {
            viewHolder.commentText.setVisibility(View.GONE);
        } else {
            viewHolder.commentText.setVisibility(View.VISIBLE);
            viewHolder.commentText.setText(preparedShowObj.textFromHtml);
        }

        // An empty image URL hides both the picture and its GIF badge. Otherwise the badge is
        // shown only when the URL is recognised as a GIF.
        if (TextUtils.isEmpty(StatusUtils.getCommentImageUrl(comment))) {
            viewHolder.commentImage.setVisibility(View.GONE);
            viewHolder.commentImageGif.setVisibility(View.GONE);
        } else {
            viewHolder.commentImage.setVisibility(View.VISIBLE);
            if (StatusUtils.isGif(StatusUtils.getCommentImageUrl(comment))) {
                viewHolder.commentImageGif.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentImageGif.setVisibility(View.GONE);
            }
            loadImageWithSizes(viewHolder.commentImage, StatusUtils.getCommentImageUrl(comment), comment.getPicSizes());
        }
        // The image position is measured at click time, so the browser starts from where the image
        // is on screen at that moment. The listener is set even when the image is hidden.
        viewHolder.commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlShow = StatusUtils.getCommentImageUrl(comment);
                ArrayList<ImageViewPosition> imgPositions = new ArrayList<>();
                imgPositions.add(buildImagePosition(StatusUtils.getCommentImageUrl(comment), viewHolder.commentImage));
                ImageBrowser.with(getContext()).builder().currentUrl(urlShow).url(urlShow).positions(imgPositions).show();
                EventTracker.track(new TrackEvent(1000, 44));
            }
        });

        viewHolder.replyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login redirect needs both an anonymous account and an Activity context. If
                // either is false, the else branch runs and opens the reply flow.
                if (AccountManager.getInstance().isAnonymous() && getContext() instanceof Activity) {
                    LoginRouter.toLogin((Activity) getContext());
                } else {
                    CommentNavigator.replyComment(comment, comment.getStatus(), activity);
                    EventTracker.track(new TrackEvent(1804, 2));
                }
            }
        });

        // 点赞
        updateLikeView(viewHolder.likeView, comment, false);
        // The like state is first drawn without animation, so rebinding a row never plays it. The
        // listener then closes over this row's comment.
        bindLikeClick(viewHolder.likeView, comment);

        // 头像
        String profileUrl = "";
        // The 100-pixel avatar URL is used only when the default profile image URL is non-empty.
        // In every other case loadAvatar receives an empty string.
        if (comment.getUser() != null) {
            if (!TextUtils.isEmpty(comment.getUser().getProfileDefaultImageUrl())) {
                profileUrl = comment.getUser().getProfileImageWidth_100();
            }
        }
        ImageUtil.loadAvatar(viewHolder.commentUserProfile, profileUrl);
        viewHolder.commentUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), UserProfileActivity.class);
                intent.putExtra("extra_user", comment.getUser());
                getContext().startActivity(intent);
            }
        });

        // Only set when comment.getUser() is non-null.
        if (comment.getUser() != null) {
            // Verified flags are updated only for comments that have a user.
            viewHolder.commentVerifiedIcons.setVerifiedFlags(comment.getUser().getVerifiedFlags());
        }

        // A reply comment takes priority over the status. A comment carrying both shows the
        // replied comment, and one with neither hides the block.
        if (comment.getReplyComment() != null) {
            bindCommentReply(comment, viewHolder);
        } else if (comment.getStatus() != null) {
            bindStatusReply(comment, viewHolder);
        } else {
            viewHolder.replyContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Toggles the view first and reads the new selection back as the target. An unselected view
     * becoming selected means like, and the reverse means unlike.
     */
    private void bindLikeClick(final View likeView, final Comment comment) {
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setSelected(!view.isSelected());
                final boolean status = view.isSelected();

                HttpCallback<ApiResult> createCallback = new HttpCallback<ApiResult>() {
                    @Override
                    public void onFailure(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }

                    @Override
                    public void onResponse(ApiResult result) {
                        if (!result.isSuccess()) {
                            ToastUtils.showToast(R.string.operation_failed);
                        }
                    }
                };

                // The count moves by exactly one in each direction, and the liked flag is set to
                // match. The callback's onFailure and onResponse only show toasts and leave the
                // comment as changed here.
                if (status) {
                    ApiManager.getHttpClient().likeComment(comment.getId(), createCallback);
                    comment.setLikeCount(comment.getLikeCount() + 1);
                    comment.setLiked(true);
                    StatusUtils.recordLike();
                } else {
                    ApiManager.getHttpClient().unlikeComment(comment.getId(), createCallback);
                    comment.setLikeCount(comment.getLikeCount() - 1);
                    comment.setLiked(false);
                }
                // Passing true plays the like animation when the comment is now liked.
                // updateLikeView also resets the selected state from comment.isLiked(), which
                // equals the toggled value.
                updateLikeView(view, comment, true);
                EventTracker.track(new TrackEvent(1804, 1));
            }
        });
    }

    /**
     * The selected state and icon both come from comment.isLiked(). Icons are read from two theme
     * attributes: index 0 is the normal icon and index 1 the highlighted one, with 0 returned when
     * an attribute is unresolved.
     */
    private void updateLikeView(final View view, final Comment comment, boolean animate) {
        view.setSelected(comment.isLiked());
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_comment_icon_like, R.attr.attr_comment_icon_like_highlight});

        ImageView likeIcon = view.findViewById(R.id.like_icon);
        if (comment.isLiked()) {
            likeIcon.setImageResource(ta.getResourceId(1, 0));
            if (animate) {
                Animation likeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.like_click_anim);
                likeIcon.startAnimation(likeAnim);
            }
        } else {
            likeIcon.setImageResource(ta.getResourceId(0, 0));
        }
        // The TypedArray is recycled only after both resource ids have been read.
        ta.recycle();

        TextView likeCount = view.findViewById(R.id.like_count);
        // A count of 0 or less hides the number. INVISIBLE rather than GONE keeps the space it
        // takes in the layout.
        if (comment.getLikeCount() > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(String.valueOf(comment.getLikeCount()));
        } else {
            likeCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs status.getUser() to be non-null, because its screen name is read below without a
     * check. The detail screen receives the whole Status object under the key status.
     */
    private void bindStatusReply(Comment comment, ViewHolder viewHolder) {
        final Status status = comment.getStatus();
        viewHolder.replyContainer.setVisibility(View.VISIBLE);
        viewHolder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "cmtl");
                activity.startActivity(intent);

                TrackEvent te = new TrackEvent(1804, 0);
                te.addProperty("type", "status");
                EventTracker.track(te);
            }
        });
        String replyUser = String.format(getContext().getString(R.string.reply_user_name_receive), status.getUser().getScreenName());
        String replyContent = status.getDescription();
        // An empty description is replaced by a fixed placeholder label so the quote still has
        // text after the user prefix.
        if (TextUtils.isEmpty(status.getDescription())) {
            replyContent = "分享图片";
        }
        viewHolder.replyContent.setText(SNBHtmlUtil.fromHtmlText(replyUser + replyContent, getContext(), true));

        String imageUrl = status.getThumbnailPic();
        if (TextUtils.isEmpty(imageUrl)) {
            viewHolder.replyImage.setVisibility(View.GONE);
        } else {
            viewHolder.replyImage.setVisibility(View.VISIBLE);
            // The thumbnail URL is first adjusted with the status picture sizes and then loaded
            // through loadImage.
            imageUrl = StatusUtils.getSizedImageUrl(imageUrl, status.getPicSizes());
            viewHolder.replyImage.setVisibility(View.VISIBLE);
            loadImage(imageUrl, viewHolder.replyImage);
        }
    }

    /**
     * Opens the detail screen by status id plus the replied comment's id, not by passing the
     * Status object. comment.getStatus() must therefore be non-null when the container is clicked.
     */
    private void bindCommentReply(final Comment comment, ViewHolder viewHolder) {
        viewHolder.replyContainer.setVisibility(View.VISIBLE);

        final Comment replyComment = comment.getReplyComment();

        viewHolder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, StatusDetailActivity.class);
                intent.putExtra("status_id", comment.getStatus().getStatusId());
                intent.putExtra("extra_comment_id", replyComment.getId());
                intent.putExtra("extra_source", "cmtl");
                activity.startActivity(intent);

                TrackEvent te = new TrackEvent(1804, 0);
                te.addProperty("type", "comment");
                EventTracker.track(te);
            }
        });

        // Without a reply screen name the quote is only the replied comment's text, with no user
        // prefix.
        String prefix = "";
        if (!TextUtils.isEmpty(comment.getReplyScreenName())) {
            String replyToFormat = getContext().getString(R.string.reply_user_name_receive);
            prefix = String.format(replyToFormat, comment.getReplyScreenName());
        }
        viewHolder.replyContent.setText(SNBHtmlUtil.fromHtmlText(prefix + replyComment.getText(), getContext(), true));

        if (TextUtils.isEmpty(StatusUtils.getCommentImageUrl(replyComment))) {
            viewHolder.replyImage.setVisibility(View.GONE);
        } else {
            viewHolder.replyImage.setVisibility(View.VISIBLE);
            // The replied comment's image goes through loadImage, so its callback is checked
            // against the view tag.
            loadImage(StatusUtils.getCommentImageUrl(replyComment), viewHolder.replyImage);
        }
    }

    /**
     * Shows a day or night placeholder, then stores the URL in the view tag under the key
     * R.id.reply_image. The callback sets the bitmap only if the tag still equals this URL, so a
     * reused view that has since been given another URL drops the late result. A null URL never
     * sets a bitmap.
     */
    private void loadImage(final String url, final ImageView imageView) {
        imageView.setImageResource(AppEngine.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo);
        imageView.setTag(R.id.reply_image, url);
        ImageRequest request = new ImageRequest().setUrl(url);
        ImageLoader.instance.load(request).setCallback(new ImageCallback() {
            @Override
            public void onBitmapLoaded(@NotNull Bitmap drawable) {
                if (url != null && url.equals(imageView.getTag(R.id.reply_image))) {
                    imageView.setImageBitmap(drawable);
                }
            }
        }).submit();
    }

    /**
     * Captures the view's screen coordinates and size at the moment of the call and pairs them
     * with the URL for the image browser.
     */
    private ImageViewPosition buildImagePosition(String url, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ImageViewPosition(url, location[0], location[1],
                view.getWidth(), view.getHeight());
    }

    /**
     * Builds the display text as prefix + comment text + optional postfix, then parses it once as
     * HTML. The prefix uses mention_reply_to_html only for an answer that is not refused,
     * otherwise reply_to_html. For a comment both answered and refused, the prefix is
     * reply_to_html and the postfix is the refuse postfix.
     */
    private void prepareShowObj(Comment comment) {
        Comment.PreparedShowObj preparedShowObj = new Comment.PreparedShowObj();
        preparedShowObj.createdAtFormated = DateUtils.formatDate(comment.getCreatedAt());

        if (comment.getText() != null) {
            String text = comment.getText();

            String prefix = "";
            if (!TextUtils.isEmpty(comment.getReplyScreenName())) {
                String replyUserName = comment.getReplyScreenName();
                String replyToFormat = getContext().getString(R.string.reply_to_html);

                prefix = String.format((comment.isAnswer() && !comment.isRefused()) ?
                        getContext().getString(R.string.mention_reply_to_html) : replyToFormat, replyUserName);
            }
            text = prefix + text;

            if (comment.isRefused() || comment.isAnswer()) {
                // A refused comment takes the refuse postfix over the answer postfix. A non-blank
                // postfix is wrapped in a grey font tag, and a blank one is appended as it is.
                String postfix = SnowballPreferences.getPayMentionAnswerPostfix(getContext(), "");
                if (comment.isRefused()) {
                    postfix = SnowballPreferences.getPayMentionRefusePostfix(getContext(), "");
                }
                text = text + (!NumberFormatUtil.isBlank(postfix) ?
                        String.format(Locale.CHINA, "<font color=\"#aaaaaa\">%s</font>", postfix)
                        : postfix);
            }
            preparedShowObj.textFromHtml = SNBHtmlUtil.fromHtmlText(text, getContext(), true);
        }
        // The quoted text comes from the replied comment first, then the status description. It
        // stays null when neither exists, and null is then passed to fromHtmlText.
        String replyCommentText = null;
        if (comment.getReplyComment() != null) {
            replyCommentText = comment.getReplyComment().getText();
        } else if (comment.getStatus() != null) {
            replyCommentText = comment.getStatus().getDescription();
        }
        preparedShowObj.replyCommentTextFromHtml = SNBHtmlUtil.fromHtmlText(replyCommentText, getContext(), true);
        comment.setPreparedShowObj(preparedShowObj);
    }

    /**
     * 加载图片，带大小参数
     */
    private void loadImageWithSizes(final ImageView imageView, final String imageBaseUrl, final List<PicSize> sizes) {
        // Uses the same night-mode placeholder rule as loadImage. Choosing a size and loading are
        // both left to StatusUtils.displayImage.
        int placeholder = AppEngine.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;
        StatusUtils.displayImage(imageView, imageBaseUrl, sizes, placeholder);
    }

    /**
     * ButterKnife.bind fills these fields through CommentReplyListAdapter$ViewHolder_ViewBinding.
     * Each annotation's id must exist in the row layout, or binding throws.
     */
    static class ViewHolder {
        @BindView(R.id.comment_user_profile)
        NetImageView commentUserProfile;
        @BindView(R.id.comment_user_name)
        TextView commentUserName;
        @BindView(R.id.comment_user_remark)
        TextView commentUserRemark;
        @BindView(R.id.comment_verified_icons)
        UserVerifiedIconsView commentVerifiedIcons;
        @BindView(R.id.comment_created_at)
        TextView commentCreatedAt;
        @BindView(R.id.reply_comment)
        ImageView replyComment;
        @BindView(R.id.comment_text)
        SnowBallTextView commentText;
        @BindView(R.id.comment_image)
        ImageView commentImage;
        @BindView(R.id.comment_image_gif)
        ImageView commentImageGif;
        @BindView(R.id.reply_container)
        View replyContainer;
        @BindView(R.id.reply_content)
        SnowBallTextView replyContent;
        @BindView(R.id.reply_image)
        ImageView replyImage;
        @BindView(R.id.like_view)
        View likeView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
