/*
 * Declares how the order-confirmation screen's view and presenter talk to each other. The
 * presenter takes price, code and quantity input, checks price limits and validity, loads account,
 * quote and stock info, and sends the results to the view through its show methods. The
 * on...Loaded methods are where fetched account, quote, stock and Hong Kong account data reach the
 * presenter. getQuantityText lets the presenter read the quantity entry back from the view.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.stock.StockQuote;

public interface OrderConfirmContract {

    interface OrderConfirmView {
        void showCondition(OrderCondition condition, double orderInputValue);
        void showPriceLimit(double upperLimit, double lowerLimit);
        void showQuantity(String s);
        void showStockCode(String stockCode);
        void showTip(String message);
        void showMaxAmount(Double maxAmount);
        String getQuantityText();
    }

    interface OrderConfirmPresenter extends Presenter {
        void setPrice(double price);
        void setStockCode(String symbol);
        void setQuantity(int quantity);
        boolean isOrderValid();
        boolean canSubmit();
        void loadAccount();
        void submitOrder();
        void setMaxQuantity(int maxQuantity);
        void resetInput();
        void loadQuote();
        void onAccountLoaded(TradeAccount data);
        void onQuoteLoaded(StockQuote data);
        void onStockInfoLoaded(TradableStockInfo data);
        void onStockInfoApplied();
        void onHkAccountLoaded(TradeAccount.HKTradeableAccount data);

        void checkLimit();

        void onCodeChanged(String symbol);

        void refreshPosition();
    }
}
