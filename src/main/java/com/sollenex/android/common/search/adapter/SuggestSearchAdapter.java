/*
 * Lists search suggestion strings and highlights the current keyword inside each one; with no
 * keyword the text is shown plain. The keyword is read at bind time, so after setKeyword, rows
 * already on screen need a refresh to show the new highlighting.
 */
package com.sollenex.android.common.search.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

/**
 * @FILELocation com.sollenex.android.common.search.adapter.SuggestSearchAdapter
 */
public class SuggestSearchAdapter extends BaseQuickAdapter<String, SuggestSearchAdapter.ViewHolder> {

    private String keyword;

    public SuggestSearchAdapter(String keyword) {
        super(R.layout.item_search_suggest);
        this.keyword = keyword;
    }

    @Override
    protected void convert(ViewHolder holder, String data) {
        bindSuggest(holder,data);
    }


    protected void bindSuggest (ViewHolder holder, final String kw){
        Spanned shortName;
        // A null keyword and an empty keyword both fall to plain text, since TextUtils.isEmpty
        // treats them alike.
        if (!TextUtils.isEmpty(keyword)) {
            shortName = DisplayUtils.highlight(kw, keyword);
        } else {
            shortName = new SpannableString(kw);
        }
        holder.nameView.setText(shortName);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    public static class ViewHolder extends BaseViewHolder {
        TextView nameView;
        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
