/*
 * Reuses the stock search screen of HSBigDealSearchStockActivity, relabels its title and search
 * hint, and sends each picked stock to SingleStockMarginActivity.
 */
package com.sollenex.android.stock.quotecenter.margin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.stock.HSBigDealSearchStockActivity
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote

class MarginTradingSearchActivity: HSBigDealSearchStockActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = "融资融券"
        searchEditText?.hint = "查询个股融资融券数据"
    }

    /**
     * Copies only symbol and name into a new StockQuote, which is all SingleStockMarginActivity
     * receives.
     */
    override fun onStockSelected(stock: Stock) {
        val stockQuote = StockQuote()
        stockQuote.symbol = stock.symbol
        stockQuote.name = stock.name
        SingleStockMarginActivity.start(this, stockQuote)
    }

    companion object Launcher {
        fun start(context: Context) {
            val intentMarginSearch = Intent(context, MarginTradingSearchActivity::class.java)
            context.startActivity(intentMarginSearch)
        }
    }
}
