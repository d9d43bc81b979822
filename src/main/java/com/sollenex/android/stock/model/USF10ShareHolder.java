package com.sollenex.android.stock.model;

import java.util.List;

/**
 * The main shareholders of a US company.
 */
public class USF10ShareHolder {

    public List<HolderItem> holderItemist;

    /**
     * A shareholder; the same fields as a Hong Kong company's.
     */
    public static class HolderItem extends HKF10ShareHolder.HolderItem {
    }
}
