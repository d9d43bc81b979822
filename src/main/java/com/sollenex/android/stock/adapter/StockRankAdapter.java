/*
 * Binds each OldPortFolio item of a stock ranking list to a row showing a name, a code with a
 * market badge, and two value columns, where the third column is either text or an up/down arrow
 * icon. getView reuses rows through a ViewHolder stored as the view tag, then hands each row to
 * the static bindRow. bindRow picks what the columns show from the integer rank type fixed at
 * construction, and colors values through the shared StockColorHelper and the color scheme read
 * from preferences. bindRow resets colors and visibility before every bind because reused rows
 * still carry the previous item's state.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * One adapter serves one rank type. The scheme is read once in the constructor, so a later
 * preference change only affects adapters created after it.
 */
public class StockRankAdapter extends BaseGroupAdapter<OldPortFolio> {

    private LayoutInflater inflater;
    private Context context = null;
    private StockColorHelper colorHelper;

    /**
     * Selects the branch in both setMarketTag and bindRow. Values that no branch lists still get
     * the name, code and resets, but no column values.
     */
    private int rankType;
    private String colorScheme;

    public StockRankAdapter(Context context, int rankType) {
        super(context);
        this.context = context;
        colorHelper = StockColorHelper.getInstance();
        inflater = LayoutInflater.from(context);
        this.rankType = rankType;
        String color_scheme_key = context.getString(R.string.key_stock_color);
        // When nothing is stored, the red-down-green-up value is the default, so bindRow takes its
        // first icon branch.
        colorScheme = AppPreferences.getInstance().getString(color_scheme_key,
                context.getString(R.string.value_red_down_green_up));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view without a ViewHolder tag is inflated again instead of being cast, so the
        // cast below always sees a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.stock_rank_list_item, parent, false);
            convertView.setTag(ViewHolder.fromView(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        OldPortFolio rank = (OldPortFolio) getItem(position);
        bindRow(rank, rankType, holder, context, colorScheme, colorHelper);
        return convertView;
    }

    /**
     * Sets or clears the left drawable of the code view. A drawable is always set or cleared here,
     * which keeps a reused row from showing the previous item's badge. For the listed rank types
     * the item's hotType decides: 11 or 21 gives the US badge, 13 or 23 the HK badge, and anything
     * else clears it.
     */
    private static void setMarketTag(TextView tv, OldPortFolio rank, int rankType) {
        if (rankType == 20 || rankType == 10
                || rankType == 2
                || rankType == 1
                || rankType == 22
                || rankType == 21
                || rankType == 12
                || rankType == 11) {
            int hotType = rank.getHotType();
            if (hotType == 11 || hotType == 21) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if (hotType == 13 || hotType == 23) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // For other rank types the item's type string must parse as an int. A null or
            // non-numeric value throws NumberFormatException and ends in the catch, which clears
            // the badge.
            try {
                int type = Integer.parseInt(rank.getType());

                // The item's own type or the rank type can qualify a row. US is tested first, so
                // it wins when both would match.
                if (StockTypeUtils.isUsStock(type) || StockRank.isUS(rankType)) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
                } else if (StockTypeUtils.isHkStock(type) || StockRank.isHK(rankType)) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } catch (Exception e) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Public and static, so it depends only on its arguments and not on adapter fields. Only
     * colors and visibility are reset up front. For a rank type that matches no branch, the two
     * value columns keep whatever text the reused row held.
     */
    public static void bindRow(OldPortFolio rank, int rankType, ViewHolder holder,
                               Context context, String colorScheme, StockColorHelper colorHelper) {
        Resources.Theme theme = context.getTheme();
        // 取出color字段的属性值id
        TypedArray a = theme.obtainStyledAttributes(new int[]{R.attr.attr_text_level1_color});
        // 取出属性值字段的color属性值id
        int id = a.getResourceId(0, 0);
        // The resource id is copied out before the TypedArray is recycled. If the theme lacks the
        // attribute, id stays 0 and getColor throws Resources.NotFoundException.
        a.recycle();
        // 取出颜色值
        int textColor = context.getResources().getColor(id);
        holder.columnTwo.setTextColor(textColor);
        holder.columnThree.setTextColor(textColor);
        holder.columnTwo.setVisibility(View.VISIBLE);
        holder.columnThree.setVisibility(View.VISIBLE);
        holder.columnThreeIconView.setVisibility(View.GONE);
        // Text size is set back to 16 and reset before the new name is set, so a size shrunk for a
        // long name in a reused row does not stick. The minimum of 12dp is converted to pixels
        // first.
        if (holder.stockName instanceof AutoResizeTextView) {
            AutoResizeTextView txt = ((AutoResizeTextView) holder.stockName);
            txt.setTextSize(16);
            txt.resetTextSize();
            txt.setMinTextSize(ChartFormatUtil.dpToPx(context, 12.0f));
            txt.setText(rank.getName());
        } else {
            holder.stockName.setText(rank.getName());
        }
        holder.stockCode.setText(rank.getSymbol());
        setMarketTag(holder.stockCode, rank, rankType);

        // The pattern gives exactly two decimals without grouping, e.g. 1234.5 becomes "1234.50".
        DecimalFormat df = new DecimalFormat("0.00");

        // Change-ranking types show the arrow icon instead of the third text column. The
        // percentage goes in column two, colored by its sign.
        if (rankType == 1 || rankType == 2 || rankType == 21
                || rankType == 22 || rankType == 11 || rankType == 12) {
            holder.columnThreeIconView.setVisibility(View.VISIBLE);
            holder.columnThree.setVisibility(View.GONE);

            double increment = rank.getIncrement();
            double percentage = rank.getPercentage();
            // The icon follows the sign of increment, while column two's color follows percentage.
            // In the red-down-green-up scheme a rise shows the green up arrow; otherwise it shows
            // the red up arrow. Zero gives the flat icon in both schemes.
            if (colorScheme.equals(context.getString(R.string.value_red_down_green_up))) {
                if (increment > 0) {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_green_up);
                } else if (increment < 0) {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_red_down);
                } else {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_smooth);
                }
            } else {
                if (increment > 0) {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_red_up);
                } else if (increment < 0) {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_green_down);
                } else {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_smooth);
                }
            }
            // Locale.CHINA fixes '.' as the decimal separator. A plus sign is added only above
            // zero: 1.234 gives "+1.23%", -0.5 gives "-0.50%" and 0 gives "0.00%".
            String percentageStr = String.format(Locale.CHINA, "%.2f%%", percentage);
            if (percentage > 0) {
                percentageStr = "+" + percentageStr;
            }
            holder.columnTwo.setText(percentageStr);
            holder.columnTwo.setTextColor(colorHelper.getColor(percentage));
        } else if (rankType == 3 || rankType == 4 || rankType == 7 || rankType == 25 || rankType == 26
                || rankType == 27 || rankType == 13 || rankType == 14 || rankType == 15 || rankType == 16
                || rankType == 43 || rankType == 42 || rankType == 41 || rankType == 61 || rankType == 99
                || rankType == 100 || rankType == 90 || rankType == 91 || rankType == 92 || rankType == 93
                || rankType == 95 || rankType == 96 || rankType == 30 || rankType == 31 || rankType == 34
                || rankType == 33 || rankType == 82 || rankType == 81 || rankType == 83 || rankType == 84
                || rankType == 10 || rankType == 110 || rankType == 17 || rankType == 19 || rankType == 18
                || rankType == 104 || rankType == 32) {
            // Price-plus-metric types: column two is the current price, colored by the day's
            // percentage. Column three depends on the type below.
            holder.columnThreeIconView.setVisibility(View.GONE);
            holder.columnThree.setVisibility(View.VISIBLE);
            double percentage = rank.getPercentage();
            holder.columnTwo.setText(df.format(rank.getCurrent()));
            int textColor2 = colorHelper.getColor(percentage);
            holder.columnTwo.setTextColor(textColor2);
            // Type 104 shows the 5-minute change with its own sign and color, e.g. 0.3 gives
            // "+0.30%".
            if (rankType == 104) {
                double percent5m = rank.getPercent5m();
                String percent5mStr = String.format(Locale.CHINA, "%.2f%%", percent5m);
                if (percent5m > 0) {
                    percent5mStr = "+" + percent5mStr;
                }
                holder.columnThree.setText(percent5mStr);
                holder.columnThree.setTextColor(colorHelper.getColor(percent5m));
            } else if (rankType == 7) {
                // Amplitude gets no sign and no new color, so column three keeps the level-1 text
                // color set at the start.
                String percentageStr = String.format(Locale.CHINA, "%.2f%%", rank.getAmplitude());
                holder.columnThree.setText(percentageStr);
            } else {
                String percentageStr = String.format(Locale.CHINA, "%.2f%%", percentage);
                if (percentage > 0) {
                    percentageStr = "+" + percentageStr;
                }
                holder.columnThree.setText(percentageStr);
                holder.columnThree.setTextColor(textColor2);
            }
        } else if (rankType == 5) {
            // Turnover amount is formatted by ChartFormatUtil and not recolored. Only the price is
            // colored by the percentage.
            double amount = rank.getAmount();
            holder.columnTwo.setText(df.format(rank.getCurrent()));
            holder.columnThree.setText(ChartFormatUtil.formatAmount(amount));
            int textColor3 = colorHelper.getColor(rank.getPercentage());
            holder.columnTwo.setTextColor(textColor3);
        } else if (rankType == 6) {
            // The rate is appended as a percent without a sign, e.g. 3.5 gives "3.50%".
            double turningRate = rank.getTurnoverRate();
            holder.columnTwo.setText(df.format(rank.getCurrent()));
            holder.columnThree.setText(df.format(turningRate) + "%");
            int textColor3 = colorHelper.getColor(rank.getPercentage());
            holder.columnTwo.setTextColor(textColor3);
        } else if (rankType == 8 || rankType == 180) {
            // IPO listings: column three shows the IPO time. Column two holds the issue price and
            // keeps the level-1 color.
            holder.columnThree.setText(rank.getIpoTime());
            String ipoPrice;
            // For type 8, a price of 0 shows the "--" placeholder. Type 180 shows the item's
            // price-range string as given.
            if (rankType == 8 && rank.getIpoPrice() != 0) {
                ipoPrice = df.format(rank.getIpoPrice());
            } else if (rankType == 180) {
                ipoPrice = rank.getPriceRange();
            } else {
                ipoPrice = "--  ";
            }
            holder.columnTwo.setText(ipoPrice);
        } else if (rankType == 9 || rankType == 190) {
            // Current price next to the IPO price. Neither value is recolored.
            holder.columnTwo.setText(df.format(rank.getCurrent()));
            holder.columnThree.setText(df.format(rank.getIpoPrice()));
        } else if (rankType == 51) {
            // Current price next to the traded volume, as formatted by NumberFormatUtil.
            holder.columnTwo.setText(df.format(rank.getCurrent()));
            holder.columnThree.setText(NumberFormatUtil.formatVolume(rank.getVolume()));
        } else if (rankType == 74) {
            // Types 74 to 77 are the only values bindRow passes to bindGrowthRate.
            bindGrowthRate(74, holder, rank, colorHelper);
        } else if (rankType == 75) {
            bindGrowthRate(75, holder, rank, colorHelper);
        } else if (rankType == 76) {
            bindGrowthRate(76, holder, rank, colorHelper);
        } else if (rankType == 77) {
            bindGrowthRate(77, holder, rank, colorHelper);
        } else if (rankType == 102) {
            // Visibility is set again here, matching the reset at the top of the method.
            holder.columnThreeIconView.setVisibility(View.GONE);
            holder.columnThree.setVisibility(View.VISIBLE);

            double ratio = rank.getVolumeRatio();
            holder.columnTwo.setText(df.format(rank.getCurrent()));
            String ratioStr = String.format(Locale.CHINA, "%.2f", ratio);
            holder.columnThree.setText(ratioStr);
            // The ratio is reduced to a sign for the color helper: above 1 maps to 1, exactly 1
            // maps to 0, below 1 maps to -1. For example, 1.35 shows "1.35" in the rising color
            // and 0.8 shows "0.80" in the falling color.
            holder.columnThree.setTextColor(colorHelper.getColor(ratio > 1 ? 1 : ratio == 1 ? 0 : -1));
            holder.columnTwo.setTextColor(colorHelper.getColor(rank.getPercentage()));
        }
    }

    /**
     * The growth-rate getters return boxed values that may be null. A null shows "--" with the
     * color for 0.0. Otherwise the value is treated as a fraction and multiplied by 100, so 0.0523
     * gives "5.23%". These String.format calls use the device's default locale, unlike the
     * Locale.CHINA calls in bindRow.
     */
    private static void bindGrowthRate(int type, ViewHolder holder, OldPortFolio rank, StockColorHelper colorHelper) {
        int columnTwoTextColor;
        switch (type) {
            case 74:
                if (rank.getGrowthRateMonth1() == null) {
                    holder.columnThree.setText("--");
                    columnTwoTextColor = colorHelper.getColor(0.0);
                } else {
                    holder.columnThree.setText(String.format("%.2f%%", rank.getGrowthRateMonth1() * 100));
                    columnTwoTextColor = colorHelper.getColor(rank.getGrowthRateMonth1());
                }
                break;
            case 75:
                if (rank.getGrowthRateMonth3() == null) {
                    holder.columnThree.setText("--");
                    columnTwoTextColor = colorHelper.getColor(0.0);
                } else {
                    holder.columnThree.setText(String.format("%.2f%%", rank.getGrowthRateMonth3() * 100));
                    columnTwoTextColor = colorHelper.getColor(rank.getGrowthRateMonth3());
                }
                break;
            case 76:
                if (rank.getGrowthRateMonth6() == null) {
                    holder.columnThree.setText("--");
                    columnTwoTextColor = colorHelper.getColor(0.0);
                } else {
                    holder.columnThree.setText(String.format("%.2f%%", rank.getGrowthRateMonth6() * 100));
                    columnTwoTextColor = colorHelper.getColor(rank.getGrowthRateMonth6());
                }
                break;
            case 77:
                if (rank.getGrowthRateYear() == null) {
                    holder.columnThree.setText("--");
                    columnTwoTextColor = colorHelper.getColor(0.0);
                } else {
                    holder.columnThree.setText(String.format("%.2f%%", rank.getGrowthRateYear() * 100));
                    columnTwoTextColor = colorHelper.getColor(rank.getGrowthRateYear());
                }
                break;
            // Reached only for types other than 74 to 77, which bindRow never passes.
            default:
                if (rank.getGrowthRateMonth1() == null) {
                    holder.columnThree.setText("--");
                    columnTwoTextColor = colorHelper.getColor(0.0);
                } else {
                    holder.columnThree.setText(String.format("%.2f%%", rank.getGrowthRateMonth1() * 100));
                    columnTwoTextColor = colorHelper.getColor(rank.getGrowthRateMonth3());
                }
                break;
        }
        // Both columns share the growth-rate color, so the net value in column two is colored by
        // the selected period's growth.
        holder.columnTwo.setTextColor(columnTwoTextColor);
        holder.columnThree.setTextColor(columnTwoTextColor);
        if (rank.getUnitNetValue() == null) {
            holder.columnTwo.setText("--");
        } else {
            // Four decimals, e.g. 1.23456 gives "1.2346". A null value shows "--".
            holder.columnTwo.setText(String.format("%.4f", rank.getUnitNetValue()));
        }
    }

    /**
     * Caches the row's child views, so each lookup runs once per inflated row rather than once per
     * bind. columnThreeIconView is the view whose visibility bindRow toggles against columnThree,
     * and columnThreeIcon receives the arrow image.
     */
    public static class ViewHolder {

        TextView stockName;
        TextView stockCode;
        TextView columnTwo;
        TextView columnThree;
        ImageView columnThreeIcon;
        View columnThreeIconView;

        /**
         * Every id must exist in the inflated layout. A missing one leaves its field null, and
         * bindRow would then throw NullPointerException on that field.
         */
        public static ViewHolder fromView(View view) {
            ViewHolder holder = new ViewHolder();
            holder.stockName = (TextView) view.findViewById(R.id.stock_name);
            holder.stockCode = (TextView) view.findViewById(R.id.stock_code);
            holder.columnTwo = (TextView) view.findViewById(R.id.column_two);
            holder.columnThree = (TextView) view.findViewById(R.id.column_three);
            holder.columnThreeIcon = (ImageView) view.findViewById(R.id.column_three_icon);
            holder.columnThreeIconView = view.findViewById(R.id.column_three_icon_view);
            return holder;
        }
    }

}
