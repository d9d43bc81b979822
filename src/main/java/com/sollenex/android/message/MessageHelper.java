package com.sollenex.android.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;

import rx.subjects.Subject;

/**
 * Asks the server for the signed-in user's unread messages and hands each count to the screens
 * that show it (RxEventBus's unread subjects).
 */
public class MessageHelper {

    private MessageHelper() {
    }

    /** Without a signed-in user there are no unread messages; a failed answer leaves the counts as they are. */
    public static void check() {
        if (!AccountManager.getInstance().isLogin()) {
            publish(new JsonObject());
            return;
        }
        ApiManager.getHttpClient().getUnreadCounts(AccountManager.getInstance().getUserId(), new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject counts) {
                publish(counts);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    static void publish(JsonObject counts) {
        if (counts == null) {
            return;
        }
        int total = 0;
        total += publish(counts, "talks", RxEventBus.unreadTalkCountSubject);
        total += publish(counts, "mentions", RxEventBus.unreadAtCountSubject);
        total += publish(counts, "likes", RxEventBus.unreadLikeCountSubject);
        total += publish(counts, "follows", RxEventBus.unreadFollowCountSubject);
        total += publish(counts, "notices", RxEventBus.unreadNoticeCountSubject);
        RxEventBus.unreadCountSubject.onNext(total);
    }

    private static int publish(JsonObject counts, String name, Subject<Integer, Integer> subject) {
        JsonElement value = counts.get(name);
        int count = value != null && value.isJsonPrimitive() ? value.getAsInt() : 0;
        subject.onNext(count);
        return count;
    }
}
