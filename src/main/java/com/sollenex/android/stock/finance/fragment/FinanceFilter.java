package com.sollenex.android.stock.finance.fragment;

/**
 * The report periods a finance table can show: str is the menu label, type the period code sent
 * with a report request.
 */
public enum FinanceFilter {

    Q_All("全部", 0),
    Q_YEAR("年报", 1),
    Q_MIDDLE("中报", 2),
    Q_ONE("一季报", 3),
    Q_TWO("三季报", 4);

    public String str;
    public int type;

    FinanceFilter(String str, int type) {
        this.str = str;
        this.type = type;
    }
}
