package com.sollenex.android.base.util;

import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns list rows into the stocks that the stock pages page through.
 */
public class StockConvertUtils {

    /** One stock a row, in the rows' order. */
    public static ArrayList<Stock> oldPortFolioToStock(List<OldPortFolio> folios) {
        ArrayList<Stock> stocks = new ArrayList<>();
        if (folios != null) {
            for (OldPortFolio folio : folios) {
                stocks.add(new Stock(folio.getName(), folio.getSymbol()));
            }
        }
        return stocks;
    }
}
