/*
 * Declares how the stock-trade screen's view and presenter talk to each other. The presenter
 * switches between buy and sell, queries stock info, refreshes the quote, applies a quantity
 * percentage, checks whether trading is allowed and submits. The view shows name, price, price
 * range, quantity with its error code, tips and errors, enables or disables submit, and returns
 * the raw price text.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.temp.stock.Stock;

public interface StockTradeContract {

    interface StockTradePresenter extends Presenter {
        void switchBuySell();
        void queryStockInfo();
        void refreshQuote();
        void selectPercent(int pct);
        boolean isTradeAllowed(boolean selectLive);
        void submitOrder();
        void onStockCodeChanged(String symbol);
        void onStockSelected(Stock stock);
    }

    interface StockTradeView {
        void showStockName(String name);
        void showPrice(double price);
        void showPriceRange(double upperLimit, double lowerLimit);
        void showQuantity(int quantity);
        void showQuantityError(int errorCode, String message);
        void showTipMessage(String message);
        void showError(String message);
        void setSubmitEnabled(boolean enabled);
        String getPriceInput();
        void clearInput();
    }
}
