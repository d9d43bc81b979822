/*
 * Builds the content of a choice list in code: a vertical LinearLayout holding a ListView of menu
 * entries, a one-pixel divider and a centered cancel label. The inner ItemAdapter reads the same
 * items list the outer class holds, so that list decides what the ListView shows. Tapping an entry
 * reports its id through the FloatingActionMenu listener type and then dismisses popupWindow.
 * Tapping cancel only dismisses it, so popupWindow has to hold a window before either tap happens.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.utils.DisplayHelper;

import java.util.ArrayList;

public class FloatPopWindow {

    private ArrayList<MenuItem2> items = new ArrayList<>();
    private PopupWindow popupWindow;
    private FloatingActionMenu.OnMenuItemSelectedListener itemSelectedListener;
    private ItemAdapter adapter;
    private Context context;
    private float alpha = 1;
    private int dividerColor;
    private TextView cancelView;
    private LinearLayout container;
    ListView listView;
    View divider;

    public FloatPopWindow(Context context) {
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        // Converted once from 16dp and used only as the list's left inset, so rows are indented
        // while the divider and cancel label span the full width.
        final int padding = (int) DisplayHelper.dpToPx(context, 16);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setPadding(padding, 0, 0, 0);
        // With the ListView's own dividers removed, the single View added below is the only
        // separator, placed between the list and the cancel label.
        listView.setDivider(null);
        container.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        container.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        cancelView = createCancelView();
        container.addView(cancelView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; with none set, a tap on an entry still closes the
                // window.
                if (itemSelectedListener != null) {
                    itemSelectedListener.onMenuItemSelected(view, adapter.getItemAt(position).id);
                }
                popupWindow.dismiss();
            }
        });
    }

    private TextView createCancelView() {
        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.common_cancel));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight((int) DisplayHelper.dpToPx(context, 54));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return textView;
    }

    /**
     * The adapter uses the position itself as the item id, and getCount returns 0 when the list
     * reference is null.
     */
    protected class ItemAdapter extends BaseAdapter {
        private int textColor;

        /**
         * Initialized from the outer field, so the adapter and FloatPopWindow share one list
         * object.
         */
        private ArrayList<MenuItem2> items = FloatPopWindow.this.items;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public MenuItem2 getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call and convertView is not reused. Each row gets a
            // 56dp minimum height, 4dp side padding, the item's icon on the left with 10dp
            // spacing, and 18dp text in textColor.
            View view = new TextView(context);

            TextView textView = (TextView) view;
            textView.setMinimumHeight((int) DisplayHelper.dpToPx(context, 56));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding((int) DisplayHelper.dpToPx(context, 4), 0, (int) DisplayHelper.dpToPx(context, 4), 0);
            // Reads the outer list directly rather than the adapter's field; both name the same
            // list as long as neither field is reassigned.
            textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(FloatPopWindow.this.items.get(position).iconRes), null, null, null);
            textView.setCompoundDrawablePadding((int) DisplayHelper.dpToPx(context, 10));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setText(FloatPopWindow.this.items.get(position).text);
            textView.setTextColor(textColor);
            return view;
        }
    }

    /**
     * Holds one entry: id is what the selection listener receives, text is the row label, and
     * iconRes is a drawable resource loaded in getView.
     */
    private class MenuItem2 {
        private int id;
        private String text;
        private int iconRes;
    }
}
