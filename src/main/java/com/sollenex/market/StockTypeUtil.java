package com.sollenex.market;

import com.sollenex.common.StockTypeUtils;

/**
 * Stock type rules of the quote permissions: mainland quotes are real time for everyone, other
 * markets' quotes need the user's permission, indices are exempt from it.
 */
public class StockTypeUtil {

    private StockTypeUtil() {
    }

    /** A mainland A share (Shanghai, Shenzhen, ChiNext, STAR Market). */
    public static boolean isAShare(int type) {
        return StockTypeUtils.isCnStock(type);
    }

    /** Whether real-time quotes of the type need the user's permission. */
    public static boolean needsPermission(int type) {
        return !StockTypeUtils.isRealtimeType(type);
    }

    /** Whether the type's quotes are shown without permission although its market needs one. */
    public static boolean isExempt(int type) {
        return StockTypeUtils.isIndex(type);
    }
}
