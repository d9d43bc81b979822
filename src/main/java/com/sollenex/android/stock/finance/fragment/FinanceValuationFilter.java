/*
 * Lists period ranges and valuation measures, each with a display label in str and a request value
 * in type; des equals str except for V_PE, which passes its own longer description.
 */
package com.sollenex.android.stock.finance.fragment;

public enum FinanceValuationFilter {

    N_ONE("近 1 年", "1y"),
    N_FIVE("近 5 年", "5y"),
    N_TOTAL("全部", "all"),
    V_PE("市盈率", "pe_ttm", "市盈率TTM"),
    V_PB("市净率", "pb"),
    V_PS("市销率", "ps"),
    V_PCF("市现率", "pcf"),
    V_MTC("总市值", "market_capital");

    public String str;
    public String des;
    public String type;

    FinanceValuationFilter(String str, String type, String des) {
        this.str = str;
        this.type = type;
        this.des = des;
    }

    FinanceValuationFilter(String str, String type) {
        this.str = str;
        this.des = str;
        this.type = type;
    }
}
