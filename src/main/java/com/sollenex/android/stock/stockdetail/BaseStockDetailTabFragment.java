package com.sollenex.android.stock.stockdetail;

/**
 * Base of the stock detail screen's tab pages that hold their sections as child fragments.
 * The quote, title, lazy show/hide dispatch and refresh come from BaseStockDetailFragment.
 */
public abstract class BaseStockDetailTabFragment extends BaseStockDetailFragment {

}
