package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.community.model.UserVerifiedType;

import java.util.List;

/**
 * A user's verification badges in a row: one round badge per verification, coloured by its type,
 * with the verification's text after it when real names are shown. Badges that don't fit the
 * maximum width are left out; no verifications hide the view.
 */
public class UserVerifiedIconsView extends LinearLayout {

    /** Badge colours by verification type; other types take the last one. */
    private static final int[] TYPE_COLORS = {0xFFF5A623, 0xFF1E88E5, 0xFF43A047, 0xFF8E24AA, 0xFF757575};

    private int maxWidth = Integer.MAX_VALUE;
    private boolean showRealName;
    private List<UserVerifiedType> types;

    public UserVerifiedIconsView(Context context) {
        this(context, null);
    }

    public UserVerifiedIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** In px; 0 or less means no limit. */
    public void setMaxWidth(int maxWidth) {
        // Mapping "no limit" to Integer.MAX_VALUE lets render use a single comparison for both
        // cases.
        this.maxWidth = maxWidth <= 0 ? Integer.MAX_VALUE : maxWidth;
        render();
    }

    public void setShowRealName(boolean showRealName) {
        this.showRealName = showRealName;
        render();
    }

    public void setVerifiedTypes(List<UserVerifiedType> types) {
        this.types = types;
        render();
    }

    public void setVerifiedFlags(List<UserVerifiedType> types) {
        setVerifiedTypes(types);
    }

    private void render() {
        removeAllViews();
        if (types == null || types.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        float density = getResources().getDisplayMetrics().density;
        // At density 2.0 a badge is 28 px and the gap is 6 px, so each badge takes 34 px of the
        // width budget.
        int size = Math.round(14 * density);
        int gap = Math.round(3 * density);
        int used = 0;
        for (UserVerifiedType type : types) {
            if (type == null) {
                continue;
            }
            // Only badges are checked against the limit. With maxWidth 100 at density 2, badges
            // fit at used 0, 34 and 68 (68 + 28 = 96). The row stops at 102.
            if (used + size > maxWidth) {
                break;
            }
            ImageView badge = new ImageView(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The type number is clamped into the table, so negative numbers take the first colour
            // and numbers from 4 up take the last.
            circle.setColor(TYPE_COLORS[Math.max(0, Math.min(type.getType(), TYPE_COLORS.length - 1))]);
            badge.setImageDrawable(circle);
            badge.setContentDescription(type.getDescription());
            LayoutParams params = new LayoutParams(size, size);
            params.setMarginEnd(gap);
            addView(badge, params);
            used += size + gap;
            if (showRealName && !TextUtils.isEmpty(type.getDescription())) {
                TextView name = new TextView(getContext());
                name.setText(type.getDescription());
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setSingleLine(true);
                name.setEllipsize(TextUtils.TruncateAt.END);
                // The text may use only the width left after its badge, and longer text is
                // ellipsized. With no limit, the value stays near Integer.MAX_VALUE.
                name.setMaxWidth(Math.max(0, maxWidth - used));
                addView(name);
                // used grows by the full measured text width even when the view ellipsizes the
                // text, so later badges count more space as used than the clipped text takes.
                used += Math.round(name.getPaint().measureText(type.getDescription())) + gap;
            }
        }
    }
}
