/*
 * Lists the trade account's bank transfer records. onViewCreated builds an adapter that inflates
 * and binds each row itself, attaches it with an empty view, and calls refresh. refresh fetches
 * the records with getBankTransferRecords and refills the adapter, and bindRecord turns one JSON
 * record into direction, amount and time texts. refresh can be called again later to reload, and
 * it does nothing until the account and the adapter both exist.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.BaseFragment;

import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * The account's bank transfers, newest first: in or out (action 1 or 2), the amount and when.
 */
public class TransferRecordFragment extends BaseFragment {

    private TradeAccount account;
    private ArrayAdapter<JsonObject> adapter;

    public static TransferRecordFragment newInstance(TradeAccount account, BankInfo bankInfo) {
        TransferRecordFragment fragment = new TransferRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_trade_account", account);
        bundle.putParcelable("arg_bank_info", bankInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getArguments().getParcelable("arg_trade_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_record, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The resource id 0 is never inflated because getView is overridden; rows come from
        // trade_transfer_record_item, reusing convertView when the list offers one.
        adapter = new ArrayAdapter<JsonObject>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                        .inflate(R.layout.trade_transfer_record_item, parent, false);
                bindRecord(row, getItem(position));
                return row;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.transfer_record_list);
        // The ListView shows the empty view by itself while the adapter holds no records.
        list.setEmptyView(view.findViewById(R.id.transfer_record_empty));
        list.setAdapter(adapter);
        refresh();
    }

    public void refresh() {
        // Guards calls made before onCreate or onViewCreated, or when the account argument was
        // missing.
        if (account == null || adapter == null) {
            return;
        }
        ApiManager.getHttpClient().getBankTransferRecords(account.getTid(), account.getAid(), new ClientCallback<JsonArray>(this) {
            @Override
            public void onResponse(JsonArray records) {
                // Clearing first keeps repeated refreshes from duplicating rows.
                adapter.clear();
                // Walks the array from its last element to its first, so records [a, b, c] are
                // listed c, b, a.
                for (int i = records.size() - 1; i >= 0; i--) {
                    adapter.add(records.get(i).getAsJsonObject());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }
        });
    }

    /** A transfer as it was submitted: its action, amount and the time the server took it. */
    private void bindRecord(View row, JsonObject record) {
        // The direction is read from the stockCode field: "1" is a transfer in, and any other
        // value or a missing field shows as out.
        boolean in = "1".equals(text(record.get("stockCode")));
        ((TextView) row.findViewById(R.id.transfer_record_type)).setText(in ? R.string.bank_transfer_in : R.string.bank_transfer_out);
        // The amount comes from the price field, with two decimals and a dot under Locale.US, so
        // 1234.5 shows as 1234.50; a missing field shows --.
        JsonElement amount = record.get("price");
        ((TextView) row.findViewById(R.id.transfer_record_amount)).setText(amount == null ? "--"
                : String.format(Locale.US, "%.2f", amount.getAsDouble()));
        // createdAtMillis is taken as epoch milliseconds; a missing field leaves the time blank.
        JsonElement time = record.get("createdAtMillis");
        ((TextView) row.findViewById(R.id.transfer_record_time)).setText(time == null ? ""
                : DateUtils.format(new Date(time.getAsLong()), "yyyy-MM-dd HH:mm"));
    }

    /**
     * Treats a missing field and a JSON null alike by returning null, so the equals test in
     * bindRecord cannot throw on either.
     */
    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
