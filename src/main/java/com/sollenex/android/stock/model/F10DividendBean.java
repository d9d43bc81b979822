package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A company's dividends, bonus shares and rights issues. Fields keep the JSON names.
 */
public class F10DividendBean {

    public List<DividendItemBean> dividendItemList;
    public List<AddtionItemBean> addtionItemList;
    public List<AllotItemBean> allotItemList;

    /**
     * A dividend.
     */
    public static class DividendItemBean {

        public String dividend_year;
        public String plan_explain;
        public Long ashare_ex_dividend_date;
        public Long cancle_dividend_date;
    }

    /**
     * An additional share issue.
     */
    public static class AddtionItemBean {

        public Long listing_ad;
        public Double actual_issue_price;
        public Double actual_issue_vol;
        public Double actual_rc_net_amt;
    }

    /**
     * A rights issue.
     */
    public static class AllotItemBean {

        public Long allot_specification_ad;
        public Double allot_price_ps;
        public Double actual_allot_num;
        public Double actua_rc_total_amt;
    }
}
