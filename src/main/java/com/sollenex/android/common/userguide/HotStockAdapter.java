/*
 * Binds a list of recommended stocks to grid cells that show an icon, a name, a symbol and a
 * follow toggle. A tap on the toggle calls the HTTP client to remove the stock when it is marked
 * as existing, or to add it otherwise. On a successful reply the item's flag is flipped in place
 * and the icon is redrawn, so the list objects themselves hold the follow state. A null list is
 * reported as zero items. The context is cast to AliveCheck for every request callback, so it must
 * implement that type.
 */
package com.sollenex.android.common.userguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;

import java.util.List;

/**
 * 用户向导热门股票Adapter
 */

public class HotStockAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendStock> stocks;

    public HotStockAdapter(Context context, List<RecommendStock> stocks) {
        this.context = context;
        this.stocks = stocks;
    }

    /**
     * Replaces the list reference and asks the grid to rebind; passing null empties the grid.
     */
    public void setStocks(List<RecommendStock> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stocks != null ? stocks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return stocks != null ? stocks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (stocks == null) {
            return null;
        }
        ViewHolder holder;
        // Widgets are looked up once per inflated cell and stored as its tag, so recycled cells
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_stock, parent,
                    false);
            holder = new ViewHolder();
            holder.icon = (NetImageView) convertView.findViewById(R.id.iv_stock_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_stock_name);
            holder.symbol = (TextView) convertView.findViewById(R.id.tv_stock_symbol);
            holder.followButton = (ImageView) convertView.findViewById(R.id.iv_focus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String icon = stocks.get(position).getIcon();
        holder.icon.setImageUrl(icon);
        holder.name.setText(stocks.get(position).getName());
        holder.symbol.setText(stocks.get(position).getSymbol());
        updateFollowIcon(holder, stocks.get(position));

        final ViewHolder finalHolder = holder;
        // The listener is re-created on every bind, so a recycled cell's button always acts on the
        // position it currently shows.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>((AliveCheck)
                        context) {
                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtils.showException(e);
                    }

                    @Override
                    public void onResponse(ApiResult apiResult) {
                        // The flag and icon change only after a successful reply; on an error or a
                        // failed result they stay as they were and only a toast appears.
                        if(apiResult.isSuccess()) {
                            stocks.get(position).setHasExist(!stocks.get(position).isHasExist());
                            ToastUtils.show(context.getString(R.string.operation_success));
                            updateFollowIcon(finalHolder, stocks.get(position));
                        } else {
                            ToastUtils.show(context.getString(R.string.operation_failed));
                        }
                    }

                };
                // The current flag chooses the request: true removes the stock by code, and false
                // adds it with the extra argument 1 and also sends a tracking event carrying the
                // stock code.
                if (stocks.get(position).isHasExist()) {
                    ApiManager.peekInstance().getHttpClient().removeStock(stocks.get
                            (position).getCode(), callback);
                } else {
                    ApiManager.peekInstance().getHttpClient().addStock(stocks.get
                            (position).getCode(),1, callback);
                    TrackEvent trackEvent = new TrackEvent(1201, 1);
                    trackEvent.addProperty("symbol", stocks.get(position).getCode());
                    EventTracker.track(trackEvent);
                }
            }
        });
        return convertView;
    }

    /**
     * Draws the checked image for a stock marked as existing and the add image otherwise.
     */
    private void updateFollowIcon(ViewHolder holder, RecommendStock stock) {
        if (stock.isHasExist()) {
            holder.followButton.setImageResource(R.drawable.button_icon_checked);
        } else {
            holder.followButton.setImageResource(R.drawable.button_icon_add);
        }
    }


    private static class ViewHolder {
        NetImageView icon;
        TextView name;
        TextView symbol;
        ImageView followButton;
    }
}
