/*
 * Holds the rows of one ranking page in its own list, replaced or extended through setData as
 * pages load. Each row shows place, portfolio name, owner's screen name and the gain as a signed
 * percentage, colored by its sign.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.SpRank;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of one ranking page: place, portfolio, owner and gain.
 */
public class SpRankListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Final, so setData copies the given elements into this list rather than keeping the caller's
     * list.
     */
    private final List<SpRank> ranks = new ArrayList<>();

    public SpRankListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows when clear is set, else appends the next page's rows. */
    public void setData(List<SpRank> data, boolean clear) {
        // clear true replaces the rows, for the first page or a new period; false appends the next
        // page below.
        if (clear) {
            ranks.clear();
        }
        ranks.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public SpRank getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.trade_sp_rank_item, parent, false);
        SpRank rank = ranks.get(position);
        ((TextView) view.findViewById(R.id.sp_rank_place)).setText(String.valueOf(rank.getRank()));
        ((TextView) view.findViewById(R.id.sp_rank_name)).setText(rank.getName());
        ((TextView) view.findViewById(R.id.sp_rank_owner)).setText(rank.getScreenName());
        TextView gain = (TextView) view.findViewById(R.id.sp_rank_gain);
        // Always signed with two decimals: 3.456 gives "+3.46%", -1.2 gives "-1.20%" and 0 gives
        // "+0.00%".
        gain.setText(String.format(Locale.US, "%+.2f%%", rank.getGain()));
        // Zero counts with the gains and takes the first color; only a negative gain takes the
        // second.
        gain.setTextColor(rank.getGain() >= 0 ? 0xFFD0402F : 0xFF1B9E4B);
        return view;
    }
}
