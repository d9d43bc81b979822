/*
 * Drives a live feed screen. An initial fetch fills the list. A one-second main-thread timer then
 * moves queued status items to the view one at a time, and refills the queue from the server when
 * three or fewer remain. Items under happy_msg get their own six-second display timer. Every
 * response passes through handleResponse, which decrypts it with cryptKey and routes tran_msg by a
 * type code: 1 for the initial load, 2 for a refill, 3 for an older page. maxId is read from
 * preferences at construction, sent with each request and saved back in stop.
 */
package com.sollenex.android.trade.live;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.CryptoUtils;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.contract.SpLiveContract.SpLivePresenter;
import com.sollenex.android.trade.contract.SpLiveContract.SpLiveView;
import com.sollenex.android.trade.model.SpLiveStatus;
import com.sollenex.gear.common.util.CipherHelper;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class LiveStatusPoller implements SpLivePresenter {

    private SpLiveView view = null;
    private Subscription pollSubscription = null; // 消息列表轮询
    private Subscription messageSubscription = null;  // 逐条展示 happy_msg
    /**
     * Kept sorted by the natural ordering of SpLiveStatus, so the timer always shows the smallest
     * remaining element. An item that compares equal to one already queued is not added again.
     */
    private ConcurrentSkipListSet<SpLiveStatus> pendingQueue = new ConcurrentSkipListSet<>();// 消息队列

    /**
     * Set to the id of the last happy_msg item in each response and sent with every request. It is
     * stored in AppPreferences so the next instance continues from it.
     */
    private long maxId = -1 ;//  最大Id，获取需要推送的消息列表
    private String cryptKey = "";  // 解密的key
    private boolean started = false; // 是否开始轮询
    /**
     * Cursor for refill requests: the id of the last tran_msg item from the initial load or from
     * the latest non-empty refill.
     */
    private long tranLastId = -1;  // 消息列表最后一条消息的id
    /**
     * Set when a refill returns no items. It switches fetchIfQueueLow from an immediate request to
     * one request per five-second delay.
     */
    private boolean waitingMore = false;// 等待更多消息
    private Subscription delayedSubscription = null;// 延时 5s

    public LiveStatusPoller(SpLiveView view){
        this.view = view;
        AppEngine.getInstance().initialize();
        maxId = AppPreferences.getSpLiveSpecialStatusSinceId(-1);
        // handleResponse decrypts every response with this key, so it is set here before any fetch
        // can run.
        cryptKey = CipherHelper.getInstance().decryptToString(Base64.decode
                ("mEd6gQwIsMb6HFq2eSBycg==\n", Base64.DEFAULT));
    }

    @Override
    public void stop() {
        // The display timers are cancelled before the delayed refill, so no later tick can
        // schedule a new one. maxId is then saved for the next instance.
        loadMoreLive();
        if (delayedSubscription != null && !delayedSubscription.isUnsubscribed()) {
            delayedSubscription.unsubscribe();
        }
        AppPreferences.setSpLiveSpecialStatusSinceId(maxId);
    }

    /**
     * 加载最新的数据
     */
    private void loadLatest() {
        // The empty state stays visible during the request; both callbacks hide it, on error and
        // on success.
        view.showEmpty();
        AdApi api = ApiManager.peekInstance().getHttpClient();
        // The postfix is captured before the request and handed to handleResponse, so decryption
        // uses the value taken when this request was made.
        final String postFix = CryptoUtils.getPostFix();
        // Requests up to 30 of the newest items with a -1 cursor; the response is handled as type
        // 1.
        api.fetchSpLiveStatuses(30, -1, maxId, new ClientCallback<String>((BaseFragment) view) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showException(exception);
                view.hideEmpty();
            }

            @Override
            public void onResponse(String data) {
                handleResponse(data, 1, postFix);// 展示初始的加载数据
                view.hideEmpty();
            }
        });
    }

    /**
     * 加载更多的数据
     */
    @Override
    public void loadLiveStatus(long id) {
        AdApi api = ApiManager.peekInstance().getHttpClient();
        final String postFix = CryptoUtils.getPostFix();
        // Pages backwards from id, 30 at a time. Type 3 handling compares the result size against
        // 30 to decide whether more pages exist.
        api.fetchSpLiveHistory(30, id, maxId, new ClientCallback<String>((BaseFragment) view) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showException(exception);
            }

            @Override
            public void onResponse(String data) {
                handleResponse(data, 3, postFix);  // 加载更多的数据
            }
        });
    }

    @Override
    public void start() {

    }

    //  取消 消息列表轮询
    @Override
    public void loadMoreLive() {
        // Cancels the queue timer and the happy_msg timer; the delayed refill is cancelled
        // separately in stop.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        if (messageSubscription != null && !messageSubscription.isUnsubscribed()) {
            messageSubscription.unsubscribe();
        }
    }

    // 消息轮询，每1S 在消息列表上面添加消息
    @Override
    public void loadLiveList() {
        // Any running poll is cancelled first, so repeated calls never leave two timers running.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        // The first call only triggers the initial load. handleResponse calls this method again
        // once that load returns at least one tran_msg item, and that second call starts the
        // timer. If the initial load returns none, no timer is started here.
        if (!started) {// 开启消息列表轮询
            loadLatest();
            started = true;
            return;
        }
     //  轮询，每1S runnable 执行1次
        pollSubscription = ThreadUtils.MainThreadScheduler.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                fetchIfQueueLow();
                if (pendingQueue.size() == 0) {
                    return;
                }
                SpLiveStatus firstStatus = pendingQueue.first();
                view.showLiveStatus(firstStatus);
                pendingQueue.remove(firstStatus);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);

        ((BaseFragment) view).addSubscription(pollSubscription);
    }

    // 消息队列剩余小于等于3时 ，轮询
    private void fetchIfQueueLow() {
        // With three or fewer items queued, for example a size of 2, a refill is requested.
        if (pendingQueue.size() <= 3) {
            // 每5s重新获取消息
            if (waitingMore) {
                // Only one delayed refill is pending at a time. While it waits, later ticks skip
                // scheduling, so an empty server gets at most one request per five seconds instead
                // of one per second.
                if (delayedSubscription == null || delayedSubscription.isUnsubscribed()) {
                   // 不在5s内重复执行
                    delayedSubscription = ThreadUtils.MainThreadScheduler.schedule(new Action0() {
                        @Override
                        public void call() {
                            fetchTranMessages();
                            // Unsubscribing after the fetch frees the slot, so the next low-queue
                            // tick can schedule another delayed refill.
                            delayedSubscription.unsubscribe();
                        }
                    }, 5, TimeUnit.SECONDS);
                }
            } else {
          // 消息队列消息小于等于 3  获取最新的消息
                fetchTranMessages();
            }
        }
    }

    // 获取最新的消息
    private void fetchTranMessages() {
        AdApi api = ApiManager.peekInstance().getHttpClient();
        final String postFix = CryptoUtils.getPostFix();
        // Asks for up to 5 items after tranLastId; type 2 handling appends them to the queue.
        api.fetchSpLiveStatuses(5, tranLastId, maxId, new ClientCallback<String>((BaseFragment) view) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showException(exception);
            }

            @Override
            public void onResponse(String data) {
                handleResponse(data, 2, postFix); // 追加更新后台获取的消息列表
            }
        });
    }

    // 处理服务器端返回的数据
    private void handleResponse(String data, int type, String postFix) {

        JsonObject json = null;
        try {
            // A decrypt or parse failure is shown as a toast and leaves json null, which ends
            // handling.
            data = TradeHelper2.decrypt(data, postFix, cryptKey);
            json = GsonProvider.Companion.getGson().fromJson(data, JsonObject.class);
        } catch (Exception e) {
            ToastUtils.showException(e);
        }
        if (json == null) {
            return;
        }

        if(json.has("happy_msg") && json.get("happy_msg").isJsonArray()){
            if(json.getAsJsonArray("happy_msg").size() > 0) {
                JsonArray happyMessageJson = json.getAsJsonArray("happy_msg");
                ArrayList<SpLiveStatus> happyMessageList = filterSupported((ArrayList<SpLiveStatus>)
                        GsonProvider.Companion.getGson().fromJson(happyMessageJson,
                                new TypeToken<List<SpLiveStatus>>() {
                                }.getType()));
                // The filtered list itself goes to the display timer, which removes items from it
                // as it shows them. maxId is read right after, before the first tick two seconds
                // later.
                scheduleDisplay((List<SpLiveStatus>) happyMessageList);
                // 过滤后可能为空
                if (happyMessageList.size() > 0) {
                    // Takes the id of the last item: for example, ids 40, 41 and 45 set maxId to
                    // 45.
                    maxId = happyMessageList.get(happyMessageList.size() - 1).getId();
                }
            }
        }

        if (json.has("tran_msg") && json.get("tran_msg") != null) {
            JsonArray statusesJson = json.getAsJsonArray("tran_msg");
            ArrayList<SpLiveStatus> statuses = filterSupported(
                    (ArrayList<SpLiveStatus>) GsonProvider.Companion.getGson().fromJson(
                            statusesJson,
                            new TypeToken<ArrayList<SpLiveStatus>>() {
                            }.getType()));
            // The initial load replaces the shown list, and the timer starts only if the load
            // returned items.
            if (type == 1) {// 初始化消息
                view.showLiveList(statuses);
                if (statuses.size() > 0) {
                    loadLiveList();// 开启消息列表轮询
                    tranLastId = statuses.get(statuses.size() - 1).getId();// 消息列表最后一条消息的id
                }
            } else if (type == 2) {   // 加载最新的消息
                if (statuses.size() > 0) {  // 消息队列
                    pendingQueue.addAll(statuses);
                    // The cursor moves to the last id so the next refill continues after it.
                    // Clearing waitingMore returns to immediate refills.
                    tranLastId = statuses.get(statuses.size() - 1).getId();
                    waitingMore = false;
                } else {  // 再次获取
                    waitingMore = true;
                }
            } else if (type == 3) { //加载更多
                // A full page of 30 may have more behind it. For example, 12 items means the
                // history has ended, so loading is switched off before appending.
                if (statuses.size() < 30) {  // 当少于30条,没有更多数据
                    view.setLoading(false);
                }
                view.appendLiveList(statuses);
            }
        }

    }

    // 逐条展示 happy_msg 消息
    private void scheduleDisplay(final List<SpLiveStatus> statuses) {
        // Empty input returns early and leaves any batch already being shown untouched.
        if (statuses == null || statuses.size() == 0) {
            return;
        }
        // A new batch replaces a batch still being shown; the old batch's remaining items are
        // dropped.
        if (messageSubscription != null && !messageSubscription.isUnsubscribed()) {
            messageSubscription.unsubscribe();
        }
        // 每6S 执行1次，2S 后开始展示
        messageSubscription = ThreadUtils.MainThreadScheduler.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                SpLiveStatus first = statuses.get(0);
                view.updateLiveStatus(first);
                statuses.remove(first);// 展示一次移除一个消息
                if (statuses == null || statuses.size() == 0) {// 消息列表没有数据，取消
                    messageSubscription.unsubscribe();
                }
            }
        }, 2, 6, TimeUnit.SECONDS);
    }

    // 根据type类型移除不支持的类型
    private ArrayList<SpLiveStatus> filterSupported(ArrayList<SpLiveStatus> statuses) {
        // Unsupported items are removed in place through the iterator and the same list is
        // returned, so the caller's parsed list is changed.
        Iterator<SpLiveStatus> iter = statuses.iterator();
        while (iter.hasNext()) {
            if (!iter.next().isSupportedType()) {
                iter.remove();
            }
        }
        return statuses;
    }
}
