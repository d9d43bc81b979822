/*
 * Groups a branch's trading style into three lists and one text field, each with a getter and
 * setter. The nested TopBean, ItemsBean and ConceptBean types have no setters and no constructors
 * taking values, so their fields can only be filled by writing them directly. Every name keeps its
 * snake_case form.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * The trading style of a branch: its top stocks, its trades and the concepts it trades most.
 */
public class OperationStyle {

    /**
     * Any of the three lists stays null when not set, so callers iterating them need a null check
     * rather than assuming an empty list.
     */
    private List<TopBean> top;
    private List<ItemsBean> items;
    private List<ConceptBean> concept;
    /**
     * Plain text kept beside the concept list; nothing here ties it to the list's entries.
     */
    private String concept_class;

    public List<TopBean> getTop() {
        return top;
    }

    public void setTop(List<TopBean> top) {
        this.top = top;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public List<ConceptBean> getConcept() {
        return concept;
    }

    public void setConcept(List<ConceptBean> concept) {
        this.concept = concept;
    }

    public String getConcept_class() {
        return concept_class;
    }

    public void setConcept_class(String concept_class) {
        this.concept_class = concept_class;
    }

    /**
     * A stock the branch trades most.
     */
    public static class TopBean {

        private String date_desc;
        /**
         * Boxed, so times and the totals below can be null; unbox them only after a check.
         */
        private Integer times;
        private Double buy_total;
        private Double sell_total;

        public String getDate_desc() {
            return date_desc;
        }

        public Integer getTimes() {
            return times;
        }

        public Double getBuy_total() {
            return buy_total;
        }

        public Double getSell_total() {
            return sell_total;
        }
    }

    /**
     * A trade of the branch.
     */
    public static class ItemsBean {

        private String symbol;
        private String name;
        /**
         * Buy and sell amounts are separate nullable values. No net figure is stored, and
         * computing one needs both to be non-null.
         */
        private Double buy_amt;
        private Double sell_amt;

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public Double getBuy_amt() {
            return buy_amt;
        }

        public Double getSell_amt() {
            return sell_amt;
        }
    }

    /**
     * A concept the branch trades.
     */
    public static class ConceptBean {

        private String ind_code;
        private String ind_name;

        public String getInd_code() {
            return ind_code;
        }

        public String getInd_name() {
            return ind_name;
        }
    }
}
