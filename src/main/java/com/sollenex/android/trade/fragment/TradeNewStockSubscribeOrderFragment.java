/*
 * Reads the trade account and the stock from the arguments, shows the stock's name, code and issue
 * price, and prefills the quantity. The subscribe button sends one limit buy at the issue price
 * through subscribeNewStocks, with the write token LoginRouter keeps for the account's aid. On
 * success every result in the answer becomes a SubscribableStock row for
 * NewStockSubscribeResultFragment, and this screen closes. On failure an error toast shows and the
 * form stays for another try.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Subscribes one new stock or bond: a buy at the issue price of the quantity typed, at first the
 * most the market's limit (arg_market_limit, stocks only) and the issue allow; the server's
 * answer shows on the result screen.
 */
public class TradeNewStockSubscribeOrderFragment extends BaseFragment {

    private TradeAccount account;
    private SubscribableStock stock;
    /**
     * Set in onViewCreated; submit reads the quantity typed here.
     */
    private EditText amountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present, since onViewCreated reads the stock without a null check.
        account = getArguments().getParcelable("extra_trade_account");
        stock = getArguments().getParcelable("arg_subscribable_stock");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_new_stock_subscribe_order, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.subscribable_name)).setText(stock.getName());
        ((TextView) view.findViewById(R.id.subscribable_code)).setText(stock.getOnlSubcode());
        ((TextView) view.findViewById(R.id.subscribable_price)).setText(TradeHelper2.formatPrice(stock.getIssPrice()));
        // A null issue maximum counts as 0. With a maximum of 10000 and a market limit of 5000,
        // the field starts at 5000; with no maximum it starts at 0 whatever the limit.
        int max = stock.getOnlSubMaxqty() == null ? 0 : stock.getOnlSubMaxqty().intValue();
        // containsKey is checked because getInt gives 0 for a missing key, which would cap every
        // quantity at 0.
        if (getArguments().containsKey("arg_market_limit")) {
            max = Math.min(max, getArguments().getInt("arg_market_limit"));
        }
        amountView = (EditText) view.findViewById(R.id.subscribe_amount);
        amountView.setText(String.valueOf(max));
        view.findViewById(R.id.subscribe_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String amount = amountView.getText().toString();
        // Empty input sends nothing; any other text goes to the server as typed, unchecked here.
        if (TextUtils.isEmpty(amount)) {
            return;
        }
        NewStockSubscribeFragment.OrderRequest order = new NewStockSubscribeFragment.OrderRequest();
        order.sname = stock.getName();
        order.action = "BUY";
        order.scode = stock.getOnlSubcode();
        order.exchange = stock.getExchange();
        // A null issue price is sent as "0".
        order.price = stock.getIssPrice() == null ? "0" : String.valueOf(stock.getIssPrice());
        order.amount = amount;
        order.otype = "LMT";
        // The body is a JSON array holding this single order.
        String requestBody = GsonProvider.getGson().toJson(Collections.singletonList(order));
        ApiManager.getHttpClient().subscribeNewStocks(account.getTid(), account.getAid(),
                LoginRouter.getInstance().getAccount(account.getAid()).getWriteToken(), requestBody,
                new ClientCallback<JsonArray>(this) {
                    @Override
                    public void onResponse(JsonArray results) {
                        ArrayList<SubscribableStock> stocks = new ArrayList<>();
                        // Each result must carry sname, scode, result_code and msg: a missing key
                        // makes get return null and the getAsString call throw. A result_code of
                        // exactly "60000" marks the row as succeeded, and msg is kept either way.
                        for (int i = 0; i < results.size(); i++) {
                            JsonObject result = results.get(i).getAsJsonObject();
                            SubscribableStock row = new SubscribableStock();
                            row.setName(result.get("sname").getAsString());
                            row.setOnlSubcode(result.get("scode").getAsString());
                            row.setDelegateSucceed("60000".equals(result.get("result_code").getAsString()));
                            row.setDelegateFailedMessage(result.get("msg").getAsString());
                            stocks.add(row);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("arg_subscribable_stocks", stocks);
                        startActivity(SingleFragmentActivity.createIntent(getContext(), NewStockSubscribeResultFragment.class, bundle));
                        // Finishing the host activity keeps Back from returning to the order form
                        // once the results are shown.
                        getActivity().finish();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }
                });
    }
}
