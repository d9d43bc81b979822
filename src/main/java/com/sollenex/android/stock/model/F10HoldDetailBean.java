package com.sollenex.android.stock.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Institutions holding a stock at a reporting date, all of them and by kind. Fields keep the JSON
 * names.
 */
public class F10HoldDetailBean {

    public String chg_date;
    public ArrayList<TypeBean> types;
    public List<TypeBean> all_items;
    public List<TypeBean> fund_items;
    public List<TypeBean> qfii_items;
    public List<TypeBean> other_items;

    /**
     * One kind of holder, or one holder.
     */
    public static class TypeBean {

        public String org_name;
        public Double org_ratio;
    }
}
