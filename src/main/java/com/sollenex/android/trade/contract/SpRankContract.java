/*
 * Declares how the rank screen's view and presenter talk to each other. The presenter sets a rank
 * type, loads a period, and maps a period to its index. The view gets the period, the rank type
 * and the rows.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.trade.model.SpRank;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface SpRankContract {
    interface SpRankPresenter extends Presenter {
        void setRankType(int rankType);

        void loadRank(String period, boolean isCut);

        int findRankIndex(String period);
    }

    interface SpRankView {
        void showRank(String period, int rankType, List<SpRank> data);

        /** The rows of a rank page (wrappers of the rank) handed on as ranks. */
        default void showRank(String period, int rankType, Collection<? extends SpRank> rows) {
            // The copy is typed ArrayList<SpRank>, so this call binds to the more specific List
            // overload and does not recurse into this method. A null collection is passed on as
            // null.
            showRank(period, rankType, rows == null ? null : new ArrayList<SpRank>(rows));
        }
    }
}
