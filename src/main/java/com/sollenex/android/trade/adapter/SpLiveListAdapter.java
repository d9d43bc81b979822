/*
 * Binds live-room statuses to rows inflated from a single item layout, reusing a recycled row when
 * the list offers one. Every row writes the author's screen name, the time formatted as HH:mm:ss,
 * and the content rendered from HTML. All rows share one click listener.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.trade.model.SpLiveStatus;

import java.util.ArrayList;

/**
 * Rows of the live room, oldest first: who wrote the message, when, and its text.
 */
public class SpLiveListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 before any setData.
     */
    private ArrayList<SpLiveStatus> statuses = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public SpLiveListAdapter(Context context) {
        this.context = context;
    }

    /** The list itself is kept, so callers may add to what getData gives. */
    public void setData(ArrayList<SpLiveStatus> data) {
        // Null becomes a new empty list. Any other list is held by reference, so items a caller
        // adds through getData appear once notifyDataSetChanged runs again.
        statuses = data != null ? data : new ArrayList<SpLiveStatus>();
        notifyDataSetChanged();
    }

    public ArrayList<SpLiveStatus> getData() {
        return statuses;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return statuses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field is rewritten below, with empty text when the user or date is missing, so a
        // recycled row keeps nothing from its last status.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.trade_sp_live_item, parent, false);
        SpLiveStatus status = statuses.get(position);
        ((TextView) view.findViewById(R.id.user_name)).setText(
                status.getUser() != null ? status.getUser().getScreenName() : "");
        ((TextView) view.findViewById(R.id.occur_time)).setText(
                status.getDate() != null ? DateUtils.format(status.getDate(), "HH:mm:ss") : "");
        ((TextView) view.findViewById(R.id.content)).setText(SNBHtmlUtil.fromHtml(status.getContent(), context, false));
        // Set on every bind, so a listener changed after rows were shown reaches each row as it is
        // bound again.
        view.setOnClickListener(itemClickListener);
        return view;
    }
}
