/*
 * Declares how the simulated-trade screen's view and presenter talk to each other. The presenter
 * receives the loaded account and stock, reacts to stock selection, code changes, trade side and
 * order type, and takes price and quantity input. It builds a SimulationOrderParamsObj from that
 * state for submitOrder or cancelOrder. getStockCode and getAccount expose the current selection.
 * The view shows the quote, stock name, price, order status, errors, warnings, messages and
 * loading, and can clear the input.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulationOrderParamsObj;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

public interface SimulateTradeContract {

    interface SimulateTradePresenter extends Presenter {
        void onAccountLoaded(SimulateAccount data);

        /**
         * isChange tells the presenter whether the loaded stock replaces one already shown.
         */
        void onStockLoaded(Stock data, boolean isChange);

        void loadQuote();

        void onStockSelected(Stock stock);

        void setPrice(double price);

        void submitOrder();

        void cancelOrder();

        void setQuantity(int quantity);

        void refreshAccount();

        void onSideChanged(String resultText);

        void setOrderType(String extra);

        SimulationOrderParamsObj buildOrderParams();

        String getStockCode();

        SimulateAccount getAccount();

        void onCodeChanged(String symbol);
    }

    interface SimulateTradeView {
        void showOrderStatus(String statusName);

        void setLoading(boolean loading);

        void showQuote(StockQuote result);

        void showQuoteDetail(StockQuote stockQuote);

        void showError(String errorMsg);

        void showMessage(String message);

        void hideLoading();

        void clearInput();

        void showStockName(String name);

        void showPrice(double price);

        void showWarning(String warn);
    }
}
