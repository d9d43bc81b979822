/*
 * Draws F10 tables in a list, one list row for each F10Table. getView sets the title and rebuilds
 * the table's rows from scratch as horizontal layouts of TextViews. cellView styles one cell,
 * cellText picks its text, weightOf turns its width into a layout weight and gravityOf its
 * alignment. The page type given to the constructor matters only for the default alignment.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.F10Table;
import com.sollenex.android.stock.model.F10Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of an F10 page, one list row a table: its title, then its rows of cells drawn as
 * each cell asks (width share, alignment, text size and style, single line).
 */
public class F10TableAdapter extends BaseAdapter {

    /**
     * The trading-data page: its figures line up on the right unless a cell says otherwise.
     */
    public static final int PAGE_TRADING_DATA = 3;

    private final Context context;
    private final int pageType;
    private List<F10Table> tables = new ArrayList<>();

    public F10TableAdapter(Context context, int pageType) {
        this.context = context;
        this.pageType = pageType;
    }

    public void setTables(ArrayList<F10Table> tables) {
        // A null list becomes an empty one, so getCount never meets null.
        this.tables = tables == null ? new ArrayList<F10Table>() : tables;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tables.size();
    }

    @Override
    public F10Table getItem(int position) {
        return tables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.f10_table_item, parent, false);
        F10Table table = getItem(position);
        TextView title = view.findViewById(R.id.f10_table_title);
        title.setText(table.getTitle());
        // A table with no title takes no space for it.
        title.setVisibility(TextUtils.isEmpty(table.getTitle()) ? View.GONE : View.VISIBLE);

        LinearLayout rowsView = view.findViewById(R.id.f10_table_rows);
        // Reused rows still hold the previous table's cells; without clearing them the rows would
        // pile up.
        rowsView.removeAllViews();
        if (table.getRows() != null) {
            for (List<F10Unit> row : table.getRows()) {
                LinearLayout rowView = new LinearLayout(context);
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (F10Unit unit : row) {
                    rowView.addView(cellView(unit));
                }
                rowsView.addView(rowView);
            }
        }
        return view;
    }

    private TextView cellView(F10Unit unit) {
        TextView cell = new TextView(context);
        cell.setText(cellText(unit));
        // Width 0 with a weight splits the row by weight: cells weighted 30 and 70 take 30% and
        // 70% of it.
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weightOf(unit.getWidth())));
        cell.setGravity(gravityOf(unit.getAlign()) | Gravity.CENTER_VERTICAL);
        // A size of 0 or less keeps the default text size; positive sizes are in sp.
        if (unit.getTextsize() > 0) {
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, unit.getTextsize());
        }
        if ("bold".equalsIgnoreCase(unit.getTextstyle())) {
            cell.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Any value other than "true" (case ignored) lets the text wrap.
        cell.setSingleLine("true".equalsIgnoreCase(unit.getSingleLine()));
        return cell;
    }

    /**
     * The header, or the cell's data lines, each line's values joined by spaces.
     */
    static String cellText(F10Unit unit) {
        // With no data lines the header is shown, or "" when that is null too; when data lines
        // exist the header is not shown.
        if (unit.getRowdata() == null || unit.getRowdata().length == 0) {
            return unit.getHeader() == null ? "" : unit.getHeader();
        }
        StringBuilder text = new StringBuilder();
        for (String[] line : unit.getRowdata()) {
            // Lines are split by newlines: {{"a","b"},{"c"}} gives "a b", then "c" on the next
            // line.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(TextUtils.join(" ", line));
        }
        return text.toString();
    }

    /**
     * "30%" or "30" give a share of 30; a missing or unreadable width an even share.
     */
    static float weightOf(String width) {
        if (TextUtils.isEmpty(width)) {
            return 1;
        }
        try {
            // "30%" and " 30 " both parse to 30; zero, negative values and text such as "auto"
            // give 1. A "30" cell beside one with no width therefore gets 30 shares to 1.
            float weight = Float.parseFloat(width.replace("%", "").trim());
            return weight > 0 ? weight : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private int gravityOf(String align) {
        if ("center".equalsIgnoreCase(align)) {
            return Gravity.CENTER_HORIZONTAL;
        } else if ("right".equalsIgnoreCase(align)) {
            return Gravity.END;
        } else if ("left".equalsIgnoreCase(align)) {
            return Gravity.START;
        }
        // Any other value, null included, takes the page default: the end side on
        // PAGE_TRADING_DATA, the start side on other pages.
        return pageType == PAGE_TRADING_DATA ? Gravity.END : Gravity.START;
    }
}
