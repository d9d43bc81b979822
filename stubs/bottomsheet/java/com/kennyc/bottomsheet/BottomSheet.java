// Stand-in for the kennyc bottomsheet library's BottomSheet (not served): a dialog at the bottom listing a menu's visible items.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomSheet extends Dialog {

    /** The sheet was closed without a choice. */
    public static final int DISMISS_EVENT_MANUAL = -1;
    /** The sheet closed after an item was chosen. */
    public static final int DISMISS_EVENT_ITEM_SELECTED = 0;

    private final BottomSheetListener listener;
    private int dismissEvent = DISMISS_EVENT_MANUAL;

    BottomSheet(Context context, int style, Menu menu, BottomSheetListener listener) {
        super(context, style);
        this.listener = listener;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // Each row is a plain text view holding only the item's title. The library also shows
            // each item's icon and can lay the items out as a grid; this stub does neither.
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setPadding(48, 36, 48, 36);
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onSheetItemSelected(this, item);
                }
                dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
                dismiss();
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setOnShowListener(d -> {
            if (this.listener != null) {
                this.listener.onSheetShown(this);
            }
        });
        setOnDismissListener(d -> {
            if (this.listener != null) {
                this.listener.onSheetDismissed(this, dismissEvent);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final int style;
        private Menu menu;
        private BottomSheetListener listener;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, style, menu, listener);
            sheet.show();
            return sheet;
        }
    }
}
