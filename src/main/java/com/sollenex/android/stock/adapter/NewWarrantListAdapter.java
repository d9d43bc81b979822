/*
 * Binds WarrantInfo records to horizontally scrollable rows. Each row shows the name and the
 * symbol with an HK tag, then price, change percent, change, volume, amount, expiration date and
 * strike price, plus ten more columns running from outstanding ratio to delta. Callers hand over
 * the list with setItems and the shared horizontal position with setScrollOffset, and getView
 * reads both on every bind. A row is inflated once and its views are cached in a WarrantViewHolder
 * held in the view's tag. Each bound row's scrolling container is moved to scrollOffset so the
 * columns stay aligned across rows.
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
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.model.WarrantInfo;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;

public class NewWarrantListAdapter extends BaseAdapter  {
    /**
     * The same list object the caller passed to setItems; null means no rows.
     */
    private ArrayList<WarrantInfo> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The last value passed to setScrollOffset, 0 until the first call.
     */
    private int scrollOffset;

    public NewWarrantListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is only reached while items is
        // non-null.
        if(items == null || items.size() == 0) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing or empty list; otherwise position is passed to the list
        // unchanged and must be in range.
        if(items == null || items.size() <= 0) return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long; a null list or a position at or past the
        // end gives 0, and a negative position comes back as is, e.g. -2 gives -2.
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
        // Views are looked up only when a row is inflated; later binds cast the tag back to a
        // WarrantViewHolder, so only rows built here may be passed back in.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.new_warrrant_list_item, parent, false);
            WarrantViewHolder holder = new WarrantViewHolder();
            holder.stockNameText = convertView.findViewById(R.id.stockName);
            holder.stockCodeText = convertView.findViewById(R.id.stockCode);
            holder.currentText = convertView.findViewById(R.id.current_tv);
            holder.percentageText = convertView.findViewById(R.id.percentage_tv);
            holder.changeText = convertView.findViewById(R.id.change_tv);
            holder.yearPercentText = convertView.findViewById(R.id.year_percent_tv);
            holder.amountText = convertView.findViewById(R.id.amount_tv);
            holder.turnoverRateText = convertView.findViewById(R.id.turnover_rate_tv);
            holder.amplitudeText = convertView.findViewById(R.id.amplitude_tv);
            holder.extraText9 = convertView.findViewById(R.id.item9);
            holder.extraText10 = convertView.findViewById(R.id.item10);
            holder.extraText11 = convertView.findViewById(R.id.item11);
            holder.extraText12 = convertView.findViewById(R.id.item12);
            holder.extraText13 = convertView.findViewById(R.id.item13);
            holder.extraText14 = convertView.findViewById(R.id.item14);
            holder.extraText15 = convertView.findViewById(R.id.item15);
            holder.extraText16 = convertView.findViewById(R.id.item16);
            holder.extraText17 = convertView.findViewById(R.id.item17);
            holder.extraText18 = convertView.findViewById(R.id.item18);

            holder.currentLayout = convertView.findViewById(R.id.current_ll);
            holder.percentageLayout = convertView.findViewById(R.id.percentage_ll);
            holder.changeLayout = convertView.findViewById(R.id.change_ll);
            holder.yearPercentLayout = convertView.findViewById(R.id.year_percent_ll);
            holder.amountLayout = convertView.findViewById(R.id.amount_ll);
            holder.turnoverRateLayout = convertView.findViewById(R.id.turnover_rate_ll);
            holder.amplitudeLayout = convertView.findViewById(R.id.amplitude_ll);
            holder.extraLayout9 = convertView.findViewById(R.id.item9_ll);
            holder.extraLayout10 = convertView.findViewById(R.id.item10_ll);
            holder.extraLayout11 = convertView.findViewById(R.id.item11_ll);
            holder.extraLayout12 = convertView.findViewById(R.id.item12_ll);
            holder.extraLayout13 = convertView.findViewById(R.id.item13_ll);
            holder.extraLayout14 = convertView.findViewById(R.id.item14_ll);
            holder.extraLayout15 = convertView.findViewById(R.id.item15_ll);
            holder.extraLayout16 = convertView.findViewById(R.id.item16_ll);
            holder.extraLayout17 = convertView.findViewById(R.id.item17_ll);
            holder.extraLayout18 = convertView.findViewById(R.id.item18_ll);


            convertView.setTag(holder);
        }
        WarrantViewHolder holder = (WarrantViewHolder) convertView.getTag();


        // Every one of the seventeen column containers gets half of the screen width left after
        // 150 dp, e.g. a 1080 px screen where 150 dp is 450 px gives (1080 - 450) / 2 = 315 px.
        int itemWidth = (int)((DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dpToPx(150.0f))/2.0f);
        holder.currentLayout.getLayoutParams().width = itemWidth;
        holder.percentageLayout.getLayoutParams().width = itemWidth;
        holder.changeLayout.getLayoutParams().width = itemWidth;
        holder.yearPercentLayout.getLayoutParams().width = itemWidth;
        holder.amountLayout.getLayoutParams().width = itemWidth;
        holder.turnoverRateLayout.getLayoutParams().width = itemWidth;
        holder.amplitudeLayout.getLayoutParams().width = itemWidth;
        holder.extraLayout9.getLayoutParams().width = itemWidth;
        holder.extraLayout10.getLayoutParams().width = itemWidth;
        holder.extraLayout11.getLayoutParams().width = itemWidth;
        holder.extraLayout12.getLayoutParams().width = itemWidth;
        holder.extraLayout13.getLayoutParams().width = itemWidth;
        holder.extraLayout14.getLayoutParams().width = itemWidth;
        holder.extraLayout15.getLayoutParams().width = itemWidth;
        holder.extraLayout16.getLayoutParams().width = itemWidth;
        holder.extraLayout17.getLayoutParams().width = itemWidth;
        holder.extraLayout18.getLayoutParams().width = itemWidth;

        // position comes from the AdapterView and stays below getCount, so the index is valid
        // here.
        WarrantInfo item = items.get(position);
        holder.stockNameText.setText(item.getName());

        // Without real-time quotes on the account, delayed items get a delay marker after the
        // symbol; with them, the symbol is always shown bare.
        if(!AccountManager.getInstance().hasRealtimeQuote()) {
            if (item.isDelay()){
                holder.stockCodeText.setText(String.format("%s 延时", item.getSymbol()));
            }else {
                holder.stockCodeText.setText(item.getSymbol());

            }
        }else {
            holder.stockCodeText.setText(item.getSymbol());
        }

        // Every warrant row gets the HK tag whatever its type; setting it on each bind also
        // replaces whatever a recycled row showed.
        Drawable tagUS  = ResourceUtils.getDrawable(R.drawable.tag_hk);

        holder.stockCodeText.setCompoundDrawablesWithIntrinsicBounds(tagUS,null,null,null);
        holder.stockCodeText.setCompoundDrawablePadding(10);

        // Price and change go through formatPrice with 3.0 as the first argument, and price,
        // percent and change all take their color from chg.
        holder.currentText.setText(StockTypeUtils.formatPrice(3.0,item.getCurrent()));

        holder.currentText.setTextColor(StockColorHelper.getInstance().getColor(item.getChg()));

        holder.percentageText.setTextColor(StockColorHelper.getInstance().getColor(item.getChg()));
        holder.percentageText.setText(NumberFormatUtil.formatChangePercent(item.getPercent(),2));
        holder.changeText.setText(StockTypeUtils.formatPrice(3.0,item.getChg()));
        holder.changeText.setTextColor(StockColorHelper.getInstance().getColor(item.getChg()));
        // The holder names come from a quote layout: yearPercentText shows volume, amountText the
        // amount, turnoverRateText the expiration date and amplitudeText the strike price.
        holder.yearPercentText.setText(NumberFormatUtil.formatAmount(item.getVolume()));
        holder.amountText.setText(NumberFormatUtil.formatAmount(item.getAmount()));
        holder.turnoverRateText.setText(DateUtils.formatDate(item.getExpirationDate()));
        holder.amplitudeText.setText(StockTypeUtils.formatNumber(3.0, item.getStrikePrice()));

        // Ratio columns use formatPercent with two decimals; gearing figures and conversion ratio
        // use formatNumber with 0.0, and call price uses it with 3.0.
        holder.extraText9.setText(NumberFormatUtil.formatPercent(item.getOutstandingRatio(),2));

        holder.extraText10.setText(NumberFormatUtil.formatPercent(item.getPremiumRate(),2));
        holder.extraText11.setText(NumberFormatUtil.formatPercent(item.getMoneyness(),2));
        holder.extraText12.setText(NumberFormatUtil.formatPercent(item.getImpliedVolatility(),2));
        holder.extraText13.setText(StockTypeUtils.formatNumber(0.0, item.getEffectiveGearing()));
        holder.extraText14.setText(StockTypeUtils.formatNumber(3.0, item.getCallPrice()));
        holder.extraText15.setText(NumberFormatUtil.formatPercent(item.getDistanceCallRate(),2));
        holder.extraText16.setText(StockTypeUtils.formatNumber(0.0, item.getGearingRatio()));

        holder.extraText17.setText(StockTypeUtils.formatNumber(0.0, item.getConversionRatio()));

        // A delta of exactly 0 shows "--"; any other value is boxed by the conditional and printed
        // by its own toString, so it has no fixed number of decimals.
        holder.extraText18.setText(String.valueOf(item.getDelta() == 0 ? "--": item.getDelta()));


        // Takes the second child of the row's second child as the horizontally scrolling
        // container, which ties this code to the nesting of the row layout.
        View llCache = ((ViewGroup) ((ViewGroup) convertView).getChildAt(1)).getChildAt(1);


        // scrollTo runs only when the position differs, so a recycled row adopts the current
        // shared offset without redundant calls.
        if(llCache.getScrollX() != scrollOffset){
            llCache.scrollTo(scrollOffset,0);
        }
        return convertView;
    }

    /**
     * Only stores the value; rows already on screen move to it when getView binds them again.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Keeps the caller's list by reference and does not notify observers, so changes reach the
     * screen on the next bind or refresh.
     */
    public void setItems(ArrayList<WarrantInfo> items) {
        this.items = items;
    }

    /**
     * Holds the cached text and column views of one row; the nine named fields come first, then
     * the extra columns 9 to 18.
     */
    private class WarrantViewHolder {
        TextView stockNameText;
        TextView stockCodeText;
        TextView currentText;
        TextView percentageText;
        TextView changeText;
        TextView yearPercentText;
        TextView amountText;
        TextView turnoverRateText;
        TextView amplitudeText;
        TextView extraText9;
        TextView extraText10;
        TextView extraText11;
        TextView extraText12;
        TextView extraText13;
        TextView extraText14;
        TextView extraText15;
        TextView extraText16;
        TextView extraText17;
        TextView extraText18;

        LinearLayout currentLayout;
        LinearLayout percentageLayout;
        LinearLayout changeLayout;
        LinearLayout yearPercentLayout;
        LinearLayout amountLayout;
        LinearLayout turnoverRateLayout;
        LinearLayout amplitudeLayout;
        LinearLayout extraLayout9;
        LinearLayout extraLayout10;
        LinearLayout extraLayout11;
        LinearLayout extraLayout12;
        LinearLayout extraLayout13;
        LinearLayout extraLayout14;
        LinearLayout extraLayout15;
        LinearLayout extraLayout16;
        LinearLayout extraLayout17;
        LinearLayout extraLayout18;
    }
}
