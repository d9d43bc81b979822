package com.sollenex.android.stock.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's ranking lists of the quote center, per market.
 */
public class TopListSettingBean {

    public ArrayList<TopListBean> cn;
    public ArrayList<TopListBean> hk;
    public ArrayList<TopListBean> us;

    /** The lists of a market: "cn", "hk" or "us"; null for another market. */
    public ArrayList<TopListBean> getList(String market) {
        if ("cn".equalsIgnoreCase(market)) {
            return cn;
        } else if ("hk".equalsIgnoreCase(market)) {
            return hk;
        } else if ("us".equalsIgnoreCase(market)) {
            return us;
        }
        return null;
    }
}
