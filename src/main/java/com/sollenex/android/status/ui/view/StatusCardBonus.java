package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.community.model.Status;

import java.util.Locale;

/**
 * Under a status that gives out a bonus: whose bonus it is, its amount and how many have got it.
 */
public class StatusCardBonus extends StatusCardView {

    private static final int BONUS_COLOR = Color.rgb(0xE6, 0x7E, 0x22);
    private final TextView textView;

    public StatusCardBonus(Context context) {
        this(context, null);
    }

    public StatusCardBonus(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = addText(13, BONUS_COLOR, 1);
    }

    /**
     * The status must have a user; its screen name leads the line.
     */
    public void bind(Status status) {
        textView.setText(String.format(Locale.CHINA, "%s的红包 %d元 · %d人已领",
                status.getUser().getScreenName(), status.getRewardAmount(), status.getRewardUserCount()));
    }
}
