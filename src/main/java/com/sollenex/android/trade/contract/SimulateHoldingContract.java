/*
 * Declares how the simulated-holdings screen's view and presenter talk to each other. The
 * presenter refreshes positions and reacts to a chosen simulated account or a search keyword. The
 * view shows a loading state, the positions, and a record result together with its filter.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateRecordResult;

import java.util.ArrayList;

public interface SimulateHoldingContract {

    interface SimulateHoldingPresenter extends Presenter {
        void refreshPositions();

        void onAccountSelected(SimulateAccount account);

        void onSearchKeyword(String query);
    }

    interface SimulateHoldingView {
        void setLoading(boolean loading);

        void showPositions(ArrayList<SimulatePosition> data);

        void showRecordResult(SimulateRecordResult data, String filter);
    }
}
