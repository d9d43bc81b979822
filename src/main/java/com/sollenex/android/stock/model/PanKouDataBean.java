package com.sollenex.android.stock.model;

import java.util.List;

/**
 * The level-2 order book of a stock: the price levels on the buy and the sell side.
 */
public class PanKouDataBean {

    private List<PanKouDetailBean> buy_list;
    private List<PanKouDetailBean> sell_list;

    public List<PanKouDetailBean> getBuy_list() {
        return buy_list;
    }

    public void setBuy_list(List<PanKouDetailBean> buy_list) {
        this.buy_list = buy_list;
    }

    public List<PanKouDetailBean> getSell_list() {
        return sell_list;
    }

    public void setSell_list(List<PanKouDetailBean> sell_list) {
        this.sell_list = sell_list;
    }

}
