/*
 * Turns holder-number records into three-cell rows of date, holder count and coloured change, and
 * hands them to CommonInfoListView, reloading the header titles from resources on each call.
 * setEmptyState swaps the table for a single message row with no header.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.HSF10ShareHolderNumber;
import com.sollenex.color.StockColorHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The number of holders report by report (date, holders, change coloured by its sign), or a
 * loading or no-data row.
 */
public class F10ShareHolderNumberView extends CommonInfoListView {

    /**
     * Formats in the device's default time zone; Locale.US keeps the digits ASCII.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public F10ShareHolderNumberView(Context context) {
        super(context);
    }

    public F10ShareHolderNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overloads the parent's setData: a list selects this method, while the call at its end passes
     * an array and reaches the parent.
     */
    public void setData(List<HSF10ShareHolderNumber> items) {
        setTitles(getResources().getStringArray(R.array.f10_share_holder_number_titles));
        CharSequence[][] rows = new CharSequence[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            HSF10ShareHolderNumber item = items.get(i);
            CharSequence change = "--";
            if (item.chg != null) {
                SpannableString colored = new SpannableString(NumberFormatUtil.formatChangePercent(item.chg, 2));
                // The colour follows the sign of chg, and the span covers the whole text.
                colored.setSpan(new ForegroundColorSpan(StockColorHelper.getInstance().getColor(item.chg)),
                        0, colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                change = colored;
            }
            // timestamp is taken as epoch milliseconds; a null holder count, like a null change,
            // shows "--".
            rows[i] = new CharSequence[]{dateFormat.format(new Date(item.timestamp)),
                    item.holder_num == null ? "--" : NumberFormatUtil.formatNumber(item.holder_num), change};
        }
        setData(rows);
    }

    /** Replaces the rows by one that says the data is loading, or that there is none. */
    public void setEmptyState(boolean loading, boolean empty) {
        // With neither flag set the current content stays; when both are set, loading wins.
        if (!loading && !empty) {
            return;
        }
        // The parent turns null into empty titles, which removes the header row.
        setTitles(null);
        setData(new CharSequence[][]{{getResources().getString(loading ? R.string.f10_loading : R.string.market_no_data)}});
    }
}
