package com.sollenex.android.community.contract;

import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Cube;

import java.util.List;

/**
 * A special (a collection of statuses on one theme): its header, the stocks, users and cubes it
 * recommends, and its statuses a page at a time.
 */
public interface SpecialDetailContract {

    interface Presenter {
        void start();

        void release();
    }

    interface View {
        void setLoadSuccess(boolean success);

        void showTopicInfo(TopicInfo topicInfo);

        void updateHeader();

        void setShareContent(String content);

        void showStocks(List<RecommendStock> stocks);

        void showUsers(List<User> users);

        void showCubes(List<Cube> cubes);

        void showStatusSection();

        void showStatuses(List<Status> statuses);

        void setLoadingMore(boolean loading);

        void showLoadMoreEnd();

        void updateCube(Cube cube, CubeCardAdapter.CardListener listener);

        void updateStock(RecommendStock stock, android.view.View itemView);

        void updateUser(User user, android.view.View itemView);
    }
}
