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

}
