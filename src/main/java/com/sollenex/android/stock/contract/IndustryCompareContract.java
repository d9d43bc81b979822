package com.sollenex.android.stock.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.stock.FinancialIndicator;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * The industry comparison screen: the presenter loads an industry's stocks, the screen shows them.
 */
public interface IndustryCompareContract {

    interface IndustryCompareView extends Presenter {
        /**
         * Financial figures of the stocks of one industry, found by its block id.
         */
        void loadIndustryFinancials(String symbol, String industry);

        /**
         * The comparison of the quote with the other stocks of its industry.
         */
        void loadIndustryCompare(StockQuote quote);
    }

    interface IndustryCompareCallback {
        void showIndustryStocks(List<FinancialIndicator> stocks, FinancialIndicator stockIndicators, String sortIndicator);

        void showIndustryStocksBean(List<FinancialIndicator> stocks, FinancialIndicator stockIndicators, F10IndustryCompareBean industryBean);

        /**
         * Result of loadIndustryFinancials: the stocks, the industry average and the industry name.
         */
        default void onIndustryFinancialsLoaded(List<FinancialIndicator> stocks, FinancialIndicator avg, String industryName) {
            showIndustryStocks(stocks, avg, industryName);
        }

        /**
         * Result of loadIndustryCompare: the stocks, the industry average and the raw comparison.
         */
        default void onIndustryCompareLoaded(List<FinancialIndicator> stocks, FinancialIndicator avg, F10IndustryCompareBean industryBean) {
            showIndustryStocksBean(stocks, avg, industryBean);
        }
    }
}
