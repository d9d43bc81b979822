package com.sollenex.android.stock.model;

import java.util.List;

/**
 * An A-share's top holders (all shares or the circulating ones) at one report date.
 */
public class HSF10ShareHolderModel {

    public String date;
    public List<Item> items;

    /** One holder: the name, the shares held and the ratio, as the server formats them. */
    public static class Item {
        public String holder_name;
        public String held_num;
        public String held_ratio;
    }
}
