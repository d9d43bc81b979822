package com.sollenex.android.common;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.temp.AppBaseActivity;

/**
 * What to check when the timeline can't load: the help text, under the screen's title.
 */
public class NetworkHelpActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.timeline_network_help_title);
        TextView text = new TextView(this);
        int pad = DisplayUtils.dipToPx(this, 16);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.timeline_network_help);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
