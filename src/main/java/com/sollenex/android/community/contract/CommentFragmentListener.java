package com.sollenex.android.community.contract;

import android.widget.TextView;

import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusNews;

import java.util.HashMap;
import java.util.List;

/**
 * The status detail screen's contract: what its comment list and its presenter tell the screen
 * (EventListener, which the hosting activity implements), and what the screen asks of its
 * presenter.
 */
public interface CommentFragmentListener {

    interface EventListener {
        // ---- from the presenter ----

        void showStatus(Status status, boolean fromCache);

        void showStatusNews(StatusNews news, Status status);

        void showStatusAndRewards(Status status, List<RewardCash> rewards);

        void showRewards(List<RewardCash> rewards);

        void showOriginal(Original original);

        void showOffer(Offer offer);

        /** The server refused to show the status (it is deleted or hidden). */
        void onStatusLoadRejected();

        /** The status could not be loaded after the retries. */
        void onStatusLoadFailed();

        void updateFavoriteState(boolean favorited, boolean fromQuery);

        void updateLikeState(boolean liked);

        void updateFollowState(boolean followed);

        void updateStockFollowState(boolean followed);

        void updateTopState(boolean top);

        // ---- from the comment list ----

        /** An event of the comment list: its code and the values it carries (may be null). */
        void onFragmentEvent(int event, HashMap<String, String> data);

        void trackEvent(int event, HashMap<String, String> properties);

        void onSortClick(TextView sortView);

        void onSortChanged(int sortType);

        void onHeaderAlphaChanged(float alpha);

        void setHeaderAlpha(float alpha);

        void setAppBarExpanded(boolean expanded);
    }

    interface StatusDetailPresenterContract {
        void loadInitialData();

        void release();
    }
}
