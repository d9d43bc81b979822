package com.sollenex.android.stock.model;

import java.util.List;

/**
 * The main shareholders of a Hong Kong company.
 */
public class HKF10ShareHolder {

    public List<HolderItem> holderItemist;

    /**
     * A shareholder.
     */
    public static class HolderItem {

        public String shhnameOgdis;
        public String reporter_name;
        public Double numrts;
        public Double pctishg;
        public Double share_held_num;
        public Double total_held_ratio_dsclsr_value;
        public Double chg;
    }
}
