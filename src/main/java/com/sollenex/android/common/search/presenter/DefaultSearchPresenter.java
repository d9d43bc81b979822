/*
 * Drives the default search screen: hot searches, today's hot searches, local search history and
 * an optional ad banner. start fires all four loads. The two hot-search requests report back
 * through callbacks bound to the view, which must be a SearchDefaultFragment for the casts to
 * work. History comes from SearchHistoryManager and is shown newest first. The banner is read from
 * AdManager and its image is only used once it is cached.
 */
package com.sollenex.android.common.search.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.search.SearchDefaultFragment;
import com.sollenex.android.common.search.SearchHistoryManager;
import com.sollenex.android.common.search.contract.HotSearchContract;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultSearchPresenter implements HotSearchContract.HotSearchView {
    private HotSearchContract.HotSearchCallback view;

    public DefaultSearchPresenter(HotSearchContract.HotSearchCallback view) {
        this.view = view;
    }

    /**
     * 加载热搜Item
     */
    public void loadHots() {
        // On failure the history progress is switched off and the error is toasted; on success it
        // is switched on and the hot items are shown.
        ClientCallback callback = new ClientCallback<List<SearchHots>>((SearchDefaultFragment)view) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                Logger.INSTANCE.d("onErrorResponse error = " + (exception != null ? exception.getMessage() : ""));

                view.showHistoryProgress(false);

                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(final List<SearchHots> response) {
                Logger.INSTANCE.d("onResponse response = " + response);

                view.showHistoryProgress(true);
                view.showHots(response);
            }
        };
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getSearchHots(callback);
    }

    /**
     * 加载今日热搜
     */
    public void loadTodayHots() {
        ClientCallback callback = new ClientCallback<List<SearchTodayHots>>((SearchDefaultFragment)view) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Both outcomes turn today's progress on, and a failure shows today's hots with
                // null.
                view.showTodayProgress(true);
                view.showTodayHots(null);
            }

            @Override
            public void onResponse(final List<SearchTodayHots> response) {
                view.showTodayProgress(true);
                view.showTodayHots(response);
            }
        };
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getSearchTodayHots(callback);
    }

    public void loadBanner(boolean show) {
        // The banner is only considered when the caller asks for it and AdManager has an ad under
        // this key.
        show = show && AdManager.getInstance().hasAd("ad_search_banner_json");

        String imagePath = null;
        String link = null;
        Bitmap bitmap = null;
        long promotionId = 0;
        if (show) {
            JsonObject object = AdManager.getInstance().getAd("ad_search_banner_json");
            if (object.has("image")) {
                String url = JsonUtils.getString(object, "image");
                if (!TextUtils.isEmpty(url)) {
                    ImageRequest request = new ImageRequest().url(url);
                    // Only a locally cached image file is used; nothing is downloaded here.
                    File file = ImageLoader.INSTANCE.getCachedFile(request);
                    if (file != null) imagePath = file.getAbsolutePath();
                }
            }
            if (object.has("link")) {
                link = JsonUtils.getString(object, "link");
            }
            // The promotion id is read whether or not an image or link is present.
            promotionId = JsonUtils.getLong(object, "promotion_id");
            // the banner is only shown once its image is cached
            if (imagePath == null){
                return;
            }
            // With show false, the view gets showHotBanner(false, null, null, 0); with show true
            // but no cached image, the early return leaves the view untouched.
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        view.showHotBanner(show, bitmap, link, promotionId);
    }

    /**
     * 新增记录到搜索历史
     */
    public void addHistory(String query) {
        // After recording, the view is told showLoadFailed and the history is reloaded, so the new
        // query appears at once.
        SearchHistoryManager.getInstance().addRecord(query);
        view.showLoadFailed();
        loadHistory();
    }

    /**
     * 读取搜索历史
     */
    public List<String> loadHistory() {
        List<String> items = SearchHistoryManager.getInstance().loadRecords();
        // A null or empty history turns the hot progress off and returns null without calling
        // showHistory.
        if (items == null || items.size() <= 0) {
            view.showHotProgress(false);
            return null;
        }

        ArrayList<String> history = new ArrayList<>();
        // Copies in reverse order, e.g. stored [a, b, c] is shown as [c, b, a].
        for (int i = items.size() - 1; i >= 0; i--) {
            history.add(items.get(i));
        }
        view.showHotProgress(true);
        view.showHistory(history);
        return history;
    }

    /**
     * 清除搜索历史
     */
    public void clearHistory() {
        // Clears the stored records and switches the hot progress off; showHistory is not called.
        SearchHistoryManager.getInstance().clearRecords();
        view.showHotProgress(false);
        view.showLoadFailed();
    }

    @Override
    public void start() {
        loadHots();
        loadHistory();
        loadBanner(true);
        loadTodayHots();
    }

    @Override
    public void stop() {

    }
}
