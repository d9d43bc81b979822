package com.sollenex.android.stock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The quote center's plate grid: each cell an industry with its change and its top stock; a tap
 * opens the industries as a stock list at the tapped one.
 */
public class IndustryStockAdapter extends RecyclerView.Adapter<IndustryStockAdapter.ViewHolder> {

    private List<IndustryInStock> stocks = new ArrayList<>();
    private String plateName;

    public void setStocks(List<IndustryInStock> stocks) {
        this.stocks = stocks == null ? new ArrayList<IndustryInStock>() : stocks;
        notifyDataSetChanged();
    }

    public List<IndustryInStock> getStocks() {
        return stocks;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }

    public String getPlateName() {
        return plateName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_center_industry_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final IndustryInStock industry = stocks.get(position);
        StockColorHelper colors = StockColorHelper.getInstance();
        holder.name.setText(industry.getName());
        holder.percent.setText(signed(industry.getPercent()));
        holder.percent.setTextColor(colors.getColor(industry.getPercent()));
        holder.topStockName.setText(industry.getTopStockName());
        holder.topStockChange.setText(String.format(Locale.CHINA, "%.2f %s", industry.getTopStockCurrent(),
                signed(industry.getTopStockPercent())));
        holder.topStockChange.setTextColor(colors.getColor(industry.getTopStockPercent()));
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ArrayList<Stock> list = new ArrayList<>();
                for (IndustryInStock item : stocks) {
                    list.add(new Stock(item.getName(), item.getCode()));
                }
                v.getContext().startActivity(IntentHelper.buildStockListIntent(v.getContext(), list, position));
                TrackEvent event = new TrackEvent(2800, 32);
                event.addProperty("board_type", plateName);
                event.addProperty("board_name", industry.getName());
                EventTracker.track(event);
            }
        });
    }

    private static String signed(double percent) {
        String text = String.format(Locale.CHINA, "%.2f%%", percent);
        return percent > 0 ? "+" + text : text;
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView percent;
        final TextView topStockName;
        final TextView topStockChange;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.industry_name);
            percent = itemView.findViewById(R.id.industry_profit);
            topStockName = itemView.findViewById(R.id.top_stock_name);
            topStockChange = itemView.findViewById(R.id.top_stock_current_change);
        }
    }
}
