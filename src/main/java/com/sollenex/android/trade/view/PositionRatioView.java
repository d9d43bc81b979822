package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The position-ratio buttons of the order form: type 1 is the whole of what may be traded, 2 a
 * half, 3 a third, 4 a quarter; 0 is none selected. Tapping a button selects it and tells the
 * listener, which fills the quantity.
 */
public class PositionRatioView extends LinearLayout {

    private static final String[] LABELS = {"全仓", "1/2", "1/3", "1/4"};

    private final TextView[] buttons = new TextView[LABELS.length];
    private int selectedType = 0;
    private int textColor = 0xFF1E82D2;
    private OnPositionRatioSelectListener listener;

    public PositionRatioView(Context context) {
        this(context, null);
    }

    public PositionRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int gap = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        for (int i = 0; i < LABELS.length; i++) {
            final int type = i + 1;
            TextView button = new TextView(context);
            button.setText(LABELS[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            button.setPadding(0, gap, 0, gap);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPositionRatio(type);
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(gap, 0, gap, 0);
            addView(button, params);
            buttons[i] = button;
        }
        updateButtons();
    }

    /**
     * Selects the ratio and tells the listener; types outside 1 to 4 are ignored.
     */
    public void setPositionRatio(int type) {
        if (type < 1 || type > LABELS.length || !isEnabled()) {
            return;
        }
        selectedType = type;
        updateButtons();
        if (listener != null) {
            listener.onPositionRatioSelected(type);
        }
    }

    /**
     * Selects the ratio without telling the listener, as the form's starting choice.
     */
    public void setDefaultType(int type) {
        selectedType = type >= 1 && type <= LABELS.length ? type : 0;
        updateButtons();
    }

    public void clearSelection() {
        selectedType = 0;
        updateButtons();
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setTextColor(int color) {
        textColor = color;
        updateButtons();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (TextView button : buttons) {
            button.setEnabled(enabled);
        }
        updateButtons();
    }

    public void setOnPositionRatioSelectListener(OnPositionRatioSelectListener listener) {
        this.listener = listener;
    }

    /** The selected button is filled with the colour, the others outlined in it. */
    private void updateButtons() {
        for (int i = 0; i < buttons.length; i++) {
            boolean selected = selectedType == i + 1;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            background.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), textColor);
            background.setColor(selected ? textColor : 0x00000000);
            buttons[i].setBackground(background);
            buttons[i].setTextColor(selected ? 0xFFFFFFFF : textColor);
            buttons[i].setAlpha(isEnabled() ? 1f : 0.4f);
        }
    }

    public interface OnPositionRatioSelectListener {
        void onPositionRatioSelected(int type);
    }
}
