/*
 * Builds in code a row of round text buttons at the lower right over the chart. A toggle shows or
 * hides four controls (step back, drag strip, step forward, reset) and reports its new state. Each
 * control forwards to the single FloatButtonListener, if one is set, and the strip reports raw-x
 * movement since its previous event. The whole view stays hidden until setPeriod is given a K-line
 * period. Its own touch handler consumes nothing, so touches that miss the buttons fall through.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.MinuteMenuData;

/**
 * The K-line's floating buttons at the chart's lower right: a toggle that opens or closes the
 * row, one candle back (-1) and forward (+1), a strip to drag the candles along, and a reset.
 * Shown on K-line periods only.
 */
public class ChartFloatButtonView extends FrameLayout {

    public interface FloatButtonListener {
        void onStepClick(int xDirection);

        void onDrag(float xDirection);

        void onReset();

        void onToggle(boolean isOpen);
    }

    private final LinearLayout row;
    private final LinearLayout buttons;
    private final TextView toggle;
    /**
     * Built with true and used only by setPeriod to decide visibility.
     */
    private final MinuteMenuData periods = new MinuteMenuData(true);
    private FloatButtonListener listener;
    private KlineChartView klineView;
    private StockChartView stockChartView;
    private boolean open = false;
    /**
     * Screen x of the strip's last down or move event; each move reports the difference and then
     * stores the new x. For example, a down at 100 followed by moves to 112 and 120 reports 12,
     * then 8.
     */
    private float dragLastX;

    public ChartFloatButtonView(Context context, boolean big) {
        super(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button("◀", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStepClick(-1);
                }
            }
        }));
        TextView strip = button("⇔", null);
        strip.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragLastX = event.getRawX();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
                    listener.onDrag(event.getRawX() - dragLastX);
                    dragLastX = event.getRawX();
                }
                // Returning true from the down keeps the strip receiving the moves of the same
                // gesture.
                return true;
            }
        });
        buttons.addView(strip);
        buttons.addView(button("▶", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStepClick(1);
                }
            }
        }));
        buttons.addView(button("↺", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReset();
                }
            }
        }));
        // The controls start hidden, matching open being false and the "+" label.
        buttons.setVisibility(GONE);
        row.addView(buttons);
        toggle = button("+", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOpen runs first so the listener is told the new state, not the old one.
                setOpen(!open);
                if (listener != null) {
                    listener.onToggle(open);
                }
            }
        });
        row.addView(toggle);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        // Margin from the parent's bottom-right corner: 12dp on the big chart, 6dp otherwise.
        int margin = DensityUtil.dp2px(context, big ? 12 : 6);
        params.setMargins(margin, margin, margin, margin);
        addView(row, params);
        // Stays hidden until setPeriod is given a K-line period.
        setVisibility(GONE);
    }

    /**
     * Makes a 28dp square text button with a translucent white circle behind it (corner radius
     * half the side) and a 4dp left margin. click may be null, as for the drag strip, which works
     * through a touch listener instead.
     */
    private TextView button(String text, OnClickListener click) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        int size = DensityUtil.dp2px(getContext(), 28);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCCFFFFFF);
        background.setStroke(1, Color.LTGRAY);
        background.setCornerRadius(size / 2f);
        view.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = DensityUtil.dp2px(getContext(), 4);
        view.setLayoutParams(params);
        if (click != null) {
            view.setOnClickListener(click);
        }
        return view;
    }

    private void setOpen(boolean open) {
        this.open = open;
        // Only the controls hide; the toggle stays visible so the row can be opened again.
        buttons.setVisibility(open ? VISIBLE : GONE);
        toggle.setText(open ? "−" : "+");
    }

    public boolean isOpen() {
        return open;
    }

    public void setKlineView(KlineChartView klineView) {
        this.klineView = klineView;
    }

    public void setStockChartView(StockChartView stockChartView) {
        this.stockChartView = stockChartView;
    }

    public void setOnChartFloatButtonClickListener(FloatButtonListener listener) {
        this.listener = listener;
    }

    /** Shows the buttons on K-line periods and hides them on intraday ones. */
    public void setPeriod(String period) {
        setVisibility(periods.isKlinePeriod(period) ? VISIBLE : GONE);
    }

    /** Lets touches outside the buttons reach the chart below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves a touch on this frame but off the buttons unconsumed, so it goes
        // on to the views beneath.
        return false;
    }
}
