package com.sollenex.android.stockchart.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The indicators shown under the intraday chart. A stock type can have its own list; other types
 * use the default one.
 */
public class KlineTimeSharingSetting {

    private List<String> bottomIndicatorList;
    private Map<Integer, List<String>> bottomIndicatorsByType;

    /** The list for the stock type, or the default list when the type has none of its own. */
    public List<String> getBottomIndicatorList(int stockType) {
        if (bottomIndicatorsByType != null) {
            List<String> own = bottomIndicatorsByType.get(stockType);
            if (own != null) {
                return own;
            }
        }
        return bottomIndicatorList != null ? bottomIndicatorList : new ArrayList<String>();
    }

    public List<String> getBottomIndicatorList() {
        return bottomIndicatorList;
    }

    public void setBottomIndicatorList(List<String> bottomIndicatorList) {
        this.bottomIndicatorList = bottomIndicatorList;
    }

    public Map<Integer, List<String>> getBottomIndicatorsByType() {
        return bottomIndicatorsByType;
    }

    public void setBottomIndicatorsByType(Map<Integer, List<String>> bottomIndicatorsByType) {
        this.bottomIndicatorsByType = bottomIndicatorsByType;
    }

}
