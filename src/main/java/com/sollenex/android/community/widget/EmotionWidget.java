/*
 * Builds a six-column grid whose cells are the emotion codes followed by one delete cell. A tap on
 * a cell becomes a call on the listener: the code for an emotion cell, onDeleteClick for the last
 * cell. Taps made before a listener is set are dropped.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The editor's emotion panel: a grid of emotion codes ("[微笑]"), inserted as typed text, with a
 * delete key as the last cell.
 */
public class EmotionWidget extends LinearLayout {

    public interface EmotionClickListener {
        void onEmotionClick(String emotion);

        void onDeleteClick();
    }

    static final String[] EMOTIONS = {"[微笑]", "[大笑]", "[哭泣]", "[生气]", "[赞]", "[握手]", "[加油]",
            "[疑问]", "[害羞]", "[可怜]", "[惊讶]", "[胜利]", "[买入]", "[卖出]", "[涨]", "[跌]", "[献花]"};
    static final String DELETE = "⌫";

    private EmotionClickListener listener;

    public EmotionWidget(Context context) {
        this(context, null);
    }

    public EmotionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        GridView grid = new GridView(context);
        // With 17 emotions plus the delete key there are 18 cells, which make three full rows of
        // six.
        grid.setNumColumns(6);
        // The array is one slot longer than EMOTIONS so the delete key sits after the last code,
        // and each cell position equals its EMOTIONS index.
        String[] cells = new String[EMOTIONS.length + 1];
        System.arraycopy(EMOTIONS, 0, cells, 0, EMOTIONS.length);
        cells[EMOTIONS.length] = DELETE;
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cells) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                // Centres the text of the platform's single-line list item; it is set again on
                // every call, so recycled cells stay centred too.
                cell.setGravity(Gravity.CENTER);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> onCellClick(position));
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void onCellClick(int position) {
        if (listener == null) {
            return;
        }
        // Any position from EMOTIONS.length on is the delete cell; with 17 codes, position 17
        // deletes.
        if (position < EMOTIONS.length) {
            listener.onEmotionClick(EMOTIONS[position]);
        } else {
            listener.onDeleteClick();
        }
    }

    public void setEmotionClickListener(EmotionClickListener listener) {
        this.listener = listener;
    }
}
