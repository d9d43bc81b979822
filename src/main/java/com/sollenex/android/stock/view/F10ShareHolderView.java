package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;

/**
 * An A-share's top holders as a table (holder, shares, ratio); the preview shows ten rows, the
 * full list all of them.
 */
public class F10ShareHolderView extends CommonInfoListView {

    private static final int PREVIEW_ROWS = 10;

    public F10ShareHolderView(Context context) {
        super(context);
    }

    public F10ShareHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the model's holders; flag names the list ("type_circula" or "type_top10"). */
    public void setData(HSF10ShareHolderModel model, String flag, boolean preview) {
        setTitles(getResources().getStringArray(TextUtils.equals(flag, "type_circula")
                ? R.array.f10_share_holder_circula_titles : R.array.f10_share_holder_top10_titles));
        if (model == null || model.items == null) {
            setData(new CharSequence[0][]);
            return;
        }
        int size = preview ? Math.min(PREVIEW_ROWS, model.items.size()) : model.items.size();
        CharSequence[][] rows = new CharSequence[size][];
        for (int i = 0; i < size; i++) {
            HSF10ShareHolderModel.Item item = model.items.get(i);
            rows[i] = new CharSequence[]{orDash(item.holder_name), orDash(item.held_num), orDash(item.held_ratio)};
        }
        setData(rows);
    }

    private static CharSequence orDash(String text) {
        return TextUtils.isEmpty(text) ? "--" : text;
    }
}
