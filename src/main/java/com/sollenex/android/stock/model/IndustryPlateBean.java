/*
 * Holds one page of plates as a list; each plate keeps private snake_case fields with getters
 * only, and no setter or constructor, so nothing shown here writes them. The field set matches
 * IndustryItem, where name becomes indName and percent5d becomes percentFive.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A page of the industry (plate) list as the API serves it; StockUtils.toIndustryItem turns each
 * plate into an IndustryItem. Fields keep the JSON names.
 */
public class IndustryPlateBean {

    private List<IndustryPlate> items;

    public List<IndustryPlate> getItems() {
        return items;
    }

    public void setItems(List<IndustryPlate> items) {
        this.items = items;
    }

    /**
     * The getters keep the underscores of the fields (getInd_code, getTurnover_rate), so renaming
     * a field without its getter, or the reverse, breaks the pair.
     */
    public static class IndustryPlate {

        private String ind_code;
        private String ind_class;
        private String name;
        /**
         * The change, flow and ratio figures are boxed and may be null when absent.
         */
        private Double percent;
        private Double percent5d;
        private Double percent5m;
        private Double insuboutl;
        private Double turnover_rate;
        private Double volume_ratio;
        /**
         * rise_count, flat_count and fall_count are primitive, so a plate without them reads 0
         * rather than null.
         */
        private int rise_count;
        private int flat_count;
        private int fall_count;
        private String top_stock_symbol;
        private String top_stock_name;
        private Double top_stock_percent;
        private Double top_stock_current;

        public String getInd_code() {
            return ind_code;
        }

        public String getInd_class() {
            return ind_class;
        }

        public String getName() {
            return name;
        }

        public Double getPercent() {
            return percent;
        }

        /**
         * The IndustryItem counterpart is named percentFive, not percent5d.
         */
        public Double getPercent5d() {
            return percent5d;
        }

        public Double getPercent5m() {
            return percent5m;
        }

        public Double getInsuboutl() {
            return insuboutl;
        }

        public Double getTurnover_rate() {
            return turnover_rate;
        }

        public Double getVolume_ratio() {
            return volume_ratio;
        }

        public int getRise_count() {
            return rise_count;
        }

        public int getFlat_count() {
            return flat_count;
        }

        public int getFall_count() {
            return fall_count;
        }

        public String getTop_stock_symbol() {
            return top_stock_symbol;
        }

        public String getTop_stock_name() {
            return top_stock_name;
        }

        public Double getTop_stock_percent() {
            return top_stock_percent;
        }

        /**
         * Boxed like the other leader figures, so it may return null.
         */
        public Double getTop_stock_current() {
            return top_stock_current;
        }
    }
}
