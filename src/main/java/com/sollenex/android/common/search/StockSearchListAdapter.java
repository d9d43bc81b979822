/*
 * Builds rows for a ListView of stocks, reusing recycled rows through a ViewHolder stored in the
 * view's tag. Each row shows the name and symbol, with the keyword highlighted in both when one is
 * set, and a market tag image chosen from the stock type.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.Stock;

public class StockSearchListAdapter extends BaseGroupAdapter<Stock> {

    private LayoutInflater inflater;
    private String keyword;

    public StockSearchListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only for a newly inflated row. A recycled convertView already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trade_search_stock_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.stock_name);
            holder.tagView = (ImageView) convertView.findViewById(R.id.stock_tag);
            holder.codeView = (TextView) convertView.findViewById(R.id.stock_code);
            convertView.setTag(holder);
        }

        Stock stock = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Spanned name = null;
        Spanned code = null;

        // A null or empty keyword gives plain text with no highlight.
        if (!TextUtils.isEmpty(keyword)) {
            name = DisplayUtils.highlightKeyword(stock.getName(), keyword);
            code = DisplayUtils.highlightKeyword(stock.getSymbol(), keyword);
        } else {
            name = new SpannableString(stock.getName());
            code = new SpannableString(stock.getSymbol());
        }

        holder.nameView.setText(name);
        holder.codeView.setText(code);

        // US is checked before HK. Any other type hides the tag, and the hide is set explicitly
        // because a recycled row may still show the last row's tag.
        if (StockTypeUtils.isUsStock(stock.getType())) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setImageResource(R.drawable.tag_us);
        } else if (StockTypeUtils.isHkStock(stock.getType())) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setImageResource(R.drawable.tag_hk);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only stores the keyword; rows already on screen keep their old highlight until they are
     * redrawn.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView tagView;
        TextView codeView;
    }
}
