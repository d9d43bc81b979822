/*
 * Handles one rank-page response for RequestRetryLimiter. A response whose stored session no
 * longer matches the limiter's current one is dropped. Otherwise it reads the next page number and
 * the list entries and passes them to the limiter's view.
 */
package com.sollenex.android.trade.live;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SpGetPeopleRankResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class RequestRetryCallback extends  RequestRetryLimiter.PageCallback {

  final RequestRetryLimiter limiter;
  RequestRetryCallback(RequestRetryLimiter limiter, String key, int page) {
    // PageCallback is an inner class, so its constructor must be called on a limiter instance. The
    // caller passes sessionId as the page argument.
    limiter.super(key, page);
    this.limiter = limiter;
  }

  @Override
  public void onError(SNBFClientException ex) {
    ToastUtils.showException(ex);
  }

  @Override
  public void onResponse(JsonObject response) {
    // 如果数据已经丢弃，则不操作
    if (page != limiter.sessionId) {
      return;
    }
    Integer nextPage = JsonUtils.getInteger(response, "page");
    // 列表数据的类型
    Type statusResponseType = new TypeToken<ArrayList<SpGetPeopleRankResponse.SpRankWrapper>>() {
    }.getType();

    // The list array is parsed as rank wrappers and passed on with the page value from the same
    // response.
    List<SpGetPeopleRankResponse.SpRankWrapper> results =
        GsonProvider.Companion.getGson().fromJson(response.getAsJsonArray("list").toString(), statusResponseType);
    // 更新UI
    limiter.listener.showRank(key, nextPage, results);
  }
}
