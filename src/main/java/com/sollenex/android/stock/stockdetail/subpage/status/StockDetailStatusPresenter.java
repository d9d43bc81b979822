/*
 * Drives a stock page's status feed, turning numbered messages from its WeakHandler into user
 * actions, screen launches and tracking events. handleMessage is the single entry point: each code
 * casts msg.obj, msg.arg1 or the data bundle and calls one private action, such as follow,
 * favorite, delete, report, promotion, closing an ad, reducing recommendations, or opening the
 * detail, comment or repost screen. Results come back in two ways. Most callbacks change the
 * shared Status or User objects and then call adapter.refreshItems(). Stock follow results are
 * posted back through the handler as message 112, so the adapter count update also passes through
 * handleMessage. Anonymous accounts are sent to login before they can repost or comment.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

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
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ClipboardHelper;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.HandlerCallback;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.LikeHelper;
import com.sollenex.android.base.util.ReportUtils;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.StockUtils2;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.ActionSheet;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.PromotionActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.CommentOperationListener;
import com.sollenex.android.community.ShareImageProvider;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.CommentConfigDialog;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.user.repository.StatusCache;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.lang.ref.WeakReference;
import java.util.Iterator;


import rx.Observable;
import rx.Observer;

/**
 * Keeps the activity, adapter and page-source names that every action shares. As the
 * HandlerCallback it receives the messages sent to its own WeakHandler.
 */
public class StockDetailStatusPresenter implements HandlerCallback, ShareImageProvider {
    /**
     * Serves as the context for inflating views and building dialogs, as the launcher for screens,
     * and as the host for the requesting dialog that deleteStatus and followUser show and dismiss.
     */
    private AppBaseActivity activity;
    /**
     * Read only by reportStatus, and only when sourcePageName is empty.
     */
    private String sourceName;
    private String sourcePageName;
    private StockDetailStatusAdapter adapter;

    /**
     * Bound to this presenter in the constructor, so messages sent to it arrive at handleMessage.
     * followStock and unfollowStock post their 112 results through it, so those updates go through
     * the same switch as the incoming messages.
     */
    public WeakHandler<StockDetailStatusPresenter> handler;
    private boolean enabled = true;
    /**
     * Read only by message 106. Both the reference and its referent are null-checked there,
     * because the listener may have been collected or may never have been set.
     */
    public WeakReference<CommentOperationListener> statusView;

    /**
     * The handler is created here, so messages can be posted as soon as the presenter exists, even
     * before setSourcePageName or setStatusView is called.
     */
    public StockDetailStatusPresenter(AppBaseActivity activity, StockDetailStatusAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        handler = new WeakHandler<StockDetailStatusPresenter>(this);
    }

    public void setSourcePageName(String sourcePageName) {
        this.sourcePageName = sourcePageName;
    }

    /**
     * Holding the listener only weakly means this presenter does not keep it reachable.
     */
    public void setStatusView(CommentOperationListener statusView) {
        this.statusView = new WeakReference<>(statusView);
    }

    /**
     * The row is removed from the adapter and the event is tracked before the server call is made.
     * A failed request only shows a toast; the row stays removed locally. position must be the
     * adapter index that message 100 carries in arg1.
     */
    private void closeAd(int position, Status status) {
        adapter.deleteItem(position);
        // The adapter's page id is reused both as the tracking pos_name and as the position name
        // sent to the close request, so the two always match.
        String posName = adapter.getPageId();
        Logger.d("closeAd pageId = " + posName + " this = " + this);
        TrackEvent event = new TrackEvent(1000, 19);
        event.addProperty("ad_id", String.valueOf(status.getPromotionId()));
        event.addProperty("pos_name", posName);
        EventTracker.track(event);
        ApiManager.getHttpClient().closeAdvertisement(AccountManager.getInstance().getUid(), "0x04", posName, status.getPromotionId(), new HttpCallback<JsonObject>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(JsonObject response) {
                Logger.d("closeBannerAd response = " + response);
            }
        });
    }

    /**
     * Anonymous users go to login instead of the repost screen; nothing is retried after they log
     * in.
     */
    public void startPostStatus(Status status) {
        if (AccountManager.getInstance().isAnonymous()) {
            LoginRouter.startLogin(activity);
        } else {
            PostStatusActivity.startRepost(status, activity);
        }
    }

    /**
     * Requires a signed-in account, like startPostStatus. A status with quote cards opens the full
     * detail screen asking it to start a comment, with result request code 1. Otherwise
     * CommentNavigator handles the compose flow.
     */
    public void openStatusComment(Status status) {
        if (AccountManager.getInstance().isAnonymous()) {
            LoginRouter.startLogin(activity);
        } else {
            // A null list and an empty list both take the CommentNavigator branch.
            if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
                Intent intent = new Intent(activity, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_write_comment", true);
                activity.startActivityForResult(intent, 1);
            } else {
                CommentNavigator.writeComment(status, activity);
            }
        }
    }

    /**
     * Used by message 104 when the status already has comments. The extras pass the status, the
     * "rptl" source tag and a flag asking the detail screen to position on the comments.
     */
    public void openStatusDetail(Status status) {
        Intent intent = new Intent(activity, StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "rptl");
        intent.putExtra("extra_position_to_comment", true);
        activity.startActivity(intent);
    }

    /**
     * Reads the keys that the sender of message 108 packed into the message's data bundle. If the
     * flag is missing, it defaults to false, meaning the images are not from a status.
     */
    private void showImageBrowser(Bundle data) {
        ImageBrowseLauncher.from(activity)
                .newBuilder()
                .setAnimation(R.anim.default_fade_in, 0)
                .setUrls(data.getString("extra_urls"))
                .setImagePositions(data.getParcelableArrayList("extra_image_position"))
                .setFromStatus(data.getBoolean("extra_is_from_status", false))
                .setCurrentUrl(data.getString("extra_current_url"))
                .start();
    }

    /**
     * The follow type is 3 when the symbol starts with "ZH" or StockUtils2 reports a portfolio,
     * and 1 otherwise. For example, "ZH1001" sends type 3. On success, message 112 is posted with
     * arg1 = 1, so the adapter's follow count for that symbol goes up by one.
     */
    private void followStock(final String symbol) {
        int type = symbol.startsWith("ZH") || StockUtils2.isPortfolio(symbol) ? 3 : 1;
        ApiManager.getHttpClient().followStock(symbol, type, new HttpCallback<ApiResult>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                ErrorDialogHelper.showError(exception, activity);
            }

            @Override
            public void onSuccess(ApiResult response) {
                // A transport-level success can still carry a server refusal. In that case the
                // server's own message is shown, and no 112 is posted, so the local count stays
                // unchanged.
                if (response.isSuccess()) {
                    Message message = new Message();
                    message.what = 112;
                    message.arg1 = 1;
                    message.obj = symbol;
                    handler.sendMessage(message);
                } else {
                    ErrorDialogHelper.showMessage(response.getMessage(), activity);
                }
            }
        });
    }

    /**
     * Mirrors followStock but sends no type. A successful result posts 112 with arg1 = -1, which
     * lowers the adapter's count for the symbol.
     */
    private void unfollowStock(final String symbol) {
        ApiManager.getHttpClient().unfollowStock(symbol, new HttpCallback<ApiResult>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                ErrorDialogHelper.showError(exception, activity);
            }

            @Override
            public void onSuccess(ApiResult response) {
                if (response.isSuccess()) {
                    Message message = new Message();
                    message.what = 112;
                    message.arg1 = -1;
                    message.obj = symbol;
                    handler.sendMessage(message);
                } else {
                    ErrorDialogHelper.showMessage(response.getMessage(), activity);
                }
            }
        });
    }

    /**
     * Opens the fan-promotion screen for this status, passing its id and top type 2.
     */
    private void openPromotionActivity(Status status) {
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_top_type", 2);
        activity.startActivity(intent);
    }

    /**
     * Toggles on status.getMark(): mark 1 sends the cancel request, and any other value sends the
     * mark request. The local mark (0 or 1) and the list are changed only inside the success
     * callbacks, so a failed request leaves the menu showing the old option.
     */
    private void togglePromotion(final Status status) {
        if (status.getMark() == 1) {
            ApiManager.getHttpClient().cancelStatusMark(1, new ClientCallback<JsonObject>(activity) {
                @Override
                public void onFailure(SNBFClientException exception) {
                    ToastUtils.showError(exception, true);
                }

                @Override
                public void onSuccess(JsonObject response) {
                    // The cancel branch updates local state only when the response's success field
                    // is a non-null true. The mark branch below accepts any success callback
                    // without inspecting the body.
                    if (!response.get("success").isJsonNull() && response.get("success").getAsBoolean()) {
                        ToastUtils.show(ResourceUtils.getString(R.string.status_promotion_cancel_success));
                        status.setMark(0);
                        adapter.refreshItems();
                    }
                }
            });
        } else {
            ApiManager.getHttpClient().markStatus(1, status.getStatusId(), new ClientCallback<JsonObject>(activity) {
                @Override
                public void onFailure(SNBFClientException exception) {
                    ToastUtils.showError(exception, true);
                }

                @Override
                public void onSuccess(JsonObject response) {
                    status.setMark(1);
                    ToastUtils.show(ResourceUtils.getString(R.string.status_promotion_success));
                    adapter.refreshItems();
                }
            });
        }
    }

    /**
     * A null response is ignored. The confirmation toast appears only when the response's success
     * field reads as the string "true". Any other value ends silently, with no error shown.
     */
    private void pushToFans(final Status status) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().pushStatusToFans(status.getStatusId(), new HttpCallback<JsonObject>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(JsonObject response) {
                if (response == null) {
                    return;
                }
                if ("true".equals(JsonUtils.getString(response, "success"))) {
                    ToastUtils.show(ResourceUtils.getString(R.string.push_to_fans_success));
                }
            }
        });
    }

    /**
     * The target state is fixed before the request, as the opposite of the current flag. One
     * callback then serves both endpoints, and it reads that state to choose its toast. For
     * example, a status that is not favorited gives favorite = true, so favoriteStatus is called
     * and the "already favorited" toast follows.
     */
    private void toggleFavorite(final Status status) {
        final boolean favorite = !status.isFavorited();
        HttpCallback<Status> callback = new HttpCallback<Status>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(Status response) {
                if (favorite) {
                    ToastUtils.show(R.string.aleady_favorited);
                } else {
                    ToastUtils.show(R.string.aleady_canceled);
                    // Only cancellation is broadcast locally, with the status id, so other
                    // registered screens can drop the item. Adding a favorite sends no broadcast.
                    Intent intent = new Intent("com.sollenex.android.action_STATUS_FAVORITE_CANCEL");
                    intent.putExtra("extra_status_id", status.getStatusId());
                    LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
                }

                // Both the returned copy and the list's own Status are updated, and only on
                // success, so a failure leaves the sheet showing the previous option.
                response.setFavorited(favorite);
                status.setFavorited(favorite);
            }
        };
        if (favorite) {
            ApiManager.getHttpClient().favoriteStatus(status.getStatusId(), callback);
        } else {
            ApiManager.getHttpClient().unfavoriteStatus(status.getStatusId(), callback);
        }
    }

    /**
     * Chooses the report source in order of priority: the page name set through setSourcePageName,
     * then sourceName, then the plain report with no source. An empty string counts as absent in
     * each test.
     */
    private void reportStatus(Status status) {
        if (!TextUtils.isEmpty(sourcePageName)){
            ReportUtils.reportSpam(activity, status.getStatusId(), 0, sourcePageName);
        } else if (!TextUtils.isEmpty(sourceName)) {
            ReportUtils.reportSpamFromSource(activity, status.getStatusId(), 0, sourceName);
        } else {
            ReportUtils.reportSpam(activity, status.getStatusId(), 0);
        }
    }

    /**
     * Builds the comment-settings dialog for the status id and asks it to load its configuration.
     * This presenter keeps no reference to the dialog.
     */
    private void showWidget(long statusId) {
        CommentConfigDialog dialog = new CommentConfigDialog(activity, statusId);
        dialog.loadConfig();
    }

    /**
     * A question still in the "UNANSWERED" state gets a different warning text than other
     * statuses. The delete itself starts only from the positive button, through
     * DeleteConfirmListener.
     */
    private void confirmDeleteStatus(Status status) {
        int tipMsgRes = "UNANSWERED".equals(StatusUtils.getQuestionState(status)) ? R.string.delete_without_drawback : R.string.confirm_to_delete;

        new MaterialDialog.Builder(activity)
                .title(R.string.tip)
                .content(tipMsgRes)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new DeleteConfirmListener(status))
                .show();
    }

    /**
     * Captures the status so the positive click deletes exactly the item the dialog was opened
     * for. The negative button has no callback, so it only closes the dialog.
     */
    class DeleteConfirmListener implements MaterialDialog.SingleButtonCallback {
        private Status status;

        public DeleteConfirmListener(Status status) {
            this.status = status;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            deleteStatus(status);
        }
    }

    /**
     * Shows the requesting dialog, then deletes on the server. Each callback returns early when
     * the activity is null or finishing, so it does not touch a dying screen. On success, the
     * deleted id is broadcast locally and the status is removed from StatusCache. The adapter is
     * not changed here.
     */
    private void deleteStatus(final Status status) {
        activity.showRequestingDialog();
        ApiManager.getHttpClient().deleteStatus(status.getStatusId(), new HttpCallback<ApiResult>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                if (activity == null || activity.isFinishing())
                    return;
                activity.dismissDialog();
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(ApiResult response) {
                if (activity == null || activity.isFinishing())
                    return;
                activity.dismissDialog();
                if (!response.isSuccess()) {
                    ErrorDialogHelper.showMessage(response.getMessage(), activity);
                    return;
                }
                ToastUtils.show(R.string.delete_sccuess);
                activity.dismissDialog();
                Intent intent = new Intent("com.sollenex.android.action.statusDelete");
                intent.putExtra("delete_status_id", status.getStatusId());
                LocalBroadcastManager.getInstance(AppEngine.getInstance().getApplicationContext()).sendBroadcast(intent);

                // remove from cache
                StatusCache.getInstance().remove(status.getStatusId());
            }
        });
    }

    /**
     * Builds one ObservableCallback and subscribes to it at the end, whichever branch sends the
     * request. Unfollowing waits for the confirm dialog's positive button; following starts at
     * once. A positive user id uses the user endpoint. Otherwise the stock symbol is taken from
     * the screen name, between the last "(" and the last ")". For example, "Acme(ABC)" gives
     * "ABC". If either bracket is missing, substring throws.
     */
    public void followUser(final User user) {
        final ObservableCallback<ApiResult> request = new ObservableCallback<>(activity);
        if (user.isFollowing()) {
            // A positive user id selects the "cancel following this person" text; any other id
            // selects the stock variant.
            new MaterialDialog.Builder(activity)
                    .content(user.getUserId() > 0 ? R.string.confirm_cancel_attention_people : R.string.confirm_cancel_attention_stock)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new FollowConfirmListener(user, request))
                    .show();
        } else {
            activity.showRequestingDialog();
            if (user.getUserId() > 0) {
                ApiManager.peekInstance();
                ApiManager.getHttpClient().followUser(user.getUserId(), request);
            } else {
                String screenName = user.getScreenName();
                String symbol = screenName.substring(screenName.lastIndexOf("(") + 1, screenName.lastIndexOf(")"));
                ApiManager.peekInstance();
                // Stock follows from this path always use type 1, unlike followStock, which checks
                // for the "ZH" prefix and portfolios.
                ApiManager.getHttpClient().followStock(symbol, 1, request);
            }
        }
        // The subscriber is attached even while the unfollow confirm dialog is still open. It only
        // reacts once FollowConfirmListener passes the same request to unfollowUser or
        // unfollowStock.
        request.toObservable(activity)
                .subscribe(new Observer<ApiResult>() {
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
                    public void onNext(ApiResult response) {
                        if (response.isSuccess()) {
                            // The following flag is inverted only on a successful result.
                            // updateFollowState then copies the new state to every row by the same
                            // author.
                            user.setFollowing(!user.isFollowing());
                            updateFollowState(user);
                        } else {
                            ErrorDialogHelper.showMessage(response.getMessage(), activity);
                        }
                    }
                });
    }

    /**
     * Holds the shared request so that the unfollow started from the dialog reports to the
     * subscriber followUser already attached. It parses the symbol the same way as the follow
     * branch and has the same bracket precondition.
     */
    class FollowConfirmListener implements MaterialDialog.SingleButtonCallback {

        private User user;

        private ObservableCallback<ApiResult> request;

        public FollowConfirmListener(User user, ObservableCallback<ApiResult> request) {
            this.user = user;
            this.request = request;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            activity.showRequestingDialog();
            if (user.getUserId() > 0) {
                ApiManager.peekInstance();
                ApiManager.getHttpClient().unfollowUser(user.getUserId(), request);
            } else {
                String screenName = user.getScreenName();
                String symbol = screenName.substring(screenName.lastIndexOf("(") + 1, screenName.lastIndexOf(")"));
                ApiManager.peekInstance();
                ApiManager.getHttpClient().unfollowStock(symbol, request);
            }
        }
    }

    /**
     * Matches rows by author. When the user id is positive, rows match on equal ids; when it is 0,
     * they match on equal screen names, which is how stock accounts are handled. A negative id
     * matches nothing. Each matched author gets a visible follow button and the new following
     * flag, and the adapter is refreshed once after the loop.
     */
    private void updateFollowState(User user) {
        for (Status status : adapter.getData()) {
            if (status.getUser() != null && user != null) {
                boolean flag1 = user.getUserId() > 0 && status.getUser().getUserId() == user.getUserId();
                boolean flag2 = user.getUserId() == 0 && status.getUser().getScreenName().equals(user.getScreenName());

                if (!flag1 && !flag2) {
                    continue;
                }

                status.getUser().setShowFollowedButton(true);
                status.getUser().setFollowing(user.isFollowing());
            }
        }
        adapter.refreshItems();
    }

    /**
     * Builds the "more" action sheet. A null status is ignored, but status.getUser() must be
     * non-null because the author id selects the self or other layout. Options are hidden
     * according to favorite state, promotion mark and privacy. Then every direct child of the
     * layout gets a click listener that runs the action, tracks it, and closes the sheet.
     */
    private void showMoreActions(final Status status) {
        if (status == null) {
            return;
        }

        final ActionSheet sheet = new ActionSheet(activity);
        boolean isMyStatus = status.getUser().getUserId() == AccountManager.getInstance().getUid();
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(isMyStatus ? R.layout.status_more_action_self : R.layout.status_more_action, null, false);
        // The font-size option is hidden in both layouts.
        contentView.findViewById(R.id.font_size).setVisibility(View.GONE);
        if (status.isFavorited()) {
            contentView.findViewById(R.id.favorite).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.cancel_favorite).setVisibility(View.GONE);
        }
        if (isMyStatus) {
            // Only one of the promote and cancel-promote entries stays visible, chosen by the same
            // mark == 1 test that togglePromotion uses.
            if (status.getMark() == 1) {
                contentView.findViewById(R.id.promotion_profile).setVisibility(View.GONE);
            } else {
                contentView.findViewById(R.id.cancel_promotion_profile).setVisibility(View.GONE);
            }
            // For a private status the author owns, sharing is disabled and the link,
            // comment-settings, promotion and push-to-fans entries are removed.
            if (status.isPrivate()) {
                sheet.disableShare();
                contentView.findViewById(R.id.copy_link).setVisibility(View.GONE);
                contentView.findViewById(R.id.comment_config).setVisibility(View.GONE);
                contentView.findViewById(R.id.promotion_follower).setVisibility(View.GONE);
                contentView.findViewById(R.id.push_to_follower).setVisibility(View.GONE);
            }
        }
        // Only direct children get listeners. A clickable view nested deeper in the layout would
        // not trigger any action.
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = contentView.getChildAt(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any child id not listed in the switch leaves this empty. An event is still
                    // tracked and the sheet still closes.
                    String optionName = "";

                    switch (view.getId()) {
                        // The add and cancel entries both call toggleFavorite, which works out the
                        // direction from status.isFavorited() rather than from the tapped id.
                        case R.id.favorite:
                            toggleFavorite(status);
                            optionName = ResourceUtils.getString(R.string.add_favorite);
                            break;
                        case R.id.cancel_favorite:
                            toggleFavorite(status);
                            optionName = ResourceUtils.getString(R.string.aleady_favorited);
                            break;
                        case R.id.copy_link:
                            copyLink(status);
                            optionName = ResourceUtils.getString(R.string.copy_link_url);
                            break;
                        case R.id.report_spam:
                            reportStatus(status);
                            optionName = ResourceUtils.getString(R.string.reportspam);
                            break;
                        case R.id.delete:
                            confirmDeleteStatus(status);
                            optionName = ResourceUtils.getString(R.string.del_cal);
                            break;
                        case R.id.promotion_profile:
                            togglePromotion(status);
                            optionName = ResourceUtils.getString(R.string.status_promotion_user_profile);
                            break;
                        case R.id.push_to_follower:
                            pushToFans(status);
                            optionName = ResourceUtils.getString(R.string.push_to_fans);
                            break;
                        case R.id.cancel_promotion_profile:
                            togglePromotion(status);
                            optionName = ResourceUtils.getString(R.string.cancel_status_promotion_user_profile);
                            break;
                        case R.id.promotion_follower:
                            openPromotionActivity(status);
                            optionName = ResourceUtils.getString(R.string.status_promotion_fans_top);
                            break;
                        case R.id.comment_config:
                            showWidget(status.getStatusId());
                            optionName = ResourceUtils.getString(R.string.comment_config);
                            break;
                    }

                    TrackEvent event = new TrackEvent(1000, 58);
                    event.addProperty("option_name", optionName);
                    event.addProperty("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.track(event);

                    sheet.dismiss();
                }
            });
        }
        sheet.setStyle(1);
        sheet.setContentView(contentView);
        // Share text and share images both come from StatusUtils for this status. The inline
        // provider stands in for this class's own getShareImage.
        sheet.setShareData(StatusUtils.getShareData(status));
        sheet.setShareImageProvider(new ShareImageProvider() {
            @Override
            public Observable<JsonObject> getShareImage(int shareType) {
                return StatusUtils.getShareImage(status, shareType, activity);
            }
        });
        sheet.show();
    }

    /**
     * Expands the status target into a full URL, copies it to the clipboard, and confirms with a
     * toast.
     */
    private void copyLink(Status status) {
        String link = UrlBuilder.getFullUrl(status.getTarget());
        ClipboardHelper.copy(activity, link);
        ToastUtils.show(ResourceUtils.getString(R.string.copy_successful));
    }

    /**
     * Shows a bottom sheet with two buttons. "Reduce" sends the request and closes the sheet;
     * "cancel" only closes it.
     */
    private void showReduceRecommendSheet() {
        View content = LayoutInflater.from(activity).inflate(R.layout.widget_recommend_close_action_sheet, null, false);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(content);
        content.findViewById(R.id.reduce_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduceRecommend();
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * After the server accepts, every item of type "RECOMMEND_STOCK_HOT_STATUS" is removed from
     * the list that adapter.getData() returns, and the list is refreshed once. On failure the list
     * is left as it is.
     */
    private void reduceRecommend() {
        ApiManager.getHttpClient().reduceHotStatusRecommend(new ClientCallback<JsonObject>(activity) {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(JsonObject response) {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing inside a for-each loop would throw.
                for (Iterator<Status> iterator = adapter.getData().iterator(); iterator.hasNext(); ) {
                    Status status = iterator.next();
                    if("RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                        iterator.remove();
                    }
                }
                adapter.refreshItems();
            }
        });
    }

    /**
     * Routes each message code to an action. 100 closes an ad, 101 opens the more-actions sheet,
     * 102 handles a status click, 103 reposts, and 104 comments or opens the detail. 105 tracks a
     * like, 106 handles a comment operation, and 108 browses images. 109 opens comment, 110 and
     * 111 follow and unfollow a stock, and 112 applies the count change. 113 and 118 track stock
     * and topic taps, 117 toggles following the author, 119 offers to reduce recommendations, and
     * 121 tracks an author tap. Unknown codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        Status status;
        switch (msg.what) {
            case 105:
                status = (Status) msg.obj;
                // The like itself has already been applied to the status; this only triggers
                // LikeHelper when the new state is liked. The event is tracked either way.
                if (status.isLiked()) {
                    LikeHelper.onLiked(activity);
                }
                TrackEvent event1 = new TrackEvent(1002, 3);
                event1.addProperty("status_id", String.valueOf(status.getStatusId()));
                event1.addProperty("tab_name", "点赞");
                event1.addProperty("source", adapter.getFromTag());
                EventTracker.track(event1);
                break;
            case 106:
                status = (Status) msg.obj;
                int index = msg.arg1;

                // The listener is told which comment index (arg1) was operated on before the
                // detail screen opens. A missing listener skips only that notice.
                if(statusView != null && statusView.get() != null) {
                    statusView.get().onCommentOperated(status.getStatusId(), index);
                }
                StatusUtils.openStatusDetail(status, activity, adapter.getFromTag(), -1);
                break;
            case 104:
                status = (Status) msg.obj;
                // A status with no comments goes straight to composing one. Otherwise the detail
                // screen opens positioned on its comments.
                if (status.getCommentsCount() == 0) {
                    openStatusComment(status);
                } else {
                    openStatusDetail(status);
                }
                TrackEvent commentEvent = new TrackEvent(1002, 3);
                commentEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                commentEvent.addProperty("tab_name", "评论");
                commentEvent.addProperty("source", adapter.getFromTag());
                EventTracker.track(commentEvent);
                break;
            case 117:
                status = (Status) msg.obj;
                // A null status or a status with no author stops here, before any request or
                // tracking.
                if (status == null || status.getUser() == null) {
                    break;
                }
                User user = status.getUser();
                followUser(user);
                // The event type depends on user.isFollowing() read just after followUser is
                // called. In followUser that flag changes only inside the subscriber's onNext.
                event1 = new TrackEvent(1002, 1);
                if (user.isFollowing()) {
                    event1 = new TrackEvent(1002, 2);
                }
                event1.addProperty("status_id", String.valueOf(status.getStatusId()));
                // Authors with id 0 are tracked by a symbol derived from the user; all others are
                // tracked by user id. The same split appears in message 121.
                if (user.getUserId() == 0) {
                    event1.addProperty("symbol", ImageUtil.getSymbol(user));
                } else {
                    event1.addProperty("user_id", String.valueOf(user.getUserId()));
                }
                event1.addProperty("source", adapter.getFromTag());
                EventTracker.track(event1);
                break;
            // Messages 110 and 111 carry the symbol as msg.obj. Their success path comes back here
            // as message 112.
            case 110:
                String symbol = (String) msg.obj;
                followStock(symbol);
                break;
            case 111:
                unfollowStock((String) msg.obj);
                break;
            case 112:
                // arg1 is +1 after a follow and -1 after an unfollow, and it is applied to the
                // adapter's count for this symbol.
                symbol = (String) msg.obj;
                int count = msg.arg1;
                adapter.updateClientFollow(symbol, count);
                break;
            case 109:
                openStatusComment((Status) msg.obj);
                break;
            case 103:
                status = (Status) msg.obj;
                startPostStatus(status);
                // Tracked even when startPostStatus sends an anonymous user to login instead of
                // the repost screen.
                TrackEvent event2 = new TrackEvent(1002, 3);
                event2.addProperty("status_id", String.valueOf(status.getStatusId()));
                event2.addProperty("tab_name", "转发");
                event2.addProperty("source", adapter.getFromTag());
                EventTracker.track(event2);
                break;
            case 108:
                showImageBrowser(msg.getData());
                break;
            // Only records the tap: the stock and status id come from the data bundle. No event is
            // sent when the stock is missing.
            case 113:
                Bundle data = msg.getData();
                Stock stock = data.getParcelable("stock");
                long statusId = data.getLong("status_id");
                if (stock != null) {
                    TrackEvent event3 = new TrackEvent(1000, 34);
                    event3.addProperty("symbol", stock.getSymbol());
                    event3.addProperty("status_id", String.valueOf(statusId));
                    event3.addProperty("source", adapter.getFromTag());
                    EventTracker.track(event3);
                }
                break;
            // Same as 113, but for a topic, tracking its tag.
            case 118:
                data = msg.getData();
                Topic topic = data.getParcelable("topic");
                statusId = data.getLong("status_id");
                if (topic != null) {
                    TrackEvent event4 = new TrackEvent(1000, 40);
                    event4.addProperty("topic_name", topic.getTag());
                    event4.addProperty("status_id", String.valueOf(statusId));
                    event4.addProperty("source", adapter.getFromTag());
                    EventTracker.track(event4);
                }
                break;
            case 101:
                showMoreActions((Status) msg.obj);
                break;
            case 102:
                StatusUtils.handleStatusClick((Status) msg.obj, activity);
                break;
            case 121:
                status = (Status) msg.obj;
                if (status == null || status.getUser() == null) {
                    break;
                }
                user = status.getUser();
                TrackEvent event5 = new TrackEvent(1002, 0);
                event5.addProperty("status_id", String.valueOf(status.getStatusId()));
                if (user.getUserId() == 0) {
                    event5.addProperty("symbol", ImageUtil.getSymbol(user));
                } else {
                    event5.addProperty("user_id", String.valueOf(user.getUserId()));
                }
                event5.addProperty("source", adapter.getFromTag());
                EventTracker.track(event5);
                break;
            // The sheet's "reduce" button, not this message, sends the request.
            case 119:
                showReduceRecommendSheet();
                break;
            // arg1 carries the adapter position of the ad row that closeAd removes.
            case 100:
                status = (Status) msg.obj;
                closeAd(msg.arg1, status);
                break;
        }
    }

    /**
     * Returns null. The action sheet in showMoreActions is given its own provider backed by
     * StatusUtils.
     */
    @Override
    public Observable<JsonObject> getShareImage(int shareType) {
        return null;
    }
}
