/*
 * Keeps one process-wide holder of stock, quote and portfolio lists plus a position, reached
 * through getInstance or INSTANCE. A sender stores a list with a set call, and the receiver reads
 * it with the matching take call, which nulls the field so a second take gets null. takeStocks
 * does not reset the position.
 */
package com.sollenex.android.stock.cache

import com.sollenex.temp.stock.PortfolioStock
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote

/**
 * Hands stock lists over between screens; each take call returns the held list once and clears it.
 */
class StockHolder private constructor() {

    private var stocks: ArrayList<Stock>? = null
    private var stockPosition: Int = 0
    private var stockQuotes: ArrayList<StockQuote>? = null
    private var portfolioStocks: ArrayList<PortfolioStock>? = null


    /**
     * Nested object that holds the single instance, created on first access.
     */
    private object Holder {
        val INSTANCE = StockHolder()
    }

    fun setStocks(stocks: ArrayList<Stock>) {
        this.stocks = stocks
    }

    fun setStocksAndPosition(stocks: List<Stock>, stockPosition: Int) {
        // A list that is already an ArrayList is stored as is; any other List is copied into a new
        // ArrayList.
        this.stocks = stocks as? ArrayList<Stock> ?: ArrayList(stocks)
        this.stockPosition = stockPosition
    }

    fun takeStocks(): ArrayList<Stock>? {
        // apply returns the old reference while its block clears the field, so the caller gets the
        // list and the holder keeps nothing.
        return stocks.apply { stocks = null }
    }

    fun getStockPosition(): Int {
        return stockPosition
    }

    fun setStockQuotes(stockQuotes: ArrayList<StockQuote>) {
        this.stockQuotes = stockQuotes
    }

    fun takeStockQuotes(): ArrayList<StockQuote>? {
        return stockQuotes.apply { stockQuotes = null }
    }

    fun setPortfolioStocks(portfolioStocks: ArrayList<PortfolioStock>) {
        this.portfolioStocks = portfolioStocks
    }

    fun takePortfolioStocks(): ArrayList<PortfolioStock>? {
        return portfolioStocks.apply { portfolioStocks = null }
    }

    companion object {
        val INSTANCE = Holder.INSTANCE

        @JvmStatic
        fun getInstance(): StockHolder = INSTANCE
    }
}
