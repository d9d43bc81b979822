package com.sollenex.android.stockchart.model;

/**
 * The live figures a chart's header shows, copied from a quote by StockUtils.toChartQuotec.
 */
public class ChartQuotec {

    public double current;
    public double change;
    public float percent;
    public double high;
    public double low;
    public double volume;
    public double volumeExt;
    public double amount;
    public double amountExt;

}
