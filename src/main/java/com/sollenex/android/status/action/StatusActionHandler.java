/*
 * Turns the user's actions on a list of statuses into network calls, new screens, dialogs and
 * tracking events, nearly all entered through handleMessage, which switches on the message's what
 * code and reads a Status, a symbol, a number or a Bundle from obj, arg1 or getData. Every path
 * shares the activity and StatusListAdapter given to the constructor: the activity hosts dialogs
 * and new screens, and the adapter supplies the list items, the list type used in tracking and the
 * notifyDataSetChanged refresh after local state changes. A stock follow or unfollow comes back
 * into handleMessage as message 112, posted on messageHandler, which passes the new state to the
 * adapter. showMoreActions builds the sheet that leads to the favorite, promotion, push, copy,
 * report and delete helpers. toggleFollow follows or unfollows users and symbols and then updates
 * every matching list item through updateFollowState.
 */
package com.sollenex.android.status.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ClipboardHelper;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.HandlerCallback;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.LikeHelper;
import com.sollenex.android.base.util.ReportUtils;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.StockUtils2;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.ActionSheet;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.CommentOperationListener;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.PromotionActivity;
import com.sollenex.android.community.ShareImageProvider;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.CommentConfigDialog;
import com.sollenex.android.user.repository.StatusCache;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import rx.Subscriber;

/**
 * As HandlerCallback this object is the target of messageHandler, so messages posted there, such
 * as 112 from the stock follow callbacks, arrive in handleMessage below.
 */
public class StatusActionHandler implements HandlerCallback, ShareImageProvider{

    /**
     * Created in the constructor with this instance as its target; it is public so that code
     * holding the handler can post the action messages that handleMessage handles.
     */
    public WeakHandler<StatusActionHandler> messageHandler;

    private AppBaseActivity activity;
    private StatusListAdapter adapter;

    /**
     * Kept through a WeakReference, so this handler does not keep the listener reachable; case 106
     * checks both the reference and get() before calling it.
     */
    public WeakReference<CommentOperationListener> statusListener;
    private boolean enabled = true;
    /**
     * Labels handed to the report screen by forwardStatus, which prefers sourceTag over
     * sourceTitle when both are non-empty.
     */
    private String sourceTag, sourceTitle;

    /**
     * Nothing here checks for null, and the action methods dereference activity and adapter
     * directly, so both must be real objects.
     */
    public StatusActionHandler(AppBaseActivity activity, StatusListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        this.messageHandler = new WeakHandler<>(this);
    }

    public void setSourceTitle(String title) {
        sourceTitle = title;
    }

    public void setStatusListener(CommentOperationListener listener) {
        // Replaces any earlier listener; only a weak reference to it is stored.
        statusListener = new WeakReference<>(listener);
    }

    /**
     * Removes the ad row from the adapter at once, before the close request is sent, so the row is
     * gone even if the request later fails; onError only shows a toast. The page id is read from
     * adapter.getFromCode() after the removal and goes into both the tracking event and the
     * request.
     */
    private void closeAd(int position, Status status) {
        adapter.removeItem(position);
        String pageId = adapter.getFromCode();
        Logger.d("closeAd pageId = " + pageId + " this = " + this);
        TrackEvent trackEvent = new TrackEvent(1000, 19);
        trackEvent.put("ad_id", String.valueOf(status.getPromotionId()));
        trackEvent.put("pos_name", pageId);
        EventTracker.track(trackEvent);
        ApiManager.getHttpClient().closeAd(AccountManager.getInstance().getUserId(), "0x04",
                pageId, status.getPromotionId(), new HttpCallback<JsonObject>() {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                Logger.d("closeBannerAd response = " + jsonObject);
            }
        });
    }

    public void repost(Status status) {
        // A logged-out user is sent to the login screen and the repost screen is not opened.
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginRouter.gotoLogin(activity);
            return;
        }
        PostStatusActivity.startRepost(status, activity);
    }

    /**
     * Requires login like repost, then opens the detail screen with extra_write_comment true
     * through startActivityForResult with request code 1, so the outcome reaches the activity's
     * onActivityResult.
     */
    public void openCommentEditor(Status status) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginRouter.gotoLogin(activity);
            return;
        }
        final Intent intent = new Intent(activity, StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_write_comment", true);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Unlike openCommentEditor, this has no login check and uses plain startActivity; it passes
     * the source label rptl and extra_position_to_comment true.
     */
    public void openStatusDetail(Status status) {
        Intent intent = new Intent(activity, StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "rptl");
        intent.putExtra("extra_position_to_comment", true);
        activity.startActivity(intent);
    }


    /**
     * Reads the image list from the Bundle of message 108, so these keys must match the ones the
     * sender puts in; extra_is_from_status counts as false when absent.
     */
    private void openImageBrowser(Bundle bundle) {
        ImageBrowseLauncher.create(activity).config()
                .currentUrl(bundle.getString("extra_current_url"))
                .urls(bundle.getString("extra_urls"))
                .positions(bundle.getParcelableArrayList("extra_image_position"))
                .fromStatus(bundle.getBoolean("extra_is_from_status", false))
                .animation(R.anim.default_fade_in, 0)
                .launch();
    }

    private void followStock(final String symbol) {
        // The follow type is 3 when the symbol starts with ZH or StockUtils2.isValidSymbol accepts
        // it, and 1 otherwise; for a symbol starting with ZH the validity check never runs,
        // because || stops at the first true.
        int followType = symbol.startsWith("ZH") || StockUtils2.isValidSymbol(symbol) ? 3 : 1;
        ApiManager.getHttpClient().followStockSymbol(symbol, followType, new HttpCallback<ApiResult>() {
            @Override
            public void onError(SNBFClientException e) {
                ErrorDialogHelper.showError(e, activity);
            }

            @Override
            public void onSuccess(ApiResult result) {
                // On success the change is posted as message 112 with arg1 1 and the symbol as
                // obj, so handleMessage updates the adapter; a result that is not successful shows
                // its error and leaves the list unchanged.
                if (result.isSuccess()) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.arg1 = 1;
                    msg.obj = symbol;
                    messageHandler.sendMessage(msg);
                } else {
                    ErrorDialogHelper.showError(result.getError(), activity);
                }
            }
        });
    }

    /**
     * Same flow as followStock but takes no follow type; a successful result posts message 112
     * with arg1 -1.
     */
    private void unfollowStock(final String symbol) {
        ApiManager.getHttpClient().unfollowStockSymbol(symbol, new HttpCallback<ApiResult>() {
            @Override
            public void onError(SNBFClientException e) {
                ErrorDialogHelper.showError(e, activity);
            }

            @Override
            public void onSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.arg1 = -1;
                    msg.obj = symbol;
                    messageHandler.sendMessage(msg);
                } else {
                    ErrorDialogHelper.showError(result.getError(), activity);
                }
            }
        });
    }

    /**
     * The promotion screen gets only the status id and a fixed top type of 2.
     */
    private void openPromotionPage(Status status) {
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_top_type", 2);
        activity.startActivity(intent);
    }

    /**
     * Treats mark 1 as the promoted state, the same test showMoreActions uses to choose between
     * the promote and cancel items. The cancel path sets mark to 0 only when the JSON carries a
     * non-null success of true, while the promote path sets mark to 1 on any onSuccess. Both paths
     * refresh the adapter so the list redraws with the new mark.
     */
    private void togglePromotion(final Status status) {
        if (status.getMark() == 1) {
            ApiManager.getHttpClient().cancelPromotion(1, new ClientCallback<JsonObject>(activity) {
                @Override
                public void onError(SNBFClientException e) {
                    ToastUtils.showError(e, true);
                }

                @Override
                public void onSuccess(JsonObject result) {
                    // has and isJsonNull are checked before getAsBoolean, because a missing member
                    // would make get return null and a JsonNull member throws on getAsBoolean.
                    if (result.has("success") && !result.get("success").isJsonNull()
                            && result.get("success").getAsBoolean()) {
                        ToastUtils.showMessage(ResourceUtils.
                                getString(R.string.status_promotion_cancel_success));
                        status.setMark(0);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            ApiManager.getHttpClient().promoteStatus(1, status.getStatusId(),
                    new ClientCallback<JsonObject>(activity) {
                        @Override
                        public void onError(SNBFClientException e) {
                            ToastUtils.showError(e, true);
                        }

                        @Override
                        public void onSuccess(JsonObject result) {
                            status.setMark(1);
                            ToastUtils.showMessage(ResourceUtils.
                                    getString(R.string.status_promotion_success));
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    //推给粉丝
    private void pushToFans(Status status) {
        ApiManager.peekInstance();
        // The success toast shows only when the success field reads as the string true; a null
        // body or any other value is ignored without a message.
        ApiManager.getHttpClient().pushStatusToFans(status.getStatusId(), new HttpCallback<JsonObject>() {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (object == null) {
                    return;
                }
                String response = JsonUtils.getString(object, "success");
                if ("true".equals(response)) {
                    ToastUtils.showMessage(ResourceUtils.getString(R.string.push_to_fans_success));
                }
            }
        });

    }

    private void toggleFavorite(final Status status) {
        // addFavorite is fixed from the current flag before the request, so the shared callback
        // knows which request it answers. For example, a status that is not favorited gives
        // addFavorite true, addFavorite is called, and on success both the returned Status and the
        // list's Status become favorited. A removal also broadcasts the favorite-cancel action
        // with the status id through LocalBroadcastManager. The adapter is not refreshed here.
        final boolean addFavorite = !status.isFavorited();
        HttpCallback<Status> callback = new HttpCallback<Status>() {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(Status result) {
                if (addFavorite) {
                    ToastUtils.showMessage(R.string.aleady_favorited);
                } else {
                    ToastUtils.showMessage(R.string.aleady_canceled);
                    Intent intent = new Intent("com.sollenex.android.action_STATUS_FAVORITE_CANCEL");
                    intent.putExtra("extra_status_id", status.getStatusId());
                    LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
                }
                result.setFavorited(addFavorite);
                status.setFavorited(addFavorite);
            }
        };
        if (addFavorite) {
            ApiManager.getHttpClient().addFavorite(status.getStatusId(), callback);
        } else {
            ApiManager.getHttpClient().removeFavorite(status.getStatusId(), callback);
        }
    }

    private void forwardStatus(final Status status) {
        // Picks one report call: sourceTag when it is non-empty, else sourceTitle when that is
        // non-empty, else the plain report with no label.
        if (!TextUtils.isEmpty(sourceTag)) {
            ReportUtils.reportWithTag(activity, status.getStatusId(),
                    0, sourceTag);
        } else if (!TextUtils.isEmpty(sourceTitle)) {
            ReportUtils.reportWithTitle(activity, status.getStatusId(),
                    0, sourceTitle);
        } else {
            ReportUtils.report(activity, status.getStatusId(), 0);
        }
    }

    /**
     * Only builds the dialog for this status id and calls loadConfig; no show call is made from
     * here.
     */
    private void showStatusWidget(long statusId) {
        CommentConfigDialog dialog = new CommentConfigDialog(activity, statusId);
        dialog.loadConfig();
    }


    /**
     * Positive-button callback for confirmDelete; it only starts deleteStatus, so nothing is sent
     * unless the user confirms.
     */
    class DeleteListener implements MaterialDialog.SingleButtonCallback {
        private Status status;
        public DeleteListener(Status status) {
            this.status = status;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            deleteStatus(status);
        }
    }

    private void confirmDelete(final Status status1) {
        int resId;
        // The dialog text depends on StatusUtils.getStatusType: UNANSWERED statuses get
        // delete_without_drawback and every other type gets confirm_to_delete.
        if ("UNANSWERED".equals(StatusUtils.getStatusType(status1))) {
            resId = R.string.delete_without_drawback;
        } else {
            resId = R.string.confirm_to_delete;
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.tip)
                .content(resId)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new DeleteListener(status1))
                .show();
    }

    /**
     * Shows the requesting dialog before the call; both callbacks dismiss it and touch the UI only
     * while the activity is non-null and not finishing. On success it broadcasts the statusDelete
     * action with delete_status_id through LocalBroadcastManager and then drops the status from
     * StatusCache; the adapter itself is not changed here.
     */
    private void deleteStatus(final Status status) {
        activity.showRequestingDialog();
        ApiManager.getHttpClient().deleteStatus(status.getStatusId(), new HttpCallback<ApiResult>() {
            @Override
            public void onError(SNBFClientException e) {
                if (activity != null && !activity.isFinishing()) {
                    activity.dismissDialog();
                    ToastUtils.showError(e);
                }
            }

            @Override
            public void onSuccess(ApiResult result) {
                if (activity != null && !activity.isFinishing()) {
                    activity.dismissDialog();
                    ToastUtils.showMessage(R.string.delete_sccuess);
                    activity.dismissDialog();
                    Intent intent = new Intent("com.sollenex.android.action.statusDelete");
                    intent.putExtra("delete_status_id", status.getStatusId());
                    LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);

                    StatusCache.getInstance().remove(status.getStatusId());
                }
            }
        });
    }

    /**
     * A user id greater than 0 means a person; any other id means a stock, whose symbol is cut out
     * of the screen name. Unfollowing needs confirmation in a dialog, and UnfollowListener sends
     * that request, while a follow request is sent at once with the requesting dialog shown.
     */
    public void toggleFollow(final User user) {
        final ObservableCallback<ApiResult> callback = new ObservableCallback<>(activity);
        if (user.isFollowing()) {
            new MaterialDialog.Builder(activity)
                    .content(user.getUserId()> 0 ?
                            R.string.confirm_cancel_attention_people :
                            R.string.confirm_cancel_attention_stock)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new UnfollowListener(user, callback))
                    .show();
        } else {
            activity.showRequestingDialog();
            if (user.getUserId() > 0) {
                ApiManager.peekInstance();
                ApiManager.getHttpClient().followUser(user.getUserId(), callback);
            } else {
                String name = user.getScreenName();
                // Takes the text between the last ( and the last ), so a screen name of Acme (ABC)
                // gives ABC; with no ) the end index is -1 and substring throws
                // StringIndexOutOfBoundsException.
                String symbol = name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")"));
                ApiManager.peekInstance();
                ApiManager.getHttpClient().followStockSymbol(symbol, 1, callback);
            }
        }

        // The subscriber is attached in both branches, even before the unfollow dialog is
        // confirmed, so a request that UnfollowListener starts later still reports to it. onNext
        // flips the following flag only on a successful result and then updates every matching
        // list item, and onCompleted and onError both dismiss the requesting dialog.
        callback.attach(activity).subscribe(new Subscriber<ApiResult>() {
            @Override
            public void onCompleted() {
                activity.dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                activity.dismissDialog();
                ErrorDialogHelper.showError(e, activity);
            }

            @Override
            public void onNext(ApiResult result) {
                if (result.isSuccess()) {
                    user.setFollowing(!user.isFollowing());
                    updateFollowState(user);
                } else {
                    ErrorDialogHelper.showError(result.getError(), activity);
                }
            }
        });

    }


    /**
     * Holds the same callback that toggleFollow subscribed to, so the unfollow result reaches that
     * subscriber; the requesting dialog appears only once the user confirms.
     */
    class UnfollowListener implements MaterialDialog.SingleButtonCallback {
        private User user;
        private ObservableCallback<ApiResult> callback;
        public UnfollowListener(User user, ObservableCallback<ApiResult> callback) {
            this.user = user;
            this.callback = callback;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            activity.showRequestingDialog();
            if (user.getUserId() > 0) {
                ApiManager.peekInstance();
                ApiManager.getHttpClient()
                        .unfollowUser(user.getUserId(), callback);
            } else {
                String name = user.getScreenName();
                // The symbol comes from the same bracket rule as the follow branch in
                // toggleFollow.
                String symbol = name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")"));
                ApiManager.peekInstance();
                ApiManager.getHttpClient().unfollowStockSymbol(symbol, callback);
            }
        }
    }
    /** 更新列表关注状态 */
    private void updateFollowState(User user) {
        // Matches a list item by user id when the id is positive, or by exact screen name when the
        // id is 0; for example, a stock user with id 0 named X(ABC) updates every status whose
        // author's screen name is X(ABC). Matched authors also get setShowFollowedButton(true),
        // and one notifyDataSetChanged after the loop redraws them all.
        for (Status status : adapter.getItems()) {
            if (status.getUser() != null && user != null) {
                boolean b1 = user.getUserId() > 0 && (status.getUser().getUserId() == user.getUserId());
                boolean b2 = user.getUserId() == 0 &&
                        status.getUser().getScreenName().equals(user.getScreenName());
                if (b1 || b2) {
                    status.getUser().setShowFollowedButton(true);
                    status.getUser().setFollowing(user.isFollowing());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }



    private void showMoreActions(final Status status) {
        // Returns before building anything when the status is null; the author is read without a
        // check, so it must be non-null.
        if (status == null) {
            return;
        }
        final ActionSheet actionSheet = new ActionSheet(activity);
        boolean isSelfStatus = status.getUser().getUserId() == AccountManager.getInstance().getUserId();

        // The user's own statuses use status_more_action_self and all others use
        // status_more_action.
        int layoutResId = isSelfStatus ? R.layout.status_more_action_self : R.layout.status_more_action;
        ViewGroup actionView = (ViewGroup) LayoutInflater.from(activity).inflate(layoutResId, null, false);

        // findViewById results are used without a null check, so both layouts must contain
        // font_size, favorite and cancel_favorite.
        actionView.findViewById(R.id.font_size).setVisibility(View.GONE);

        //如果已收藏
        if (status.isFavorited()) {
            // Only one of favorite and cancel_favorite stays visible, and both lead to
            // toggleFavorite, which decides between add and remove from the same flag.
            actionView.findViewById(R.id.favorite).setVisibility(View.GONE);
        } else {
            actionView.findViewById(R.id.cancel_favorite).setVisibility(View.GONE);
        }

        if (isSelfStatus) {
            //判断是否已推荐到个人页
            if (status.getMark() == 1) {
                // The promotion items are paired the same way, using mark 1 as the promoted state.
                actionView.findViewById(R.id.promotion_profile).setVisibility(View.GONE);
            } else {
                actionView.findViewById(R.id.cancel_promotion_profile).setVisibility(View.GONE);
            }
            // A private status loses copy link, comment config and both follower actions, and the
            // sheet gets setTitle() with no argument.
            if (status.isPrivate()) {
                actionSheet.setTitle();
                actionView.findViewById(R.id.copy_link).setVisibility(View.GONE);
                actionView.findViewById(R.id.comment_config).setVisibility(View.GONE);
                actionView.findViewById(R.id.promotion_follower).setVisibility(View.GONE);
                actionView.findViewById(R.id.push_to_follower).setVisibility(View.GONE);
            }
        }

        // Listeners are set only on direct children of the inflated layout, so each action must be
        // a direct child whose id is one of the cases below; any other child still logs the
        // tracking event with an empty option name and closes the sheet.
        for (int i = 0; i < actionView.getChildCount(); i++) {
            actionView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = "";
                    switch (v.getId()) {
                        case R.id.comment_config:
                            showStatusWidget(status.getStatusId());
                            action = ResourceUtils.getString(R.string.comment_config);
                            break;
                        case R.id.promotion_profile:
                            togglePromotion(status);
                            action = ResourceUtils.getString(R.string.status_promotion_user_profile);
                            break;
                        case R.id.cancel_promotion_profile:
                            togglePromotion(status);
                            action = ResourceUtils.getString(R.string.cancel_status_promotion_user_profile);
                            break;
                        case R.id.push_to_follower:
                            pushToFans(status);
                            action = ResourceUtils.getString(R.string.push_to_fans);
                            break;
                        case R.id.promotion_follower:
                            openPromotionPage(status);
                            action = ResourceUtils.getString(R.string.status_promotion_fans_top);
                            break;
                        case R.id.favorite:
                            toggleFavorite(status);
                            action = ResourceUtils.getString(R.string.add_favorite);
                            break;
                        case R.id.cancel_favorite:
                            toggleFavorite(status);
                            action = ResourceUtils.getString(R.string.aleady_favorited);
                            break;
                        case R.id.copy_link:
                            copyLink(status);
                            action = ResourceUtils.getString(R.string.copy_link_url);
                            break;
                        case R.id.report_spam:
                            forwardStatus(status);
                            action = "举报";
                            break;
                        case R.id.delete:
                            confirmDelete(status);
                            action = ResourceUtils.getString(R.string.del_cal);
                            break;
                        default:
                            break;
                    }

                    // Tracked on every click after the action has started; the sheet is dismissed
                    // last.
                    TrackEvent trackEvent = new TrackEvent(1000, 58);
                    trackEvent.put("option_name", action);
                    trackEvent.put("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.track(trackEvent);
                    actionSheet.dismiss();
                }
            });
        }
        actionSheet.setMode(1);
        actionSheet.setContentView(actionView);
        // Share items and an image provider bound to this status are set on the sheet, and the
        // provider makes images through StatusUtils.createShareImage for the type asked for.
        actionSheet.setItems(StatusUtils.getShareInfo(status));
        actionSheet.setShareImageProvider(new ShareImageProvider() {
            @Override
            public rx.Observable<JsonObject> getShareImage(int type) {
                return StatusUtils.createShareImage(status, type, activity);
            }
        });
        actionSheet.show();
    }

    private void copyLink(Status status) {
        // Builds the full URL from status.getTarget() with UrlBuilder and copies it; the success
        // toast is shown without checking the copy.
        String url = UrlBuilder.buildUrl(status.getTarget());
        ClipboardHelper.copyText(activity, url);
        ToastUtils.showMessage(ResourceUtils.getString(R.string.copy_successful));
    }

    /**
     * Bottom sheet whose reduce_recommend button calls reduceRecommend and then closes, while
     * cancel only closes; the layout must contain both ids.
     */
    private void showRecommendCloseSheet() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.widget_recommend_close_action_sheet, null, false);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);

        view.findViewById(R.id.reduce_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduceRecommend();
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void reduceRecommend() {
        // Only after onSuccess is every item of type RECOMMEND_STOCK_HOT_STATUS dropped from the
        // adapter's list; removing through the iterator is what lets the loop delete while walking
        // the list without a ConcurrentModificationException. An error leaves the list as it was.
        ApiManager.getHttpClient().reduceRecommend(new ClientCallback<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject result) {
                //删除热点
                Iterator<Status> iter = adapter.getItems().iterator();
                while (iter.hasNext()) {
                    Status status = iter.next();
                    if ("RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                        iter.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showError(e);
            }
        });
    }

    @Override
    public rx.Observable<JsonObject> getShareImage(int type) {
        return null;
    }


    /**
     * Each code expects a fixed payload: a Status in obj for 100 to 106, 109, 117 and 121, a
     * symbol String in obj for 110 to 112, a Bundle from getData for 108, 113, 118 and 122, and
     * nothing for 119. A payload of the wrong type fails the cast with ClassCastException, and
     * unknown codes fall through to default and are ignored.
     */
    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 100: {
                Status status = (Status) message.obj;
                // arg1 carries the adapter position that closeAd removes.
                closeAd(message.arg1, status);
                break;
            }
            case 103: {
                Status status = (Status) message.obj;
                repost(status);
                // The repost tap is tracked with the adapter's list type as source even when
                // repost sent the user to login.
                TrackEvent trackEvent = new TrackEvent(1002, 3);
                trackEvent.put("status_id", String.valueOf(status.getStatusId()));
                trackEvent.put("tab_name", "转发");
                trackEvent.put("source", adapter.getListType());
                EventTracker.track(trackEvent);
                break;
            }
            // 评论
            case 104: {
                Status status = (Status) message.obj;
                // A status with zero comments opens the editor, which has the login check; any
                // other count opens the detail screen, which does not.
                if (status.getCommentsCount() == 0) {
                    openCommentEditor(status);
                } else {
                    openStatusDetail(status);
                }
                TrackEvent trackEvent = new TrackEvent(1002, 3);
                trackEvent.put("status_id", String.valueOf(status.getStatusId()));
                trackEvent.put("tab_name", "评论");
                trackEvent.put("source", adapter.getListType());
                EventTracker.track(trackEvent);
                break;
            }
            // 点赞
            case 105: {
                Status status = (Status) message.obj;

                // The animation plays only when the status already reads as liked; the tap is
                // tracked either way.
                if (status.isLiked()) {
                    LikeHelper.showLikeAnimation(activity);
                }

                TrackEvent trackEvent = new TrackEvent(1002, 3);
                trackEvent.put("status_id", String.valueOf(status.getStatusId()));
                trackEvent.put("tab_name", "点赞");
                trackEvent.put("source", adapter.getListType());
                EventTracker.track(trackEvent);
                break;
            }
            // 分享
            case 102: {
                Status status = (Status) message.obj;
                StatusUtils.shareStatus(status, activity);
                break;
            }
            // 显示更多操作
            case 101: {
                Status status = (Status) message.obj;
                showMoreActions(status);
                break;
            }
            case 109: {
                Status status = (Status) message.obj;
                openCommentEditor(status);
                break;
            }
            case 106: {
                Status status = (Status) message.obj;
                int commentCount = message.arg1;
                // Both the reference and its referent are checked because the listener may already
                // have been collected; arg1 holds the new comment count, and the action is tracked
                // even when no listener is set.
                if (statusListener != null && statusListener.get() != null) {
                    statusListener.get().onCommentOperated(status.getStatusId(), commentCount);
                }
                StatusUtils.trackStatusAction(status, activity, adapter.getListType(), -1);
                break;
            }
            case 108:
                openImageBrowser(message.getData());
                break;
            case 110: {
                String symbol = (String) message.obj;
                followStock(symbol);
                break;
            }
            case 111:
                // symbol is declared without braces around the case, so it stays in scope for the
                // later cases of this switch.
                String symbol = (String) message.obj;
                unfollowStock(symbol);
                break;
            case 112: {
                // Reuses the symbol variable from case 111; assigning it here satisfies Java's
                // definite assignment. arg1 is 1 after a follow and -1 after an unfollow, as
                // posted by followStock and unfollowStock.
                symbol = (String) message.obj;
                int following = message.arg1;
                adapter.updateClientFollow(symbol, following);
                break;
            }
            case 113: {
                Bundle data = message.getData();
                Stock stock = data.getParcelable("stock");
                long statusId = data.getLong("status_id");
                // Tracked only when the Bundle carries a stock; status_id reads as 0 when absent,
                // since that is Bundle.getLong's default.
                if (stock != null) {
                    TrackEvent trackEvent = new TrackEvent(1000, 34);
                    trackEvent.put("symbol", stock.getSymbol());
                    trackEvent.put("status_id", String.valueOf(statusId));
                    trackEvent.put("source", adapter.getListType());
                    EventTracker.track(trackEvent);
                }
                break;
            }
            case 118: {
                Bundle data = message.getData();
                Topic topic = data.getParcelable("topic");
                long statusId = data.getLong("status_id");
                // Same pattern as case 113, keyed on a Topic and its tag.
                if (topic != null) {
                    TrackEvent trackEvent = new TrackEvent(1000, 40);
                    trackEvent.put("topic_name", topic.getTag());
                    trackEvent.put("status_id", String.valueOf(statusId));
                    trackEvent.put("source", adapter.getListType());
                    EventTracker.track(trackEvent);
                }
                break;
            }
            case 117:
                // Declared without braces, so later cases reuse status; cases 121 and 122 likewise
                // share trackEvent and data.
                Status status = (Status) message.obj;
                if (status != null && status.getUser() != null) {
                    User user = status.getUser();
                    toggleFollow(user);
                    TrackEvent trackEvent = new TrackEvent(1002, 1);
                    // toggleFollow changes the flag only in onNext, so unless a result has already
                    // arrived this reads the state from before the tap and picks the second event
                    // for an unfollow.
                    if (user.isFollowing()) {
                        trackEvent = new TrackEvent(1002, 2);
                    }
                    trackEvent.put("status_id", String.valueOf(status.getStatusId()));
                    // A user id of 0 marks a stock author, tracked by the symbol from
                    // ImageUtil.getUserSymbol; any other id is sent as user_id.
                    if (user.getUserId() == 0) {
                        trackEvent.put("symbol", ImageUtil.getUserSymbol(user));
                    } else {
                        trackEvent.put("user_id", String.valueOf(user.getUserId()));
                    }
                    trackEvent.put("source", adapter.getListType());
                    EventTracker.track(trackEvent);
                }
                break;
            case 122:
                Bundle data = message.getData();
                // Uses only status_id from the Bundle, reading 0 when it is missing.
                TrackEvent trackEvent = new TrackEvent(1002, 4);
                trackEvent.put("source", adapter.getListType());
                trackEvent.put("status_id", String.valueOf(data.getLong("status_id")));
                EventTracker.track(trackEvent);
                break;
            case 121:
                // Assigns the status variable from case 117 and the trackEvent from case 122, and
                // splits symbol from user_id the same way as case 117.
                status = (Status) message.obj;
                if (status != null && status.getUser() != null) {
                    User user = status.getUser();
                    trackEvent = new TrackEvent(1002, 0);
                    trackEvent.put("status_id", String.valueOf(status.getStatusId()));
                    if (user.getUserId() == 0) {
                        trackEvent.put("symbol", ImageUtil.getUserSymbol(user));
                    } else {
                        trackEvent.put("user_id", String.valueOf(user.getUserId()));
                    }

                    trackEvent.put("source", adapter.getListType());
                    EventTracker.track(trackEvent);
                }
                break;
            case 119:
                // Carries no payload; it only opens the recommendation close sheet.
                showRecommendCloseSheet();
                break;
            default:
                break;
        }
    }


}
