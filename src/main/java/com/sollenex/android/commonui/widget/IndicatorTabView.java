/*
 * A tab button that inflates a text layout into itself, either the one given by attribute or
 * widget_indicator_tab_textview. It applies optional horizontal padding and initial text. On
 * selection it switches the underline to a gradient drawable and the text to bold. The layout must
 * contain a TextView with id textView and a view with id underlineView, since setText and
 * setSelected use both without null checks.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.R;

/**
 * 头部标签页的的tab按钮
 */
public class IndicatorTabView extends LinearLayout {

    private TextView textView;
    private View underlineView;

    public IndicatorTabView(Context context) {
        super(context);
        // Without an AttributeSet the values come from the theme alone, and unset ones take the
        // defaults in initFromArray.
        TypedArray a = context.obtainStyledAttributes(R.styleable.IndicatorTabView);
        initFromArray(context, a);
    }

    public IndicatorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorTabView, 0, 0);
        initFromArray(context, a);
    }

    private void initFromArray(Context context, TypedArray a) {
        setGravity(Gravity.CENTER);
        String text = a.getString(R.styleable.IndicatorTabView_tab_text);
        int layoutId = a.getResourceId(R.styleable.IndicatorTabView_text_layout, 0);
        int padding = a.getDimensionPixelSize(R.styleable.IndicatorTabView_text_padding, 0);
        // All values are read before recycle, since the array must not be used afterwards.
        a.recycle();

        if (layoutId == 0) {
            layoutId = R.layout.widget_indicator_tab_textview;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(layoutId, this, false);
        textView = (TextView) root.findViewById(R.id.textView);
        underlineView = root.findViewById(R.id.underlineView);
        // Padding is applied to the left and right only, and 0 keeps the layout's own padding.
        if (padding != 0) {
            textView.setPadding(padding, 0, padding, 0);
        }
        addView(root);
        setText(text);
    }

    public void setText(String text) {
        // A null text leaves the current text in place, which covers the constructor case where no
        // tab_text attribute is set.
        if (text != null) {
            textView.setText(text);
        }
    }

    public String getText() {
        // Returns "" rather than null, so tab-change listeners always get a string.
        return textView.getText() == null ? "" : textView.getText().toString();
    }

    @Override
    public void setSelected(boolean selected) {
        // The TextView gets the same selected state, so selector-based text colors in its layout
        // follow the tab.
        super.setSelected(selected);
        textView.setSelected(selected);
        if (selected) {
            underlineView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            underlineView.setBackgroundResource(R.color.transparent);
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    public TextView getTextView() {
        return textView;
    }
}
