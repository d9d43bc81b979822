package com.sollenex.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * What a quote's type code means, and market hours. Type codes by market:
 * - US: 0 stock, 1 ETF, 2 ADR, 3 index, 4 fund, 5-6 other listed products, 7 option, 8 sector,
 *   9-10 other US codes, 80 pre-listing (also a STAR listing with sub type "KCB"), 81 US plate;
 * - CN (Shanghai and Shenzhen): 11 A share, 12 index, 13 B share, 14 ETF, 15 bond, 16 repo,
 *   17 convertible bond, 18-22 other CN products (21 a private fund, shown as a web page),
 *   23 open-end fund, 24 money fund, 25 LOF, 26 government bond, 27 GEM, 28 new third board,
 *   29 other, 82 STAR market share, 83 concept plate;
 * - HK: 30 stock, 31 index, 32 warrant, 33 CBBC, 34 fund, 35 sector, 36-59 other HK codes;
 * - OC (over the counter and other markets): 60-79.
 * Market hours are the exchanges' continuous sessions on weekdays, in their local time:
 * CN 9:30-11:30 and 13:00-15:00 (STAR after-hours fixed-price trading 15:05-15:30),
 * HK 9:30-12:00 and 13:00-16:00, US 9:30-16:00 (pre-market from 4:00, after hours until 20:00).
 * Holidays aren't known here.
 */
public class StockTypeUtils {

    /** The clock that market hours read; tests set a fixed one. */
    static Clock clock = new Clock();

    static class Clock {
        long now() {
            return System.currentTimeMillis();
        }
    }

    private static boolean in(int type, int... types) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    // ---- markets ----

    public static boolean isUsType(int type) {
        return (type >= 0 && type <= 10) || type == 80 || type == 81;
    }

    public static boolean isCnType(int type) {
        return (type >= 11 && type <= 29) || type == 82 || type == 83;
    }

    public static boolean isHkType(int type) {
        return type >= 30 && type <= 59;
    }

    public static boolean isOcStock(int type) {
        return type >= 60 && type <= 79;
    }

    public static boolean isUsType(String type) {
        return isUsType(parse(type));
    }

    public static boolean isUS(int type) { return isUsType(type); }
    public static boolean isUs(int type) { return isUsType(type); }
    public static boolean isUsMarket(int type) { return isUsType(type); }
    public static boolean isCN(int type) { return isCnType(type); }
    public static boolean isCn(int type) { return isCnType(type); }
    public static boolean isHs(int type) { return isCnType(type); }
    public static boolean isHK(int type) { return isHkType(type); }
    public static boolean isHk(int type) { return isHkType(type); }
    public static boolean isHkMarket(int type) { return isHkType(type); }

    public static boolean isHkUsType(int type) {
        return isHkType(type) || isUsType(type);
    }

    /** Markets outside the mainland: US, HK and OC. */
    public static boolean isOverseasType(int type) {
        return isHkUsType(type) || isOcStock(type);
    }

    /** Types that any market's quote screens know. */
    public static boolean isSupported(int type) {
        return isUsType(type) || isCnType(type) || isHkType(type) || isOcStock(type);
    }

    /** Whether a market's quotes are shown at all right now (any market open). */
    public static boolean isSupported() {
        return isMarketOpen();
    }

    public static boolean isGlobalType(int type) {
        return isSupported(type);
    }

    // ---- kinds ----

    public static boolean isUsStock(int type) { return in(type, 0, 2, 80); }
    public static boolean isHkStock(int type) { return type == 30; }
    public static boolean isCnStock(int type) { return in(type, 11, 13, 27, 82); }
    public static boolean isHsStock(int type) { return isCnStock(type); }
    public static boolean isStarMarket(int type) { return type == 82; }
    public static boolean isKcbMarket(int type) { return type == 82; }

    public static boolean isIndex(int type) { return in(type, 3, 12, 31); }
    public static boolean isIndexType(int type) { return isIndex(type); }
    public static boolean isCnIndex(int type) { return type == 12; }
    public static boolean isUsIndex(int type) { return type == 3; }

    public static boolean isFund(int type) { return in(type, 1, 4, 14, 23, 24, 25, 34); }
    public static boolean isFundType(int type) { return isFund(type); }
    public static boolean isFundType(String type) { return isFund(parse(type)); }
    /** Index-tracking funds: ETFs. */
    public static boolean isIndexFund(int type) { return in(type, 1, 14); }

    public static boolean isOption(int type) { return type == 7; }
    public static boolean isOptionType(int type) { return isOption(type); }
    public static boolean isDerivative(int type) { return in(type, 7, 32, 33); }
    public static boolean isDerivativeType(int type) { return isDerivative(type); }
    public static boolean hasWarrants(int type) { return type == 30; }
    public static boolean hasUnderlyingSymbol(int type) { return isDerivative(type); }

    public static boolean isBondType(int type) { return in(type, 15, 16, 17, 26); }
    public static boolean isFinancial(int type) { return isFund(type) || isBondType(type); }

    /** HK and US companies report their main business by business and area. */
    public static boolean isBusinessAreaType(int type) { return isUsStock(type) || isHkStock(type); }
    /** A-share companies report their main business by product, industry and area. */
    public static boolean isProductIndustryAreaType(int type) { return isCnStock(type); }
    public static boolean isConceptMarket(int type) { return type == 83; }
    public static boolean isIndustryOnlyMarket(int type) { return in(type, 8, 35, 81); }
    /** Event-driven lists (pre-listing and new third board). */
    public static boolean isEventMarket(int type) { return in(type, 28, 80); }

    /** Types shown as a web page rather than a native quote. */
    public static boolean isSpecialType(int type) { return type == 21; }
    public static boolean isPrefixedType(int type) { return isOcStock(type); }

    // ---- features by type ----

    public static boolean isTradable(int type) {
        return isUsStock(type) || isHkStock(type) || isCnStock(type) || isFund(type) || isBondType(type) || isOption(type);
    }

    public static boolean isCNTradable(int type) { return isCnType(type) && isTradable(type); }
    public static boolean isOrderSupported(int type) { return isTradable(type); }
    public static boolean supportsSimulation(int type) { return isUsStock(type) || isHkStock(type) || isCnStock(type); }
    public static boolean supportsUSOption(int type) { return isUsStock(type); }
    /** US stocks trade before and after the session. */
    public static boolean hasAfterHoursTrading(int type) { return isUsStock(type) || type == 1; }
    public static boolean supportsExtendedHours(int type) { return hasAfterHoursTrading(type); }
    public static boolean hasCapitalAnalysis(int type) { return isCnStock(type) || isHkStock(type); }
    public static boolean hasCapitalTendency(int type) { return isCnStock(type); }
    public static boolean hasMarketIndexBar(int type) { return isIndex(type); }
    public static boolean hasTypeInfo(int type) { return isSupported(type); }
    public static boolean isRealtimeType(int type) { return isCnType(type); }
    /** Quotes of other markets are delayed without a permission; CN quotes are free. */
    public static boolean isPermissionRequired(int type) { return isHkType(type) || isUsType(type); }
    public static boolean isPermissionFree(int type) { return !isPermissionRequired(type); }
    public static boolean isQuotaExempt(int type) { return isCnType(type) || isIndex(type); }
    public static boolean isQuotaLimited(int type) { return !isQuotaExempt(type); }
    public static boolean isExemptType(int type) { return isCnType(type); }
    public static boolean isFeeFree(int type) { return isFund(type); }
    public static boolean isFeeFree(String type) { return isFund(parse(type)); }
    /** Quotes that change by the second aren't cached. */
    public static boolean isNotCacheable(int type) { return isDerivative(type); }
    public static boolean needsTradingTimeCheck(int type) { return isCnType(type) || isHkType(type) || isUsType(type); }

    public static boolean isHsF10Type(int type) { return isCnStock(type) && !isKcbF10Type(type); }
    public static boolean isKcbF10Type(int type) { return type == 82; }
    /** Types whose company pages are the generic ones (US and HK stocks). */
    public static boolean isDefaultF10Type(int type) { return isUsStock(type) || isHkStock(type); }

    /**
     * Funds of the exchanges that the fund screens sell (a listed fund, or a CN fund code).
     */
    public static boolean supportsFundPurchase(String exchange, int type, String symbol) {
        return isFund(type) && (isCnType(type) || "SH".equals(exchange) || "SZ".equals(exchange)
                || (symbol != null && symbol.matches("[A-Z]{0,2}\\d{6}")));
    }

    public static boolean canBuyViaFund(String exchange, int type, String symbol) {
        return supportsFundPurchase(exchange, type, symbol);
    }

    // ---- names and parameters ----

    /** The market parameter of the quote APIs: "US", "CN", "HK" or "OC". */
    public static String getMarket(int type) {
        if (isCnType(type)) {
            return "CN";
        } else if (isHkType(type)) {
            return "HK";
        } else if (isOcStock(type)) {
            return "OC";
        }
        return "US";
    }

    public static String getMarketCode(int type) { return getMarket(type); }
    public static String getMarketParam(int type) { return getMarket(type).toLowerCase(java.util.Locale.ROOT); }
    public static String toMarketParam(int type) { return getMarketParam(type); }
    public static String getTypeString(int type) { return getMarketParam(type); }
    public static String toTypeString(int type) { return getMarketParam(type); }
    public static String toQueryType(int type) { return getMarketParam(type); }
    public static String getFinanceType(int type) { return getMarketParam(type); }
    public static String getReportType(int type) { return getMarketParam(type); }
    public static String getFinanceSegment(int type) { return getMarketParam(type); }

    public static String getMarketName(int type) {
        if (isCnType(type)) {
            return "沪深";
        } else if (isHkType(type)) {
            return "港股";
        } else if (isOcStock(type)) {
            return "其他";
        }
        return "美股";
    }

    /** A symbol without its exchange prefix: "SH600000" gives "600000". */
    public static String formatName(String symbol) {
        if (symbol == null) {
            return "";
        }
        return symbol.matches("(SH|SZ|BJ)\\d+") ? symbol.substring(2) : symbol;
    }

    /** A name, with "(OC)" after it for OC quotes. */
    public static String formatName(String name, int type) {
        if (name == null) {
            return "";
        }
        return isOcStock(type) ? name + "(OC)" : name;
    }

    /** An option's symbol with its days to expiry, e.g. "AAPL190621C200 (12天)". */
    public static String formatSymbol(int type, String symbol, int remainDays) {
        if (symbol == null) {
            return "";
        }
        return isOption(type) && remainDays >= 0 ? symbol + " (" + remainDays + "天)" : symbol;
    }

    public static String formatOptionCode(int type, String code, int remainDays) {
        return formatSymbol(type, code, remainDays);
    }

    /** The symbol shown under a name: the name alone when the symbol repeats it. */
    public static String formatSymbol(String name, String symbol, int type) {
        if (symbol == null) {
            return "";
        }
        return symbol.equals(name) ? "" : formatName(symbol);
    }

    // ---- numbers by tick ----

    /**
     * The price with as many decimals as the reference price shows, at least 2 and at most 3:
     * (10.125, 3.1) gives "3.100".
     */
    public static String formatPrice(double basePrice, double price) {
        int decimals = Math.min(3, Math.max(2, BigDecimal.valueOf(basePrice).stripTrailingZeros().scale()));
        return BigDecimal.valueOf(price).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The value with the given number of decimals (a double for callers that keep it so); a null
     * value gives "--".
     */
    public static String formatNumber(double decimals, Double value) {
        if (value == null || value.isNaN()) {
            return "--";
        }
        return BigDecimal.valueOf(value).setScale((int) decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** A signed change with two decimals (three for types quoted in thousandths). */
    public static String formatChange(int type, float change) {
        String text = BigDecimal.valueOf(change).setScale(isDerivative(type) ? 3 : 2, RoundingMode.HALF_UP).toPlainString();
        return change > 0 ? "+" + text : text;
    }

    private static int parse(String type) {
        try {
            return Integer.parseInt(type.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return -1;
        }
    }

    // ---- market hours ----

    private static int minuteOfDay(String zone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.setTimeInMillis(clock.now());
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static boolean weekday(String zone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.setTimeInMillis(clock.now());
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }

    private static boolean between(int minute, int fromHour, int fromMinute, int toHour, int toMinute) {
        return minute >= fromHour * 60 + fromMinute && minute < toHour * 60 + toMinute;
    }

    public static boolean isCnOpen() {
        int m = minuteOfDay("Asia/Shanghai");
        return weekday("Asia/Shanghai") && (between(m, 9, 30, 11, 30) || between(m, 13, 0, 15, 0));
    }

    public static boolean isKcbOpen() {
        int m = minuteOfDay("Asia/Shanghai");
        return isCnOpen() || (weekday("Asia/Shanghai") && between(m, 15, 5, 15, 30));
    }

    public static boolean isHkOpen() {
        int m = minuteOfDay("Asia/Hong_Kong");
        return weekday("Asia/Hong_Kong") && (between(m, 9, 30, 12, 0) || between(m, 13, 0, 16, 0));
    }

    public static boolean isUsOpen() {
        int m = minuteOfDay("America/New_York");
        return weekday("America/New_York") && between(m, 9, 30, 16, 0);
    }

    public static boolean isPreMarketTime() {
        int m = minuteOfDay("America/New_York");
        return weekday("America/New_York") && between(m, 4, 0, 9, 30);
    }

    public static boolean isAfterHoursTime() {
        int m = minuteOfDay("America/New_York");
        return weekday("America/New_York") && between(m, 16, 0, 20, 0);
    }

    /** The CN session, which the CN lists follow. */
    public static boolean isTradingTime() { return isCnOpen(); }
    public static boolean isMarketOpen() { return isCnOpen() || isHkOpen() || isUsOpen(); }
    public static boolean isConceptMarketOpen() { return isCnOpen(); }
    public static boolean isIndustryOnlyMarketOpen() { return isCnOpen(); }
    public static boolean isEventMarketOpen() { return isCnOpen(); }
    /** Lists refresh by themselves only while the CN market is open. */
    public static boolean shouldAutoRefresh() { return isCnOpen(); }
}
