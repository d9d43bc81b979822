package com.sollenex.android.publictimeline.ui.holder;

/**
 * Row kinds of the public timeline; CategoryTypeMapper maps a row's gid to one of them.
 */
public enum CategoryType {
    UNKNOWN,
    HOT_SPOT,
    HOT_TAG,
    RE_COMMENT,
    REFRESH,
    TODAY_HOTS,
    RECOMMEND,
    RECOMMEND_ARTICLE,
    TODAY_TOPIC,
    RE_PASTE,
    AD,
    TOPIC_RECOMMEND,
    INTERVIEW,
    STOCK_MARKET_LIVE
}
