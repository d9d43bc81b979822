/*
 * Receives the user's actions on stock quotes, either with the quote and its list position or with
 * action details, plus tab changes and reset or cancel requests.
 */
package com.sollenex.android.stock.listener;

import com.sollenex.temp.stock.StockQuote;

/**
 * 股票相关操作的回调
 */
public interface StockActionListener {
    void onItemClick(StockQuote stockQuote, int position);
    void onItemAction(StockQuote stockQuote, int itemType, String actionType, int resId);
    void onTabSelected(String symbol, int action);
    void onReset();
    void onCancel();
    void onItemLongClick(StockQuote stockQuote, int position);
}
