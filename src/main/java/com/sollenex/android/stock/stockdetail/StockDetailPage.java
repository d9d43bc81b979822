/*
 * Abstract subclass of BaseStockDetailFragment that adds no members.
 */
package com.sollenex.android.stock.stockdetail;

public abstract class StockDetailPage extends BaseStockDetailFragment {

}
