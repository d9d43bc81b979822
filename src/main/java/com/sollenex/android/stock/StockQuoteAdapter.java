/*
 * Holds the caller's list by reference and binds each quote into a ViewHolder that caches four
 * text views. The click listener can be set or replaced at any time, because each click reads the
 * field at the moment it fires and does nothing while it is null.
 */
package com.sollenex.android.stock;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;
import java.util.Locale;

/**
 * One row a quote: name and symbol, price and change percent coloured by the change. A tap hands
 * the row's quote and position to the listener.
 */
public class StockQuoteAdapter extends RecyclerView.Adapter<StockQuoteAdapter.ViewHolder> {

    public interface QuoteItemClickListener {
        void onItemClick(StockQuote stockQuote, int position);
    }

    /**
     * Kept as passed, not copied: changes the caller makes appear once the caller notifies the
     * adapter.
     */
    private final List<StockQuote> quotes;
    private QuoteItemClickListener onItemClickListener;

    public StockQuoteAdapter(List<StockQuote> quotes) {
        this.quotes = quotes;
    }

    public void setOnItemClickListener(QuoteItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_quote_rank_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The captured quote is the one bound now. The click below hands over this quote even if
        // the list changes later.
        final StockQuote quote = quotes.get(position);
        holder.name.setText(quote.getName());
        holder.symbol.setText(quote.getSymbol());
        // The price is shown with two decimals, for example 12.5 shows as "12.50".
        holder.current.setText(String.format(Locale.CHINA, "%.2f", quote.getCurrent()));
        String percent = String.format(Locale.CHINA, "%.2f%%", quote.getPercent());
        // Only positive changes get a "+". Zero shows "0.00%" and negatives keep their own minus;
        // 1.5 becomes "+1.50%".
        holder.percent.setText(quote.getPercent() > 0 ? "+" + percent : percent);
        // Price and percent share one colour, taken from the percent and not from the price.
        int color = StockColorHelper.getInstance().getColor(quote.getPercent());
        holder.current.setTextColor(color);
        holder.percent.setTextColor(color);
        // A new click listener replaces the old one on each bind, so a reused row never fires for
        // its previous quote.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it follows later moves. It can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    onItemClickListener.onItemClick(quote, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return quotes == null ? 0 : quotes.size();
    }

    /**
     * Static, so holders keep no reference to the adapter. The four views are looked up once per
     * inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView symbol;
        final TextView current;
        final TextView percent;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.stock_name);
            symbol = itemView.findViewById(R.id.stock_symbol);
            current = itemView.findViewById(R.id.stock_current);
            percent = itemView.findViewById(R.id.stock_percent);
        }
    }
}
