/*
 * Shows the quote header of one stock page from events on the default EventBus. setSymbol fixes
 * which symbol counts and replays the sticky QuoteHolder and HeaderIconsEvent already posted;
 * while attached, the view is subscribed and gets new ones on the main thread. Both handlers drop
 * events of any other symbol, and all events before setSymbol. onQuote stores the quote, rebuilds
 * price, change and figures, then rebuilds the icon row, whose drawables depend on the quote;
 * onIcons stores the icons and rebuilds only that row.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.event.QuoteHolder;
import com.sollenex.android.stock.quote.model.QuoteItem;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconClickEvent;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconHelper;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconsEvent;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIcon;
import com.sollenex.android.stock.view.QuoteInfoView;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock page's quote header: the price, change and percent of the quote that the page posts
 * (QuoteHolder), its figures in a QuoteInfoView, and the header icons (HeaderIconsEvent). A tap on
 * an icon asks the page for its icon panel (HeaderIconClickEvent). Quotes and icons of another
 * symbol (the pager's other pages post them too) are left out.
 */
public class StockDetailHeaderView extends LinearLayout {

    /**
     * Keys of the figure row, in the same order in which figures() builds its values and reads its
     * labels; the three must stay aligned.
     */
    private static final String[] FIGURE_KEYS = {"open", "high", "low", "last_close", "volume", "amount", "turnover_rate", "market_capital"};

    private final TextView currentView;
    private final TextView changeView;
    private final ViewGroup figuresView;
    private final ViewGroup iconsView;
    /**
     * Null until setSymbol, and while null both handlers ignore every event.
     */
    private String symbol;
    /**
     * Last accepted quote, which showIcons needs for the icon drawables.
     */
    private StockQuote quote;
    private HeaderIconsEvent icons;

    public StockDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.stock_detail_header, this);
        currentView = (TextView) findViewById(R.id.stock_header_current);
        changeView = (TextView) findViewById(R.id.stock_header_change);
        figuresView = (ViewGroup) findViewById(R.id.stock_header_figures);
        iconsView = (ViewGroup) findViewById(R.id.stock_header_icons);
    }

    /** The page's stock; what was posted for it before is shown at once. */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
        // getStickyEvent gives null when nothing was posted, and the handlers return on null; a
        // held event of another symbol is dropped as well.
        onQuote(EventBus.getDefault().getStickyEvent(QuoteHolder.class));
        onIcons(EventBus.getDefault().getStickyEvent(HeaderIconsEvent.class));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With sticky subscribers, registering delivers the held events at once; the check avoids
        // registering twice when the view is attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onQuote(QuoteHolder holder) {
        // Checked before anything is drawn: an event for another symbol, or one without a quote,
        // leaves the header as it was.
        if (holder == null || holder.quote == null || symbol == null || !TextUtils.equals(holder.quote.symbol, symbol)) {
            return;
        }
        quote = holder.quote;
        StockColorHelper colorHelper = StockColorHelper.getInstance();
        currentView.setText(StockTypeUtils.formatPrice(quote.tickSize, quote.current));
        // Price and change text take the colour chosen for the sign of the change.
        currentView.setTextColor(colorHelper.getColor(quote.change));
        // Only positive values get a plus sign, and a negative one keeps the minus of its own
        // formatting. With percent 1.234 the tail reads "+1.23%"; with -0.5 it reads "-0.50%".
        changeView.setText(String.format("%s%s  %s%.2f%%", quote.change > 0.0 ? "+" : "", StockTypeUtils.formatPrice(quote.tickSize, quote.change),
                quote.percent > 0.0F ? "+" : "", quote.percent));
        changeView.setTextColor(colorHelper.getColor(quote.change));
        // A new info view is built for each quote and replaces the previous one, so the figures
        // slot holds just one child.
        QuoteInfoView infoView = new QuoteInfoView(getContext(), colorHelper, quote);
        infoView.setData(figures(quote));
        figuresView.removeAllViews();
        figuresView.addView(infoView);
        // Rerun so that icons shown before the first quote now get their drawables.
        showIcons();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIcons(HeaderIconsEvent event) {
        if (event == null || symbol == null || !TextUtils.equals(event.symbol, symbol)) {
            return;
        }
        icons = event;
        showIcons();
    }

    private void showIcons() {
        // Cleared first so each call rebuilds the row from scratch; with no icons event yet, the
        // row stays empty.
        iconsView.removeAllViews();
        if (icons == null) {
            return;
        }
        for (StockHeaderIcon icon : icons.icons) {
            TextView iconView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_header_icon, iconsView, false);
            iconView.setText(icon.title);
            if (quote != null) {
                // Without a quote the icon keeps its title but gets no drawable.
                iconView.setCompoundDrawablesWithIntrinsicBounds(HeaderIconHelper.getIconRes(icon.type, quote), 0, 0, 0);
            }
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every icon posts the same event, carrying the symbol as it is at tap time,
                    // whichever icon was tapped.
                    EventBus.getDefault().post(new HeaderIconClickEvent(symbol));
                }
            });
            iconsView.addView(iconView);
        }
    }

    private List<QuoteItem> figures(StockQuote quote) {
        // Labels come from a string array indexed alongside FIGURE_KEYS, so it needs at least
        // eight entries.
        String[] labels = getResources().getStringArray(R.array.stock_header_figure_labels);
        // Prices use the quote's tick size; a missing turnover rate shows as an empty value rather
        // than null.
        String[] values = {
                StockTypeUtils.formatPrice(quote.tickSize, quote.open),
                StockTypeUtils.formatPrice(quote.tickSize, quote.high),
                StockTypeUtils.formatPrice(quote.tickSize, quote.low),
                StockTypeUtils.formatPrice(quote.tickSize, quote.lastClose),
                NumberFormatUtil.formatVolume(quote.volume),
                NumberFormatUtil.formatAmount(quote.amount),
                quote.turnoverRate == null ? "" : quote.turnoverRate,
                NumberFormatUtil.formatAmount(quote.marketCapital)};
        List<QuoteItem> items = new ArrayList<>();
        for (int i = 0; i < FIGURE_KEYS.length; i++) {
            QuoteItem item = new QuoteItem();
            item.key = FIGURE_KEYS[i];
            item.label = labels[i];
            item.value = values[i];
            items.add(item);
        }
        return items;
    }
}
