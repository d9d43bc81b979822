package com.sollenex.android.community.contract;

import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.RecommendUserGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended people: the groups of recommended users and the industries to browse by. The screen
 * owns the presenter's requests.
 */
public interface RecommendContract {

    interface View {
        void showRecommendUserGroups(List<RecommendUserGroup> groups);

        void showIndustries(ArrayList<IndustryOfUser> industries);
    }

    interface Presenter extends com.sollenex.android.base.Presenter {
        void release();

        /** The screen's view is gone: the presenter lets go of what it holds. */
        @Override
        default void stop() {
            release();
        }
    }
}
