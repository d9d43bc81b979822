/*
 * Declares how the trade-record screen's view and presenter talk to each other. The presenter
 * refreshes and pages through records for the selected account, filter and day offset. It reacts
 * to account, filter, date and trust-deed choices and reports the current filter and whether more
 * pages exist. The view shows records by date and page, or with a has-more flag, plus a date
 * range, positions grouped as holdings, repos and ETFs, cleared positions by month, deeds, errors
 * and an empty state.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.model.TradeRecordResult;
import com.sollenex.android.trade.model.TrustDeed;

import java.util.ArrayList;
import java.util.List;

public interface TradeRecordContract {
    interface TradeRecordPresenter extends Presenter {
        void refreshRecords();

        void onAccountSelected(TradeAccount account);

        void loadRecords(String filter, int daysFromToday);

        void onFilterChanged(String filter);

        void onDateChanged(String selectedDate);

        void onDeedSelected(TrustDeed deed);

        String getCurrentFilter();

        boolean hasMoreRecords();

        void loadNextPage();
    }

    interface TradeRecordView {
        void setLoading(boolean loading);

        void showRecords(TradeRecordResult data, String date, int page);

        void showError(String msg);

        void showDateRange(String fromDate, String toDate);

        /**
         * The filter and day offset are passed back so the view can tell which query these rows
         * and the has-more flag belong to.
         */
        void showRecordsWithMore(TradeRecordResult data, String filter, boolean hasMore, int daysFromToday);

        void showPositions(ArrayList<TradePosition> holdings, ArrayList<RepoPosition> repos, ArrayList<TradePosition> etfs);

        void showClearedMonths(List<ClearedPositionMonthGroup> data);

        void showDeeds(List<TrustDeed> deeds, boolean isFull);

        void showEmpty();

        void hideEmpty();
    }
}
