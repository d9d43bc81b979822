/*
 * Fills one timeline row from a BigEvent: a date label, a connector line, a colored tag, a title
 * and an optional message. The views are looked up once in the constructor and reused on every
 * bind. bind is bindWithYear without the year line. The collapsed flag is read during binding, so
 * setCollapsed must be called before bind for it to take effect.
 */
package com.sollenex.android.stock.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.ColorUtils;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.stock.model.BigEvent;
import com.sollenex.color.StockColorHelper;

import java.util.Date;

public class BigEventItemView {
    private TextView dateView;
    private XmlCustomTextView tagView;
    private TextView titleView;
    private TextView textView;
    private View lineView;

    public BigEventItemView(View itemView) {
        dateView = (TextView) itemView.findViewById(R.id.big_event_date);
        tagView = (XmlCustomTextView) itemView.findViewById(R.id.big_event_tag);
        titleView = (TextView) itemView.findViewById(R.id.big_event_title);
        textView = (TextView) itemView.findViewById(R.id.big_event_text);
        lineView = itemView.findViewById(R.id.big_event_line);
    }

    public void bind(int position, BigEvent event) {
        bindWithYear(position, event, false);
    }

    /**
     * With showYear the label has the four-digit year on its own line above the month-day text.
     */
    public void bindWithYear(int position, BigEvent event, boolean showYear) {
        Date date = new Date(event.getTimestamp());
        String dateStr = DateUtils.format(date, "MM-dd");
        if (showYear) {
            String yearStr = DateUtils.format(date, "yyyy");
            dateStr = yearStr + "\n" + dateStr;
        }
        dateView.setText(dateStr);
        // INVISIBLE, not GONE, keeps the line's space, so the first row lines up with the rows
        // below it.
        if (position == 0) {
            lineView.setVisibility(View.INVISIBLE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
        if (event.getTags() != null) {
            // Only the first tag is shown.
            BigEvent.Tag tag = event.getTags().get(0);
            int tagColor = StockColorHelper.getInstance().getNeutralColor();
            // Tag value 1 maps to the positive color, 2 to the negative color, and anything else
            // keeps the neutral color.
            if (tag.getValue() == 1) {
                tagColor = StockColorHelper.getInstance().getPositiveColor();
            } else if (tag.getValue() == 2) {
                tagColor = StockColorHelper.getInstance().getNegativeColor();
            }
            tagView.setDefaultTextColor(tagColor);
            // The background reuses the tag color with an alpha applied, so text and background
            // stay the same hue.
            tagView.setDefaultBackgroundColor(ColorUtils.withAlpha(tagColor, 225.0F));
            tagView.setText(tag.getDescription());
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        titleView.setText(event.getTitle());
        // When collapsed is false, the text view's max lines and ellipsizing are left as an
        // earlier bind set them.
        if (collapsed) {
            textView.setMaxLines(4);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // An empty or null message hides the body view entirely.
        if (!TextUtils.isEmpty(event.getMessage())) {
            textView.setText(event.getMessage());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    // 控制是否折叠
    private boolean collapsed = false;

    /**
     * Affects only later binds; rows that are already bound keep their current layout.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
