package com.sollenex.android.stockchart.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.common.StockTypeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Texts and sizes of the charts: prices with the decimals of the stock's tick size, volumes in the
 * market's unit (CN in lots of the lot size, 100 unless given; other markets in shares), times in
 * the market's time zone, and dp/sp to px (as floats, callers round).
 */
public class ChartFormatUtil {

    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    // ---- sizes ----

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Dims the screen behind a popup: 1 undims.
     */
    public static void setBackgroundAlpha(Activity activity, PopupWindow popup, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    // ---- prices ----

    /** Decimals a tick size shows: 0.01 gives 2, 0.001 gives 3, 0 or less gives 2. */
    static int decimals(double tickSize) {
        if (tickSize <= 0) {
            return 2;
        }
        return Math.max(0, BigDecimal.valueOf(tickSize).stripTrailingZeros().scale());
    }

    public static String formatPrice(double tickSize, double price) {
        return BigDecimal.valueOf(price).setScale(decimals(tickSize), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatPrice(double tickSize, Double price) {
        return price == null ? "--" : formatPrice(tickSize, price.doubleValue());
    }

    /** A price with the default two decimals; "--" when it is missing. */
    public static String formatPrice(Double price) {
        return formatPrice(0, price);
    }

    /** A count of shares in 万 or 亿 above ten thousand. */
    public static String formatCount(long count) {
        return NumberFormatUtil.formatShareCount(count);
    }

    public static String formatPrice(ChartStock stock, double price) {
        return formatPrice(stock.getTickSize(), price);
    }

    /** A change in price, with "+" above zero when signed. */
    public static String formatChange(double tickSize, double change, boolean signed) {
        String text = formatPrice(tickSize, change);
        return signed && new BigDecimal(text).signum() > 0 ? "+" + text : text;
    }

    /** ETF and fund codes (SH5xxxxx, SZ15xxxx, SZ16xxxx) show three decimals, others two. */
    public static DecimalFormat getDecimalFormat(String symbol) {
        boolean fund = symbol != null && symbol.matches("(SH5\\d{5}|SZ1[56]\\d{4})");
        return new DecimalFormat(fund ? "0.000" : "0.00");
    }

    public static String formatDecimal(double value, int decimals) {
        return NumberFormatUtil.formatDecimal(value, decimals);
    }

    public static String formatAmount(double amount) {
        return NumberFormatUtil.formatAmount(amount);
    }

    public static String formatNumber(double value) {
        return NumberFormatUtil.formatNumber(value);
    }

    // ---- volumes ----

    public static String getVolumeUnit(int type) {
        return StockTypeUtils.isCnType(type) ? "手" : "股";
    }

    public static String getUnit(int type) {
        return getVolumeUnit(type);
    }

    /** The volume in the market's unit, with 万/亿. */
    public static String formatVolume(ChartStock stock, double volume) {
        if (StockTypeUtils.isCnType(stock.getType())) {
            int lot = stock.getLotSize() > 0 ? stock.getLotSize() : 100;
            volume = volume / lot;
        }
        return NumberFormatUtil.formatVolume(volume);
    }

    public static String formatPostVolume(ChartStock stock, Double volume) {
        return volume == null ? "--" : formatVolume(stock, volume);
    }

    public static String formatPostVolume(ChartStock stock, long volume) {
        return formatPostVolume(stock, Double.valueOf(volume));
    }

    public static String formatVolume(double volume) {
        return NumberFormatUtil.formatVolume(volume);
    }

    // ---- times ----

    /** The time in the pattern, in the market's zone (the device's when the zone is empty). */
    public static String formatDate(String pattern, String timeZone, long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        if (timeZone != null && !timeZone.isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(timestamp));
    }

    public static String format(String pattern, String timeZone, long timestamp) {
        return formatDate(pattern, timeZone, timestamp);
    }

    /** "yyyy-MM-dd HH:mm" in the device's zone. */
    /** The minute as yyyyMMddHHmm, the key change lists name their minute by. */
    public static String formatYMDHM(long timestamp) {
        return formatDate("yyyyMMddHHmm", null, timestamp);
    }

    public static String formatWeekday(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * For a CN stock during the opening auction (9:15 to 9:30 on weekdays, Beijing time): the
     * milliseconds left until the market opens; 0 otherwise.
     */
    public static long getCountdownMillis(ChartStock stock) {
        if (stock == null || !StockTypeUtils.isCnType(stock.getType())) {
            return 0;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return 0;
        }
        Calendar open = (Calendar) now.clone();
        open.set(Calendar.HOUR_OF_DAY, 9);
        open.set(Calendar.MINUTE, 30);
        open.set(Calendar.SECOND, 0);
        open.set(Calendar.MILLISECOND, 0);
        long left = open.getTimeInMillis() - now.getTimeInMillis();
        return left > 0 && left <= 15 * 60 * 1000L ? left : 0;
    }

    /**
     * A round step for about four grid lines over the range: 1, 2 or 5 times a power of ten.
     */
    public static float calcStep(float max, float min) {
        float raw = Math.abs(max - min) / 4f;
        if (raw <= 0 || Float.isNaN(raw) || Float.isInfinite(raw)) {
            return 1f;
        }
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / power;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return (float) (nice * power);
    }

    // ---- types ----

    /** Time-sharing charts of traded securities draw an average price line; indexes and plates don't. */
    public static boolean hasAveragePrice(int type) {
        return !StockTypeUtils.isIndex(type) && !StockTypeUtils.isIndustryOnlyMarket(type) && !StockTypeUtils.isConceptMarket(type);
    }

    public static boolean isTradingType(int type) {
        return StockTypeUtils.isTradable(type);
    }

    /** Whether the market of the type is in its session. */
    public static boolean isTradingTime(int type) {
        if (StockTypeUtils.isHkType(type)) {
            return StockTypeUtils.isHkOpen();
        } else if (StockTypeUtils.isUsType(type)) {
            return StockTypeUtils.isUsOpen();
        }
        return StockTypeUtils.isCnOpen();
    }

    public static boolean isMarketOpen() {
        return StockTypeUtils.isMarketOpen();
    }

    /** The order book shows for traded securities whose market data the user may see. */
    public static boolean isPankouSupported(int type, boolean marketSupported) {
        return isTradingType(type) && marketSupported;
    }

    public static boolean isPankouSupported(int type, int permission) {
        return isPankouSupported(type, permission > 0);
    }

    public static boolean supportsExtendedHours(int type) {
        return StockTypeUtils.supportsExtendedHours(type);
    }

    public static boolean isBondType(int type) {
        return StockTypeUtils.isBondType(type);
    }

    /** Shares of the A, Hong Kong and US markets. */
    public static boolean isStockType(int type) {
        return StockTypeUtils.isCnStock(type) || StockTypeUtils.isHkStock(type) || StockTypeUtils.isUsStock(type);
    }

    public static boolean isFundType(int type) {
        return StockTypeUtils.isFundType(type);
    }

    public static boolean isIndexType(int type) {
        return StockTypeUtils.isIndexType(type);
    }

    public static boolean isOption(int type) {
        return StockTypeUtils.isOption(type);
    }

    public static boolean isOptionType(int type) {
        return StockTypeUtils.isOption(type);
    }
}
