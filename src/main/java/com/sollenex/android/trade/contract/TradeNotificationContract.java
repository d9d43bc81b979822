/*
 * Declares how the trade-notification screen's view and presenter talk to each other. The
 * presenter loads notifications for a day offset and marks one message read under that same
 * offset. The view shows loading, the list, or an empty state.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.trade.model.TradeNotification;

import java.util.ArrayList;

public interface TradeNotificationContract {

    interface TradeNotificationView {
        void setLoading(boolean loading);

        void showNotifications(ArrayList<TradeNotification> data);

        void showEmpty();
    }

    interface TradeNotificationPresenter extends Presenter {
        void loadNotifications(int daysFromToday);

        void markAsRead(long messageId, int daysFromToday);
    }
}
