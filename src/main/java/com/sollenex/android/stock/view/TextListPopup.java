/*
 * Full-width popup listing strings, with the entry at selectedIndex highlighted and check-marked,
 * plus a separate translucent mask window added through the WindowManager whenever the popup is
 * shown. The two show overrides add the mask before the popup appears, dismiss removes it before
 * closing, and a tap on the mask dismisses the popup. Row taps only report the index and text to
 * the ItemSelectListener; closing the popup and moving the highlight are left to the caller.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

import java.util.List;

public class TextListPopup extends PopupWindow
{
    protected Context context;
    private List<String> items;
    private ItemSelectListener itemSelectListener;
    private WindowManager windowManager;
    private View maskView;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Pixel height of the mask window, taken from the marginTop constructor argument and laid out
     * with Gravity.BOTTOM.
     */
    private int maskHeight = -1;
    private int selectedIndex;

    public TextListPopup(Context context, List<String> items, int selectedIndex, int marginTop)
    {
        // The RecyclerView is created as the content view here and fetched back with
        // getContentView below; the final true makes the popup focusable.
        super(new RecyclerView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.maskHeight = marginTop;
        this.selectedIndex = selectedIndex;
        this.items = items;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.pop_animation);
        adapter = new ItemAdapter();
        recyclerView = (RecyclerView) getContentView();
        recyclerView.setBackground(DisplayUtils.getAttrDrawable(R.attr.attr_bg_color, context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addDivider();

        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }

    private void addDivider() {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicHeight(1);
        drawable.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, context));
        // Left inset of 48 raw pixels, not converted from dp, so dividers start 48 px in from the
        // left and run to the right edge.
        InsetDrawable insetDrawable = new InsetDrawable(drawable, 48, 0, 0, 0);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(insetDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void showMask(IBinder windowToken)
    {
        // Prevents stacking a second mask when show is called again while one is attached.
        if (maskView != null) {
            return;
        }
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.height = maskHeight;
        layout.format = PixelFormat.TRANSLUCENT;
        layout.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // A panel window needs the token of the window it attaches to, so the anchor's or parent's
        // token is passed in.
        layout.token = windowToken;
        layout.gravity = Gravity.BOTTOM;
        maskView = new View(context);
        // ARGB colour: translucent black over whatever lies under the mask.
        maskView.setBackgroundColor(0x4C000000);
        maskView.setFitsSystemWindows(false);
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Back on the mask removes only the mask and consumes the key; the popup itself is
                // not dismissed here.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideMask();
                    return true;
                }
                return false;
            }
        });
        maskView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextListPopup.this.dismiss();
            }
        });
        windowManager.addView(maskView, layout);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity)
    {
        showMask(anchor.getWindowToken());
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        showMask(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }

    private void hideMask()
    {
        if (maskView != null) {
            // removeViewImmediate detaches the mask synchronously, and clearing the field lets the
            // next show add a new one.
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    @Override
    public void dismiss()
    {
        // PopupWindow closes itself on outside touches by calling dismiss, so the mask is removed
        // on that path too.
        hideMask();
        super.dismiss();
        // The listener is dropped on every dismiss, so a reused popup reports no selections until
        // setItemSelectListener is called again.
        itemSelectListener = null;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener)
    {
        this.itemSelectListener = itemSelectListener;
    }

    public interface ItemSelectListener
    {
        void onItemSelected(int index, String item);
    }

    private class ItemAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.company_report_forecast_popup_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Positions beyond the list are left unbound.
            if (position >= items.size()) {
                return;
            }
            TextView rootView = (TextView) holder.itemView;
            rootView.setText(items.get(position));
            final String text = items.get(position);
            rootView.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // position and text are captured at bind time, while the null check
                            // runs at click time, so a listener cleared by dismiss is not called.
                            if (itemSelectListener != null) {
                                itemSelectListener.onItemSelected(position, text);
                            }
                        }
                    }
            );
            // 选中项高亮并显示勾选图标
            if (selectedIndex == position) {
                rootView.setTextColor(rootView.getContext().getResources().getColor(R.color.blu_level3));
                rootView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_icon_check_new, 0);
            } else {
                // Both colour and icon are reset here because holders are recycled and may still
                // carry the highlight.
                rootView.setTextColor(DisplayUtils.getAttrColor(R.attr.attr_text_level1_color, rootView.getContext()));
                rootView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            public ItemHolder(View view) {
                super(view);
            }
        }
    }
}
