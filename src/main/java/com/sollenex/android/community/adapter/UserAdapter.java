/*
 * Binds User records into list rows of a configurable layout and lets the current account follow
 * or unfollow each user from the row. getView fills the name, optional remark, description,
 * verified icons, avatar and a follow icon whose picture comes from getFollowIconRes. Tapping the
 * icon asks for confirmation before an unfollow. toggleFollow then sends the request and, only
 * when the server reports success, flips the following flag, saves the user and redraws the icon.
 * Which extra views a row shows depends on whether the default list layout id is in use.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.PortfolioGroupHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import rx.Observer;

public class UserAdapter extends BaseGroupAdapter<User> {

    private AppBaseActivity activity;
    protected Handler handler = new Handler();
    /**
     * Layout id given to the constructor; compared with the default layout to choose between the
     * remark and arrow (default) and the add-attention icon (other layouts).
     */
    private int layoutResId2 = 0;
    //是否显示推荐理由
    private boolean showRecommendReason = false;
    /**
     * Null by default; the one call site checks for null.
     */
    private OnItemClickListener listener = null;

    public UserAdapter(AppBaseActivity activity) {
        this(activity, R.layout.cmy_list_item_user);
    }

    public UserAdapter(AppBaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
        this.activity = activity;
        this.layoutResId2 = layoutResId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base adapter's getView supplies the row; the holder below is created once per view
        // and kept in its tag.
        convertView = super.getView(position, convertView, parent);
        final UserViewHolder viewHolder;
        if (convertView.getTag() == null) {
            viewHolder = new UserViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.screen_name);
            viewHolder.remarkText = (TextView) convertView.findViewById(R.id.userRemark);
            viewHolder.profileImage = (NetImageView) convertView.findViewById(R.id.profileImage);
            viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.description);
            viewHolder.verifiedIcons = (UserVerifiedIconsView) convertView.findViewById(R.id.vImage);
            viewHolder.addAttentionButton = (ImageView) convertView.findViewById(R.id.add_attention);
            viewHolder.arrowImage = convertView.findViewById(R.id.arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }

        User user = (User) getItem(position);

        CharSequence screenName;
        try {
            // An empty name falls back to "用户" plus the id, e.g. id 42 gives "用户42"; if HTML
            // parsing throws, the raw name is shown.
            if (!TextUtils.isEmpty(user.getScreenName())) {
                screenName = Html.fromHtml(user.getScreenName());
            } else {
                screenName = "用户" + user.getUserId();
            }
        } catch (Exception e) {
            screenName = user.getScreenName();
        }
        viewHolder.nameText.setText(screenName);
        // The remark is handled only for the default layout: it is shown in parentheses after HTML
        // parsing, or hidden when empty.
        if (layoutResId2 == R.layout.cmy_list_item_user) {
            if (!TextUtils.isEmpty(user.getRemark())) {
                viewHolder.remarkText.setText("(" + Html.fromHtml(user.getRemark()) + ")");
                viewHolder.remarkText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.remarkText.setVisibility(View.GONE);
            }
        }

        CharSequence description = null;
        // Description order: the recommendation reason when enabled, then the new verified
        // description, then the user's own description; in the HTML step, a value that is not a
        // String stays unchanged through the catch.
        if (showRecommendReason) {
            description = getRecommendText(user, getContext());
        }
        if (description == null) {
            if (!TextUtils.isEmpty(user.getNewVerifiedDescription())) {
                description = user.getNewVerifiedDescription();
            } else {
                description = user.getDescription();
            }
        }
        try {
            description = Html.fromHtml((String) description);
        } catch (Exception e) {
        }

        Context context = getContext();

        // Fallback line: province and city, each dropped when null or a placeholder string, are
        // followed by ", " and the counts text; e.g. with no usable location only the formatted
        // status, follower and friend counts remain.
        if ((description == null) || (description.length() <= 0)) {
            String loc = "";
            if (user.getProvince() != null
                    && !user.getProvince().equals(context.getString(R.string.province_other))
                    && !user.getProvince().equals(context.getString(R.string.city_unknow))
                    && !user.getProvince().equals(context.getString(R.string.province_default))) {
                loc += user.getProvince();
            }
            if (user.getCity() != null
                    && !user.getCity().equals(context.getString(R.string.city_default_value))
                    && !user.getCity().equals(context.getString(R.string.city_unlimited))
                    && !user.getCity().equals(context.getString(R.string.city_unknow))) {
                loc += user.getCity();
            }

            if (loc.length() > 0) {
                loc += ", ";
            }
            description = loc
                    + getContext().getString(R.string.user_desc_others,
                    String.valueOf(user.getStatusesCount()),
                    String.valueOf(user.getFollowersCount()),
                    String.valueOf(user.getFriendsCount()));
        }
        viewHolder.descriptionText.setText(description);

        viewHolder.verifiedIcons.setVerifiedFlags(user.getVerifiedFlags());

        ImageUtil.displayImage(viewHolder.profileImage, user.getProfileImageWidth_100());

        // The default layout shows the arrow; other layouts show the add-attention icon when it
        // exists, though the follow check below can hide it again.
        if (layoutResId2 == R.layout.cmy_list_item_user) {
            viewHolder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            if (viewHolder.addAttentionButton != null) {
                viewHolder.addAttentionButton.setVisibility(View.VISIBLE);
            }
        }

        // no follow button for the current account and for users of type 5
        if (user.getUserId() == AccountManager.getInstance().getUid()
                || user.getType() == 5) {
            if (viewHolder.addAttentionButton != null) {
                viewHolder.addAttentionButton.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder.addAttentionButton != null) {
                viewHolder.addAttentionButton.setVisibility(View.VISIBLE);
                // The icon reflects the flag at bind time; toggleFollow updates it again after a
                // successful request.
                viewHolder.addAttentionButton.setImageResource(getFollowIconRes(user));
                viewHolder.addAttentionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unfollowing needs confirmation in a dialog; following starts right away.
                        if (user.isFollowing() == true) {
                            new MaterialDialog.Builder(activity)
                                    .content(R.string.confirm_cancel_attention_people)
                                    .positiveText(R.string.confirm)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            toggleFollow(user, viewHolder);
                                        }
                                    })
                                    .show();
                        } else {
                            toggleFollow(user, viewHolder);
                        }
                        // On the dialog path toggleFollow has not run yet, so the flag is still
                        // true and the listener is not called; the listener is reached only when
                        // isFollowing() is false at this point.
                        if (!user.isFollowing()) {
                            if (listener != null) {
                                listener.onItemClick(position);
                            }
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Following and followed back gives the focus icon, following only gives the checked icon, and
     * not following gives the add icon.
     */
    private int getFollowIconRes(User user) {
        if (user.isFollowing() == true) {
            if (user.isFollowMe()) {
                return R.drawable.button_icon_focus;
            } else {
                return R.drawable.button_icon_checked;
            }
        } else {
            return R.drawable.button_icon_add;
        }
    }

    /**
     * 修改关注
     */
    private void toggleFollow(final User user, final UserViewHolder holder) {
        ObservableCallback<ApiResult> callback = new ObservableCallback<>(activity);
        ApiManager.peekInstance();
        AdApi adApi = ApiManager.getHttpClient();
        // The current flag picks the request: unfollow when following; otherwise a recommend code
        // of "8" uses the recommended-follow call with the extra message, and any other code uses
        // the plain follow call.
        if (user.isFollowing()) {
            adApi.unfollowUser(user.getUserId(), callback);
        } else {
            if ("8".equals(user.getRecommend())) {
                adApi.followRecommendedUser(user.getUserId(), user.getRecExtraMsg(), callback);
            } else {
                adApi.followUser(user.getUserId(), callback);
            }
        }
        callback.toObservable(activity).subscribe(new Observer<ApiResult>() {
            // Set by onNext when the result reports failure and read in onCompleted; each call
            // creates a new observer, so the flag belongs to one request.
            private boolean failed = false;

            @Override
            public void onCompleted() {
                // The local flag, the saved user and the icon change only here, after a request
                // that the server accepted. showFriendshipGroups runs only for a new follow.
                if (failed) {
                    return;
                }
                user.setFollowing(!user.isFollowing());
                if (user.isFollowing()) {
                    PortfolioGroupHelper.showFriendshipGroups(activity, user.getUserId());
                }
                UserRepository.getInstance().saveUser(user);
                holder.addAttentionButton.setImageResource(getFollowIconRes(user));
            }

            @Override
            public void onError(Throwable throwable) {
                // Only a VolleyError is reported: a 403 response shows the blocked tip and any
                // other status shows the generic error toast, while other throwables show nothing.
                // onCompleted does not run after onError, so nothing changes locally.
                if (throwable instanceof VolleyError) {
                    VolleyError error = (VolleyError) throwable;
                    if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        ToastUtils.showToast(activity.getString(R.string.tip_had_blocked));
                    } else {
                        ToastUtils.showError(throwable);
                    }
                }
            }

            @Override
            public void onNext(ApiResult apiResult) {
                // A null result is not counted as a failure; a non-success result marks failure
                // and shows its message when one is given.
                if (apiResult != null && !apiResult.isSuccess()) {
                    failed = true;
                    String error = apiResult.getErrorMessage();
                    if (error != null) {
                        ToastUtils.showToast(error);
                    }
                }
            }
        });
    }

    /**
     * Same rules as FindPeopleAdapter.getRecommendText: a positive stock post count comes first,
     * then recommend codes "3" to "6"; any other code, including null, returns null.
     */
    public static String getRecommendText(User user, Context context) {
        if (user.getStockStatusCount() > 0) {
            return String.format(context.getString(R.string.stock_post_status_count),
                    user.getStockStatusCount());
        } else {
            if (user.getRecommend() != null) {
                if (user.getRecommend().equals("3")) {
                    return String.format(context.getString(R.string.friend_weibo),
                            user.getRecExtraMsg());
                } else if (user.getRecommend().equals("4")) {
                    return String.format(context.getString(R.string.common_attention_people),
                            user.getCommonCount());
                } else if (user.getRecommend().equals("5")) {
                    return String.format(context.getString(R.string.common_attention_stock),
                            user.getCommonCount());
                } else if (user.getRecommend().equals("6")) {
                    return String.format(context.getString(R.string.stock_active_user),
                            user.getRecExtraMsg());
                }

            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Row views cached in the tag; addAttentionButton can be null for layouts without that icon,
     * which getView checks before each use.
     */
    static class UserViewHolder {
        TextView nameText;
        TextView remarkText;
        NetImageView profileImage;
        TextView descriptionText;
        UserVerifiedIconsView verifiedIcons;
        ImageView addAttentionButton;
        ImageView arrowImage;
    }
}
