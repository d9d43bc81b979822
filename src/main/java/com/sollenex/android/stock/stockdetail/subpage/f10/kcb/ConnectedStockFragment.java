package com.sollenex.android.stock.stockdetail.subpage.f10.kcb;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.fragment.F10SectionFragment;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The traded stock of a STAR-market company: its price and change, kept current by the quote
 * updates of the detail screen.
 */
public class ConnectedStockFragment extends F10SectionFragment {

    public static ConnectedStockFragment newInstance(StockQuote quote) {
        return withQuote(new ConnectedStockFragment(), quote);
    }

    @Override
    protected String getTitle() {
        return "关联个股";
    }

    @Override
    protected void load() {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{quote.name + " " + quote.symbol, NumberFormatUtil.formatPrice(quote.current),
                NumberFormatUtil.formatChangePercent(quote.percent, 2)});
        showRows(rows);
    }

    /**
     * An update of this stock's quote is shown at once; updates of other symbols are ignored.
     */
    public void updateQuote(QuoteUpdate update) {
        if (quote == null || update == null || update.symbol == null || !update.symbol.equals(quote.symbol)) {
            return;
        }
        if (update.current != null) {
            quote.current = update.current;
        }
        if (update.percent != null) {
            quote.percent = update.percent;
        }
        refresh();
    }
}
