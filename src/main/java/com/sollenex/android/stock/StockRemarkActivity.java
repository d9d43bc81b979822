/*
 * Lets the user edit a stock's note of up to MAX_LENGTH characters and save it. start packs the
 * symbol, name and current note into the intent, and onCreate reads them back to title the screen
 * and fill the field. A "length/limit" counter stays current while the user types. save sends the
 * trimmed note through the HTTP client. On success the same symbol and note go out both as a local
 * broadcast of ACTION_REMARK_CHANGED and as the activity result before the screen closes; on
 * failure the screen stays open with the text intact.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuoteV4;

/**
 * Edits the note that the user keeps on one stock of the portfolio. Saving sends it to the server,
 * tells the open lists by a local broadcast and closes the screen.
 */
public class StockRemarkActivity extends AppBaseActivity {

    /**
     * Receivers filter local broadcasts on this action and read EXTRA_SYMBOL and EXTRA_REMARK from
     * them; the activity result carries the same two extras.
     */
    public static final String ACTION_REMARK_CHANGED = "com.sollenex.android.action_STATUS_REMARK_SAVE";
    public static final String EXTRA_SYMBOL = "extra_symbol";
    public static final String EXTRA_REMARK = "extra_remark";
    private static final String EXTRA_NAME = "extra_name";
    static final int MAX_LENGTH = 50;

    private String symbol;
    private EditText remarkInput;
    private TextView countView;

    /**
     * Does nothing when the context or the stock is null; a null remark opens an empty field.
     */
    public static void start(Context context, String remark, StockQuoteV4 stock) {
        if (context == null || stock == null) {
            return;
        }
        Intent intent = new Intent(context, StockRemarkActivity.class);
        intent.putExtra(EXTRA_SYMBOL, stock.getSymbol());
        intent.putExtra(EXTRA_NAME, stock.getName());
        intent.putExtra(EXTRA_REMARK, remark);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_remark);
        symbol = getIntent().getStringExtra(EXTRA_SYMBOL);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        // The stock's name is shown when present; an empty or missing name falls back to the
        // symbol.
        setTitle(getString(R.string.stock_remark_title, TextUtils.isEmpty(name) ? symbol : name));

        remarkInput = (EditText) findViewById(R.id.stock_remark_input);
        countView = (TextView) findViewById(R.id.stock_remark_count);
        // The length filter stops typing past MAX_LENGTH characters, so the counter does not go
        // beyond the limit while typing.
        remarkInput.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(MAX_LENGTH)});
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount();
            }
        });
        // Setting the text fires the watcher; the cursor is then moved to the end so new typing
        // appends to the note.
        String remark = getIntent().getStringExtra(EXTRA_REMARK);
        if (remark != null) {
            remarkInput.setText(remark);
            remarkInput.setSelection(remarkInput.length());
        }
        // Needed here because with no incoming note the watcher never fires, and the counter must
        // still read "0/50".
        showCount();
        findViewById(R.id.stock_remark_save).setOnClickListener(v -> save());
    }

    private void showCount() {
        // Shows characters typed against the limit: 12 characters give "12/50".
        countView.setText(remarkInput.length() + "/" + MAX_LENGTH);
    }

    private void save() {
        // Trimming means a note of only spaces is sent as an empty string, and this trimmed value
        // is what the broadcast and the result carry.
        final String remark = remarkInput.getText().toString().trim();
        showRequestingDialog();
        ApiManager.getHttpClient().updateStockRemark(symbol, remark, new ClientCallback<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject result) {
                dismissDialog();
                // Sent before finishing so list screens that are already open can update the note.
                LocalBroadcastManager.getInstance(StockRemarkActivity.this).sendBroadcast(
                        new Intent(ACTION_REMARK_CHANGED).putExtra(EXTRA_SYMBOL, symbol).putExtra(EXTRA_REMARK, remark));
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SYMBOL, symbol).putExtra(EXTRA_REMARK, remark));
                ToastUtils.show(R.string.stock_remark_saved);
                finish();
            }

            @Override
            public void onError(SNBFClientException error) {
                // The dialog is closed and the error shown, but the screen stays so the user can
                // try again.
                dismissDialog();
                ToastUtils.showError(error);
            }
        });
    }
}
