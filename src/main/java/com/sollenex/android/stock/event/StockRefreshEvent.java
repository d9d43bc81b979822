/*
 * An empty class whose instances carry no data; only their type matters.
 */
package com.sollenex.android.stock.event;

public class StockRefreshEvent {

}
