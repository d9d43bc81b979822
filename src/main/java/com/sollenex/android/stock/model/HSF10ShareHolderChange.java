package com.sollenex.android.stock.model;

import java.util.List;

/**
 * Restricted shares of an A share that become tradable.
 */
public class HSF10ShareHolderChange {

    public List<ShareHolderRestrictsItem> restrictsItemList;

    /**
     * One unlocking of restricted shares.
     */
    public static class ShareHolderRestrictsItem {

        public Long list_date;
        public Double list_num;
        public Double list_ratio;
        public String list_type;
    }
}
