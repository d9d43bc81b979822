package com.sollenex.android.base.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

/**
 * Number texts for quotes and counts. Rules shared by all members:
 * - decimals round half up ("%.2f" of 1.005 gives "1.01");
 * - large values take a Chinese unit: from 1e4 "万", from 1e8 "亿" (123456 gives "12.35万");
 * - a signed form puts "+" before values above zero only, so zero stays "0.00";
 * - a value that is NaN or infinite, or a text that is no number, gives "--".
 */
public class NumberFormatUtil {

    public static final String PLACEHOLDER = "--";

    private static final double WAN = 1e4;
    private static final double YI = 1e8;

    // ---- plain decimals ----

    /**
     * The value with exactly the given number of decimals: (3.14159, 2) gives "3.14".
     */
    public static String formatDecimal(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return PLACEHOLDER;
        }
        return BigDecimal.valueOf(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatDecimal(double value) {
        return formatDecimal(value, 2);
    }

    public static String format(double value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatPrice(double value) {
        return formatDecimal(value, 2);
    }

    public static String formatChartDouble(double value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatPercentNumber(double value) {
        return formatDecimal(value, 2);
    }

    /**
     * Up to two decimals without trailing zeros below 1万 (5.50 gives "5.5"); from 1万 on, the count
     * form with two decimals (12345 gives "1.23万").
     */
    public static String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return PLACEHOLDER;
        }
        if (Math.abs(value) < WAN) {
            return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        }
        return withUnit(value, 2);
    }

    // ---- values with units ----

    /**
     * With a unit from 1万 on: (123456, 2) gives "12.35万", (2.5e9, 2) gives "25.00亿",
     * (99.5, 2) gives "99.50".
     */
    public static String withUnit(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return PLACEHOLDER;
        }
        double abs = Math.abs(value);
        if (abs >= YI) {
            return formatDecimal(value / YI, decimals) + "亿";
        } else if (abs >= WAN) {
            return formatDecimal(value / WAN, decimals) + "万";
        }
        return formatDecimal(value, decimals);
    }

    public static String formatAmount(double value) {
        return withUnit(value, 2);
    }

    public static String formatAmount(long value) {
        return withUnit(value, 2);
    }

    public static String formatMoney(double value) {
        return withUnit(value, 2);
    }

    public static String formatFlow(double value) {
        return withUnit(value, 2);
    }

    public static String formatNumber(double value) {
        return withUnit(value, 2);
    }

    public static String formatNumber(double value, int decimals) {
        return withUnit(value, decimals);
    }

    public static String formatNumber(double value, boolean signed) {
        String text = withUnit(value, 2);
        return signed && !PLACEHOLDER.equals(text) ? sign(Double.parseDouble(formatDecimal(value, 2))) + text : text;
    }

    /**
     * A number given as text; a text that is no number gives "--".
     */
    public static String formatNumber(String value) {
        try {
            return withUnit(Double.parseDouble(value.trim()), 2);
        } catch (NullPointerException | NumberFormatException e) {
            return PLACEHOLDER;
        }
    }

    public static String formatScaled(double value, int decimals) {
        return withUnit(value, decimals);
    }

    public static String formatChartValue(double value, int decimals) {
        return withUnit(value, decimals);
    }

    public static String formatShareCount(double value) {
        return withUnit(value, 2);
    }

    public static String formatShareCount(double value, boolean signed) {
        return formatNumber(value, signed);
    }

    /**
     * A traded volume or amount: whole below 1万 (9999 gives "9999"), else with a unit.
     */
    public static String formatVolume(double value) {
        if (Math.abs(value) < WAN) {
            return formatDecimal(value, 0);
        }
        return withUnit(value, 2);
    }

    /**
     * A count of people or posts: whole below 1万, else one decimal and a unit (12345 gives "1.2万").
     */
    public static String formatCount(double value) {
        if (Math.abs(value) < WAN) {
            return formatDecimal(value, 0);
        }
        return withUnit(value, 1);
    }

    public static String formatCount(long value) {
        return formatCount((double) value);
    }

    public static String formatCount(int value) {
        return formatCount((double) value);
    }

    /**
     * The unit line over a chart scaled by 1, 1万 or 1亿 yuan.
     */
    public static String formatUnitTitle(double scale) {
        if (scale >= YI) {
            return "单位：亿元";
        } else if (scale >= WAN) {
            return "单位：万元";
        }
        return "单位：元";
    }

    // ---- percents: the value is already in percent (12.5 gives "12.50%") ----

    public static String formatPercent(double value, int decimals) {
        String text = formatDecimal(value, decimals);
        return PLACEHOLDER.equals(text) ? text : text + "%";
    }

    public static String formatPercent(double value) {
        return formatPercent(value, 2);
    }

    public static String formatRatio(double value) {
        // The number alone: its one caller (the finance tab's year-on-year cells) adds the "%".
        return formatDecimal(value, 2);
    }

    public static String formatRatio(double value, int decimals) {
        return formatPercent(value, decimals);
    }

    public static String formatRate(double value, int decimals) {
        return formatPercent(value, decimals);
    }

    public static String formatYield(double value, int decimals) {
        return formatPercent(value, decimals);
    }

    public static String toPercentString(double value) {
        return formatPercent(value, 2);
    }

    public static String formatPercentSigned(double value, int decimals) {
        String text = formatPercent(value, decimals);
        return PLACEHOLDER.equals(text) ? text : sign(Double.parseDouble(formatDecimal(value, decimals))) + text;
    }

    public static String formatSignedPercent(double value, int decimals) {
        return formatPercentSigned(value, decimals);
    }

    public static String formatChangePercent(double value, int decimals) {
        return formatPercentSigned(value, decimals);
    }

    public static String formatPercentValue(double value, int decimals) {
        return formatPercentSigned(value, decimals);
    }

    // ---- signed numbers ----

    public static String formatSigned(double value, int decimals) {
        String text = formatDecimal(value, decimals);
        return PLACEHOLDER.equals(text) ? text : sign(Double.parseDouble(text)) + text;
    }

    public static String formatSigned(double value) {
        return formatSigned(value, 2);
    }

    public static String formatSignedNumber(double value) {
        return formatSigned(value, 2);
    }

    private static String sign(double value) {
        return value > 0 ? "+" : "";
    }

    // ---- texts ----

    /**
     * The items joined by the separator, skipping nulls: (["a", null, "b"], ",") gives "a,b".
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (item == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    public static String join(Object[] items, String separator) {
        return items == null ? "" : join(java.util.Arrays.asList(items), separator);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The plain text followed by the highlighted text in the colour given (e.g. "#416cb2").
     */
    public static CharSequence highlight(String highlighted, String plain, String color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (plain != null) {
            builder.append(plain);
        }
        if (!TextUtils.isEmpty(highlighted)) {
            int start = builder.length();
            builder.append(highlighted);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * A reward question's title: "[¥12.50悬赏]" in the reward colour before the text. The amount is
     * in cents; trailing zeros go (1000 gives "¥10").
     *
     * @param spaced a space follows the prefix (a body text, not a title)
     */
    public static CharSequence formatOfferReward(long amountCents, CharSequence text, boolean spaced) {
        String amount = BigDecimal.valueOf(amountCents).divide(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString();
        return formatSolidPrefix("[¥" + amount + "悬赏]", text, spaced);
    }

    /**
     * The prefix in the reward colour, then the text (null counts as empty).
     */
    public static CharSequence formatSolidPrefix(String prefix, CharSequence text, boolean spaced) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            builder.append(new SpannableString(prefix));
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8E00")), 0, prefix.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spaced) {
                builder.append(' ');
            }
        }
        if (text != null) {
            builder.append(text);
        }
        return builder;
    }

}
