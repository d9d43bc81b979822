package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One input row of the order form: a minus button, the field and a plus button, then a selector
 * (the order-type menu of the price row, a plain label on the quantity row). The buttons step the
 * value by the step size; text the listener finds invalid is refused. While disabled (market
 * orders) the field shows "市价" and takes no input.
 */
public class OrderInputLayout extends LinearLayout {

    private static final String MARKET_PRICE = "市价";
    /** The Hong Kong spread table: up to each price, its tick. */
    private static final double[][] HK_SPREADS = {
            {0.25, 0.001}, {0.5, 0.005}, {10, 0.01}, {20, 0.02}, {100, 0.05}, {200, 0.1},
            {500, 0.2}, {1000, 0.5}, {2000, 1}, {5000, 2}, {Double.MAX_VALUE, 5}};

    private final LinearLayout leftContainer;
    private final ImageView minusButton;
    private final ImageView plusButton;
    private final EditText editText;
    private final TextView selector;
    private InputLayoutListener listener;
    private LinkedHashMap<String, String> menu;
    private double stepSize = 0.01;
    private double minimum = 0;
    private boolean amountMode = false;
    private boolean hkMode = false;
    private boolean hkStepMode = false;
    private boolean inputEnabled = true;
    private int trackPage;
    private int trackAction;
    private String lastValidText = "";

    public OrderInputLayout(Context context) {
        this(context, null);
    }

    public OrderInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(36);
        leftContainer = new LinearLayout(context);
        leftContainer.setOrientation(HORIZONTAL);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        minusButton = new ImageView(context);
        minusButton.setScaleType(ImageView.ScaleType.CENTER);
        leftContainer.addView(minusButton, new LayoutParams(size, size));
        editText = new EditText(context);
        editText.setId(R.id.order_input_editText);
        // Every row's field has this same ID, so the field saves no state of its own.
        editText.setSaveEnabled(false);
        editText.setGravity(Gravity.CENTER);
        editText.setSingleLine(true);
        editText.setBackground(null);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The form's own number keyboard takes the place of the system one.
        editText.setShowSoftInputOnFocus(false);
        leftContainer.addView(editText, new LayoutParams(0, size, 1));
        plusButton = new ImageView(context);
        plusButton.setScaleType(ImageView.ScaleType.CENTER);
        leftContainer.addView(plusButton, new LayoutParams(size, size));
        addView(leftContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        selector = new TextView(context);
        selector.setGravity(Gravity.CENTER);
        selector.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        selector.setPadding(dp(8), 0, dp(8), 0);
        addView(selector, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && inputEnabled) {
                    listener.onInputClick(editText);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null && inputEnabled) {
                    listener.onFocusChanged(hasFocus);
                }
            }
        });
        selector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null && !listener.isInputValid(s)) {
                    return;
                }
                lastValidText = s.toString();
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refused text is put back to the last text the listener took.
                if (listener != null && !listener.isInputValid(s)) {
                    editText.setText(lastValidText);
                    editText.setSelection(editText.length());
                }
            }
        });
    }

    public void setInputLayoutListener(InputLayoutListener listener) {
        this.listener = listener;
    }

    /** The page and action that taps on the step buttons are tracked with. */
    public void setTrackIds(int page, int action) {
        trackPage = page;
        trackAction = action;
    }

    /** Empties the field, takes input again and shows the menu's first entry. */
    public void reset() {
        setEnabled(true);
        editText.setText("");
        if (menu != null && !menu.isEmpty()) {
            selector.setText(menu.keySet().iterator().next());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputEnabled = enabled;
        editText.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        plusButton.setEnabled(enabled);
        if (!enabled) {
            editText.setText(MARKET_PRICE);
        } else if (MARKET_PRICE.contentEquals(editText.getText())) {
            editText.setText("");
        }
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setSelectorText(String text) {
        menu = null;
        selector.setText(text);
    }

    /** The order types, label to code; the selector shows the first. Choosing one tells the listener. */
    public void setMenu(LinkedHashMap<String, String> menu) {
        this.menu = menu;
        selector.setText(menu.isEmpty() ? "" : menu.keySet().iterator().next());
    }

    /** Values snap to the step grid when stepped: 150 with a step of 100 goes up to 200. */
    public void setHkMode(boolean hkMode) {
        this.hkMode = hkMode;
    }

    /** Prices step by the Hong Kong spread table instead of the fixed tick. */
    public void setHkStepMode(boolean hkStepMode) {
        this.hkStepMode = hkStepMode;
    }

    /** The price tick that the buttons step by. */
    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
        amountMode = false;
    }

    /** The quantity step (the lot) and the least value the minus button goes down to. */
    public void setAmountStep(double step, int minimum) {
        this.stepSize = step;
        this.minimum = minimum;
        amountMode = true;
    }

    public void setLeftContainerBackground(Drawable drawable) {
        leftContainer.setBackground(drawable);
    }

    public void setPlusButtonImage(Drawable drawable) {
        plusButton.setImageDrawable(drawable);
    }

    public void setMinusButtonImage(Drawable drawable) {
        minusButton.setImageDrawable(drawable);
    }

    /**
     * The value one step up (direction 1) or down (-1) from the current one, never below the
     * minimum; an empty field steps from 0.
     */
    double stepValue(double value, int direction) {
        double step = stepSize;
        if (hkStepMode && !amountMode) {
            // Going down uses the tick of the level below the price.
            step = hkSpread(direction > 0 ? value : Math.max(0, value - 1e-9));
        }
        if (step <= 0) {
            return value;
        }
        BigDecimal unit = BigDecimal.valueOf(step);
        BigDecimal current = BigDecimal.valueOf(value);
        BigDecimal units = current.divide(unit, 0, direction > 0 ? BigDecimal.ROUND_FLOOR : BigDecimal.ROUND_CEILING);
        BigDecimal next;
        if (hkMode && units.multiply(unit).compareTo(current) != 0) {
            // Off the grid: the first step goes to the grid line on that side.
            next = direction > 0 ? units.add(BigDecimal.ONE).multiply(unit) : units.subtract(BigDecimal.ONE).multiply(unit);
        } else {
            next = current.add(unit.multiply(BigDecimal.valueOf(direction)));
        }
        return Math.max(minimum, next.doubleValue());
    }

    private static double hkSpread(double price) {
        for (double[] level : HK_SPREADS) {
            if (price < level[0]) {
                return level[1];
            }
        }
        return HK_SPREADS[HK_SPREADS.length - 1][1];
    }

    private void step(int direction) {
        if (!inputEnabled) {
            return;
        }
        String text = editText.getText().toString();
        double value = 0;
        try {
            value = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException ignored) {
        }
        double next = stepValue(value, direction);
        editText.setText(format(next));
        editText.setSelection(editText.length());
        if (trackPage != 0) {
            EventTracker.trackClick(trackPage, trackAction);
        }
        if (listener != null) {
            listener.onStepClick();
        }
    }

    /** Quantities are whole; prices keep as many decimals as the step has. */
    private String format(double value) {
        if (amountMode) {
            return String.valueOf((long) Math.floor(value + 1e-9));
        }
        int scale = Math.max(BigDecimal.valueOf(hkStepMode ? 0.001 : stepSize).stripTrailingZeros().scale(), 0);
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private void showMenu() {
        if (menu == null || menu.size() < 2) {
            return;
        }
        LinearLayout list = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_order_select_menu, null);
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final Map.Entry<String, String> entry : menu.entrySet()) {
            TextView item = new TextView(getContext());
            item.setText(entry.getKey());
            item.setPadding(dp(12), dp(8), dp(12), dp(8));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    selectMenu(entry.getKey());
                }
            });
            list.addView(item);
        }
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(selector);
    }

    /** Chooses the menu entry with the label and tells the listener its code. */
    public void selectMenu(String label) {
        if (menu == null || !menu.containsKey(label)) {
            return;
        }
        selector.setText(label);
        if (listener != null) {
            listener.onMenuSelected(menu.get(label));
        }
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public interface InputLayoutListener {
        boolean isInputValid(CharSequence input);

        void onInputClick(View inputView);

        void onTextChanged(CharSequence inputText, int start, int before, int count);

        void onStepClick();

        void onFocusChanged(boolean isFocus);

        void onMenuSelected(String menuStockCode);
    }
}
