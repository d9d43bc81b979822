/*
 * Callback for the search landing screen: one method per section (hot words, hot banner, history,
 * today's hot list) to show its data, one per section to toggle its loading state, and one for
 * load failure. The view interface adds nothing to Presenter.
 */
package com.sollenex.android.common.search.contract;

import android.graphics.Bitmap;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.model.SearchTodayHots;

import java.util.List;

public interface HotSearchContract  {

    interface HotSearchView extends Presenter {

    }

    interface HotSearchCallback {
        //显示搜索热词
        void showHots(List<SearchHots> hotStocksBeans);

        //显示搜索热词加载loading状态
        void showHotProgress(boolean show);

        //显示搜索热词的广告
        void showHotBanner(boolean visible,Bitmap bitmap,String url,long timeInterval);

        //显示历史搜索　
        void showHistory(List<String> listHistory);

        //显示历史搜索　加载状态
        void showHistoryProgress(boolean show);

        //显示今日热搜
        void showTodayHots(List<SearchTodayHots> listHots);

        //显示今日热搜加载状态
        void showTodayProgress(boolean show);

        //显示加载失败
        void showLoadFailed();
    }

}
