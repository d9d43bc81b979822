/*
 * Binds a list of MarginInfo records to rows of an AdapterView. Each row shows the name, the
 * symbol with a market tag, the price and the change percent, then short-selling margin,
 * maintenance margin, overnight margin, fee rate and available amount in equal-width columns.
 * getView inflates a row once, caches its child views in a TradeViewHolder kept in the view's tag,
 * and rebinds them from items on every call. Each bound row also has its scrolling container moved
 * to the shared scrollOffset, so the columns of all rows stay aligned.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;

public class NewTradeListAdapter extends BaseAdapter  {
    /**
     * Rows to show, read by index in getView; getCount treats null the same as an empty list.
     */
    private ArrayList<MarginInfo> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Horizontal position that getView applies to every row's scrolling column, shared by all rows
     * so their columns line up.
     */
    private int scrollOffset;

    public NewTradeListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no rows, so the AdapterView never asks getView for one.
        if(items == null || items.size() == 0) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing or empty list; otherwise position goes straight to the list,
        // so it has to lie in 0 to size-1.
        if(items == null || items.size() <= 0) return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so items with equal hashes share an id. A
        // null list or a position at or past the end gives 0, and a negative position is returned
        // as is, e.g. -1 gives -1.
        if(items == null || items.size() <= position) return 0;
        if(position>=0 && position<items.size()){
            return items.get(position).hashCode();
        }else {
            return position;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child lookups run only for a newly inflated row; recycled rows reuse the holder from the
        // tag, so the tag must always hold a TradeViewHolder.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.new_trade_list_item, parent, false);
            TradeViewHolder holder = new TradeViewHolder();
            holder.stockNameText = convertView.findViewById(R.id.stockName);
            holder.stockCodeText = convertView.findViewById(R.id.stockCode);
            holder.currentText = convertView.findViewById(R.id.current_tv);
            holder.percentageText = convertView.findViewById(R.id.percentage_tv);
            holder.changeText = convertView.findViewById(R.id.change_tv);
            holder.yearPercentText = convertView.findViewById(R.id.year_percent_tv);
            holder.amountText = convertView.findViewById(R.id.amount_tv);
            holder.turnoverRateText = convertView.findViewById(R.id.turnover_rate_tv);
            holder.amplitudeText = convertView.findViewById(R.id.amplitude_tv);

            holder.currentLayout = convertView.findViewById(R.id.current_ll);
            holder.percentageLayout = convertView.findViewById(R.id.percentage_ll);
            holder.changeLayout = convertView.findViewById(R.id.change_ll);
            holder.yearPercentLayout = convertView.findViewById(R.id.year_percent_ll);
            holder.amountLayout = convertView.findViewById(R.id.amount_ll);
            holder.turnoverRateLayout = convertView.findViewById(R.id.turnover_rate_ll);
            holder.amplitudeLayout = convertView.findViewById(R.id.amplitude_ll);


            convertView.setTag(holder);
        }
        TradeViewHolder holder = (TradeViewHolder) convertView.getTag();


        // Each value column gets half of the screen width left after 142 dp, e.g. on a 1080 px
        // screen where 142 dp is 426 px, (1080 - 426) / 2 = 327 px. The width is set on every
        // bind, recycled rows included.
        int itemWidth = (int) ((DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dpToPx(142.0f)) / 2.0f);
        holder.currentLayout.getLayoutParams().width = itemWidth;
        holder.percentageLayout.getLayoutParams().width = itemWidth;
        holder.changeLayout.getLayoutParams().width = itemWidth;
        holder.yearPercentLayout.getLayoutParams().width = itemWidth;
        holder.amountLayout.getLayoutParams().width = itemWidth;
        holder.turnoverRateLayout.getLayoutParams().width = itemWidth;
        holder.amplitudeLayout.getLayoutParams().width = itemWidth;

        MarginInfo item = items.get(position);
        holder.stockNameText.setText(item.getName());

        // When the account has no real-time quotes, a row flagged as delayed gets a delay marker
        // after its symbol; with real-time quotes the bare symbol is shown whatever isDelay says.
        if(!AccountManager.getInstance().hasRealtimeQuote()) {
            if (item.isDelay()){
                holder.stockCodeText.setText(String.format("%s 延时", item.getSymbol()));
            }else {
                holder.stockCodeText.setText(item.getSymbol());

            }
        }else {
            holder.stockCodeText.setText(item.getSymbol());
        }

        // The left drawable is the US or HK tag depending on the type, and null for any other
        // type; passing null clears a tag left over on a recycled row.
        Drawable tagUS  = null;
        if (StockTypeUtils.isUsStock(item.getType())) {
            tagUS = ResourceUtils.getDrawable(R.drawable.tag_us);
        } else if (StockTypeUtils.isHkStock(item.getType())){
            tagUS = ResourceUtils.getDrawable(R.drawable.tag_hk);
        }
        holder.stockCodeText.setCompoundDrawablesWithIntrinsicBounds(tagUS,null,null,null);
        // This padding is in pixels, not dp.
        holder.stockCodeText.setCompoundDrawablePadding(10);

        // The price is shown with two decimals, and its color comes from chg through
        // StockColorHelper.
        holder.currentText.setText(String.format("%.2f", item.getCurrent()));
        holder.currentText.setTextColor(StockColorHelper.getInstance().getColor(item.getChg()));

        // A null percent shows the placeholder in the color given for 0.0; otherwise the percent
        // is formatted with two decimals and colored from chg rather than from the percent itself.
        String percentStr = "--";
        if (item.getPercent() == null) {
            holder.percentageText.setTextColor(StockColorHelper.getInstance().getColor(0.0));
        } else {
            percentStr = NumberFormatUtil.formatChangePercent(Double.valueOf(item.getPercent()), 2);
            holder.percentageText.setTextColor(StockColorHelper.getInstance().getColor(item.getChg()));
        }

        holder.percentageText.setText(percentStr);
        // Despite the holder's field names, these columns show short-selling fields, each with two
        // decimals and a literal percent sign, so 25.0 prints as 25.00%; the last column goes
        // through formatAmount instead.
        holder.changeText.setText(String.format("%.2f%%", item.getShortMargin()));
        holder.yearPercentText.setText(String.format("%.2f%%", item.getShortMaintenanceMargin()));
        holder.amountText.setText(String.format("%.2f%%", item.getShortOvernightMargin()));
        holder.turnoverRateText.setText(String.format("%.2f%%", item.getShortFeeRate()));
        holder.amplitudeText.setText(NumberFormatUtil.formatAmount(item.getShortAvailable()));




        // The row's second child, then that view's second child, is taken as the horizontally
        // scrolling container; the row layout must keep this nesting, or the casts and index
        // lookups fail.
        View llCache = ((ViewGroup) ((ViewGroup) convertView).getChildAt(1)).getChildAt(1);


        // Scrolling only when the position differs skips redundant scrollTo calls, while recycled
        // rows still pick up the current shared offset.
        if(llCache.getScrollX() != scrollOffset){
            llCache.scrollTo(scrollOffset,0);
        }
        return convertView;
    }




    /**
     * Caches a row's child views so that findViewById runs once per inflated row; the
     * LinearLayouts are the column containers whose widths getView sets.
     */
    private class TradeViewHolder {
        TextView stockNameText;
        TextView stockCodeText;

        TextView currentText;
        TextView percentageText;
        TextView changeText;
        TextView yearPercentText;
        TextView amountText;
        TextView turnoverRateText;
        TextView amplitudeText;

        LinearLayout currentLayout;
        LinearLayout percentageLayout;
        LinearLayout changeLayout;
        LinearLayout yearPercentLayout;
        LinearLayout amountLayout;
        LinearLayout turnoverRateLayout;
        LinearLayout amplitudeLayout;
    }
}
