package com.sollenex.android.stockchart.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A market change of the day (a stock hitting its limit, a sudden move) shown on the changes
 * chart: its time, title, colour name and the stocks it concerns.
 */
public class DyNamicData {

    private long timestamp;
    private String title;
    private String color;
    private List<StocksBean> stocks;

    /** The minute of the change as yyyyMMddHHmm, the key the chart matches its points by. */
    public String getYMDHM() {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(timestamp));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<StocksBean> getStocks() {
        return stocks;
    }

    public void setStocks(List<StocksBean> stocks) {
        this.stocks = stocks;
    }

    /**
     * A stock the change concerns.
     */
    public static class StocksBean {

        private String symbol;
        private String name;
        private double percent;

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public double getPercent() {
            return percent;
        }

        public void setPercent(double percent) {
            this.percent = percent;
        }
    }
}
