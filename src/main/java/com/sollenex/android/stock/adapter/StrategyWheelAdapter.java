/*
 * Supplies a wheel picker with each StrategyRequestData's child item text, and getItem returns
 * that same text.
 */
package com.sollenex.android.stock.adapter;

import com.sollenex.android.common.widget.wheel.adapter.WheelAdapter;
import com.sollenex.android.stock.model.StrategyRequestData;

import java.util.ArrayList;
import java.util.List;

public class StrategyWheelAdapter implements WheelAdapter {
    /**
     * The constructor replaces this empty list with whatever it is given, including null.
     */
    private List<StrategyRequestData> items = new ArrayList<>();

    @Override
    public Object getItem(int index) {
        return getItemText(index);
    }

    public StrategyWheelAdapter(List<StrategyRequestData> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null list reports zero items.
        List<StrategyRequestData> list = items;
        return list == null ? 0 : list.size();
    }

    public String getItemText(int index) {
        return items.get(index).getChildItem();
    }
}
