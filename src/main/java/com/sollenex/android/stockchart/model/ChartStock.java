/*
 * Carries the parts of a quote that chart screens read: identity, prices, volumes, trading state
 * and tags. writeToParcel and the Parcel constructor write and read every field in one fixed
 * order, and CREATOR uses that constructor to rebuild an instance on the receiving side. Any field
 * added must go into both methods at the same position, or every value after it is read into the
 * wrong field.
 */
package com.sollenex.android.stockchart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.temp.stock.StockStatus;

import java.util.List;

/**
 * The part of a quote that the charts need, built by StockUtils.toChartStock and passed to the
 * chart fragments as the "extra_stock" argument.
 */
public class ChartStock implements Parcelable {

    /**
     * Sent as the "symbol" request parameter whenever the chart loaders fetch intraday points,
     * K-lines or a K-line's events.
     */
    private String symbol;
    private String name;
    private int type;
    /** The quote's sub type (the name keeps the charts' spelling). */
    public String sybType;
    private double current;
    private double lastClose;
    /**
     * Unlike the other price figures this is a float, so the parcel code uses writeFloat and
     * readFloat for it.
     */
    private float percent;
    private double high;
    private double low;
    private double volume;
    private double volumeExt;
    private double amount;
    private double amountExt;
    private double tickSize;
    private int lotSize;
    /** Listing state, a StockStatus value. */
    private int flag;
    private long time;
    /**
     * Parcelled with writeStringList and read back with createStringArrayList, so the copy that
     * arrives is an ArrayList even if another List type was set.
     */
    private List<String> tags;
    private String timeZone;
    /** Whether the market is closed for a suspension (market status 6, 7 or 8). */
    private boolean afterDisc;
    private boolean delayedTradingTime;

    /**
     * Lets callers start from all-default fields (zeros, false, null) and fill them through the
     * setters.
     */
    public ChartStock() {
    }

    /** Whether trading is suspended or the stock is delisted, so its chart stays flat. */
    public boolean isSuspensionOrExit() {
        // Only the SUSPEND and DELIST codes count. Any other flag value, including the default 0
        // of an instance built without setFlag, gives false unless one of those codes happens to
        // be 0.
        return flag == StockStatus.SUSPEND.value() || flag == StockStatus.DELIST.value();
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getLastClose() {
        return lastClose;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getVolumeExt() {
        return volumeExt;
    }

    public void setVolumeExt(double volumeExt) {
        this.volumeExt = volumeExt;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmountExt() {
        return amountExt;
    }

    public void setAmountExt(double amountExt) {
        this.amountExt = amountExt;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isAfterDisc() {
        return afterDisc;
    }

    public void setAfterDisc(boolean afterDisc) {
        this.afterDisc = afterDisc;
    }

    public boolean isDelayedTradingTime() {
        return delayedTradingTime;
    }

    public void setDelayedTradingTime(boolean delayedTradingTime) {
        this.delayedTradingTime = delayedTradingTime;
    }

    /**
     * Reads in exactly the order writeToParcel writes. For example, the fourth read is sybType
     * because the fourth write is sybType, even though that field is public and sits outside the
     * getter and setter pairs.
     */
    protected ChartStock(Parcel in) {
        this.symbol = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.sybType = in.readString();
        this.current = in.readDouble();
        this.lastClose = in.readDouble();
        this.percent = in.readFloat();
        this.high = in.readDouble();
        this.low = in.readDouble();
        this.volume = in.readDouble();
        this.volumeExt = in.readDouble();
        this.amount = in.readDouble();
        this.amountExt = in.readDouble();
        this.tickSize = in.readDouble();
        this.lotSize = in.readInt();
        this.flag = in.readInt();
        this.time = in.readLong();
        this.tags = in.createStringArrayList();
        this.timeZone = in.readString();
        // Each boolean travels as one byte. The writer sends 1 or 0, and here any non-zero byte
        // reads back as true.
        this.afterDisc = in.readByte() != 0;
        this.delayedTradingTime = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.sybType);
        dest.writeDouble(this.current);
        dest.writeDouble(this.lastClose);
        dest.writeFloat(this.percent);
        dest.writeDouble(this.high);
        dest.writeDouble(this.low);
        dest.writeDouble(this.volume);
        dest.writeDouble(this.volumeExt);
        dest.writeDouble(this.amount);
        dest.writeDouble(this.amountExt);
        dest.writeDouble(this.tickSize);
        dest.writeInt(this.lotSize);
        dest.writeInt(this.flag);
        dest.writeLong(this.time);
        // Must stay between time and timeZone to match the read order in the constructor.
        dest.writeStringList(this.tags);
        dest.writeString(this.timeZone);
        dest.writeByte(this.afterDisc ? (byte) 1 : (byte) 0);
        dest.writeByte(this.delayedTradingTime ? (byte) 1 : (byte) 0);
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels a
     * ChartStock, so the name cannot change.
     */
    public static final Creator<ChartStock> CREATOR = new Creator<ChartStock>() {
        @Override
        public ChartStock createFromParcel(Parcel source) {
            return new ChartStock(source);
        }

        @Override
        public ChartStock[] newArray(int size) {
            // Returns an array whose slots are all null; the framework fills them one by one
            // through createFromParcel.
            return new ChartStock[size];
        }
    };

}
