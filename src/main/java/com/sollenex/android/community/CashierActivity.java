package com.sollenex.android.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.temp.AppBaseActivity;

/**
 * The cashier: shows what is to be paid (a red packet's total in fen with its greeting, or a paid
 * question's amount) and pays it through Alipay. A reward comes without an amount: the user types
 * it here. The payer's screen gets "result_pay_state": true only when
 * Alipay reports the payment done ("9000").
 */
public class CashierActivity extends AppBaseActivity {

    static final String PAID = "resultStatus={9000}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_cashier_activity);
        Intent order = getIntent();
        String amount = order.hasExtra("extra_bonus_amount")
                ? NumberFormatUtil.format(order.getLongExtra("extra_bonus_amount", 0L) / 100d, 2)
                : String.valueOf(order.getStringExtra("extra_amount"));
        ((TextView) findViewById(R.id.cashier_amount)).setText(getString(R.string.cashier_amount, amount));
        if (!order.hasExtra("extra_bonus_amount") && order.getStringExtra("extra_amount") == null) {
            // The order shows once its amount is typed.
            findViewById(R.id.cashier_amount).setVisibility(View.GONE);
            findViewById(R.id.cashier_amount_input).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.cashier_order)).setText(orderInfo());
        }
        findViewById(R.id.cashier_pay).setOnClickListener(v -> pay());
    }

    /** The order as Alipay takes it: the order's kind and its figures. */
    String orderInfo() {
        Intent order = getIntent();
        String type = order.hasExtra("extra_type") ? order.getStringExtra("extra_type") : order.getStringExtra("extra_order_type");
        StringBuilder info = new StringBuilder("type=").append(type);
        if (order.hasExtra("extra_bonus_amount")) {
            info.append("&total_fee=").append(order.getLongExtra("extra_bonus_amount", 0L))
                    .append("&count=").append(order.getLongExtra("extra_bonus_number", 0L))
                    .append("&mode=").append(order.getStringExtra("extra_bonus_type"))
                    .append("&content=").append(Uri.encode(order.getStringExtra("extra_bonus_content")));
        } else {
            info.append("&amount=").append(order.getStringExtra("extra_amount"))
                    .append("&receiver=").append(order.getStringExtra("extra_receiver"));
        }
        return info.toString();
    }

    /** Alipay blocks while it pays, so it runs off the main thread. */
    private void pay() {
        EditText amountInput = (EditText) findViewById(R.id.cashier_amount_input);
        if (amountInput.getVisibility() == View.VISIBLE) {
            long fen = typedFen(amountInput.getText().toString());
            if (fen <= 0) {
                ToastUtils.show(getString(R.string.cashier_reward_missing));
                return;
            }
            getIntent().putExtra("extra_amount", String.valueOf(fen));
            ((TextView) findViewById(R.id.cashier_order)).setText(orderInfo());
        }
        findViewById(R.id.cashier_pay).setEnabled(false);
        final String info = orderInfo();
        new Thread(() -> {
            String result = new PayTask(CashierActivity.this).pay(info, true);
            runOnUiThread(() -> onPayResult(result != null && result.startsWith(PAID)));
        }).start();
    }

    /** The typed amount in yuan, as fen; 0 when nothing that reads as an amount was typed. */
    private static long typedFen(String typed) {
        try {
            return Math.round(Double.parseDouble(typed.trim()) * 100);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    void onPayResult(boolean paid) {
        if (!paid) {
            ToastUtils.show(getString(R.string.cashier_failed));
        }
        setResult(RESULT_OK, new Intent().putExtra("result_pay_state", paid));
        finish();
    }
}
