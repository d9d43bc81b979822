/*
 * Static helpers for header icons. filterIcons drops icons whose type is outside the supported
 * set. getIconRes maps a type, plus the quote's market or the account's level, to a drawable and
 * returns 0 when nothing matches.
 */
package com.sollenex.android.stock.stockdetail.headericon;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeaderIconHelper {
    // 支持显示的图标类型
    private static List<Integer> SUPPORTED_TYPES = Arrays.asList(
            1,
            2,
            4,
            5,
            6,
            7,
            8,
            9,
            10
    );

    /**
     * Removes items in place and returns the same list. It walks from the end so a removal never
     * shifts an index still to be checked. For example, types [1, 3, 2] become [1, 2], since 3 is
     * not supported.
     */
    public static ArrayList<StockHeaderIcon> filterIcons(ArrayList<StockHeaderIcon> icons) {
        for (int i = icons.size() - 1; i >= 0; i--) {
            if (!SUPPORTED_TYPES.contains(icons.get(i).type)) {
                icons.remove(i);
            }
        }
        return icons;
    }

    /**
     * A return of 0 means no drawable. That happens for unlisted types, for type 4 in an unmatched
     * market and for type 10 at a level other than 0, 1 or 2.
     */
    public static int getIconRes(int type, StockQuote quote) {
        switch (type) {
            case 1:
                return R.drawable.stockheadericon_1;
            case 2:
                return R.drawable.stockheadericon_2;
            case 4:
                // Star market is tested first, and inside it only the subType "KCB" gets the small
                // icon. The isKcbMarket test after it applies only to quotes outside the star
                // market.
                if (StockTypeUtils.isStarMarket(quote.type)) {
                    if ("KCB".equals(quote.subType)) {
                        return R.drawable.stockheadericon_kcb_small;
                    }
                    return R.drawable.stockheadericon_4_pre;
                }
                if (StockTypeUtils.isKcbMarket(quote.type)) {
                    return R.drawable.stockheadericon_kcb_small;
                }
                if (StockTypeUtils.isCnIndex(quote.type) || StockTypeUtils.isCnStock(quote.type)) {
                    return R.drawable.stockheadericon_4_cn;
                }
                if (StockTypeUtils.isHkStock(quote.type)) {
                    return R.drawable.stockheadericon_4_hk;
                }
                if (StockTypeUtils.isUsIndex(quote.type) || StockTypeUtils.isUsStock(quote.type)) {
                    return R.drawable.stockheadericon_4_us;
                }
                break;
            case 5:
                return R.drawable.stockheadericon_5;
            case 6:
                return R.drawable.stockheadericon_6;
            case 7:
                return R.drawable.stockheadericon_7;
            case 8:
                return R.drawable.stockheadericon_8;
            case 9:
                return R.drawable.stockheadericon_9;
            case 10:
                // The level comes from the app-wide context held by AppEngine, not from the
                // adapter's context. Only levels 0, 1 and 2 have icons.
                int level = AccountManager.getInstance().getLevel(quote.type, quote.exchange, StockUtils.isL2Supported(quote, AppEngine.getInstance().getContext()));
                if (level == 0) {
                    return R.drawable.stockheadericon_10_l0;
                } else if (level == 1) {
                    return R.drawable.stockheadericon_10_l1;
                } else if (level == 2) {
                    return R.drawable.stockheadericon_10_l2;
                }
        }
        return 0;

    }
}
