/*
 * Lists the articles of one author's column. Every row shows that article's title and summary,
 * plus the name of the single author given at construction. Callers fill the list through getData
 * and must then call notifyDataSetChanged.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;

/**
 * The articles of an author's column: each row shows the title, the summary and the author.
 */
public class OriginalColumnAdapter extends BaseAdapter {

    private final Context context;
    private final User author;
    /**
     * The list is never replaced, only changed in place through getData.
     */
    private final ArrayList<PublicTimelineStatus> data = new ArrayList<>();

    public OriginalColumnAdapter(Context context, User author) {
        this.context = context;
        this.author = author;
    }

    public ArrayList<PublicTimelineStatus> getData() {
        // Returns the live list, not a copy; changes show only after notifyDataSetChanged.
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the status id.
        return data.get(position).getStatusId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.original_column_item, parent, false);
        }
        PublicTimelineStatus status = data.get(position);
        ((TextView) convertView.findViewById(R.id.original_item_title)).setText(status.getTitle());
        ((TextView) convertView.findViewById(R.id.original_item_text)).setText(status.getDescription());
        ((TextView) convertView.findViewById(R.id.original_item_author)).setText(author.getScreenName());
        return convertView;
    }
}
