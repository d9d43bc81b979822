/*
 * Shows one user row in search or recommendation lists. The constructor inflates and binds the
 * row; callers then set highlight, follower-count and source-context options before setUser fills
 * in the avatar, name, count, verification icons and a reason line. The reason text comes from a
 * priority chain that depends on the source context and on highlighting. A tap on the follow area
 * sends a follow or unfollow request. On success the view flips the user's following flag, saves
 * the user, refreshes the buttons and broadcasts the updated user; the listener field is only
 * stored and returned.
 */
package com.sollenex.android.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.LikeHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.fragment.RecommendUserByIndustryFragment;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;

import java.util.Locale;

public class UserSearchView extends FrameLayout {

  public interface UserActionListener {
  }

  private UserActionListener listener = null;
  /**
   * toggleFollow casts this to both AliveCheck and Activity, so the view needs a context that is
   * both.
   */
  private Context context;

  private View rootView;

  @BindView(R.id.profile_image)
  NetImageView profileImage;

  @BindView(R.id.user_name)
  TextView name;

  @BindView(R.id.tv_followers_count)
  TextView followerCount;

  @BindView(R.id.description)
  TextView reason;

  @BindView(R.id.add_attention)
  LinearLayout followLayout;

  @BindView(R.id.follow_btn)
  TextView followBtn;

  @BindView(R.id.followed_btn)
  TextView followedBtn;

  @BindView(R.id.iv_verified_icon)
  UserVerifiedIconsView verifiedType;

  //是否高亮显示
  private boolean highlightEnabled;

  //高亮关键词
  private String highlightKeyword;

  /**
   * False by default, so the follower count stays hidden unless setShowFollowersCount(true) is
   * called first.
   */
  private boolean showFollowers;
  /**
   * Compared with RecommendUserByIndustryFragment.TAG in setUser; null or any other value takes
   * the search branch.
   */
  private String fromContext;

  public UserSearchView(Context context) {
    this(context, null);
  }

  public UserSearchView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UserSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;
    rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_discover_user, null);
    addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // Fills the @BindView fields through UserSearchView_ViewBinding; setUser relies on them.
    ButterKnife.bind(this, rootView);
  }

  public void setHighlight(boolean enabled, String keyword) {
    highlightEnabled = enabled;
    highlightKeyword = keyword;
  }

  public void setShowFollowersCount(boolean show) {
    showFollowers = show;
  }
  public void setFromContext(String fromContext) {
    this.fromContext = fromContext;
  }
  public UserActionListener getListener() {
    return listener;
  }

  public void setListener(UserActionListener listener) {
    this.listener = listener;
  }

  public void setUser(final User user) {
    String imageUrl = user.getProfileImageWidth_100();
    ImageUtil.displayImage(profileImage, imageUrl);
    // Only null is checked here, unlike StockSearchView, so an empty keyword is still passed to
    // DisplayUtils.highlight.
    if (highlightEnabled && highlightKeyword != null) {
      name.setText(DisplayUtils.highlight(user.getScreenName(), highlightKeyword));
    } else {
      name.setText(user.getScreenName());
    }

    if (showFollowers) {
      followerCount.setVisibility(VISIBLE);
      // The count is widened to double for NumberFormatUtil and placed in a fixed template; the
      // text is set only when the count is shown.
      followerCount.setText(String.format(Locale.CHINA, "(%s 粉丝)", NumberFormatUtil.format((double) user.getFollowersCount())));
    } else {
      followerCount.setVisibility(GONE);
    }

    verifiedType.setVerifiedFlags(user.getVerifiedFlags());
    //按行业推荐用户时, 优先显示认证描述

    if (fromContext != null && fromContext.equals(RecommendUserByIndustryFragment.TAG)) {
      reason.setText(user.getVerifiedDescription() != null ? user.getVerifiedDescription() :
        user.getDescription());

    } else {
      // The first match wins: recommend reason if non-null, then verified description if
      // non-empty, then description if non-null, else empty text. Example: reason null, verified
      // "", description "abc" gives highlighted "abc".
      if (highlightEnabled) {

        if (user.getRecommendReason() != null) {
          reason.setText(
              DisplayUtils.highlight(user.getRecommendReason(), highlightKeyword));

        } else if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
          reason.setText(DisplayUtils.highlight(user.getVerifiedDescription(), highlightKeyword));
        } else if (user.getDescription() != null) {
          reason.setText(DisplayUtils.highlight(user.getDescription(), highlightKeyword));
        } else {
          reason.setText("");
        }

      } else {

        // Without highlighting, a recommend reason is parsed as HTML for this TextView; otherwise
        // the raw description is used and the verified description is ignored.
        reason.setText(
            user.getRecommendReason() != null
                ? SNBHtmlUtil.fromHtml(user.getRecommendReason(), context, reason)
                : user.getDescription()
        );
      }
    }

    setFollowStatus(user);

    // Each setUser replaces the listener, so a tap acts on the user bound last.
    followLayout.setOnClickListener(v -> {
      onFollowClick(user, v);
    });
  }

  private void onFollowClick(final User user, View view) {
    toggleFollow(user);
  }

  /**
   * The request follows the current following flag, and the flag flips only on success; an error
   * just shows a toast and logs the error.
   */
  private void toggleFollow(final User user) {
    ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>((AliveCheck) context) {
      @Override
      public void onErrorResponse(SNBFClientException error) {
        ToastUtils.show(UserSearchView.this.getContext().getString(R.string.operation_failed));
        Logger.INSTANCE.debug("onErrorResponse error = " + error);
      }

      @Override
      public void onResponse(ApiResult data) {
        if (data.isSuccess()) {
          // Order on success: flip, save to the repository, refresh the buttons, toast, then
          // broadcast the updated user as an extra.
          user.setFollowing(!user.isFollowing());
          UserRepository.getInstance().saveUser(user);
          setFollowStatus(user);

          ToastUtils.show(UserSearchView.this.getContext().getString(R.string.operation_success));

          Intent intent = new Intent("intent_action_follow_status_update");
          intent.putExtra("extra_user", user);
          LocalBroadcastManager.getInstance(UserSearchView.this.getContext()).sendBroadcast(intent);

        } else {
          ToastUtils.show(data.getMessage());
        }
      }
    };

    if (user.isFollowing()) {
      ApiManager.getHttpClient().unfollowUser(
          user.getUserId(), callback);
    } else {
      ApiManager.getHttpClient().followUser(
          user.getUserId(), callback);
      // Here LikeHelper runs as soon as the follow request is sent, without waiting for the
      // response.
      LikeHelper.showIfNeeded((Activity) context);
    }
  }

  /**
   * A followed user shows only the followed button. An unfollowed user shows the follow button,
   * unless the id equals the signed-in account's id, in which case both buttons are hidden.
   */
  public void setFollowStatus(User user) {
    if (user.isFollowing()) {
      followedBtn.setVisibility(VISIBLE);
      followBtn.setVisibility(GONE);
    } else {
      followedBtn.setVisibility(GONE);
      if (user.getUserId() == AccountManager.getInstance().getCurrentUserId()) {
        followBtn.setVisibility(GONE);
      } else {
        followBtn.setVisibility(VISIBLE);
      }
    }
  }
}
