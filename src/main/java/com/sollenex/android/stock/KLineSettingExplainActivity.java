/*
 * Reads the indicator type from the intent and picks a title and a body text from string
 * resources, both chosen by the same flag.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.temp.AppBaseActivity;

/**
 * Explains a chart setting ("extra_kline_indicator_type": "qk" the quick indicators; others the
 * general note).
 */
public class KLineSettingExplainActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kline_setting_explain);
        String type = getIntent().getStringExtra("extra_kline_indicator_type");
        // Calling equals on the literal makes a missing extra count as not "qk", so the general
        // texts appear.
        boolean qk = "qk".equals(type);
        setTitle(qk ? R.string.kline_explain_qk_title : R.string.kline_explain_title);
        ((TextView) findViewById(R.id.kline_explain_text)).setText(qk ? R.string.kline_explain_qk : R.string.kline_explain_general);
    }
}
