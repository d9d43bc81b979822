package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A stock's money flow over the last 3, 5, 10 and 20 days (-1 when unknown) and day by day.
 */
public class CapitalHistory {

    private Double sum3 = -1d;
    private Double sum5 = -1d;
    private Double sum10 = -1d;
    private Double sum20 = -1d;
    private List<CapitalHistoryItem> itmes;

    public Double getSum3() {
        return sum3;
    }

    public void setSum3(Double sum3) {
        this.sum3 = sum3;
    }

    public Double getSum5() {
        return sum5;
    }

    public void setSum5(Double sum5) {
        this.sum5 = sum5;
    }

    public Double getSum10() {
        return sum10;
    }

    public void setSum10(Double sum10) {
        this.sum10 = sum10;
    }

    public Double getSum20() {
        return sum20;
    }

    public void setSum20(Double sum20) {
        this.sum20 = sum20;
    }

    public List<CapitalHistoryItem> getItmes() {
        return itmes;
    }

    public void setItmes(List<CapitalHistoryItem> itmes) {
        this.itmes = itmes;
    }

    /**
     * Money flow of one day, as the history lists it.
     */
    public static class CapitalHistoryItem extends com.sollenex.android.stock.model.CapitalHistoryItem {

        /** The day's net amount (the history's own name for getAmount). */
        public double getAmout() {
            return getAmount();
        }
    }
}
