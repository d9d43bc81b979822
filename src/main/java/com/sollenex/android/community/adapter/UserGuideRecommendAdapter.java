/*
 * Flattens recommended users, stocks and cubes into one list of Entry cells, in that order, and
 * serves them to a grid through BaseAdapter. setData rebuilds the list and marks every cell
 * selected. A tap flips a cell's flag and passes the new state to the SelectionListener, with the
 * user id for users and the symbol for stocks and cubes. Selection lives only in the entries, so
 * calling setData again selects everything anew; isSelected lets the host read it by position.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.RecommendCube;

import java.util.ArrayList;
import java.util.List;

/**
 * The user guide's grid of recommendations: users, then stocks, then cubes, each shown with its
 * name and whether it is selected. All start selected; a tap toggles one and tells the listener.
 */
public class UserGuideRecommendAdapter extends BaseAdapter {

    public interface SelectionListener {
        void onUserSelected(long id, boolean isSelect);

        void onStockSelected(String id, boolean isSelect);

        void onCubeSelected(String id, boolean isSelect);
    }

    private static final int USER = 0;
    private static final int STOCK = 1;
    private static final int CUBE = 2;

    /** One cell: its kind, the id the listener gets, the two lines shown and the selection. */
    private static class Entry {
        /**
         * One of USER, STOCK or CUBE; toggle uses it to pick the listener method.
         */
        int kind;
        /**
         * Set only for USER cells; symbol is set only for the other two kinds.
         */
        long userId;
        String symbol;
        String title;
        String subtitle;
        boolean selected = true;
    }

    private final Context context;
    private final List<Entry> entries = new ArrayList<>();
    private SelectionListener selectionListener;

    public UserGuideRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** Replaces the cells; null lists and null items are left out. Every cell starts selected. */
    public void setData(List<User> users, List<RecommendStock> stocks, List<RecommendCube> cubes) {
        entries.clear();
        if (users != null) {
            for (User user : users) {
                if (user != null) {
                    Entry entry = new Entry();
                    entry.kind = USER;
                    entry.userId = user.getUserId();
                    entry.title = user.getScreenName();
                    entry.subtitle = user.getRecommendReason();
                    entries.add(entry);
                }
            }
        }
        if (stocks != null) {
            for (RecommendStock stock : stocks) {
                if (stock != null) {
                    Entry entry = new Entry();
                    entry.kind = STOCK;
                    entry.symbol = stock.getSymbol();
                    entry.title = stock.getName();
                    // A stock shows its symbol again as the second line.
                    entry.subtitle = stock.getSymbol();
                    entries.add(entry);
                }
            }
        }
        if (cubes != null) {
            for (RecommendCube cube : cubes) {
                // Cubes without their inner cube object are skipped, because the name and symbol
                // come from it.
                if (cube != null && cube.getCube() != null) {
                    Entry entry = new Entry();
                    entry.kind = CUBE;
                    entry.symbol = cube.getCube().getSymbol();
                    entry.title = cube.getCube().getName();
                    entry.subtitle = cube.getRecommendReason();
                    entries.add(entry);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Redraws the cells after a selection changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the title, not the Entry; getItemId is just the position, so ids shift whenever
        // setData changes the list.
        return entries.get(position).title;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isSelected(int position) {
        return entries.get(position).selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused view gets its texts, icon and click handler set again below,
        // so none of them carry over from the old entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_guide_recommend, parent, false);
        }
        final Entry entry = entries.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(entry.title);
        ((TextView) convertView.findViewById(R.id.tv_description)).setText(entry.subtitle);
        ((ImageView) convertView.findViewById(R.id.iv_select)).setImageResource(
                entry.selected ? R.drawable.icon_follow_user : R.drawable.icon_circle_unselect);
        // The handler captures this position's entry, which is why it is replaced on every bind.
        convertView.setOnClickListener(v -> toggle(entry));
        return convertView;
    }

    private void toggle(Entry entry) {
        entry.selected = !entry.selected;
        // Without a listener the cell is redrawn here. With one, this method redraws nothing, and
        // the new icon appears once refresh() or another notifyDataSetChanged runs.
        if (selectionListener == null) {
            notifyDataSetChanged();
            return;
        }
        if (entry.kind == USER) {
            selectionListener.onUserSelected(entry.userId, entry.selected);
        } else if (entry.kind == STOCK) {
            selectionListener.onStockSelected(entry.symbol, entry.selected);
        } else {
            // Any kind other than USER and STOCK goes to onCubeSelected.
            selectionListener.onCubeSelected(entry.symbol, entry.selected);
        }
    }
}
