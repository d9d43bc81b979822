/*
 * Builds the header titles for a ranking column from a numeric sort type. buildColumnInfo maps the
 * sort type to one comma-separated string resource and splits it into headline, subheadline,
 * footer and an optional fourth label. It also records the sort type and category alongside the
 * titles.
 */
package com.sollenex.android.stock;

import android.content.Context;

import com.sollenex.android.R;

public class RankColumnFactory {

    /**
     * Plain holder filled by buildColumnInfo; extraLabel stays null when the resource has only
     * three parts.
     */
    public static class RankColumnInfo {
        public String headline;
        public String subheadline;
        public String footer;
        public String extraLabel;
        public int sortType;
        public String category;
    }

    public static RankColumnInfo buildColumnInfo(int sortType, String category, Context context) {
        // This initial value is always replaced, since every case and the default assign titleRes.
        int titleRes = R.string.column_title_new_ipo;
        // Several codes share one resource; for example, 6 selects the turnover rate titles, and
        // 74 through 77 select the private fund titles.
        switch (sortType) {
            case 1:
            case 2:
            case 12:
            case 11:
            case 21:
            case 22:
                titleRes = R.string.column_title_hot;
                break;
            case 9:
            case 190:
                titleRes = R.string.column_title_new_ipo;
                break;
            case 8:
                titleRes = R.string.column_title_preipo_hs;
                break;
            case 5:
                titleRes = R.string.column_title_amount;
                break;
            case 6:
                titleRes = R.string.column_title_turnover_rate;
                break;
            case 7:
                titleRes = R.string.column_title_amplitude;
                break;
            case 102:
                titleRes = R.string.column_title_volume;
                break;
            case 3:
            case 4:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 95:
            case 96:
            case 41:
            case 42:
            case 43:
            case 81:
            case 82:
            case 83:
            case 84:
            case 90:
            case 91:
            case 92:
            case 93:
            case 99:
            case 110:
            case 100:
            case 61:
                titleRes = R.string.column_title_rise_fall;
                break;
            case 97:
                titleRes = R.string.column_title_hgt_ah;
                break;
            case 180:
                titleRes = R.string.column_title_preipo_us;
                break;
            case 74:
            case 75:
            case 76:
            case 77:
                titleRes = R.string.column_title_private_fund;
                break;
            case 44:
                titleRes = R.string.column_title_bond_buy_back;
                break;
            case 104:
                titleRes = R.string.column_title_percent5m;
                break;

            case 51:
                titleRes = R.string.column_title_bitcoin;
                break;
            // Any code not listed, including 0 or negative values, falls back to the global
            // titles.
            default:
                titleRes = R.string.column_title_global;
                break;
        }



        // The chosen resource must hold at least three comma-separated parts, or the indexing
        // below throws.
        String[] titles = context.getString(titleRes).split(",");
        RankColumnInfo groupInfo = new RankColumnInfo();
        groupInfo.headline = titles[0];
        groupInfo.subheadline = titles[1];
        groupInfo.footer = titles[2];
        if (titles.length >= 4) {
           groupInfo.extraLabel = titles[3];
        }
        groupInfo.sortType = sortType;
        groupInfo.category = category;
        return groupInfo;
    }
}
