/*
 * Maps a quote list field name to its column title through a fixed table filled once when the
 * class loads. map does the lookup, and getDisplayName and getFieldTitle pass their argument to it
 * and return its result unchanged, so all three always agree. A null field comes back as null.
 */
package com.sollenex.android.base.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The column titles of the quote lists' fields, by the field names the API sorts and answers
 * with. A field without a title shows its name.
 */
public final class FieldNameMapper {

    /**
     * Private and filled only by the static block, so within this class it is read through map and
     * never changed after loading.
     */
    private static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("name", "名称");
        TITLES.put("current", "现价");
        TITLES.put("percent", "涨跌幅");
        TITLES.put("amount", "成交额");
        TITLES.put("volume", "成交量");
        TITLES.put("amplitude", "振幅");
        TITLES.put("turnover_rate", "换手率");
        TITLES.put("volume_ratio", "量比");
        TITLES.put("percent5m", "5分钟涨幅");
        TITLES.put("current_year_percent", "年初至今");
        TITLES.put("market_capital", "总市值");
        TITLES.put("total_shares", "总股本");
        TITLES.put("float_shares", "流通股本");
        TITLES.put("pe_ttm", "市盈率(TTM)");
        TITLES.put("pb", "市净率");
        TITLES.put("ps", "市销率");
        TITLES.put("pcf", "市现率");
        TITLES.put("roe_ttm", "ROE(TTM)");
        TITLES.put("dividend_yield", "股息率");
        TITLES.put("followers", "关注人数");
        TITLES.put("main_net_inflows", "主力净流入");
        TITLES.put("income_cagr", "营收复合增长");
        TITLES.put("net_profit_cagr", "净利复合增长");
        TITLES.put("issue_date_ts", "上市日期");
        TITLES.put("value", "热度");
        TITLES.put("increment", "涨速");
        TITLES.put("total_percent", "累计涨幅");
        TITLES.put("first_percent", "首日涨幅");
        TITLES.put("percent_cn", "A股涨跌幅");
        TITLES.put("percent_hk", "H股涨跌幅");
        TITLES.put("premium", "溢价率");
    }

    private FieldNameMapper() {
    }

    public static String map(String field) {
        // For example "pb" finds its title, while "eps", absent from the table, yields null here,
        // so the next line returns "eps" itself.
        String title = field == null ? null : TITLES.get(field);
        return title == null ? field : title;
    }

    public static String getDisplayName(String field) {
        return map(field);
    }

    public static String getFieldTitle(String field) {
        return map(field);
    }
}
