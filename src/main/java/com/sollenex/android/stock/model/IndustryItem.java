/*
 * Holds one quote-center row for an industry or concept: its identity (code, class, name), changes
 * over several spans, money and trading figures, counts of rising, flat and falling members, and
 * the leading stock. The fields line up with those of IndustryPlateBean.IndustryPlate under
 * camelCase names, except that the plate's name is indName here and percent5d is percentFive. Each
 * field has a plain getter and setter with no checks.
 */
package com.sollenex.android.stock.model;

/**
 * One industry (or concept) row of the quote center: its change, money flow, breadth and its
 * leading stock. Figures the server may leave out are boxed and shown as "--".
 */
public class IndustryItem {

    private String indCode;
    private String indClass;
    private String indName;
    /**
     * Boxed, so null stands for a missing change and callers must check before unboxing.
     */
    private Double percent;
    /** Change over five days. */
    private Double percentFive;
    /** Change over the last five minutes. */
    private Double percent5m;
    /** Net money flowing in. */
    private Double insuboutl;
    /**
     * turnoverRate and volumeRatio are boxed as well, and neither is computed here.
     */
    private Double turnoverRate;
    private Double volumeRatio;
    /**
     * The three counts are primitive ints that default to 0, and nothing here adds them up or
     * checks them against a total.
     */
    private int riseCount;
    private int flatCount;
    private int fallCount;
    /**
     * The leader fields are independent, so a row may carry a symbol and name while its percent or
     * current is null.
     */
    private String topStockSymbol;
    private String topStockName;
    private Double topStockPercent;
    private Double topStockCurrent;

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public String getIndName() {
        return indName;
    }

    public void setIndName(String indName) {
        this.indName = indName;
    }

    /**
     * Returns the boxed value as stored, passing a null straight through.
     */
    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getPercentFive() {
        return percentFive;
    }

    public void setPercentFive(Double percentFive) {
        this.percentFive = percentFive;
    }

    /**
     * This field has the same name as the plate's percent5m, while the five-day change is
     * percentFive here but percent5d on the plate.
     */
    public Double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(Double percent5m) {
        this.percent5m = percent5m;
    }

    public Double getInsuboutl() {
        return insuboutl;
    }

    public void setInsuboutl(Double insuboutl) {
        this.insuboutl = insuboutl;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(Double turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public Double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    /**
     * Reads 0 both when no member rose and when the count was never set.
     */
    public int getRiseCount() {
        return riseCount;
    }

    public void setRiseCount(int riseCount) {
        this.riseCount = riseCount;
    }

    public int getFlatCount() {
        return flatCount;
    }

    public void setFlatCount(int flatCount) {
        this.flatCount = flatCount;
    }

    public int getFallCount() {
        return fallCount;
    }

    public void setFallCount(int fallCount) {
        this.fallCount = fallCount;
    }

    public String getTopStockSymbol() {
        return topStockSymbol;
    }

    public void setTopStockSymbol(String topStockSymbol) {
        this.topStockSymbol = topStockSymbol;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public void setTopStockName(String topStockName) {
        this.topStockName = topStockName;
    }

    public Double getTopStockPercent() {
        return topStockPercent;
    }

    public void setTopStockPercent(Double topStockPercent) {
        this.topStockPercent = topStockPercent;
    }

    public Double getTopStockCurrent() {
        return topStockCurrent;
    }

    public void setTopStockCurrent(Double topStockCurrent) {
        this.topStockCurrent = topStockCurrent;
    }

}
