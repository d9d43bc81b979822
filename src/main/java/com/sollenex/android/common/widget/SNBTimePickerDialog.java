package com.sollenex.android.common.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A time picker that keeps the chosen time between a minimum and a maximum: a time turned past
 * either end goes back to that end.
 */
public class SNBTimePickerDialog extends TimePickerDialog {

    private final int minMinutes;
    private final int maxMinutes;
    private boolean adjusting;

    public SNBTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                               boolean is24HourView, int maxHour, int maxMinute, int minHour, int minMinute) {
        super(context, listener, hourOfDay, minute, is24HourView);
        this.minMinutes = minHour * 60 + minMinute;
        this.maxMinutes = maxHour * 60 + maxMinute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        if (adjusting) {
            return;
        }
        int chosen = hourOfDay * 60 + minute;
        int kept = Math.max(minMinutes, Math.min(maxMinutes, chosen));
        if (kept != chosen) {
            // "24:00" as the maximum keeps 23:59, the last time the picker shows.
            kept = Math.min(kept, 23 * 60 + 59);
            adjusting = true;
            updateTime(kept / 60, kept % 60);
            adjusting = false;
        }
    }
}
