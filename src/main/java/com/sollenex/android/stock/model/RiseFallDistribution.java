package com.sollenex.android.stock.model;

import java.util.List;

/**
 * How many stocks of a market rose or fell by how much, at a moment (epoch milliseconds); tag
 * names the market.
 */
public class RiseFallDistribution {

    private String tag;
    private long timestamp;
    private List<ItemsBean> items;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One bar of the distribution.
     */
    public static class ItemsBean implements Comparable<ItemsBean> {

        private String name;
        private int type;
        private int count;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /** Bars are ordered by their type, which runs from the largest fall to the largest rise. */
        @Override
        public int compareTo(ItemsBean other) {
            return Integer.compare(type, other.type);
        }
    }
}
