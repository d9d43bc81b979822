/*
 * Turns the app's push, rank, portfolio, A/H, position and V4 quote records into plain Stock or
 * StockQuote objects, and StockQuote or snapshot data into chart and industry models. It also
 * formats numbers with Chinese units (万 for 1e4, 亿 for 1e8, 万亿 for 1e12). The list scalers pick a
 * divisor from the largest absolute value or from a given unit and return it with its suffix in a
 * ScaledValues holder. Each config check first calls loadConfig, which parses a JSON stock config
 * from preferences into the static cachedConfig, and then tests the quote against one DateEntry
 * through matchesEntry.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.F10ChartBean;
import com.sollenex.android.stock.model.F10ChartHoldBean;
import com.sollenex.android.stock.model.F10ChartShareNumberBean;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.IndustryPlateBean;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockConfigListBean;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.tactic.model.PushStock;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteV4;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class StockUtils {

    /**
     * Filled by loadConfig and kept for the life of the class. It stays null while the stored
     * string is empty or the quote passed in is null, so each later check tries the load again.
     */
    private static StockConfigListBean cachedConfig;

    /**
     * Copies only name and symbol and keeps input order; a null list throws because the loop
     * dereferences it directly.
     */
    public static ArrayList<Stock> fromPushStocks(List<PushStock> list) {
        ArrayList<Stock> result = new ArrayList<>();
        for (PushStock pushStock : list) {
            result.add(new Stock(pushStock.getName(), pushStock.getSymbol()));
        }
        return result;
    }

    public static Stock stockFromRank(StockRank rank) {
        // Rank type 97 takes the Hong Kong name and symbol from the A/H quote. Every other type
        // reads the portfolio and parses its type string as an int, so a non-numeric type throws
        // NumberFormatException.
        if (rank.getRankType() == 97) {
            AHStockQuote quote = rank.getAhStockQuote();
            return new Stock(quote.getNameHk(), quote.getSymbolHk());
        }
        OldPortFolio portFolio = rank.getPortFolio();
        Stock stock = new Stock(portFolio.getName(), portFolio.getSymbol());
        stock.setType(Integer.parseInt(portFolio.getType()));
        return stock;
    }

    public static ArrayList<StockQuote> toStockQuotes(List<Stock> stocks) {
        // A null list gives null back here. The other list converters iterate straight away and
        // throw on null.
        if (stocks == null) {
            return null;
        }
        ArrayList<StockQuote> quotes = new ArrayList<>();
        for (Stock stock : stocks) {
            quotes.add(new StockQuote(stock));
        }
        return quotes;
    }

    public static List<Stock> stocksFromQuotesV4(List<StockQuoteV4> list) {
        List<Stock> stocks = new ArrayList<>();
        for (StockQuoteV4 quote : list) {
            stocks.add(new Stock(quote));
        }
        return stocks;
    }

    public static ArrayList<Stock> stocksFromPortFolios(List<OldPortFolio> list) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (OldPortFolio port : list) {
            stocks.add(new Stock(port.getName(), port.getSymbol()));
        }
        return stocks;
    }

    /**
     * Takes the Hong Kong side of each A/H pair, so the A-share symbol is dropped.
     */
    public static ArrayList<Stock> stocksFromAhQuotes(List<AHStockQuote> list) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (AHStockQuote quote : list) {
            Stock stock = new Stock();
            stock.setSymbol(quote.getSymbolHk());
            stock.setName(quote.getNameHk());
            stocks.add(stock);
        }

        return stocks;
    }

    public static ArrayList<Stock> stocksFromQuotes(List<StockQuote> list) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (StockQuote quote : list) {
            Stock stock = new Stock();
            stock.setSymbol(quote.getSymbol());
            stock.setName(quote.getName());
            stocks.add(stock);
        }

        return stocks;
    }

    public static ArrayList<Stock> stocksFromPositions(List<SimulatePosition> list) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (SimulatePosition position : list) {
            stocks.add(new Stock(position.getName(), position.getSymbol()));
        }

        return stocks;
    }

    /**
     * Lower-cases the sub type, removes every "sp", then parses the first two characters. For
     * example, "SP12x" becomes "12x" and parses to 12, which is in 10..19 and gives "PAMID". Fewer
     * than two characters, or non-digits there, throw instead of returning null.
     */
    public static String pamidTypeOf(String sybType) {
        sybType = sybType.toLowerCase().replace("sp", "");
        long num = Long.parseLong(sybType.substring(0, 2));
        if (num >= 10 && num <= 19) {
            return "PAMID";
        }

        return null;
    }

    /**
     * Maps a plate code to a Chinese plate label, with "" for unknown codes; a null code throws
     * because Java's string switch calls hashCode.
     */
    public static String plateNameOf(String code) {
        switch (code) {
            case("AREA"):
                return "地区板块";
            case("SW2014"):
            case("GICS"):
            case("HS"):
                return "行业板块";
            case("0003"):
            case("0004"):
                return "概念板块";
            default:
                return "";
        }
    }

    /**
     * AREA, SW2014 and 0003 share 105, GICS and 0004 share 107, HS gives 106, and any other code
     * falls back to 61.
     */
    public static int plateTypeCode(String industryCode) {
        switch (industryCode) {
            case("AREA"):
                return 105;
            case("SW2014"):
            case("0003"):
                return 105;
            case("GICS"):
            case("0004"):
                return 107;
            case("HS"):
                return 106;
            default:
                return 61;
        }
    }

    /**
     * Field-by-field copy from the snake-case bean to the item; the five-day percent lands in
     * setPercentFive and the five-minute one in setPercent5m.
     */
    public static IndustryItem toIndustryItem(IndustryPlateBean.IndustryPlate plate) {
        IndustryItem item = new IndustryItem();
        item.setIndCode(plate.getInd_code());
        item.setIndClass(plate.getInd_class());
        item.setIndName(plate.getName());
        item.setPercent(plate.getPercent());
        item.setInsuboutl(plate.getInsuboutl());
        item.setTopStockSymbol(plate.getTop_stock_symbol());
        item.setTopStockName(plate.getTop_stock_name());
        item.setRiseCount(plate.getRise_count());
        item.setFlatCount(plate.getFlat_count());
        item.setFallCount(plate.getFall_count());
        item.setTurnoverRate(plate.getTurnover_rate());

        item.setPercentFive(plate.getPercent5d());
        item.setPercent5m(plate.getPercent5m());
        item.setVolumeRatio(plate.getVolume_ratio());
        item.setTopStockPercent(plate.getTop_stock_percent());
        item.setTopStockCurrent(plate.getTop_stock_current());
        return item;
    }

    /**
     * Copies price, volume, amount and limit fields directly, and maps status onto the chart flag
     * and timestamp onto time.
     */
    public static ChartStock toChartStock(StockQuote quote) {
        ChartStock chartStock = new ChartStock();
        chartStock.setName(quote.name);
        chartStock.setSymbol(quote.symbol);
        chartStock.setVolume(quote.volume);
        chartStock.setVolumeExt(quote.volumeExt);
        chartStock.setAmount(quote.amount);
        chartStock.setAmountExt(quote.tradedAmountExt);

        chartStock.setCurrent(quote.current);
        chartStock.setLastClose(quote.lastClose);
        chartStock.setPercent(quote.percent);
        chartStock.setTickSize(quote.tickSize);
        chartStock.setLotSize(quote.lotSize);
        chartStock.setFlag(quote.status);
        chartStock.setTime(quote.timestamp);
        chartStock.setType(quote.type);
        chartStock.setLow(quote.low);
        chartStock.setHigh(quote.high);

        // Tags are only set when there is at least one, each tag value turned into its string
        // form. Otherwise the ChartStock keeps whatever tags it was constructed with.
        if(quote.getTags()!=null&&quote.getTags().size()>0){
            List<String> tags = new ArrayList<>();
            for(StockQuote.Tag tag: quote.getTags()){
                tags.add(String.valueOf(tag.value));
            }
            chartStock.setTags(tags);
        }

        // Time zone and the after-disc flag need the market object, so they stay at ChartStock
        // defaults when market is null.
        if (quote.market != null) {
            chartStock.setTimeZone(quote.market.timeZone);
            chartStock.setAfterDisc(quote.isMarketSuspended());
        }

        chartStock.sybType = quote.subType;
        chartStock.setDelayedTradingTime(quote.isDelayed());
        return chartStock;
    }

    /**
     * The boxed percent is unboxed with floatValue, so a null percent throws. Amount and extended
     * fields are not copied here, unlike toChartQuote.
     */
    public static ChartQuotec toChartQuotec(QuoteSnapshot quote) {
        ChartQuotec quotec = new ChartQuotec();
        quotec.current = quote.current;
        quotec.change = quote.change;
        quotec.percent = quote.percent.floatValue();
        quotec.volume = quote.volume;

        quotec.high = quote.high;
        quotec.low = quote.low;

        return quotec;
    }

    public static ChartQuotec toChartQuote(StockQuote quote) {
        ChartQuotec quotec = new ChartQuotec();
        quotec.current = quote.current;
        quotec.change = quote.change;
        quotec.percent = quote.percent;
        quotec.volume = quote.volume;
        quotec.amount = quote.amount;
        quotec.volumeExt = quote.volumeExt;
        quotec.amountExt = quote.tradedAmountExt;
        quotec.high = quote.high;
        quotec.low = quote.low;

        return quotec;
    }

    /**
     * The percent is taken from the cube daily gain cast to float, so V4 cube entries show their
     * daily gain wherever the quote percent is read.
     */
    public static StockQuote quoteFromV4(StockQuoteV4 v4) {
        StockQuote q = new StockQuote();
        q.symbol = v4.getSymbol();
        q.name = v4.getName();
        q.type = v4.getType();

        q.cubeDailyGain = v4.getCubeDailyGain();
        q.cubeMarket = v4.getCubeMarket();
        q.cubeClosedAt = v4.getCubeClosedAt();
        q.cubeBadgesExist = v4.getCubeBadgesExist();
        q.percent = (float)v4.getCubeDailyGain();
        q.current = v4.getCurrent();
        return q;
    }

    /**
     * Builds a throwaway ChartStock carrying only type, lot size and volume because
     * ChartFormatUtil.formatVolume formats from a stock; the long is widened to double first.
     */
    public static String formatVolumeText(long volumeText, StockQuote quote){
        ChartStock stock = new ChartStock();
        stock.setType(quote.type);
        double volume = volumeText;
        stock.setVolume(volume);
        stock.setLotSize(quote.lotSize);
        return ChartFormatUtil.formatVolume(stock, volume);
    }

    /**
     * Same throwaway stock as formatVolumeText, but takes a double and appends the unit that
     * ChartFormatUtil.getUnit gives for the quote type.
     */
    public static String formatVolumeWithType(double volume, StockQuote quote){
        ChartStock stock = new ChartStock();
        stock.setType(quote.type);
        stock.setVolume(volume);
        stock.setLotSize(quote.lotSize);
        return ChartFormatUtil.formatVolume(stock, volume) + ChartFormatUtil.getUnit(quote.type);
    }

    /**
     * Divides the values by 万, 亿 or 万亿, picked by the largest absolute value.
     */
    public static
    ScaledValues scaleByUnit(List<Float> list) {
        // An empty or null list returns an empty holder with unit "".
        ScaledValues result = new ScaledValues();
        if (list == null || list.size() == 0) {
            return result;
        }

        float scale = 1f;
        // Starts at the smallest positive float, so an all-zero or all-null list passes no
        // threshold and keeps scale 1 with unit "".
        float maxabs = Float.MIN_VALUE;
        for (Float f : list) {
            // Nulls are skipped when finding the maximum but written back as null below, so output
            // positions match input positions.
            if (f == null) continue;
            float abs = Math.abs(f);
            if (abs > maxabs) maxabs = abs;
        }

        // Thresholds are strict: with [25000, -300000, null] the max is 300000, above 1e4 but not
        // 1e8, giving unit 万 and values [2.5, -30, null]. A max of exactly 1e8 still gets 万.
        if (maxabs > 1e12F) {
            result.unit = "万亿";
            scale = 1e12F;
        } else if (maxabs > 1e8F) {
            result.unit = "亿";
            scale = 1e8F;
        } else if (maxabs > 1e4F) {
            result.unit = "万";
            scale = 1e4F;
        }

        for (Float f : list) {
            if (f == null) {
                result.values.add(null);
            } else {
                result.values.add(f / scale);
            }
        }
        return result;
    }

    public static
    ScaledValues copyWithUnit(List<Float> list) {
        // Uses the same unit thresholds as scaleByUnit but leaves the values unscaled, so callers
        // get the original numbers plus the suffix that would fit them.
        ScaledValues result = new ScaledValues();
        if (list == null || list.size() == 0) {
            return result;
        }

        for (Float f : list) {
            if (f == null) {
                result.values.add(null);
            } else {
                result.values.add(f);
            }
        }

        float maxabs = Float.MIN_VALUE;
        for (Float f : list) {
            if (f == null) continue;
            float abs = Math.abs(f);
            if (abs > maxabs) maxabs = abs;
        }

        if (maxabs > 1e12F) {
            result.unit = "万亿";
        } else if (maxabs > 1e8F) {
            result.unit = "亿";
        } else if (maxabs > 1e4F) {
            result.unit = "万";
        }

        return result;
    }

    public static
    ScaledValues scaleToUnit(List<Float> list, String unit) {
        // The unit comes from the caller rather than from the data. Any string other than 万亿, 亿 or
        // 万 (including null) leaves scale 1 and unit "".
        ScaledValues result = new ScaledValues();
        if (list == null || list.size() == 0) {
            return result;
        }

        float scale = 1f;
        float maxabs = Float.MIN_VALUE;
        for (Float f : list) {
            if (f == null) continue;
            float abs = Math.abs(f);
            if (abs > maxabs) maxabs = abs;
        }

        if (TextUtils.equals(unit, "万亿")) {
            result.unit = "万亿";
            scale = 1e12F;
        } else if (TextUtils.equals(unit, "亿")) {
            result.unit = "亿";
            scale = 1e8F;
        } else if (TextUtils.equals(unit, "万")) {
            result.unit = "万";
            scale = 1e4F;
        }

        for (Float f : list) {
            if (f == null) {
                result.values.add(null);
            } else {
                result.values.add(f / scale);
            }
        }
        return result;
    }

    public static
    String formatNumberCn(Number value, int decimalPlaces) {
        // Uses the default-locale NumberFormat with at most decimalPlaces and at least zero
        // fraction digits. For example, 123456789 with 2 gives "1.23亿", while 20000 gives "2万"
        // with no trailing zeros.
        double number = value.doubleValue();
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(decimalPlaces);
        format.setMinimumFractionDigits(0);
        String result;
        // Strict comparisons: exactly 1e8 falls to the 万 branch and exactly 1e4 stays unscaled.
        // The double overload below uses >= instead.
        if (Math.abs(number) > 1.0e8) {
            result = format.format(number / 1.0e8) + "亿";
        } else if (Math.abs(number) > 1.0e4) {
            result = format.format(number / 1.0e4) + "万";
        } else {
            result = format.format(number);
        }
        // Removes grouping commas, so a large 万 value such as 99999999 prints as "9999.9999万" with
        // four decimals, not "9,999.9999万".
        return result.replace(",", "");
    }

    public static
    String formatWan(double number, int decimalPlaces) {
        // Builds the pattern from decimalPlaces: formatWan(123456, 2) gives "12.35", with no unit
        // suffix.
        String format = "%." + decimalPlaces + "f";
        return String.format(format, number / 1e4);
    }

    public static
    String formatWanSuffix(double number, int decimalPlaces) {
        String format = "%." + decimalPlaces + "f";
        return String.format(format, number / 1e4) + "万";
    }

    public static
    String formatDivided(double number, int decimalPlaces, double divisor) {
        String format = "%." + decimalPlaces + "f";
        return String.format(format, number / divisor);
    }

    /**
     * The threshold is tested on amount, while amountText is what gets printed. Above 1e9 it
     * divides by 1e8, otherwise by 1e4, always with two decimals and no suffix, so the caller must
     * add the matching unit.
     */
    public static
    String formatAmount(double amountText, double amount) {
        if (amount > 1e9) {
            return formatDivided(amountText, 2, 1e8);
        } else {
            return formatWan(amountText, 2);
        }
    }

    public static
    String formatF10Percent(F10ChartBean bean, float value) {
        // Hold beans show the rounded value with a percent sign, share-number beans go through
        // NumberFormatUtil.formatNumber, and any other bean type yields "".
        if (bean instanceof F10ChartHoldBean) {
            return FloatRounder.format(Float.valueOf(value)) + "%";
        } else if (bean instanceof F10ChartShareNumberBean) {
            return NumberFormatUtil.formatNumber(value, false);
        } else {
            return "";
        }
    }

    public static
    String formatF10Plain(F10ChartBean bean, float value) {
        // Same bean split as formatF10Percent but without the percent sign; share numbers are
        // scaled to two decimals by NumberFormatUtil.
        if (bean instanceof F10ChartHoldBean) {
            return "" + FloatRounder.format(Float.valueOf(value));
        } else if (bean instanceof F10ChartShareNumberBean) {
            return NumberFormatUtil.formatScaled(value, 2);
        } else {
            return "";
        }
    }

    public static
    String formatChartIndex(int index) {
        return ChartFormatUtil.getUnit(index);
    }

    /**
     * Holds the values in input order with nulls kept in place, and the unit suffix, which stays
     * "" when no scaling was applied.
     */
    public static class ScaledValues {
        public ArrayList<Float> values = new ArrayList<>();
        public String unit = "";

        /**
         * Returns a new list and leaves values untouched; each non-null entry goes through
         * FloatRounder.round and nulls stay null.
         */
        public ArrayList<Float> roundedValues() {
            ArrayList<Float> rounded = new ArrayList<>();
            for (Float f : values) {
                if (f != null) {
                    rounded.add(Float.valueOf(FloatRounder.round(f.floatValue())));
                } else {
                    rounded.add(null);
                }
            }
            return rounded;
        }
    }

    //是否匹配l2Support配置
    public static boolean isL2Supported(StockQuote stockQuote,Context context) {
        // cachedConfig is checked after loading because the load can leave it null; matchesEntry
        // also returns false for a missing entry.
        loadConfig(stockQuote, context);
        return cachedConfig != null && matchesEntry(cachedConfig.l2Support, stockQuote);
    }

    //是否匹配l2Ad配置
    public static boolean isL2Ad(StockQuote stockQuote,Context context) {
        loadConfig(stockQuote, context);
        return cachedConfig != null && matchesEntry(cachedConfig.l2Ad, stockQuote);
    }

    //是否匹配l2Fspankou配置
    public static boolean isL2Fspankou(StockQuote stockQuote, Context context) {
        loadConfig(stockQuote, context);
        return cachedConfig != null && matchesEntry(cachedConfig.l2Fspankou, stockQuote);
    }



    /**
     * Only loads while the cache is empty, and only when both the stored string is non-empty and a
     * quote is given. Once parsed, the result is never reloaded here, so later preference changes
     * are not seen by these checks.
     */
    private static void loadConfig(StockQuote stockQuote, Context context) {
        if (cachedConfig == null) {
            String configStr = SnowballPreferences.edit().getString("stock_config_list_data", "");
            if (!TextUtils.isEmpty(configStr) && stockQuote != null) {
                cachedConfig = GsonProvider.gson().fromJson(configStr, StockConfigListBean.class);
            }
        }
    }

    //是否匹配freeTrial配置
    public static boolean isFreeTrial(StockQuote stockQuote, Context context) {
        loadConfig(stockQuote, context);
        return cachedConfig != null && matchesEntry(cachedConfig.freeTrial, stockQuote);
    }

    //是否匹配option配置
    public static boolean isOptionSupported(StockQuote stockQuote, Context context) {
        loadConfig(stockQuote, context);
        return cachedConfig != null && matchesEntry(cachedConfig.option, stockQuote);
    }

    //是否匹配pankou配置
    public static boolean isPankouSupported(StockQuote stockQuote, Context context) {
        loadConfig(stockQuote, context);
        return cachedConfig != null && matchesEntry(cachedConfig.pankou, stockQuote);
    }

    public static StockConfigListBean.DateEntry getFreeTrialEntry(StockQuote stockQuote, Context context) {
        loadConfig(stockQuote, context);
        // Returns the free-trial entry without testing it against the quote, unlike isFreeTrial.
        return cachedConfig != null ? cachedConfig.freeTrial : null;
    }

    /**
     * A number in Chinese units with these decimals: 123456789 gives "1.23亿", 56789 gives
     * "5.68万", 12.3 gives "12.30".
     */
    public static String formatNumberCn(double value, int decimals) {
        double abs = Math.abs(value);
        // Negative decimals are clamped to 0. Locale.CHINA keeps the decimal point a dot whatever
        // the device locale is.
        String pattern = "%." + Math.max(0, decimals) + "f";
        // Uses >=, so exactly 1e4 gives "1.00万" with two decimals, where the Number overload
        // leaves it unscaled.
        if (abs >= 1e8) {
            return String.format(java.util.Locale.CHINA, pattern, value / 1e8) + "亿";
        }
        if (abs >= 1e4) {
            return String.format(java.util.Locale.CHINA, pattern, value / 1e4) + "万";
        }
        return String.format(java.util.Locale.CHINA, pattern, value);
    }

    /**
     * The price with as many decimals as the tick size has: tick 0.01 gives "12.35", tick 0.001
     * gives "12.345"; a tick size of 0 or less gives two decimals.
     */
    public static String convertPriceWith(double tickSize, double value) {
        int decimals = 2;
        if (tickSize > 0) {
            // The tick's decimal count is its scale after trailing zeros are stripped: 0.010
            // becomes 0.01 with scale 2. A tick of 10 becomes 1E+1 with scale -1, which is clamped
            // to 0 decimals.
            decimals = Math.max(0, java.math.BigDecimal.valueOf(tickSize).stripTrailingZeros().scale());
        }
        // HALF_UP rounds 12.345 at two decimals to "12.35", and toPlainString avoids exponent
        // notation for large or tiny prices.
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    public static StockConfigListBean.DateEntry getL2AdEntry(StockQuote stockQuote, Context context) {
        loadConfig(stockQuote, context);
        // Gives the l2Ad entry as stored without matching it to the quote; it is null when there
        // is no config or no entry.
        return (cachedConfig != null && cachedConfig.l2Ad != null) ? cachedConfig.l2Ad : null;
    }

    /**
     * A null or empty list in the entry acts as a wildcard, and type, exchange and sub type must
     * all pass. For example, an entry listing only exchanges accepts every type and sub type on
     * those exchanges, but a null entry matches nothing.
     */
    private static boolean matchesEntry(StockConfigListBean.DateEntry entry, StockQuote quote) {
        return entry != null
                && (entry.type == null || entry.type.size() == 0 || entry.type.contains(quote.type))
                && (entry.exchange == null || entry.exchange.size() == 0 || entry.exchange.contains(quote.exchange))
                && (entry.subType == null || entry.subType.size() == 0 || entry.subType.contains(quote.subType));
    }
}
