package com.sollenex.android.community.contract;

import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;

import java.util.List;

/**
 * The featured topics screen: the featured topics on top, then the topic articles a page at a
 * time.
 */
public interface TopicFeaturedContract {

    interface TopicFeaturedPresenterContract {
        /** Loads the featured topics, then the first page of articles. */
        void loadInitialData();

        void release();
    }

    interface TopicFeaturedView {
        void hideLoading();

        /** Shows or hides the whole content (hidden when the first load failed). */
        void setContentVisible(boolean visible);

        void showTopics(List<Topic> topics);

        /** A page of articles: added to the list when append, else replacing it. */
        void showTopicInfos(boolean append, List<TopicInfo> topicInfos);

        void setLoadMoreEnabled(boolean enabled);
    }
}
