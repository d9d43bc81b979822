package com.sollenex.android.common;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * What to check when the timeline can't load: the help text, under the screen's title.
 */
public class NetworkHelpActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.timeline_network_help_title);
        setContentView(R.layout.activity_network_help);
    }
}
