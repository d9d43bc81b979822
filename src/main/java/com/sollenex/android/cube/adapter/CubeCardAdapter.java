/*
 * Binds each cube to a card row with its name, its recommendation reason and a follow button whose
 * text reflects the cube's following flag. Tapping the button hands that cube to the listener
 * given at construction.
 */
package com.sollenex.android.cube.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.cube.model.Cube;

/**
 * Cube cards: the cube's name, why it is recommended, and its follow button.
 */
public class CubeCardAdapter extends BaseGroupAdapter<Cube> {

    /** Told when a card's follow button is tapped. */
    public interface CardListener {
        void onFollowClick(Cube cube);
    }

    private final CardListener listener;

    public CubeCardAdapter(Context context, CardListener listener) {
        super(context, R.layout.special_section_row);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies the row, reused or new, so the texts and the click handler are
        // set again for the current cube each time.
        convertView = super.getView(position, convertView, parent);
        final Cube cube = getItem(position);
        ((TextView) convertView.findViewById(R.id.special_row_name)).setText(cube.getName());
        ((TextView) convertView.findViewById(R.id.special_row_desc)).setText(cube.getRecommendReason());
        TextView action = convertView.findViewById(R.id.special_row_action);
        // The text only reflects the flag; this adapter never changes it.
        action.setText(cube.isFollowing() ? R.string.special_followed : R.string.special_follow);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFollowClick(cube);
            }
        });
        return convertView;
    }
}
