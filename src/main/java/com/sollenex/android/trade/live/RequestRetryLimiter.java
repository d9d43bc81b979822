/*
 * Tracks, for each rank key, how many pages have been requested, and calls fetchSpRank with the
 * current sessionId until page 5. setRankType clears all counts and changes the session.
 * RequestRetryCallback compares against that session to drop stale responses.
 */
package com.sollenex.android.trade.live;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.contract.SpRankContract.SpRankPresenter;
import com.sollenex.android.trade.contract.SpRankContract.SpRankView;

import java.util.HashMap;

public class RequestRetryLimiter implements SpRankPresenter {

  /**
   * Last requested page for each key.
   */
  private HashMap<String, Integer> counts = new HashMap<>();
  int sessionId = 1;
  SpRankView listener;

  abstract class PageCallback extends HttpCallback<JsonObject> {
    String key;
    int page;
    PageCallback(String key, int page) {
      this.key = key;
      this.page = page;
    }
  }

  public RequestRetryLimiter(SpRankView listener) {
    this.listener = listener;
  }

  @Override
  public void start() {}

  @Override
  public void stop() {}

  @Override
  public void loadRank(String key, boolean reset) {
    // 初始化reset = true，page = 0
    if (reset) {
      // After a reset the stored 0 is incremented, so the first request is page 1. A key never
      // loaded before and not reset starts at page 0.
      counts.put(key, 0);
    }
    Integer pageInt = counts.get(key);
    int page = 0;
    if (pageInt != null) {
      page = pageInt + 1;
    }
    // Returns before storing, so the count stays at 5 and later calls keep returning here until a
    // reset.
    if (page > 5) {
      return;
    }
    // 缓存page
    counts.put(key, page);
    ApiManager.peekInstance().getHttpClient().fetchSpRank(key, sessionId, page, "PAMID", new RequestRetryCallback(this, key, sessionId));
  }

  @Override
  public void setRankType(int sessionId) {
    counts.clear();
    this.sessionId = sessionId;
  }

  @Override
  public int findRankIndex(String rankId) {
    // Looks up rankId with sessionId appended as text: for example, "day" and 2 give "day2". A
    // missing key gives 0.
    Integer findNum = counts.get(rankId + sessionId);
    return findNum == null ? 0 : findNum.intValue();
  }
}
