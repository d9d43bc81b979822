/*
 * Builds its layout in code: a top row with label, number and switch, a bar row with minimum text,
 * SeekBar and maximum text, then an explanation text and a 1 px divider. The bar's progress is
 * offset from the parameter's number, so value equals progress plus minProgress; setValue and
 * setMinProgress push the number into the bar, and a drag pulls it back into value and the number
 * text. A drag and the switch both go through changed, which tells the listener unless the
 * restoring flag is set. Callers fill the texts and the bar's range through the getters.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stock.adapter.AlgorithmSettingAdapter;

/**
 * One parameter of a chart indicator: its label, the number chosen on a bar between a minimum
 * and a maximum, and a switch that turns the line on or off. A change by the user is reported to
 * the listener; one made while restoring the defaults is not.
 */
public class DynamicNumberSettingView extends LinearLayout {

    private final TextView firstText;
    private final TextView dynamicNumber;
    private final SwitchButton switchButton;
    private final TextView minNumberTv;
    private final SeekBar seekBar;
    private final TextView maxNumberTv;
    private final TextView explainTv;
    private final View divider;
    /**
     * Set only through init; while it is null, changed informs nobody.
     */
    private AlgorithmSettingAdapter.OnSettingChangedListener listener;
    /**
     * While true, changed passes on no notification.
     */
    private boolean restoring;
    /**
     * Offset between the bar's zero position and the smallest allowed number.
     */
    private int minProgress;
    private String type = "";
    private int value;
    /**
     * 1 when the line shows, 0 otherwise; the switch updates it.
     */
    private int onOff;

    public DynamicNumberSettingView(Context context) {
        this(context, null);
    }

    public DynamicNumberSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(padding, 0, padding, 0);
        firstText = new TextView(context);
        dynamicNumber = new TextView(context);
        switchButton = new SwitchButton(context);
        top.addView(firstText);
        // Zero width with weight 1 lets the number text take the space between label and switch,
        // pushing the switch to the end.
        top.addView(dynamicNumber, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(switchButton);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, 0, padding, 0);
        minNumberTv = new TextView(context);
        seekBar = new SeekBar(context);
        maxNumberTv = new TextView(context);
        bar.addView(minNumberTv);
        bar.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(maxNumberTv);
        explainTv = new TextView(context);
        explainTv.setPadding(padding, 0, padding, 0);
        divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        addView(top);
        addView(bar);
        addView(explainTv);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress calls from setValue or setMinProgress arrive with fromUser false, so
                // they neither overwrite value nor notify. E.g. minProgress 5 and a dragged
                // progress of 15 gives value 20.
                if (fromUser) {
                    value = progress + minProgress;
                    dynamicNumber.setText(String.valueOf(value));
                    changed();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // There is no fromUser check here: any call that reaches this listener updates
                // onOff and goes through changed.
                onOff = checked ? 1 : 0;
                changed();
            }
        });
    }

    /**
     * Stores the listener that changed informs.
     */
    public void init(Activity activity, AlgorithmSettingAdapter.OnSettingChangedListener listener) {
        this.listener = listener;
    }

    public void setIsRestore(boolean restoring) {
        this.restoring = restoring;
    }

    private void changed() {
        if (!restoring && listener != null) {
            listener.onChanged();
        }
    }

    /** The smallest number, which the bar's start stands for. */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        // Recomputes progress from the current value so the shown position keeps the same number;
        // e.g. value 20 and minimum 5 give progress 15.
        seekBar.setProgress(value - minProgress);
    }

    /** The indicator kind ("boll", "macd", "volume", "amount" or ""). */
    public void setType(String type) {
        this.type = type;
    }

    /** The parameter's number and whether its line shows (1) or not (0). */
    public void setValue(int value, int onOff) {
        // Moves only the bar; the switch and the number text are not touched here.
        this.value = value;
        this.onOff = onOff;
        seekBar.setProgress(value - minProgress);
    }

    public TextView getFirstText() {
        return firstText;
    }

    public TextView getDynamicNumber() {
        return dynamicNumber;
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    public TextView getMinNumberTv() {
        return minNumberTv;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getMaxNumberTv() {
        return maxNumberTv;
    }

    public TextView getExplainTv() {
        return explainTv;
    }

    public View getDivider() {
        return divider;
    }
}
