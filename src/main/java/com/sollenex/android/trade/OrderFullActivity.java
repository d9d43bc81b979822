package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.fragment.OrderCoreFragment;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

/**
 * The full order screen: the order form of one stock with the account chosen for it, carrying on
 * the direction, price, quantity and position ratio of the panel it was opened from. Without the
 * stock's trade info it loads it from the server first.
 */
public class OrderFullActivity extends AppBaseActivity {

    static final String EXTRA_QUOTE = "extra_quote";
    static final String EXTRA_STOCK_INFO = "extra_trade_stock_info";
    static final String EXTRA_DIRECTION = "extra_direction";
    static final String EXTRA_PRICE = "extra_price";
    static final String EXTRA_AMOUNT = "extra_amount";
    static final String EXTRA_POSITION_RATIO = "extra_position_ratio";
    private static final String FRAGMENT_TAG = "order_full_fragment";

    public static Intent newIntent(Context context, StockQuote quote, TradableStockInfo stockInfo, String direction,
                                   String price, String amount, int positionRatio) {
        Intent intent = new Intent(context, OrderFullActivity.class);
        intent.putExtra(EXTRA_QUOTE, quote);
        intent.putExtra(EXTRA_STOCK_INFO, stockInfo);
        intent.putExtra(EXTRA_DIRECTION, direction);
        intent.putExtra(EXTRA_PRICE, price);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_POSITION_RATIO, positionRatio);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_full);

        StockQuote quote = getIntent().getParcelableExtra(EXTRA_QUOTE);
        String direction = getIntent().getStringExtra(EXTRA_DIRECTION);
        setTitle(getString("SELL".equals(direction) ? R.string.trans_type_sale_out : R.string.trans_type_buy_in)
                + (quote == null || TextUtils.isEmpty(quote.getSymbol()) ? "" : " " + quote.getSymbol()));
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) != null) {
            return;
        }
        TradableStockInfo stockInfo = getIntent().getParcelableExtra(EXTRA_STOCK_INFO);
        if (stockInfo != null || quote == null || TextUtils.isEmpty(quote.getSymbol())) {
            showOrderForm(stockInfo);
            return;
        }
        ApiManager.getHttpClient().getTradableInfo(TradeHelper2.getCurrentTid(), quote.getSymbol(),
                new ClientCallback<TradableStockInfo>(this) {
                    @Override
                    public void onResponse(TradableStockInfo info) {
                        showOrderForm(info != null && info.getStock() != null ? info : null);
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtils.showToast(error);
                        showOrderForm(null);
                    }
                });
    }

    /** The form, with the account the user trades this stock with (none when the user has none for it). */
    private void showOrderForm(TradableStockInfo stockInfo) {
        Bundle args = new Bundle();
        args.putString("arg_direction", getIntent().getStringExtra(EXTRA_DIRECTION));
        args.putString("arg_price", getIntent().getStringExtra(EXTRA_PRICE));
        args.putString("arg_amount", getIntent().getStringExtra(EXTRA_AMOUNT));
        args.putBoolean("arg_is_lite", false);
        if (stockInfo != null) {
            args.putParcelable("arg_trade_stock_info", stockInfo);
            TradeAccount account = TradeHelper2.getDefaultAccount(TradeHelper2.getSupportedAids(stockInfo));
            if (account != null) {
                args.putParcelable("arg_tradeaccount", account);
            }
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.order_full_container, OrderCoreFragment.newInstance(args), FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * A button of the form's Stock Connect privilege notice: without the privilege this account
     * can't trade the stock here, so the screen closes (the help page opens for the "open" button).
     */
    public void onDialogButtonClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        OrderCoreFragment fragment = (OrderCoreFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
