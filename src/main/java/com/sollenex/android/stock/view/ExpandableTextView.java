/*
 * A TextView that toggles between three ellipsized lines and unlimited lines, flipping on each
 * click through setExpanded, which callers can also use to set the state directly.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A long text shown in a few lines; a tap shows all of it, another tap folds it again.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applies the collapsed state at construction, so maxLines or ellipsize given in XML are
        // overridden.
        applyState();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a click listener also makes the view clickable, so the whole text area
                // toggles.
                setExpanded(!expanded);
            }
        });
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        applyState();
    }

    private void applyState() {
        // Integer.MAX_VALUE lifts the line cap; a null ellipsize removes the trailing ellipsis
        // that END adds while collapsed.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }
}
