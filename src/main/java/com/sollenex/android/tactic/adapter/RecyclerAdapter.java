package com.sollenex.android.tactic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

/**
 * Base of the app's RecyclerView adapters: keeps the context they were made with and an inflater
 * for their rows.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    /** The same context, under the name that some adapters use. */
    protected Context context;
    protected LayoutInflater mLayoutInflater;

    public RecyclerAdapter(Context context) {
        mContext = context;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }
}
