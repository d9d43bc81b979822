/*
 * A TextView that starts hidden and becomes visible only when setData gets an item with a listing
 * date, then shows a sentence of date, amount and ratio plus the optional kind. bindHKData and
 * bindUSData hide it whatever they are given.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.HKF10ShareHolder;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;
import com.sollenex.android.stock.model.USF10ShareHolder;
import com.sollenex.temp.stock.StockQuote;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The next release of an A-share's restricted shares: the date, the shares and their ratio, and
 * the kind. Hong Kong and US stocks have no restricted shares, so there it stays hidden.
 */
public class F10ShareHolderRestrictsView extends TextView {

    public F10ShareHolderRestrictsView(Context context) {
        super(context);
        // Hidden from construction, so nothing shows before data arrives.
        setVisibility(GONE);
    }

    public F10ShareHolderRestrictsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setData(HSF10ShareHolderChange.ShareHolderRestrictsItem item, StockQuote quote) {
        // A null item or a null listing date hides the view.
        if (item == null || item.list_date == null) {
            setVisibility(GONE);
            return;
        }
        // list_date is taken as epoch milliseconds and formatted in the default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(item.list_date));
        String num = item.list_num == null ? "--" : NumberFormatUtil.formatAmount(item.list_num);
        // The ratio gets two decimals and a percent sign with no scaling, so it is expected to be
        // a percentage already.
        String ratio = item.list_ratio == null ? "--" : NumberFormatUtil.formatDecimal(item.list_ratio, 2) + "%";
        // The leading space is added only when a kind exists, so no trailing blank is left.
        String kind = TextUtils.isEmpty(item.list_type) ? "" : " " + item.list_type;
        // The kind is appended after the formatted resource string, not through a placeholder.
        setText(getResources().getString(R.string.f10_restricts_text, date, num, ratio) + kind);
        setVisibility(VISIBLE);
    }

    public void bindHKData(HKF10ShareHolder shareHolder, StockQuote quote) {
        // Hides the view whatever is passed.
        setVisibility(GONE);
    }

    public void bindUSData(USF10ShareHolder shareHolder, StockQuote quote) {
        setVisibility(GONE);
    }
}
