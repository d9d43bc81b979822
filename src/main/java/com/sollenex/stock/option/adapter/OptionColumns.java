/*
 * Builds and fills the ten-cell rows that every option list uses for a contract. newRow makes the
 * cells, and bindTitles or bind fills them. cellAt maps a column to its cell, so a reversed row,
 * marked by its tag, shows column 0 in its last cell. texts turns a contract into the ten strings,
 * with dashes for a missing one.
 */
package com.sollenex.stock.option.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.utils.DisplayHelper;
import com.sollenex.color.StockColorHelper;
import com.sollenex.stock.option.model.OptionChain;

import java.util.Locale;

/**
 * The columns that the option lists show of a contract, their titles and their cells.
 */
class OptionColumns {

    /** Column count a contract takes. */
    static final int COUNT = 10;

    /**
     * Width of one cell. A contract's row is 10 × 72 = 720dp wide, which is why the rows scroll
     * sideways.
     */
    static final int COLUMN_WIDTH_DP = 72;

    /**
     * One title per column, in the order texts fills them; its length must equal COUNT.
     */
    private static final int[] TITLES = {
            com.sollenex.android.R.string.stockscreens_option_current,
            com.sollenex.android.R.string.stockscreens_option_percent,
            com.sollenex.android.R.string.stockscreens_option_volume,
            com.sollenex.android.R.string.stockscreens_option_open_interest,
            com.sollenex.android.R.string.stockscreens_option_bid,
            com.sollenex.android.R.string.stockscreens_option_ask,
            com.sollenex.android.R.string.stockscreens_option_iv,
            com.sollenex.android.R.string.stockscreens_option_delta,
            com.sollenex.android.R.string.stockscreens_option_gamma,
            com.sollenex.android.R.string.stockscreens_option_theta};

    /** The texts of a contract's columns; an empty slot (no symbol) shows dashes. */
    static String[] texts(OptionChain.Contracts.Contract contract) {
        String[] texts = new String[COUNT];
        // A null contract, or one without a symbol, gives ten "--" strings.
        if (contract == null || contract.getSymbol() == null) {
            for (int i = 0; i < COUNT; i++) {
                texts[i] = "--";
            }
            return texts;
        }
        texts[0] = format(contract.getCurrent());
        // A positive change gets a plus sign: 1.5 gives "+1.50%", -2.3 gives "-2.30%" and 0 gives
        // "0.00%".
        texts[1] = (contract.getPercent() > 0 ? "+" : "") + String.format(Locale.US, "%.2f%%", contract.getPercent());
        texts[2] = String.valueOf(contract.getVolume());
        texts[3] = String.valueOf(contract.getOpenInterest());
        texts[4] = format(contract.getBidPrice1());
        texts[5] = format(contract.getSellPrice1());
        // Implied volatility is taken as a fraction: 0.345 gives "34.50%".
        texts[6] = String.format(Locale.US, "%.2f%%", contract.getImpliedVolatility() * 100);
        texts[7] = String.format(Locale.US, "%.4f", contract.getDelta());
        texts[8] = String.format(Locale.US, "%.4f", contract.getGamma());
        texts[9] = String.format(Locale.US, "%.4f", contract.getTheta());
        return texts;
    }

    /**
     * Locale.US keeps a dot as the decimal mark on every device; for example, 12.5 gives "12.50".
     */
    static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** A row of cells, in order or reversed (the T-quote's calls read from the strike outwards). */
    static LinearLayout newRow(Context context, boolean reversed) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            row.addView(newCell(context), new LinearLayout.LayoutParams(DisplayHelper.dpToPx(context, COLUMN_WIDTH_DP), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (reversed) {
            // The tag is how cellAt later knows to read the cells backwards.
            row.setTag(Boolean.TRUE);
        }
        return row;
    }

    static TextView newCell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cell.setSingleLine(true);
        return cell;
    }

    /** Puts the titles into a row made by newRow. */
    static void bindTitles(LinearLayout row) {
        for (int i = 0; i < COUNT; i++) {
            TextView cell = cellAt(row, i);
            cell.setText(TITLES[i]);
            cell.setTextColor(Color.GRAY);
        }
    }

    /** Puts a contract's values into a row made by newRow, the price and changes in its colour. */
    static void bind(LinearLayout row, OptionChain.Contracts.Contract contract) {
        String[] texts = texts(contract);
        int changeColor = contract == null ? StockColorHelper.getInstance().getFlatColor()
                : StockColorHelper.getInstance().getColorByPercent(contract.getPercent());
        for (int i = 0; i < COUNT; i++) {
            TextView cell = cellAt(row, i);
            cell.setText(texts[i]);
            // Only the price and percent (columns 0 and 1) take the up or down colour; a null
            // contract takes the flat colour.
            cell.setTextColor(i <= 1 ? changeColor : StockColorHelper.getInstance().getDefaultColor());
        }
    }

    private static TextView cellAt(LinearLayout row, int column) {
        boolean reversed = Boolean.TRUE.equals(row.getTag());
        // In a reversed row, column 0 maps to child 9 and column 9 to child 0.
        return (TextView) row.getChildAt(reversed ? COUNT - 1 - column : column);
    }
}
