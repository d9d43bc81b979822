/*
 * Loads the featured topics, then a paged list of topic infos, for a list screen. The view must be
 * a `TopicFeaturedListActivity`, because it is cast to serve as callback context.
 * `loadInitialData` calls `loadTopics`, which on success calls `loadTopicPage(false)` to start at
 * page 1. Later calls with true continue from `nextPage` and turn off load-more once `maxPage` is
 * passed.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.TopicFeaturedListActivity;
import com.sollenex.android.community.contract.TopicFeaturedContract.TopicFeaturedPresenterContract;
import com.sollenex.android.community.contract.TopicFeaturedContract.TopicFeaturedView;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

public class TopicFeaturedPresenter implements TopicFeaturedPresenterContract {

    private int nextPage = 1;
    /**
     * 0 means the page count is not known yet, so the end-of-list check is skipped.
     */
    private int maxPage = 0;
    private TopicFeaturedView view;
    private AdApi apiClient;

    public TopicFeaturedPresenter(TopicFeaturedView view) {
        this.view = view;
        apiClient = ApiManager.peekInstance().getHttpClient();
    }

    @Override
    public void loadInitialData() {
        loadTopics();
    }

    @Override
    public void release() {

    }

    public void loadTopics() {
        // A null topic list leaves the loading state shown and skips the topic-info page.
        apiClient.getFeaturedTopics(0, 0, new ClientCallback<ArrayList<Topic>>((TopicFeaturedListActivity) view) {
            @Override
            public void onResponse(ArrayList<Topic> resultObject) {
                if (resultObject != null){
                    view.hideLoading();
                    view.showTopics(resultObject);
                    loadTopicPage(false);
                }
            }

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
                view.hideLoading();
                view.setContentVisible(false);
            }
        });
    }

    public void loadTopicPage(final boolean refresh) {
        // false restarts at page 1; true continues from `nextPage`.
        if (!refresh) {
            nextPage = 1;
            maxPage = 0;
        }
        // For example, after page 3 of 3, `nextPage` is 4, so load-more is turned off and no
        // request is sent.
        if (maxPage != 0 && nextPage > maxPage) {
            view.setLoadMoreEnabled(false);
            return;
        }
        apiClient.getTopicInfos(nextPage, 10, null, new ClientCallback<PagedList<TopicInfo>>((TopicFeaturedListActivity) view) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }

            @Override
            public void onResponse(PagedList<TopicInfo> resultObject) {
                // The next page comes from the page the server returned, not from the page that
                // was requested.
                nextPage = resultObject.getPage() + 1;
                maxPage = resultObject.getMaxPage();
                view.showTopicInfos(refresh, resultObject.getList());
                if (nextPage > maxPage) {
                    view.setLoadMoreEnabled(false);
                }
            }
        });
    }
}
