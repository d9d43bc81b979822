/*
 * Loads one status and carries out actions on it for the detail screen; the status is fixed by the
 * id given to the constructor. The view passed in must also be the `StatusDetailActivity`, because
 * it is cast and used for callback context, dialogs, activity results and finishing. Most methods
 * send one request and forward the result to the view, reporting errors by toast or dialog. Two
 * methods join two requests with `Observable.zip`, so the view gets status and news, or status and
 * rewards, only once both have arrived. Status loading retries non-API failures and sends a timing
 * event to the event tracker.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.contract.CommentFragmentListener.EventListener;
import com.sollenex.android.community.contract.CommentFragmentListener.StatusDetailPresenterContract;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusNews;
import com.sollenex.android.user.repository.StatusCache;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.gear.common.model.ApiResult;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class StatusDetailPresenter implements StatusDetailPresenterContract {

    private StatusDetailActivity activity;
    private EventListener view;
    private long statusId;
    /**
     * Shared by every `updateStatus` call; counts retries after failures that are not API errors.
     */
    private int retryCount = 0;
    /**
     * Set when the presenter is built, so the tracked duration runs from construction rather than
     * from the request.
     */
    private long startTime = System.currentTimeMillis();

    public StatusDetailPresenter(@NonNull EventListener view, long statusId) {
        this.view = view;
        // The cast throws `ClassCastException` unless the view is a `StatusDetailActivity`.
        this.activity = (StatusDetailActivity) view;
        this.statusId = statusId;
    }


    @Override
    public void loadInitialData() {

    }

    @Override
    public void release() {

    }

    /**
     * 加载原始数据
     */
    public void updateStatus(final String text, final String excerpt) {
        ApiManager.getHttpClient().getStatus(statusId, true, text, excerpt, new ClientCallback<Status>(activity) {
            @Override
            public void onResponse(Status resultObject) {
                view.showStatus(resultObject, false);
                trackDetailResult("success");
            }

            @Override
            public void onError(SNBFClientException exception) {
                exception.printStackTrace();
                if (exception instanceof SNBFApiError) {
                    SNBFApiError error = (SNBFApiError) exception;
                    // This error code goes to `onStatusLoadRejected` with no tracking; any other
                    // API error shows its message and is tracked as "fail".
                    if ("20210".equals(error.getErrorCode())) {
                        view.onStatusLoadRejected();
                    } else {
                        ToastUtils.showToast(error.getMessage());
                        trackDetailResult("fail");
                    }
                } else {
                    // Trace: failures move `retryCount` 0→1→2→3, each time re-sending the request;
                    // the next failure finds 3, resets the count to 0 and reports
                    // `onStatusLoadFailed`, so up to four requests are made.
                    if (retryCount < 3) {
                        retryCount++;
                        updateStatus(text, excerpt);
                    } else {
                        if (retryCount == 3) {
                            retryCount = 0;
                            view.onStatusLoadFailed();
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载News数据
     */
    public void loadStatusWithNews(final String text, final String excerpt, final String newsUrl) {
        ObservableCallback<Status> statusObservable = new ObservableCallback<Status>(activity);
        ObservableCallback<StatusNews> newsObservable = new ObservableCallback<StatusNews>(activity);
        // `zip` waits for one item from each source; the combining function copies the news text
        // into the status and then shows both. Its null return value is discarded.
        Observable.zip(statusObservable.asObservable(), newsObservable.asObservable(), new Func2<Status, StatusNews, Object>() {
            @Override
            public Object call(Status status, StatusNews news) {
                status.setText(news.getText());
                view.showStatusNews(news, status);
                return null;
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        }, new Action1() {
            // The error action is a raw `Action1`, so the argument is cast to `Throwable` before
            // the toast.
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable throwable) {
                ToastUtils.showError(throwable);
            }
        });
        // Both requests are sent only after the zip has been subscribed, and they report into the
        // two `ObservableCallback` sources.
        ApiManager.getHttpClient().getStatus(statusId, true, text, excerpt, statusObservable);
        ApiManager.getHttpClient().getStatusNews(newsUrl, statusId, newsObservable);

    }

    private void trackDetailResult(String result) {
        // The duration is counted from `startTime`, and the status id and result string are
        // attached as properties.
        TrackEvent trackEvent = new TrackEvent(1700, 19);
        trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTime));
        trackEvent.addProperty("status_id", String.valueOf(statusId));
        trackEvent.addProperty("result", result);
        EventTracker.track(trackEvent);
    }

    public void loadRewards() {
        // Asks for page 1 with 21 rewards; `loadStatusAndRewards` asks for 20.
        ApiManager.getHttpClient().getRewardList(statusId, 21, 1, new ClientCallback<PagedList<RewardCash>>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(PagedList<RewardCash> rewardPagedList) {
                if (rewardPagedList != null) {
                    view.showRewards(rewardPagedList.getList());
                }
            }
        });
    }

    /**
     * 加载新闻原文
     */
    public void loadOriginal(long id) {
        ApiManager.getHttpClient().getOriginal(id, new ClientCallback<Original>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(Original resultObject) {
                view.showOriginal(resultObject);
            }
        });
    }

    public void loadFavoriteStatus() {
        ApiManager.getHttpClient().getFavoriteState(statusId, new ClientCallback<Boolean>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(Boolean resultObject) {
                // Passes true as the second argument here, while `setFavorite` passes false.
                view.updateFavoriteState(resultObject, true);
            }
        });
    }

    /**
     * 收藏或取消收藏
     *
     * @param ok 收藏或取消收藏标志位
     */
    public void setFavorite(final boolean ok) {
        // `ok` is the requested state. On success the view is updated; after an unfavorite, result
        // code 4 carries the status id back to the calling screen.
        ClientCallback<Status> handler = new ClientCallback<Status>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(Status resultObject) {
                view.updateFavoriteState(ok, false);
                if (ok) {
                    ToastUtils.showToast(R.string.aleady_favorited);
                } else {
                    ToastUtils.showToast(R.string.aleady_canceled);
                    Intent intent = new Intent();
                    intent.putExtra("delete_status_id", statusId);
                    activity.setResult(4, intent);
                }
            }
        };

        if (ok) {
            ApiManager.getHttpClient().favoriteStatus(statusId, handler);
        } else {
            ApiManager.getHttpClient().unfavoriteStatus(statusId, handler);
        }
    }

    /**
     * `ok` is the current liked state: true sends unlike and false sends like. On success the view
     * gets `!ok`, which is the new state.
     */
    public void setLike(final boolean ok) {
        ClientCallback<JsonObject> handler = new ClientCallback<JsonObject>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(JsonObject resultObject) {
                Logger.INSTANCE.d("updateStatusLikeState response = " + resultObject);
                view.updateLikeState(!ok);
            }
        };

        if (ok) {
            ApiManager.getHttpClient().unlikeStatus(statusId, handler);
        } else {
            ApiManager.getHttpClient().likeStatus(statusId, handler);
        }
    }

    public void loadOffer() {
        // Fetches the full status detail only to pass its offer to the view.
        ApiManager.getHttpClient().getStatusDetail(statusId, true, null, new ClientCallback<Status>(activity) {
            @Override
            public void onResponse(Status resultObject) {
                view.showOffer(resultObject.getOffer());
            }

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }
        });
    }

    public void toggleUserFollow(final boolean followed, long userId) {
        // The view is switched to the requested state only when `ApiResult` reports success;
        // otherwise the server's message is shown in a dialog.
        ClientCallback<ApiResult> handler = new ClientCallback<ApiResult>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ErrorDialogHelper.showError(exception, activity);
            }

            @Override
            public void onResponse(ApiResult resultObject) {
                if (resultObject.isSuccess()) {
                    view.updateFollowState(followed);
                } else {
                    ErrorDialogHelper.showMessage(resultObject.getMessage(), activity);
                }
            }
        };

        if (followed) {
            ApiManager.getHttpClient().followUser(userId, handler);
        } else {
            ApiManager.getHttpClient().unfollowUser(userId, handler);
        }
    }

    public void toggleStockFollow(final boolean add, String stockSymbol) {
        // Uses the same success check as `toggleUserFollow` and the same `updateFollowState` on
        // the view.
        ClientCallback<ApiResult> handler = new ClientCallback<ApiResult>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ErrorDialogHelper.showError(exception, activity);
            }

            @Override
            public void onResponse(ApiResult resultObject) {
                if (resultObject.isSuccess()) {
                    view.updateFollowState(add);
                } else {
                    ErrorDialogHelper.showMessage(resultObject.getMessage(), activity);
                }
            }
        };

        if (add) {
            ApiManager.getHttpClient().followStock(stockSymbol, 1, handler);
        } else {
            ApiManager.getHttpClient().unfollowStock(stockSymbol, handler);
        }
    }

    public void loadStatusAndRewards() {
        ObservableCallback<Status> statusCallback = new ObservableCallback<Status>(activity);
        ObservableCallback<PagedList<RewardCash>> rewardsCallback = new ObservableCallback<PagedList<RewardCash>>(activity);
        Observable.zip(statusCallback.asObservable(), rewardsCallback.asObservable(), new Func2<Status, PagedList<RewardCash>, Object>() {
            @Override
            public Object call(Status status, PagedList<RewardCash> rewardCashPagedList) {
                view.showStatusAndRewards(status, rewardCashPagedList.getList());
                return null;
            }
        }).subscribe(StatusDetailPresenter::ignoreResult, (Action1<Throwable>) ToastUtils::showError);

        // Rewards are requested as page 1 with 20 items, alongside the status detail.
        ApiManager.getHttpClient().getStatusDetail(statusId, true, null, statusCallback);
        ApiManager.getHttpClient().getRewardList(statusId, 20, 1, rewardsCallback);
    }

    private static void ignoreResult(Object result) {
    }

    public void deleteStatus() {
        // The requesting dialog is dismissed on both outcomes.
        activity.showRequestingDialog();
        ApiManager.getHttpClient().deleteStatus(statusId, new ClientCallback<ApiResult>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                activity.dismissDialog();
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(ApiResult resultObject) {
                activity.dismissDialog();
                ToastUtils.showToast(R.string.delete_sccuess);
                // A local broadcast reaches only receivers inside this app process, which lets
                // other open screens drop the deleted status.
                Intent intent = new Intent("com.sollenex.android.action.statusDelete");
                intent.putExtra("delete_status_id", statusId);
                LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);

                //删除缓存
                StatusCache.getInstance().remove(statusId);

                //通知上一页面，这条状态已被删除。
                Intent resultIntent = new Intent();
                resultIntent.putExtra("delete_status_id", statusId);
                // `setResult` must come before `finish` for the result code 2 and the deleted id
                // to reach the calling screen.
                activity.setResult(2, resultIntent);

                activity.finish();
            }
        });
    }

    public void pushToFans() {
        ClientCallback<JsonObject> clientCallback = new ClientCallback<JsonObject>(activity) {

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(JsonObject resultObject) {
                if (resultObject == null) {
                    return;
                }
                // "success" is read as a string and must equal "true"; any other response shows
                // nothing.
                String success = JsonUtils.getString(resultObject, "success");
                if ("true".equals(success)) {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.push_to_fans_success));
                }
            }
        };

        ApiManager.getHttpClient().pushStatusToFans(statusId, clientCallback);
    }

    public void topStatus() {
        // Sends 1 and the status id; `untopStatus` sends only 1.
        ApiManager.getHttpClient().setStatusTop(1, statusId, new ClientCallback<JsonObject>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }

            @Override
            public void onResponse(JsonObject resultObject) {
                ToastUtils.showToast("置顶成功");
                view.updateTopState(true);
            }
        });
    }

    public void untopStatus() {
        ApiManager.getHttpClient().cancelStatusTop(1, new ClientCallback<JsonObject>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }

            @Override
            public void onResponse(JsonObject resultObject) {
                // The view changes only when "success" is present, not JSON null, and true.
                if (!resultObject.get("success").isJsonNull() && resultObject.get("success").getAsBoolean()) {
                    ToastUtils.showToast("取消置顶成功");
                    view.updateTopState(false);
                }

            }
        });
    }

    public void loadStockFollowState(String stockSymbol) {
        ApiManager.getHttpClient().getStockFollowInfo(stockSymbol, new ClientCallback<StockFollowInfo>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }

            @Override
            public void onResponse(StockFollowInfo resultObject) {
                view.updateStockFollowState(resultObject.isFollowing);
            }
        });
    }

    /**
     * 静默请求状态数据，不处理结果
     */
    public void updateStatusSilently(final String text, final String excerpt) {
        // The status is requested with the same arguments as `updateStatus`, but both outcomes are
        // ignored, so the view, retries and tracking are untouched.
        ApiManager.getHttpClient().getStatus(statusId, true, text, excerpt, new ClientCallback<Status>(activity) {
            @Override
            public void onResponse(Status resultObject) {
            }

            @Override
            public void onError(SNBFClientException exception) {
            }
        });
    }
}
