/*
 * Adds one row to this layout for each StockDataBar, showing a related quote's price, change and
 * percent, and for some types a premium figure. bindData sorts the bars by type and has
 * createItemView inflate, fill and add each row; the bar's type picks the layout and the text
 * builder. The builders format a string with marker characters around the part to color, strip the
 * markers, and color that range through the StockColorHelper using the sign of the change or
 * premium. bindData stores stockQuote and colorResolver, and the builders read them later. Tapping
 * a row opens the detail screen for that bar's symbol and records a tracking event.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.common.widget.DINAutoResizeTextView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.StockDataBar;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.trade.view.DataBarExplainDialog;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockDetailDataBar extends LinearLayout {

    private StockQuote stockQuote;
    private StockColorHelper colorResolver;

    public StockDetailDataBar(Context context) {
        this(context, null);
    }

    public StockDetailDataBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindData(StockQuote stockQuote, List<StockDataBar> stockDataBars, StockColorHelper colorResolver) {

        // A null or empty list returns before removeAllViews, so any rows already shown stay and
        // the visibility is left unchanged.
        if (stockDataBars == null || stockDataBars.size() == 0) {
            return;
        }

        removeAllViews();

        this.stockQuote = stockQuote;
        this.colorResolver = colorResolver;

        setVisibility(View.VISIBLE);

        try {
            if (stockDataBars.size() > 1) {
                // Sorts the caller's list in place, ascending by type; for example, types [13, 1,
                // 8] become [1, 8, 13].
                Collections.sort(stockDataBars, new Comparator<StockDataBar>() {
                    @Override
                    public int compare(StockDataBar o1, StockDataBar o2) {
                        return compareBars(o1, o2);
                    }

                    public int compareBars(StockDataBar bar1, StockDataBar bar2) {
                        return bar1.type - bar2.type;
                    }

                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i < stockDataBars.size(); i++) {
            // createItemView already adds the row to this layout; the returned view is used here
            // only for its margin.
            View itemView = createItemView(stockDataBars.get(i));

            // Every row after the first gets a 5dp top margin. This edits the params assigned when
            // the row was inflated with this layout as parent.
            if (i != 0) {
                ((LayoutParams) itemView.getLayoutParams()).topMargin = (int) DisplayUtils.dp2px(getContext(), 5);
            }

        }
    }

    private View createItemView(final StockDataBar bar) {

        // Type 8 uses its own layout. All other types use the two-text layout below, filled
        // according to their type range.
        if (bar.type == 8) {
            return createOptionItemView(bar);
        } else {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_stock_detail_data_bar, this, false);

            final DINAutoResizeTextView leftText = (DINAutoResizeTextView) itemView.findViewById(R.id.textView_left);
            final DINAutoResizeTextView rightText = (DINAutoResizeTextView) itemView.findViewById(R.id.textView_right);

            // The two listeners keep both texts at the smaller of their sizes. A left resize is
            // copied to the right. A right resize either shrinks the left to match or is capped at
            // the left's size. For example, with left at 14px: right shrinking to 12 sets left to
            // 12, and right growing to 16 resets right to 14.
            leftText.setOnResizeListener(new AutoResizeTextView.OnResizeListener() {
                @Override
                public void onResize(TextView textView, float oldSize, float newSize) {
                    rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                }
            });

            rightText.setOnResizeListener(new AutoResizeTextView.OnResizeListener() {
                @Override
                public void onResize(TextView textView, float oldSize, float newSize) {
                    if(newSize <= leftText.getTextSize()) {
                        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                    } else {
                        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftText.getTextSize());
                    }
                }
            });


            final ImageView explainIcon = (ImageView) itemView.findViewById(R.id.explain_hk_adr);
            explainIcon.setVisibility(View.GONE);

            // Types up to 4 fill both sides with market text. Types 5 to 7 fill only the left.
            // Types 9 to 14 fill both sides with ADR text and show the explain icon. Above 14,
            // both texts keep the inflated layout's content.
            if (bar.type <= 4) {
                leftText.setText(buildMarketText(bar, true));
                rightText.setText(buildMarketText(bar, false));
            } else if (bar.type <= 7) {
                leftText.setText(buildPlainText(bar));
            } else if (bar.type <= 14) {
                leftText.setText(buildAdrText(bar, true));
                rightText.setText(buildAdrText(bar, false));

                explainIcon.setVisibility(VISIBLE);
                explainIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DataBarExplainDialog(getContext(), bar).show();
                    }
                });
            }

            addView(itemView);

            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Stock stock = new Stock(bar.symbol);
                    StockDetailActivity.start(StockDetailDataBar.this.getContext(), stock);


                    TrackEvent event = null;
                    // Types 13 and 14 log one event with no properties. Every other type logs a
                    // different event that carries the type.
                    if(bar.type == 13 || bar.type == 14) {
                        event = new TrackEvent(1600, 137);
                    } else {
                        event = new TrackEvent(1600, 73);
                        event.addProperty("type", String.valueOf(bar.type));
                    }

                    EventTracker.track(event);
                }
            });

            return itemView;
        }

    }

    /**
     * left true returns the market name followed by price, change and percent, colored by the
     * change. left false returns the premium line, colored by the premium. A null change or
     * premium counts as 0 for the color.
     */
    private SpannableString buildMarketText(final StockDataBar bar, boolean leftText) {

        String marketName = ResourceUtils.getString(R.string.stock_market_a);
        String premiumTitle = "H/A";

        // Type 3 picks the B market name and type 1 the HK name. Every other type, including 2 and
        // 4, keeps the A default.
        if (bar.type == 3) {
            marketName = ResourceUtils.getString(R.string.stock_market_b);
        } else if (bar.type == 2 || bar.type == 4) {
            marketName = ResourceUtils.getString(R.string.stock_market_a);
        } else if (bar.type == 1) {
            marketName = ResourceUtils.getString(R.string.stock_market_hk);
        }

        // Types 3 and 4 use "B/A"; every other type keeps "H/A".
        premiumTitle = bar.type == 3 || bar.type == 4 ? "B/A" : premiumTitle;

        // '*' and '#' mark the colored range and are removed before display
        String formatter = "%s  *%s   %s   %s*";

        String content = String.format(formatter,
                marketName,
                StockTypeUtils.formatPrice(bar.tick_size, bar.current),
                formatChange(bar.tick_size, bar.chg),
                NumberFormatUtil.formatPercent(bar.percent, 2)
        );


        String premiumFormatter = "溢价(%s)  #%s#";
        String premiumString = String.format(premiumFormatter, premiumTitle, NumberFormatUtil.formatPercent(bar.premium, 2));

        // For "X  *ab*", the first '*' is at 3 and the last at 6. Once both are removed, "ab" sits
        // at 3 to 4, so the span [3, 5) is [indexOf, lastIndexOf - 1). start needs no shift
        // because nothing before it is removed.
        int start = content.indexOf("*");
        int end = content.lastIndexOf("*") - 1;
        String text = content.replaceAll("\\*", "");

        int premiumStart = premiumString.indexOf("#");
        int premiumEnd = premiumString.lastIndexOf("#") - 1;
        String premiumText = premiumString.replaceAll("\\#", "");

        SpannableString spannableString = null;

        if (leftText) {
            spannableString = new SpannableString(text);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorResolver.getColor(bar.chg != null ? bar.chg : 0));

            spannableString.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString(premiumText);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorResolver.getColor(bar.premium != null ? bar.premium : 0));
            spannableString.setSpan(colorSpan, premiumStart, premiumEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return spannableString;
    }

    /**
     * The name is capped at half the screen width and gets a colon; the value comes from
     * buildOptionText. A click always logs the event that carries the type.
     */
    private View createOptionItemView(final StockDataBar bar) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_stock_detail_data_bar_option, this, false);

        TextView name = (TextView) itemView.findViewById(R.id.name);
        TextView textView = (TextView) itemView.findViewById(R.id.textView);

        if (name != null) {
            name.setMaxWidth(getScreenWidth() / 2);

            name.setText(bar.name + ":");
            textView.setText(buildOptionText(bar));
        }

        addView(itemView);

        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Stock stock = new Stock(bar.symbol);
                StockDetailActivity.start(StockDetailDataBar.this.getContext(), stock);

                TrackEvent event = new TrackEvent(1600, 73);
                event.addProperty("type", String.valueOf(bar.type));
                EventTracker.track(event);
            }
        });

        return itemView;
    }

    /**
     * Same layout as buildMarketText. Type 13 uses the ADR label and every other type a fixed
     * label; the premium line has a fixed title with no market part.
     */
    private SpannableString buildAdrText(final StockDataBar bar, boolean left) {

        String marketName = bar.type == 13 ? ResourceUtils.getString(R.string.stock_market_adr) : "H股";

        String formatter = "%s  *%s   %s   %s*";

        String content = String.format(formatter,
                marketName,
                StockTypeUtils.formatPrice(bar.tick_size, bar.current),
                formatChange(bar.tick_size, bar.chg),
                NumberFormatUtil.formatPercent(bar.percent, 2)
        );

        String premiumFormatter = "ADR换算价/港股  #%s#";
        String premiumString = String.format(premiumFormatter, NumberFormatUtil.formatPercent(bar.premium, 2));

        int start = content.indexOf("*");
        int end = content.lastIndexOf("*") - 1;
        String text = content.replaceAll("\\*", "");

        int premiumStart = premiumString.indexOf("#");
        int premiumEnd = premiumString.lastIndexOf("#") - 1;
        String premiumText = premiumString.replaceAll("\\#", "");

        SpannableString spannableString = null;

        if (left) {
            spannableString = new SpannableString(text);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorResolver.getColor(bar.chg != null ? bar.chg : 0));

            spannableString.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString(premiumText);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorResolver.getColor(bar.premium != null ? bar.premium : 0));
            spannableString.setSpan(colorSpan, premiumStart, premiumEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    private SpannableString buildPlainText(final StockDataBar bar) {

        String formatter = "%s  *%s   %s   %s*";

        String content = String.format(formatter,
                bar.name,
                StockTypeUtils.formatPrice(bar.tick_size, bar.current),
                formatChange(bar.tick_size, bar.chg),
                NumberFormatUtil.formatPercent(bar.percent, 2)
        );

        int start = content.indexOf("*");
        int end = content.lastIndexOf("*") - 1;
        String text = content.replaceAll("\\*", "");

        SpannableString spannableString = new SpannableString(text);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorResolver.getColor(bar.chg != null ? bar.chg : 0));

        spannableString.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * decimal is the tick size passed to formatPrice. A null value gives "--". Positive values get
     * a leading '+', while zero and negatives are returned exactly as formatted.
     */
    public String formatChange(double decimal, Double value) {
        if (value == null) {
            return "--";
        } else {
            String str = StockTypeUtils.formatPrice(decimal, value);
            return value > 0 ? "+" + str : str;
        }
    }

    /**
     * Takes the tick size for both price and change from stockQuote rather than the bar, so
     * bindData must have stored a non-null quote. There is no name part here, and the percent uses
     * toPercentString.
     */
    private SpannableString buildOptionText(final StockDataBar bar) {

        String formatter = "  *%s   %s   %s*";

        String content = String.format(formatter,
                StockTypeUtils.formatPrice(stockQuote.tickSize, bar.current),
                formatChange(stockQuote.tickSize, bar.chg),
                NumberFormatUtil.toPercentString(bar.percent)
        );

        int start = content.indexOf("*");
        int end = content.lastIndexOf("*") - 1;
        String text = content.replaceAll("\\*", "");

        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorResolver.getColor(bar.chg != null ? bar.chg : 0));

        spannableString.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Falls back to 100dp in pixels if the display metrics cannot be read.
     */
    private int getScreenWidth() {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            return dm.widthPixels;
        } catch (Exception e) {
            Log.e("StockDetailDataBar", "get screen width failed");
        }

        return (int) ChartFormatUtil.dp2px(getContext(), 100);
    }
}
