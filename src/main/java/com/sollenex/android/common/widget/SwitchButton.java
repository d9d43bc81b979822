package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of settings rows.
 */
public class SwitchButton extends SwitchCompat {

    private OnCheckedChangeListener changeListener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state at once, without the sliding thumb. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }

    /** Like setCheckedImmediately, without telling the change listener. */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        OnCheckedChangeListener listener = changeListener;
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state without telling the change listener. */
    public void setCheckedNoEvent(boolean checked) {
        OnCheckedChangeListener listener = changeListener;
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        changeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
