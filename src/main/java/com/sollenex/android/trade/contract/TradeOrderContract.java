/*
 * Declares how the live order screen's view and presenter talk to each other. The presenter
 * queries bank balance, available fund and trade status, and submits an order. The view shows each
 * result as text or a flag, a submit success flag, and loading.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;

public interface TradeOrderContract {

    interface OrderView {
        void showBankBalance(String balanceText);
        void showSubmitResult(boolean success);
        void showAvailableFund(String fundText);
        void showTradeAvailable();
        void showLoading();
        void hideLoading();
    }

    interface OrderPresenter extends Presenter {
        void queryBankBalance(String tradeAuthToken, String password);
        void queryFundInfo();
        void submitOrder(String secuId, double price, String priceType, String tradeType, String quantity);
        void queryTradeStatus();
    }
}
