/*
 * Declares how the live-stream list screen's view and presenter talk to each other. The presenter
 * loads the first page, loads more, or fetches one stream's status by id. The view replaces or
 * appends the list, shows or updates a status, and toggles an empty state.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.trade.model.SpLiveStatus;

import java.util.ArrayList;

public interface SpLiveContract {
    interface SpLivePresenter extends Presenter {
        void loadMoreLive();

        void loadLiveStatus(long liveId);

        void loadLiveList();
    }

    interface SpLiveView {
        void setLoading(boolean loading);

        void showLiveStatus(SpLiveStatus data);

        void updateLiveStatus(SpLiveStatus status);

        void showLiveList(ArrayList<SpLiveStatus> data);

        void showEmpty();

        void hideEmpty();

        void appendLiveList(ArrayList<SpLiveStatus> data);
    }
}
