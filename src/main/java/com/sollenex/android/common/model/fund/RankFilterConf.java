package com.sollenex.android.common.model.fund;

/**
 * The filters of the fund ranking: the kinds of fund it can show.
 */
public class RankFilterConf {

    public TypeModel[] typeModel;

    /**
     * A kind of fund the ranking can be filtered by.
     */
    public static class TypeModel {

        public String k;
        public String name;
    }
}
