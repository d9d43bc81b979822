/*
 * Clickable text span that draws its text in a colour given as a string, without an underline, and
 * forwards clicks to an optional listener.
 */
package com.sollenex.android.stock.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorLinkSpan extends ClickableSpan {

    private final View.OnClickListener clickListener;

    String colorValue;
    public ColorLinkSpan(String colorValue, View.OnClickListener clickListener){
        this.colorValue = colorValue;
        this.clickListener = clickListener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Parsed on each redraw; Color.parseColor throws for strings it does not recognise.
        ds.setColor(Color.parseColor(colorValue));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }
}
