/*
 * Plain holder for one side of one level: its label, the entries shown in the grid, and the total
 * amount and order count that DetailLevel2View divides to get an average per order.
 */
package com.sollenex.android.stock.view.level2;

import java.util.ArrayList;
import java.util.List;

/**
 * level2 面板中某一档一侧（买或卖）的数据
 */
public class PankouLevel {
    /**
     * Starts empty, but setEntries may replace it with null, which DetailLevel2View and the
     * adapter treat as no entries.
     */
    private List<OrderItem> entries = new ArrayList<>();
    private String label;
    private long amount;
    private int count;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<OrderItem> getEntries() {
        return entries;
    }

    public void setEntries(List<OrderItem> entries) {
        this.entries = entries;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
