/*
 * Inherits the request, the Gson parsing and the list view from the Hong Kong screen, and
 * overrides only showHolders. The override reads the US fields of the same HolderItem type and
 * adds a fourth cell for the change of the holding.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.HKF10ShareHolder;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * All institutional holders of a US stock ("quote"): the holder, the shares held, the ratio and
 * the change of the holding.
 */
public class F10USShareHolderDetailActivity extends F10HKShareHolderDetailActivity {

    /**
     * Names this subclass in the intent, because the parent's start would open the parent class
     * and the override would never run.
     */
    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, F10USShareHolderDetailActivity.class);
        intent.putExtra("quote", quote);
        context.startActivity(intent);
    }

    @Override
    protected void showHolders(List<HKF10ShareHolder.HolderItem> items) {
        CharSequence[][] rows = new CharSequence[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            HKF10ShareHolder.HolderItem item = items.get(i);
            // Each field follows the same "--" rule as the parent. chg goes through
            // formatChangePercent with 2 digits, while the ratio uses formatPercent.
            rows[i] = new CharSequence[]{TextUtils.isEmpty(item.reporter_name) ? "--" : item.reporter_name,
                    item.share_held_num == null ? "--" : NumberFormatUtil.formatNumber(item.share_held_num),
                    item.total_held_ratio_dsclsr_value == null ? "--" : NumberFormatUtil.formatPercent(item.total_held_ratio_dsclsr_value, 2),
                    item.chg == null ? "--" : NumberFormatUtil.formatChangePercent(item.chg, 2)};
        }
        // The US title array pairs with the four cells by position.
        listView.setTitlesAndData(getResources().getStringArray(R.array.f10_share_holder_us_titles), rows);
    }
}
