/*
 * Builds Intents for opening stock pages, plus one generic helper that puts a single typed extra.
 * The buildStock* methods all lead to buildStockDetailIntent, each filling in a default on the
 * way. A symbol becomes a one-stock list at position 0, ignoreSearchList becomes false and type
 * becomes 0. buildStockDetailIntent picks either a web page in H5Activity or the native
 * StockDetailActivity. For the native page it first writes the cacheable stocks and the selected
 * index into the StockHolder singleton, so that shared state is set as a side effect of building
 * the Intent.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.temp.stock.Stock;
import com.sollenex.common.StockTypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装一些路由
 */
public class IntentHelper {
    /**
     * 构造一个带参数的目的页面路由
     * @param clazz 目标页面
     * @return 带参数的路由
     */
    public static Intent buildExtraIntent(Context context, Class clazz, String extraName, Object extraData) {

        // The branch is chosen by the runtime type of extraData. Long, String, Integer and Boolean
        // are stored as such, and anything else is cast to Parcelable. A value of another type
        // therefore throws ClassCastException. A null value passes all instanceof tests and is
        // stored as a null Parcelable.
        final Intent intent = new Intent(context, clazz);
        if (extraData instanceof Long) {
            intent.putExtra(extraName, (Long) extraData);
        } else if (extraData instanceof String) {
            intent.putExtra(extraName, (String) extraData);
        } else if (extraData instanceof Integer) {
            intent.putExtra(extraName, (Integer) extraData);
        } else if (extraData instanceof Boolean){
            intent.putExtra(extraName, (Boolean)extraData);
        } else {
            intent.putExtra(extraName, (Parcelable) extraData);
        }
        return intent;
    }

    public static Intent buildStockIntentByCode(@NonNull
        Context context, String symbol) {
        return buildStockIntent(context, new com.sollenex.temp.stock.Stock(symbol));
    }

    public static Intent buildStockIntent(@NonNull
        Context context, Stock stock) {
        List<Stock> stocks = new ArrayList<Stock>();
        stocks.add(stock);
        return buildStockListIntent(context, stocks, 0);
    }

    public static Intent buildStockListIntent(@NonNull
        Context context, List<Stock> stockList, int position) {
        return buildStockListIntentWithFlag(context, stockList, position, false);
    }

    public static Intent buildStockListIntentWithFlag(@NonNull
        Context context, List<Stock> stockList, int position, boolean ignoreSearchList) {
        return buildStockDetailIntent(context, stockList, position, ignoreSearchList, 0);
    }

    public static Intent buildStockDetailIntent(@NonNull
        Context context, List<Stock> stockList, int position, boolean ignoreSearchList, int type) {
        Stock stock = null;
        Intent destIntent = null;
        // A negative or too-large position leaves stock null, as does a null entry at that
        // position; either case yields a bare StockDetailActivity Intent with only the come-from
        // marker.
        if (stockList.size() > position && position >= 0)
            stock = stockList.get(position);
        if (stock == null) {
            destIntent = new Intent(context, StockDetailActivity.class);
            return RouteCodeUtil.attachComeFrom(context, destIntent);
        } else {
            // A null symbol skips this test, so such a stock always goes to the native page.
            // Otherwise type 21, or a symbol made of P or p followed only by digits, opens the
            // stock's /S/ URL in H5Activity. That Intent is returned without a come-from marker or
            // StockHolder update.
            if (stock.getSymbol() != null && (stock.getType() == 21 || stock.getSymbol().matches("[Pp][0-9]+"))) {
                destIntent = new Intent(context, H5Activity.class);
                destIntent.putExtra("extra_url", UrlBuilder.buildUrl("/S/" + stock.getSymbol()));
            } else {
                List<Stock> stocks = new ArrayList<>();
                int i_position = 0;
                // Null entries are skipped, and only stocks that StockTypeUtils does not mark as
                // non-cacheable are kept. The selected stock is found by reference, and its index
                // is the last index of the filtered list at that point. For example, with [A, B,
                // C] where B is non-cacheable, position 2 gives stocks [A, C] and index 1, while
                // position 1 gives index 0 (A's slot).
                for (int i = 0; i < stockList.size(); i++) {
                    Stock s = stockList.get(i);
                    if (s != null) {
                        if (!StockTypeUtils.isNotCacheable(s.getType())) {
                            stocks.add(stockList.get(i));
                        }
                        if (stock == s) {
                            i_position = stocks.size() - 1;
                        }
                    }
                }
                StockHolder.getInstance().setStocksAndPosition(stocks, i_position);
                destIntent = new Intent(context, StockDetailActivity.class);
                destIntent.putExtra("extra_stock", stock);
                // An explicit non-zero type is stored directly as extra_come_from_type; only type
                // 0 falls back to RouteCodeUtil.attachComeFrom.
                if (type != 0) {
                    destIntent.putExtra("extra_come_from_type", type);
                } else {
                    destIntent = RouteCodeUtil.attachComeFrom(context, destIntent);
                }
                return destIntent;
            }
            return destIntent;
        }
    }
}
