package com.sollenex.android.community.widget;

import android.os.Bundle;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.temp.AppBaseActivity;

/**
 * The outcome of a money action on a status: "extra_from" 1 is a paid question answered with the
 * red packet refused, whose "extra_amount" (in fen) goes back to the asker.
 */
public class CommonActionResultActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_common_action_result);
        long amount = getIntent().getLongExtra("extra_amount", 0L);
        int from = getIntent().getIntExtra("extra_from", 0);
        TextView message = (TextView) findViewById(R.id.action_result_text);
        if (from == 1) {
            message.setText(getString(R.string.action_result_refunded, NumberFormatUtil.format(amount / 100f)));
        } else {
            message.setText(R.string.operation_success);
        }
        findViewById(R.id.action_result_done).setOnClickListener(v -> finish());
    }
}
