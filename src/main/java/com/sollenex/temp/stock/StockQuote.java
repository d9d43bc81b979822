/*
 * Holds one security's quote as a mutable data object that Gson fills from JSON and that Android
 * passes between components as a Parcelable. Several @SerializedName alternates let Gson read
 * either key spelling into the same field. Values arrive in three ways: JSON deserialization, the
 * Parcel constructor paired with writeToParcel, and the two update methods that overwrite price
 * fields from a QuoteSnapshot. toV4 copies a subset into a StockQuoteV4, and the tag and market
 * helpers answer questions from the nested Tag list and Market object. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, and nullable doubles and the closing
 * date use sentinel values to survive that round trip.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Most fields are public and are also wrapped by accessors; both paths touch the same storage, and
 * no derived value is cached, so nothing needs refreshing after a direct field write.
 */
public class StockQuote implements Parcelable {

    /**
     * The Android framework looks up this static CREATOR to rebuild instances from a Parcel; it
     * delegates to the Parcel constructor, so that constructor's read order is what matters.
     */
    public static final Creator<StockQuote> CREATOR = new Creator<StockQuote>() {
        @Override
        public StockQuote createFromParcel(Parcel in) {
            return new StockQuote(in);
        }

        @Override
        public StockQuote[] newArray(int size) {
            // Used when unparceling arrays; every slot starts out null until the framework fills
            // it.
            return new StockQuote[size];
        }
    };

    @Expose public String symbol;

    @Expose public String code;

    @Expose public String exchange;

    @Expose public String name;

    /**
     * -1 means the type is not known yet; isTypeUnset tests for exactly this value, and the
     * constructors or deserialization replace it.
     */
    @Expose public int type = -1;

    @Expose @SerializedName("sub_type") public String subType;

    /**
     * Gson accepts either "status" or "flag" on input and writes "status" on output; when neither
     * key is present, the LISTED value set here stays in place.
     */
    @Expose @SerializedName(alternate = {"flag"}, value = "status") public int status = StockStatus.LISTED.value();

    @Expose public double current;

    @Expose @SerializedName(alternate = {"currency_unit"}, value = "currency") public String currency;

    /**
     * Kept as a float, while QuoteSnapshot supplies a wider number that the update methods narrow
     * with floatValue.
     */
    @Expose @SerializedName(alternate = {"percentage"}, value = "percent") public float percent;

    @Expose @SerializedName(alternate = {"change"}, value = "chg") public double change;

    /**
     * Held as display text rather than a number: the update methods store a two-decimal percentage
     * or "--".
     */
    @Expose public String turnoverRate;

    /**
     * Treated as epoch milliseconds by toV4, which passes it straight to Calendar.setTimeInMillis.
     */
    @Expose public long timestamp;

    @Expose public int lotSize;

    @Expose public double tickSize;

    @Expose public double open;

    @Expose public double lastClose;

    @Expose public double high;

    @Expose public double low;

    @Expose public double avgPrice;

    @Expose public double volume;

    @Expose public double amount;

    @Expose public float amplitude;

    @Expose public double marketCapital;

    @Expose public double floatMarketCapital;

    @Expose public String lockSet;

    @Expose public String issueDate;

    @Expose public String issueType;

    /**
     * Like limitDown below, it reads either its main key or the alternate on input, and is written
     * back under the main key.
     */
    @Expose @SerializedName(alternate = {"rise_stop"}, value = "limit_up") public double limitUp;

    @Expose @SerializedName(alternate = {"fall_stop"}, value = "limit_down") public double limitDown;

    @Expose public Market market;

    /**
     * May be null or empty; each tag helper checks for both before scanning, and the Parcel round
     * trip keeps null as null.
     */
    @Expose public ArrayList<Tag> tags;

    /**
     * 盘前、盘后数据
     */
    @Expose @SerializedName("timestamp_ext") public long ppTimestamp;

    @Expose @SerializedName("current_ext") public double ppCurrent;

    @Expose @SerializedName("percent_ext") public float ppPercent;

    /**
     * Stored and parceled as a float, unlike change, which is a double, so it keeps only about
     * seven significant digits.
     */
    @Expose @SerializedName("chg_ext") public float ppChange;

    public boolean suspended;

    @Expose public double current_year_percent;

    @Expose public String underlyingSymbol;

    @Expose public String variableTickSize;

    @Expose public int contractSize;

    /**
     * 是否延迟行情
     */
    @Expose private int delayed;

    @Expose private double dividend_yield;

    @Expose private double ps;

    @Expose private double pe_forecast;

    @Expose private long total_shares;

    @Expose private long float_shares;

    @Expose private double capital_net_inflows;

    @Expose private double main_net_inflows;

    @Expose private double followers;

    @Expose private double pcf;

    @Expose private double accer;

    @Expose private double pt_cy;

    /**
     * This field and the other boxed Doubles after it use null to tell "no value" apart from 0; in
     * a Parcel, null travels as Double.MAX_VALUE.
     */
    @Expose private Double pt5;

    @Expose private Double pt10;

    @Expose private Double pt20;

    @Expose private Double pt60;

    @Expose private Double pt120;

    @Expose private Double pt250;

    @Expose private Double amountNet;

    @Expose private Double amount_ratio;

    @Expose private Double sum3;

    @Expose private Double sum3_ratio;

    @Expose private Double sum10;

    @Expose private Double sum10_ratio;

    /**
     * 原始json字符串
     */
    @Expose @SerializedName("original_json") public String _originalJson;
    /**
     * Neither written to nor read from the Parcel, so a copy rebuilt from one has this field set
     * to null.
     */
    @Expose public JSONObject originalJsonObject;

    @Expose public String cubeMarket;

    @Expose public double cubeDailyGain;

    @Expose private double yearChange;

    @Expose private double netValue;

    @Expose public String remark;

    @Expose private double roeTtm;

    @Expose private double incomeCagr;

    @Expose private double netProfitCagr;

    public int rank;
    /** Set when the list asked for more quotes than one request may carry; not sent or stored. */
    private transient boolean overLimit;

    public void setOverLimit(boolean overLimit) {
        this.overLimit = overLimit;
    }

    /**
     * The fields from here through volumeRatio are not part of the Parcel layout, so an unparceled
     * copy holds their Java defaults (0, false, null).
     */
    @Expose public String delta;

    @Expose @SerializedName("down_limit_count") public int downLimitCount;

    @Expose public long expirationDate;

    @Expose public String gamma;

    @Expose public String gearingRatio;

    @Expose public String historyVolatility;

    @Expose public String impliedYolatility;

    @Expose public int increment;

    @Expose public String intrinsicValue;

    @Expose public String openInterest;

    @Expose public String optionStyle;

    @Expose public double pb;

    @Expose public double peLyr;

    @Expose @SerializedName("pe_ttm") public double peTtm;

    @Expose public double percent5m;

    @Expose public String premiumRate;

    @Expose public String putCallInd;

    @Expose @SerializedName("remain_days") public int remainDays;

    @Expose public String rho;

    @Expose public double strikePrice;

    @Expose public String theta;

    @Expose public String timeValue;

    @Expose @SerializedName("traded_amount_ext") public double tradedAmountExt;

    @Expose @SerializedName("up_limit_count") public int upLimitCount;

    @Expose public String vega;

    @Expose @SerializedName("volume_ext") public double volumeExt;

    @Expose public double volumeRatio;

    /**
     * Leaves every field at its declared default: type -1, status LISTED, and zero or null
     * elsewhere. Gson can build instances through this no-arg constructor.
     */
    public StockQuote() {
    }

    /**
     * A Parcel stores values with no field names. Adding, removing or reordering a read here
     * without the same change in writeToParcel shifts every later value onto the wrong field, or
     * makes a read run past the data.
     */
    protected StockQuote(Parcel in) {
        symbol = in.readString();
        code = in.readString();
        exchange = in.readString();
        name = in.readString();
        type = in.readInt();
        subType = in.readString();
        status = in.readInt();
        current = in.readDouble();
        currency = in.readString();
        percent = in.readFloat();
        change = in.readDouble();
        turnoverRate = in.readString();
        timestamp = in.readLong();
        lotSize = in.readInt();
        tickSize = in.readDouble();
        open = in.readDouble();
        lastClose = in.readDouble();
        high = in.readDouble();
        low = in.readDouble();
        avgPrice = in.readDouble();
        volume = in.readDouble();
        amount = in.readDouble();
        amplitude = in.readFloat();
        marketCapital = in.readDouble();
        floatMarketCapital = in.readDouble();
        lockSet = in.readString();
        issueDate = in.readString();
        issueType = in.readString();
        limitUp = in.readDouble();
        limitDown = in.readDouble();
        // Returns null when writeParcelable was given a null market; the class loader lets the
        // framework resolve the Market class.
        market = in.readParcelable(Market.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList wrote a null list, so a null tags
        // list survives the round trip.
        tags = in.createTypedArrayList(Tag.CREATOR);
        ppTimestamp = in.readLong();
        ppCurrent = in.readDouble();
        ppPercent = in.readFloat();
        ppChange = in.readFloat();
        // Booleans travel as one byte; any nonzero byte reads back as true.
        suspended = in.readByte() != 0;
        current_year_percent = in.readDouble();
        underlyingSymbol = in.readString();
        variableTickSize = in.readString();
        contractSize = in.readInt();
        delayed = in.readInt();
        dividend_yield = in.readDouble();
        ps = in.readDouble();
        pe_forecast = in.readDouble();
        total_shares = in.readLong();
        float_shares = in.readLong();
        capital_net_inflows = in.readDouble();
        main_net_inflows = in.readDouble();
        followers = in.readDouble();
        pcf = in.readDouble();
        accer = in.readDouble();
        pt_cy = in.readDouble();
        // The twelve nullable reads here mirror the twelve null-to-MAX_VALUE writes in
        // writeToParcel, in the same order.
        pt5 = readNullableDouble(in);
        pt10 = readNullableDouble(in);
        pt20 = readNullableDouble(in);
        pt60 = readNullableDouble(in);
        pt120 = readNullableDouble(in);
        pt250 = readNullableDouble(in);
        amountNet = readNullableDouble(in);
        amount_ratio = readNullableDouble(in);
        sum3 = readNullableDouble(in);
        sum3_ratio = readNullableDouble(in);
        sum10 = readNullableDouble(in);
        sum10_ratio = readNullableDouble(in);
        // -1 marks a missing date. For example, a written -1 gives null, and 86400000 gives the
        // Date one day after the epoch. A real Date at exactly -1 ms would also come back as null.
        long readLong = in.readLong();
        cubeClosedAt = readLong == -1 ? null : new Date(readLong);
        cubeBadgesExist = in.readByte() != 0;
        cubeMarket = in.readString();
        cubeDailyGain = in.readDouble();
        flagged = in.readByte() != 0;
        yearChange = in.readDouble();
        netValue = in.readDouble();
        // Pairs with the second suspended byte near the end of writeToParcel; this later read is
        // the value that sticks, so both pairs must move together.
        suspended = in.readByte() != 0;
        remark = in.readString();
        roeTtm = in.readDouble();
        incomeCagr = in.readDouble();
        netProfitCagr = in.readDouble();
    }

    /**
     * 写入时以 Double.MAX_VALUE 表示 null
     */
    private static Double readNullableDouble(Parcel in) {
        // Reverses the encoding in writeToParcel: 3.5 comes back as 3.5 and Double.MAX_VALUE comes
        // back as null, so a genuine Double.MAX_VALUE cannot survive the round trip.
        double value = in.readDouble();
        return value == Double.MAX_VALUE ? null : value;
    }

    /**
     * Seeds only the identity fields from the Stock. Prices stay 0 and status stays LISTED until
     * an update or deserialization fills them. A null stock throws a NullPointerException on the
     * first getter call.
     */
    public StockQuote(Stock stock) {
        symbol = stock.getSymbol();
        name = stock.getName();
        type = stock.getType();
        subType = stock.subType;
        underlyingSymbol = stock.getUnderlyingSymbol();
    }

    /**
     * Identity-only constructor; passing -1 as the type leaves isTypeUnset returning true.
     */
    public StockQuote(String symbol, String name, int type) {
        this.symbol = symbol;
        this.name = name;
        this.type = type;
    }

    public void setYearChange(double yearChange) {
        this.yearChange = yearChange;
    }

    /**
     * 用报价更新涨跌相关的数据并刷新现价
     *
     * @param quoteSnapshot 报价
     */
    public void updateFromQuote(final QuoteSnapshot quoteSnapshot) {
        // Adopts the snapshot's symbol, so this quote takes on whatever security the snapshot
        // names.
        symbol = quoteSnapshot.symbol;
        timestamp = quoteSnapshot.timestamp;
        // A missing value resets the field to 0 rather than keeping the old number, so a sparse
        // snapshot clears current, percent, change, high, low, volume and amount.
        current = quoteSnapshot.current == null ? 0 : quoteSnapshot.current;
        percent = quoteSnapshot.percent == null ? 0 : quoteSnapshot.percent.floatValue();
        change = quoteSnapshot.change == null ? 0 : quoteSnapshot.change;
        high = quoteSnapshot.high == null ? 0 : quoteSnapshot.high;
        low = quoteSnapshot.low == null ? 0 : quoteSnapshot.low;
        volume = quoteSnapshot.volume == null ? 0 : quoteSnapshot.volume;
        amount = quoteSnapshot.amount == null ? 0 : quoteSnapshot.amount;
        // Formats to two decimals plus a percent sign, so 1.234 becomes "1.23%" and 0.5 becomes
        // "0.50%"; null gives "--". String.format uses the default locale, so the decimal
        // separator can vary.
        turnoverRate = quoteSnapshot.turnoverRate == null ? "--" : String.format("%.2f%%", quoteSnapshot.turnoverRate);
        // Keeps the previous average unless both amount and avgPrice are present. For example,
        // amount null with avgPrice 10.2 leaves avgPrice unchanged.
        avgPrice = quoteSnapshot.amount == null || quoteSnapshot.avgPrice == null ? avgPrice : quoteSnapshot.avgPrice;
        // open and lastClose keep their earlier values on null, unlike the fields above, which
        // fall back to 0.
        open = quoteSnapshot.open == null ? open : quoteSnapshot.open;
        lastClose = quoteSnapshot.lastClose == null ? lastClose : quoteSnapshot.lastClose;
        // Falls back to 0 on null, the same way current does.
        current_year_percent = quoteSnapshot.current_year_percent == null ? 0 : quoteSnapshot.current_year_percent;
    }

    /**
     * 用报价更新数据；盘后只更新扩展的成交量、成交额和时间
     *
     * @param quoteSnapshot 报价
     * @param hours 报价时段
     */
    public void updateFromQuoteWithHours(final QuoteSnapshot quoteSnapshot, final QuoteUpdateHours hours) {
        // The symbol is adopted in both branches below.
        symbol = quoteSnapshot.symbol;
        // Only AFTER takes the extended-hours branch. A null hours value, or any other value,
        // falls through to the full update, which sets the same fields with the same fallbacks as
        // updateFromQuote.
        if (hours != null && hours == QuoteUpdateHours.AFTER) {
            // Only volumeExt, tradedAmountExt and ppTimestamp change here. Current, percent, the
            // regular volume and the ppCurrent, ppPercent and ppChange fields stay as they were.
            volumeExt = quoteSnapshot.volume;
            tradedAmountExt = quoteSnapshot.amount;
            ppTimestamp =  quoteSnapshot.timestamp;
        } else {
            volume = quoteSnapshot.volume == null ? 0 : quoteSnapshot.volume;
            amount = quoteSnapshot.amount == null ? 0 : quoteSnapshot.amount;

            timestamp = quoteSnapshot.timestamp;
            current = quoteSnapshot.current == null ? 0 : quoteSnapshot.current;
            percent = quoteSnapshot.percent == null ? 0 : quoteSnapshot.percent.floatValue();
            change = quoteSnapshot.change == null ? 0 : quoteSnapshot.change;
            high = quoteSnapshot.high == null ? 0 : quoteSnapshot.high;
            low = quoteSnapshot.low == null ? 0 : quoteSnapshot.low;
            turnoverRate = quoteSnapshot.turnoverRate == null ? "--" : String.format("%.2f%%", quoteSnapshot.turnoverRate);
            avgPrice = quoteSnapshot.amount == null || quoteSnapshot.avgPrice == null ? avgPrice : quoteSnapshot.avgPrice;
            open = quoteSnapshot.open == null ? open : quoteSnapshot.open;
            lastClose = quoteSnapshot.lastClose == null ? lastClose : quoteSnapshot.lastClose;
            current_year_percent = quoteSnapshot.current_year_percent == null ? 0 : quoteSnapshot.current_year_percent;
        }
    }

    /**
     * True only while type still holds its -1 default.
     */
    public boolean isTypeUnset() {
        return type == -1;
    }

    /**
     * Builds a new StockQuoteV4 from a subset of fields. Open, high, low, currency, exchange and
     * tags, among others, are not carried over.
     */
    public StockQuoteV4 toV4() {
        StockQuoteV4 v4 = new StockQuoteV4();
        v4.setSymbol(symbol);
        v4.setName(name);
        v4.setCode(code);
        v4.setCurrent(current);
        v4.setVolume(volume);
        v4.setAmount(amount);
        v4.setPercent(percent);
        v4.setChange(change);
        v4.setLimitDown(limitDown);
        v4.setLimitUp(limitUp);
        v4.setType(type);
        v4.setTickSize(tickSize);
        v4.setLotSize(lotSize);
        v4.setStatus(status);
        v4.setMarketCapital(marketCapital);
        v4.setTurnoverRate(turnoverRate);
        v4.setAmplitude(amplitude);
        v4.setFloatMarketCapital(floatMarketCapital);
        v4.setLastClose(lastClose);
        // The same status int feeds both setStatus and setFlag, matching the status/flag alternate
        // key on the field.
        v4.setFlag(status);
        v4.setCurrentYearPercent(current_year_percent);
        // The market status id is copied only when market data exists; otherwise the V4 keeps its
        // own default.
        if(market != null) {
            v4.setMarketStatusId(market.statusId);
        }
        v4.setDividendYield(dividend_yield);
        v4.setPs(ps);
        v4.setPeForecast(pe_forecast);
        v4.setTotalShares(total_shares);
        v4.setFloatShares(float_shares);
        v4.setCapitalNetInflows(capital_net_inflows);
        v4.setMainNetInflows(main_net_inflows);
        v4.setFollowers(followers);
        v4.setPcf(pcf);
        v4.setAccer(accer);
        v4.setPtCy(pt_cy);
        v4.setPpCurrent(ppCurrent);
        v4.setPpPercent(ppPercent);
        v4.setPpChange(ppChange);
        v4.setPpTimestamp(ppTimestamp);
        v4.setVolumeRatio(volumeRatio);
        v4.setPeTtm(peTtm);
        v4.setPb(pb);
        v4.setRemainDays(remainDays);
        v4.setUnderlyingSymbol(underlyingSymbol);
        v4.setPeTtm(peTtm);
        v4.setPb(pb);
        // Calendar.getInstance uses the default time zone; a timestamp of 0 becomes the epoch
        // instant.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timestamp);
        v4.setTime(instance);
        v4.subType = subType;
        v4.delayed = delayed;
        v4.setVariableTickSize(variableTickSize);
        return v4;
    }

    /**
     * Each hasTag helper scans the list in order and returns at the first tag whose value matches;
     * null or empty tags give false.
     */
    public boolean hasTag6() {
        if (tags == null || tags.size() == 0) return false;
        for (Tag tag : tags) {
            if (tag.value == 6)
                return true;
        }
        return false;
    }

    /**
     * Same scan as hasTag6, matching value 1.
     */
    public boolean hasTag1() {
        if (tags == null || tags.size() == 0) return false;
        for (Tag tag : tags) {
            if (tag.value == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasTag6, matching value 3.
     */
    public boolean hasTag3() {
        if (tags == null || tags.size() == 0) return false;
        for (Tag tag : tags) {
            if (tag.value == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否含有值为2、4或5的标签
     */
    public boolean hasTag2Or4Or5() {
        // The non-short-circuit | evaluates all three comparisons, but it gives the same result as
        // || here because the operands have no side effects.
        if (tags == null || tags.size() == 0) return false;
        for (Tag tag : tags) {
            if (tag.value == 2
                    | tag.value == 4
                    | tag.value == 5) {
                return true;
            }
        }
        return false;
    }

    /** Traded through the Shanghai connect (tag 1). */
    public boolean isHgt() {
        // Holds no logic of its own; changing which tag counts means changing hasTag1. The same
        // holds for isSgt and isGgt with their helpers.
        return hasTag1();
    }

    /** Traded through the Shenzhen connect (tag 3). */
    public boolean isSgt() {
        return hasTag3();
    }

    /** Traded through the Hong Kong connect (tag 2, 4 or 5). */
    public boolean isGgt() {
        return hasTag2Or4Or5();
    }

    /**
     * Same scan as hasTag6, matching value 7.
     */
    public boolean hasTag7() {
        if (tags == null || tags.size() == 0) return false;
        for (Tag tag : tags) {
            if (tag.value == 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when market is null; otherwise true only for statusId 6, 7 or 8. It reads
     * Market.statusId, not this quote's suspended or status fields.
     */
    public boolean isMarketSuspended() {
        if(market == null) return false;
        return market.statusId == 6 || market.statusId == 7 || market.statusId == 8;
    }

    /**
     * Any value other than 1, including the default 0, counts as not delayed.
     */
    public boolean isDelayed() {
        return delayed == 1;
    }

    /**
     * 0 tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact order the Parcel constructor reads. flags is passed on only to the
     * nested Market.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(code);
        dest.writeString(exchange);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(subType);
        dest.writeInt(status);
        dest.writeDouble(current);
        dest.writeString(currency);
        dest.writeFloat(percent);
        dest.writeDouble(change);
        dest.writeString(turnoverRate);
        dest.writeLong(timestamp);
        dest.writeInt(lotSize);
        dest.writeDouble(tickSize);
        dest.writeDouble(open);
        dest.writeDouble(lastClose);
        dest.writeDouble(high);
        dest.writeDouble(low);
        dest.writeDouble(avgPrice);
        dest.writeDouble(volume);
        dest.writeDouble(amount);
        dest.writeFloat(amplitude);
        dest.writeDouble(marketCapital);
        dest.writeDouble(floatMarketCapital);
        dest.writeString(lockSet);
        dest.writeString(issueDate);
        dest.writeString(issueType);
        dest.writeDouble(limitUp);
        dest.writeDouble(limitDown);
        // writeParcelable writes a null marker when market is null, which readParcelable turns
        // back into null.
        dest.writeParcelable(market, flags);
        dest.writeTypedList(tags);
        dest.writeLong(ppTimestamp);
        dest.writeDouble(ppCurrent);
        dest.writeFloat(ppPercent);
        dest.writeFloat(ppChange);
        dest.writeByte(suspended ? (byte) 1 : 0);
        dest.writeDouble(current_year_percent);
        dest.writeString(underlyingSymbol);
        dest.writeString(variableTickSize);
        dest.writeInt(contractSize);
        dest.writeInt(delayed);
        dest.writeDouble(dividend_yield);
        dest.writeDouble(ps);
        dest.writeDouble(pe_forecast);
        dest.writeLong(total_shares);
        dest.writeLong(float_shares);
        dest.writeDouble(capital_net_inflows);
        dest.writeDouble(main_net_inflows);
        dest.writeDouble(followers);
        dest.writeDouble(pcf);
        dest.writeDouble(accer);
        dest.writeDouble(pt_cy);
        // Each boxed Double is written as Double.MAX_VALUE when null, because a Parcel double has
        // no null; readNullableDouble undoes this.
        dest.writeDouble(pt5 == null ? Double.MAX_VALUE : pt5);
        dest.writeDouble(pt10 == null ? Double.MAX_VALUE : pt10);
        dest.writeDouble(pt20 == null ? Double.MAX_VALUE : pt20);
        dest.writeDouble(pt60 == null ? Double.MAX_VALUE : pt60);
        dest.writeDouble(pt120 == null ? Double.MAX_VALUE : pt120);
        dest.writeDouble(pt250 == null ? Double.MAX_VALUE : pt250);
        dest.writeDouble(amountNet == null ? Double.MAX_VALUE : amountNet);
        dest.writeDouble(amount_ratio == null ? Double.MAX_VALUE : amount_ratio);
        dest.writeDouble(sum3 == null ? Double.MAX_VALUE : sum3);
        dest.writeDouble(sum3_ratio == null ? Double.MAX_VALUE : sum3_ratio);
        dest.writeDouble(sum10 == null ? Double.MAX_VALUE : sum10);
        dest.writeDouble(sum10_ratio == null ? Double.MAX_VALUE : sum10_ratio);
        // Writes epoch millis, or -1 when there is no date, matching the check in the Parcel
        // constructor.
        dest.writeLong(cubeClosedAt != null ? cubeClosedAt.getTime() : -1);
        dest.writeByte((byte) (cubeBadgesExist ? 1 : 0));
        dest.writeString(cubeMarket);
        dest.writeDouble(cubeDailyGain);
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeDouble(yearChange);
        dest.writeDouble(netValue);
        dest.writeByte((byte) (suspended ? 1 : 0));
        dest.writeString(remark);
        dest.writeDouble(roeTtm);
        dest.writeDouble(incomeCagr);
        dest.writeDouble(netProfitCagr);
    }

    /**
     * Prefers issueType when it is neither null nor empty. Otherwise it returns the value of the
     * first tag whose description equals the literal below, as a string (a tag with value 4 gives
     * "4"). It returns null when tags is null or no tag matches.
     */
    public String getIssueTypeOrTagValue() {
        if (!TextUtils.isEmpty(issueType)) {
            return issueType;
        }
        if (tags != null) {
            for (Tag tag : tags) {
                if ("港股通".equals(tag.description)) {
                    return String.valueOf(tag.value);
                }
            }
        }

        return null;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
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

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    /**
     * Has no setter in this class; it holds the LISTED default unless JSON or a Parcel supplied a
     * status.
     */
    public int getStatus() {
        return status;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public String getCurrency() {
        return currency;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    /**
     * Returns display text, not a number: the raw JSON string, "--", or a two-decimal percentage
     * written by an update method.
     */
    public String getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(String turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public int getLotSize() {
        return lotSize;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public double getLastClose() {
        return lastClose;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public double getMarketCapital() {
        return marketCapital;
    }

    public void setMarketCapital(double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public double getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public void setFloatMarketCapital(double floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public double getLimitUp() {
        return limitUp;
    }

    public double getLimitDown() {
        return limitDown;
    }

    // The portfolio table's members.
    @Expose public boolean inTopList;
    private boolean restricted;

    /** The market's region ("cn", "hk", "us"), or null without market data. */
    public String getRegion() {
        return market == null ? null : market.region;
    }

    /** Whether the cube is on a top list. */
    public boolean isInTopList() {
        return inTopList;
    }

    /** A stock past the quota of real-time quotes that the user may see. */
    public boolean isRestricted() {
        return restricted;
    }

    /**
     * Only changes this instance; copies made earlier through a Parcel keep their own value.
     */
    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public Market getMarket() {
        return market;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setPpTimestamp(long ppTimestamp) {
        this.ppTimestamp = ppTimestamp;
    }

    public double getPpCurrent() {
        return ppCurrent;
    }

    public void setPpCurrent(double ppCurrent) {
        this.ppCurrent = ppCurrent;
    }

    public float getPpPercent() {
        return ppPercent;
    }

    public void setPpPercent(float ppPercent) {
        this.ppPercent = ppPercent;
    }

    public float getPpChange() {
        return ppChange;
    }

    public void setPpChange(float ppChange) {
        this.ppChange = ppChange;
    }

    public double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public double getCurrentYearPercent() {
        return current_year_percent;
    }

    public void setCurrentYearPercent(double current_year_percent) {
        this.current_year_percent = current_year_percent;
    }

    public double getPeTtm() {
        return peTtm;
    }

    public void setPeTtm(double peTtm) {
        this.peTtm = peTtm;
    }

    public double getPb() {
        return pb;
    }

    public double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(double percent5m) {
        this.percent5m = percent5m;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public double getDividendYield() {
        return dividend_yield;
    }

    public void setDividendYield(double dividend_yield) {
        this.dividend_yield = dividend_yield;
    }

    public double getPs() {
        return ps;
    }

    public void setPs(double ps) {
        this.ps = ps;
    }

    public double getPeForecast() {
        return pe_forecast;
    }

    public void setPeForecast(double pe_forecast) {
        this.pe_forecast = pe_forecast;
    }

    public long getTotalShares() {
        return total_shares;
    }

    public void setTotalShares(long total_shares) {
        this.total_shares = total_shares;
    }

    public long getFloatShares() {
        return float_shares;
    }

    public void setFloatShares(long float_shares) {
        this.float_shares = float_shares;
    }

    public double getCapitalNetInflows() {
        return capital_net_inflows;
    }

    public void setCapitalNetInflows(double capital_net_inflows) {
        this.capital_net_inflows = capital_net_inflows;
    }

    public double getMainNetInflows() {
        return main_net_inflows;
    }

    public void setMainNetInflows(double main_net_inflows) {
        this.main_net_inflows = main_net_inflows;
    }

    public void setPtCy(double pt_cy) {
        this.pt_cy = pt_cy;
    }

    /**
     * null means no value was supplied, which is distinct from 0.
     */
    public Double getPt5() {
        return pt5;
    }

    public void setPt5(Double pt5) {
        this.pt5 = pt5;
    }

    public Double getPt10() {
        return pt10;
    }

    public void setPt10(Double pt10) {
        this.pt10 = pt10;
    }

    public Double getPt20() {
        return pt20;
    }

    public void setPt20(Double pt20) {
        this.pt20 = pt20;
    }

    public Double getPt60() {
        return pt60;
    }

    public void setPt60(Double pt60) {
        this.pt60 = pt60;
    }

    public Double getPt120() {
        return pt120;
    }

    public void setPt120(Double pt120) {
        this.pt120 = pt120;
    }

    public Double getPt250() {
        return pt250;
    }

    public void setPt250(Double pt250) {
        this.pt250 = pt250;
    }

    public double getFollowers() {
        return followers;
    }

    public void setFollowers(double followers) {
        this.followers = followers;
    }

    public double getPcf() {
        return pcf;
    }

    public void setPcf(double pcf) {
        this.pcf = pcf;
    }

    public double getAccer() {
        return accer;
    }

    public void setAccer(double accer) {
        this.accer = accer;
    }

    /**
     * Null when unknown; parceled as epoch millis, or -1 for null.
     */
    @Expose public Date cubeClosedAt = null;

    /**
     * 是否有相关徽章
     */
    @Expose public boolean cubeBadgesExist = false;

    public Date getCubeClosedAt() {
        return cubeClosedAt;
    }

    public boolean isCubeBadgesExist() {
        return cubeBadgesExist;
    }

    public String getCubeMarket() {
        return cubeMarket;
    }

    public double getCubeDailyGain() {
        return cubeDailyGain;
    }

    private boolean flagged = false;

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getRemark() {
        return remark;
    }

    public double getRoeTtm() {
        return roeTtm;
    }

    public void setRoeTtm(double roeTtm) {
        this.roeTtm = roeTtm;
    }

    public double getIncomeCagr() {
        return incomeCagr;
    }

    public void setIncomeCagr(double incomeCagr) {
        this.incomeCagr = incomeCagr;
    }

    public double getNetProfitCagr() {
        return netProfitCagr;
    }

    public void setNetProfitCagr(double netProfitCagr) {
        this.netProfitCagr = netProfitCagr;
    }

    /**
     * May be null; the Parcel keeps that null through the MAX_VALUE encoding.
     */
    public Double getAmountNet() {
        return amountNet;
    }

    public void setAmountNet(Double amountNet) {
        this.amountNet = amountNet;
    }

    public Double getAmountRatio() {
        return amount_ratio;
    }

    public void setAmountRatio(Double amount_ratio) {
        this.amount_ratio = amount_ratio;
    }

    public Double getSum3() {
        return sum3;
    }

    public void setSum3(Double sum3) {
        this.sum3 = sum3;
    }

    public Double getSum3Ratio() {
        return sum3_ratio;
    }

    public void setSum3Ratio(Double sum3_ratio) {
        this.sum3_ratio = sum3_ratio;
    }

    public Double getSum10() {
        return sum10;
    }

    public void setSum10(Double sum10) {
        this.sum10 = sum10;
    }

    public Double getSum10Ratio() {
        return sum10_ratio;
    }

    public void setSum10Ratio(Double sum10_ratio) {
        this.sum10_ratio = sum10_ratio;
    }

    /**
     * A description and int value pair. The hasTag helpers test value, and getIssueTypeOrTagValue
     * matches description and returns value.
     */
    public static class Tag implements Parcelable {
        @Expose public String description;
        @Expose public int value;

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };

        public Tag() {
        }

        /**
         * The write order must match Tag(Parcel): description first, then value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(description);
            dest.writeInt(value);
        }

        protected Tag(Parcel in) {
            description = in.readString();
            value = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Nested market info: statusId drives isMarketSuspended and toV4, and region drives getRegion.
     */
    public static class Market implements Parcelable {
        @Expose public String region;
        @Expose public String status;
        @Expose public int statusId;
        @Expose public String timeZone;

        public static final Creator<Market> CREATOR = new Creator<Market>() {
            @Override
            public Market createFromParcel(Parcel in) {
                return new Market(in);
            }

            @Override
            public Market[] newArray(int size) {
                return new Market[size];
            }
        };

        public Market() {
        }

        /**
         * Writes region, status, statusId and timeZone in the order Market(Parcel) reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(region);
            dest.writeString(status);
            dest.writeInt(statusId);
            dest.writeString(timeZone);
        }

        protected Market(Parcel in) {
            region = in.readString();
            status = in.readString();
            statusId = in.readInt();
            timeZone = in.readString();
        }

        /**
         * 0 tells the framework that no file descriptors are present.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
