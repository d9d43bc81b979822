/*
 * Drives a special-topic detail screen: it fetches the topic, fills the stock, user, cube and
 * status sections, and handles follow toggles on the items. loadSpecialDetail is the entry point.
 * When topic info is present, its response starts the share-content request and the first page of
 * statuses, and then handleSections counts and renders the sections. Status paging lives in page,
 * maxPage and canLoad, which loadStatuses and its callbacks update together. Follow actions change
 * the local model only after the server reports success, then ask the view to redraw that item.
 * Each follow action sends a tracking event, and every callback casts the view to
 * SpecialDetailActivity.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.StockUtils2;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.community.SpecialDetailActivity;
import com.sollenex.android.community.contract.SpecialDetailContract;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.RecommendCube;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;

import java.util.ArrayList;

import rx.Observer;

public class SpecialDetailPresenter implements SpecialDetailContract.Presenter {
    private SpecialDetailContract.View view;
    private long specialId;

    /**
     * The next status page to request. It starts at 1 and advances only after a successful page
     * response.
     */
    private int page = 1;
    /**
     * Cleared while a status request is in flight, so repeated load-more triggers do not send
     * duplicate requests. Both callbacks set it back.
     */
    private boolean canLoad = true;
    /**
     * Stays true until a response has stocks, users or cubes; statuses alone never clear it.
     */
    private boolean empty = true;

    private AdApi client;
    private int sectionCount = 0;
    /**
     * -1 means no status page has arrived yet, so the page limit is unknown. After the first page
     * it holds the server's maxPage.
     */
    private int maxPage = -1;

    public SpecialDetailPresenter(long specialId, @NonNull SpecialDetailContract.View view) {
        this.view = view;
        this.specialId = specialId;
        ApiManager.peekInstance();
        this.client = ApiManager.getHttpClient();
    }

    @Override
    public void start() {
        loadSpecialDetail();
    }

    @Override
    public void release() {

    }

    public void loadSpecialDetail() {
        client.getSpecialDetail(specialId, new ClientCallback<JsonObject>((SpecialDetailActivity) view) {
            @Override
            public void onResponse(JsonObject object) {
                view.setLoadSuccess(true);
                // Without info, neither sharing nor status paging starts, but handleSections still
                // renders the other sections.
                if (!JsonUtils.isMissing(object, "info")) {
                    JsonObject subObject = object.get("info").getAsJsonObject();
                    TopicInfo topicInfo = GsonProvider.getGson().fromJson(subObject, TopicInfo.class);
                    shareTopic(topicInfo);
                    loadStatuses();
                    view.showTopicInfo(topicInfo);
                    view.updateHeader();
                }
                handleSections(object);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                view.setLoadSuccess(false);
                ToastUtils.handleError(error, true);
            }
        });
    }

    /**
     * True once at least two sections were counted, for example stocks plus a non-empty status
     * list.
     */
    public boolean hasMultipleSections() {
        return sectionCount > 1;
    }

    public boolean isEmpty() {
        return empty;
    }

    private void handleSections(@NonNull JsonObject data) {
        // Count the sections present in the response
        if (!JsonUtils.isMissing(data, "stocks")) {
            sectionCount++;
            empty = false;
        }
        if (!JsonUtils.isMissing(data, "users")) {
            sectionCount++;
            empty = false;
        }
        if (!JsonUtils.isMissing(data, "cubes")) {
            sectionCount++;
            empty = false;
        }
        // Statuses count as a section only when their items array is non-empty, and unlike the
        // other three sections they never clear empty.
        if (!JsonUtils.isMissing(data, "statuses")) {
            JsonObject statuses = data.get("statuses").getAsJsonObject();
            if (!JsonUtils.isMissing(statuses, "items") && statuses.get("items").getAsJsonArray().size() > 0) {
                sectionCount++;
            }
        }
        if (!JsonUtils.isMissing(data, "stocks")) {
            ArrayList<RecommendStock> stocks = GsonProvider.getGson().fromJson(data.get("stocks"), new TypeToken<ArrayList<RecommendStock>>() {
            }.getType());
            view.showStocks(stocks);
        }
        if (!JsonUtils.isMissing(data, "users")) {
            ArrayList<User> users = GsonProvider.getGson().fromJson(data.get("users"), new TypeToken<ArrayList<User>>() {
            }.getType());
            view.showUsers(users);
        }
        if (!JsonUtils.isMissing(data, "cubes")) {
            ArrayList<RecommendCube> rCubes = GsonProvider.getGson().fromJson(data.get("cubes"), new TypeToken<ArrayList<RecommendCube>>() {
            }.getType());
            ArrayList<Cube> cubes = new ArrayList<>();
            // Each recommended cube is reduced to its Cube, with owner, follow state and recommend
            // reason copied onto it, so the view works with a single Cube type.
            for (RecommendCube rc : rCubes) {
                Cube cube = rc.getCube();
                cube.setOwner(rc.getOwner());
                cube.setFollowing(rc.isHasExist());
                cube.setRecommendReason(rc.getRecommendReason());
                cubes.add(cube);
            }
            view.showCubes(cubes);
        }
        // The status section header appears only when another section sits beside it. Example:
        // stocks plus 5 status items give sectionCount 2, so showStatusSection runs; statuses
        // alone give 1, and no header is shown.
        if (!JsonUtils.isMissing(data, "statuses") && sectionCount > 1) {
            JsonObject statuses = data.get("statuses").getAsJsonObject();
            if (!JsonUtils.isMissing(statuses, "items") && statuses.get("items").getAsJsonArray().size() > 0) {
                view.showStatusSection();
            }
        }
    }

    public void shareTopic(TopicInfo topicInfo) {
        client.getShareContent(6, 0, topicInfo.getTopicId(), topicInfo.getTopicTitle(), new ClientCallback<ShareContent>((SpecialDetailActivity) view) {
            @Override
            public void onResponse(ShareContent response) {
                if (response != null) {
                    view.setShareContent(response.getContent());
                }
            }

            // A failed share request is ignored, and whatever share content the view already has
            // stays in place.
            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }

    public void loadStatuses() {
        // A server maxPage of 0 means there are no statuses, so the call returns without touching
        // the loading indicator.
        if (maxPage == 0) {
            return;
        }
        // Past the last known page, the loading indicator is turned off instead of sending a
        // request. Example: with maxPage 3, the page-3 response shows the end marker and moves
        // page to 4, so the next call stops here.
        if (maxPage != -1 && page > maxPage) {
            view.setLoadingMore(false);
            return;
        }

        // A call made while a request is pending is dropped without notice.
        if (canLoad) {
            canLoad = false;
            view.setLoadingMore(true);
            client.getSpecialStatuses(specialId, page, 10, new ClientCallback<PagedList<Status>>((SpecialDetailActivity) view) {
                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                    view.setLoadingMore(false);
                    // page is not advanced on error, so the next call retries the same page. The
                    // end marker still shows when that page was the last one.
                    if (page == maxPage) {
                        view.showLoadMoreEnd();
                    }
                    canLoad = true;
                }

                @Override
                public void onResponse(PagedList<Status> response) {
                    view.showStatuses(response.getList());
                    maxPage = response.getMaxPage();
                    if (page == response.getMaxPage()) {
                        view.showLoadMoreEnd();
                    }
                    page++;
                    canLoad = true;
                }
            });
        }
    }

    public void onCubeClick(final Cube cube, final CubeCardAdapter.CardListener listener) {
        // All three outcomes, including cancel, refresh the card, so it reflects the cube's state
        // whatever the result.
        StockUtils2.followCube(cube, (SpecialDetailActivity) view, new StockUtils2.CubeFollowListener() {
            @Override
            public void onFollowed(Cube cube) {
                view.updateCube(cube, listener);
            }

            @Override
            public void onUnfollowed(Cube cube) {
                view.updateCube(cube, listener);

            }

            @Override
            public void onCanceled(Cube cube) {
                view.updateCube(cube, listener);
            }
        }, false);
        // The event is tracked as soon as the click is handled, before any follow result arrives.
        TrackEvent e = new TrackEvent(2001, 4);
        e.addProperty("special_id", String.valueOf(specialId));
        e.addProperty("symbol", cube.getSymbol());
        EventTracker.track(e);
    }

    public void toggleStockFollow(final RecommendStock recommendStock, final View itemView) {
        ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>((SpecialDetailActivity) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            @Override
            public void onResponse(ApiResult response) {
                // The followed-stock list broadcast goes out on every server response, before the
                // success check.
                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                intent.putExtra("extra_portfolio_category", 1);
                LocalBroadcastManager.getInstance((SpecialDetailActivity) view).sendBroadcast(intent);

                if (response.isSuccess()) {
                    // hasExist is flipped locally rather than fetched again, and only after the
                    // server confirms the change.
                    recommendStock.setHasExist(!recommendStock.isHasExist());
                    view.updateStock(recommendStock, itemView);
                } else {
                    ToastUtils.showToast(((SpecialDetailActivity) view).getString(R.string.operation_failed));
                }
            }
        };
        // The current hasExist value picks the call: a stock that already exists is unfollowed,
        // and any other is followed.
        if (recommendStock.isHasExist()) {
            client.unfollowStock(recommendStock.getSymbol(), callback);
        } else {
            client.followStock(recommendStock.getSymbol(), 1, callback);
        }
        TrackEvent e = new TrackEvent(2001, 5);
        e.addProperty("special_id", String.valueOf(specialId));
        e.addProperty("symbol", recommendStock.getSymbol());
        EventTracker.track(e);
    }

    public void toggleUserFollow(final User targetUser, final View itemView) {
        // The same ObservableCallback serves as the request callback and as the Observable
        // subscribed below, bound to the activity's lifecycle.
        ObservableCallback<ApiResult> observable = new ObservableCallback<>((SpecialDetailActivity) view);
        if (targetUser.isFollowing()) {
            client.unfollowUser(targetUser.getUserId(), observable);
        } else {
            client.followUser(targetUser.getUserId(), observable);
        }
        observable.bindLifecycle((SpecialDetailActivity) view).subscribe(new Observer<ApiResult>() {

            @Override
            public void onCompleted() {
                UserRepository.getInstance().saveUser(targetUser);
                // Under the Rx contract onCompleted comes after onNext, so isFollowing here
                // already reflects a successful toggle. The user is saved first, and a follow that
                // is now mutual triggers the friends-update broadcast.
                if (targetUser.isFollowing() && targetUser.isFollowMe()) {
                    ((SpecialDetailActivity) view).sendBroadcast(new Intent("intent_action_update_friends"));
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showException(e);
            }

            @Override
            public void onNext(ApiResult result) {
                if (result.isSuccess()) {
                    // The local following flag flips only on a successful result. A failed result
                    // leaves the flag and the row unchanged.
                    targetUser.setFollowing(!targetUser.isFollowing());
                    view.updateUser(targetUser, itemView);
                }
            }
        });

        TrackEvent e = new TrackEvent(2001, 3);
        e.addProperty("special_id", String.valueOf(specialId));
        e.addProperty("user_id", String.valueOf(targetUser.getUserId()));
        EventTracker.track(e);
    }
}
