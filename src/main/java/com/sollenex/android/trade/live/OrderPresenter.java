/*
 * Keeps one mutable SimulationOrderParamsObj for a simulated order form and drives a
 * SimulateTradeView from it. Callbacks from the view write the symbol, date, action and counts
 * into orderParams. loadQuote decides whether the form is complete, refreshAccount submits it to
 * the endpoint chosen by the action, and cancelOrder posts a status text that describes it.
 * Successful quote fetches store the last StockQuote in quote, which cancelOrder reads for the
 * stock name. While the action is JOIN_SPLIT_SHARES, most changes re-run updateJoinSplitResult,
 * which fetches a share price and shows a value derived from it.
 */
package com.sollenex.android.trade.live;

import android.text.TextUtils;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.SimulateTradeContract.SimulateTradePresenter;
import com.sollenex.android.trade.contract.SimulateTradeContract.SimulateTradeView;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.model.SimulationOrderParamsObj;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class OrderPresenter implements SimulateTradePresenter {

    /**
     * Cast to BaseFragment for the quote callbacks, so it must be one.
     */
    private SimulateTradeView view;

    /**
     * The last quote that loaded successfully; it stays null until one does, and cancelOrder reads
     * quote.name without a null check.
     */
    private StockQuote quote = null;

    private SimulateAccount account;

    /**
     * Replaced by a fresh object in resetOrderParams, so every method reads the field again
     * instead of keeping a reference.
     */
    private SimulationOrderParamsObj orderParams = new SimulationOrderParamsObj();


    public OrderPresenter(SimulateTradeView view, SimulateAccount account) {
        this.view = view;
        this.account = account;
        // The account id must be a numeric string, because setAid parses it with Long.parseLong.
        if (account != null)
            setAid(account.getAid());
    }


    @Override public void start() {

    }

    @Override public void stop() {

    }

    @Override public void onAccountLoaded(SimulateAccount account) {
        this.account = account;
        // Unlike the constructor, this dereferences account without a null check.
        setAid(account.getAid());
    }

    //当成功提交一次订单功能后要重置一下orderParams
    private void resetOrderParams() {
        // A positive tid leaves the form as it is. Otherwise the stock is cleared through
        // onStockLoaded(null), which blanks the symbol and the message, and the params are rebuilt
        // keeping only action, aid and date, so another order of the same kind can be entered.
        if (orderParams.getTid() > 0) {
            return;
        }
        onStockLoaded(null, false);
        view.hideLoading();
        String action = orderParams.getAction();
        long aid = orderParams.getAid();
        String date = orderParams.getDate();
        orderParams = new SimulationOrderParamsObj();
        orderParams.setAction(action);
        orderParams.setAid(aid);
        orderParams.setDate(date);
    }

    @Override
    public void submitOrder() {
        // Despite its name, this only fetches and shows the quote for the current symbol; nothing
        // is submitted. QUERY_COMPLETE_LASTEST_PRICE is posted on both outcomes.
        if (TextUtils.isEmpty(orderParams.getSymbol())) {
            return;
        }
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchStockQuote(orderParams.getSymbol(), new ClientCallback<StockQuote>((BaseFragment) view) {
            @Override public void onFailure(SNBFClientException exception) {
                EventBus.getDefault().post("QUERY_COMPLETE_LASTEST_PRICE");
            }

            @Override public void onSuccess(StockQuote stock) {
                EventBus.getDefault().post("QUERY_COMPLETE_LASTEST_PRICE");
                if (stock == null) {
                    return;
                }
                showQuote(stock);
            }
        });
    }

    @Override
    public void loadQuote() {
        // Date and symbol are always required. BUY and SELL also need a non-empty price and an
        // amount above 0; BONUS needs at least one positive per-ten-shares value;
        // JOIN_SPLIT_SHARES needs a positive count. For example, BUY with a price set and amount 0
        // gives false. Action must be non-null once date and symbol are set, because of
        // action.equals.
        String action = orderParams.getAction();
        // 股票代码和日期
        boolean canOrder = !TextUtils.isEmpty(orderParams.getDate())
                           && !TextUtils.isEmpty(orderParams.getSymbol());

        if (canOrder) {
            if (action.equals("BUY") || action.equals("SELL")) {
                //订单价格，订单数量
                canOrder = !TextUtils.isEmpty(orderParams.getOrderPrice()) && orderParams.getOrderAmount() > 0;
            }
            else if(action.equals("BONUS")) {
                //每10股分红，每10股送股，每10股转增至少有一项大于0
                canOrder = orderParams.getTenStocksBonusDividend() > 0
                        || orderParams.getTenStocksSharesPresented() > 0
                        || orderParams.getTenStocksSharesIncrease() > 0;
            }
            else if(action.equals("JOIN_SPLIT_SHARES")) {
                canOrder = orderParams.getJoinSplitSharesCount() > 0;
            }
        }
        // Any other action needs only the date and the symbol.
        view.setLoading(canOrder);
    }


    private void showQuote(StockQuote quote) {
        this.quote = quote;
        view.showMessage(String.format("%s %s", quote.name, quote.symbol));
        view.showQuote(quote);
        view.showQuoteDetail(quote);
        // The formatted price, built from the quote's tick size and current price, is shown
        // through showWarning.
        String warning = StockTypeUtils.formatPrice(quote.tickSize, quote.current);
        view.showWarning(warning);
    }


    @Override
    public void setOrderType(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // The symbol is stored before the quote returns, so it stays set even if the fetch fails.
        orderParams.setSymbol(code);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchStockQuote(code, new ClientCallback<StockQuote>((BaseFragment) view) {
            @Override public void onFailure(SNBFClientException exception) {
                Logger.INSTANCE.debug("onErrorResponse() " + this);
            }

            @Override public void onSuccess(StockQuote stock) {
                Logger.INSTANCE.debug("onResponse() " + this + "| " + stock);
                if (stock == null) {
                    return;
                }
                // isSearch false keeps onStockLoaded from calling showStock, which would start a
                // second quote fetch through submitOrder.
                onStockLoaded(toStock(stock), false);
                showQuote(stock);
            }
        });
    }

    /**
     * Copies only symbol, name and type into the Stock.
     */
    private Stock toStock(StockQuote quote) {
        Stock stock = new Stock();
        stock.setSymbol(quote.symbol);
        stock.setName(quote.name);
        stock.setType(quote.type);
        return stock;
    }


    @Override
    public void onStockLoaded(Stock stock, boolean isSearch) {
        // A null stock or an empty symbol clears the form through showStock. A non-tradable stock
        // keeps its symbol but returns early, so the join/split value is not refreshed. A search
        // result is shown, which also fetches its quote.
        if (stock == null || TextUtils.isEmpty(stock.getSymbol())) {
            showStock(stock);
        }
        else {
            orderParams.setSymbol(stock.getSymbol());
            if (!StockTypeUtils.isTradable(stock.getType())) {
                return;
            } else {
                if (isSearch)
                    showStock(stock);
            }
        }
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            updateJoinSplitResult();  //更新合拆股当前市值
        }
    }

    @Override
    public void onStockSelected(Stock stock) {
        showStock(stock);
    }

    private void showStock(Stock stock) {
        // Clearing sets the symbol to an empty string rather than null, which the
        // TextUtils.isEmpty checks elsewhere treat the same.
        if (stock == null) {
            orderParams.setSymbol("");
            view.showMessage("");
        } else {
            view.showMessage(String.format("%s %s",stock.getName(), stock.getSymbol()));
            orderParams.setSymbol(stock.getSymbol());
            // Showing a stock always fetches its quote, which updates quote for later use by
            // cancelOrder.
            submitOrder();
        }
    }

    @Override
    public void onSideChanged(String date) {
        // The value is stored as the order date and passed to the view through showError.
        orderParams.setDate(date);
        view.showError(date);
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            updateJoinSplitResult();  //更新合拆股当前市值
        }
    }

    public void setAid(String aid) {
        // Long.parseLong throws NumberFormatException for a null or non-numeric id.
        orderParams.setAid(Long.parseLong(aid));
    }

    @Override
    public void setPrice(double price) {
        // The value goes into the join/split share count, which updateJoinSplitResult multiplies
        // or divides by.
        orderParams.setJoinSplitSharesCount(price);
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            updateJoinSplitResult();  //更新合拆股当前为，价格/数量
        }
    }

    @Override
    public void setQuantity(int quantity) {
        // The value goes into the join/split type; updateJoinSplitResult and cancelOrder read 1 as
        // a split and 2 as a merge.
        orderParams.setJoinSplitType(quantity);
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            updateJoinSplitResult();  //更新合拆股当前为，价格/数量
        }
    }

    @Override
    public void onCodeChanged(String code) {
        // Stores the action code (BUY, SELL, BONUS or JOIN_SPLIT_SHARES) and passes it to
        // showStockName.
        orderParams.setAction(code);
        view.showStockName(code);
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            updateJoinSplitResult();  //更新合拆股当前市值
        }
    }

    @Override
    public void refreshAccount() {
        if (orderParams == null) {
            return;
        }
        Map<String, String> params = orderParams.getMapParams();
        String action = orderParams.getAction();
        // The callback reads orderParams when the response arrives, so it sees any changes made
        // since the request was sent.
        HttpCallback<SimulateTransaction> callback = new HttpCallback<SimulateTransaction>() {
            @Override public void onSuccess(SimulateTransaction data) {
                view.showOrderStatus(orderParams.getAction());
                // On success the form is reset; on failure the input is cleared and orderParams is
                // kept.
                resetOrderParams();
            }

            @Override public void onFailure(SNBFClientException e) {
                view.clearInput();
                ToastUtils.showErrorToast(e, true);
            }
        };
        // Action must be non-null. Any action other than these four sends nothing, and the
        // callback never runs.
        if (action.equals("BUY") || action.equals("SELL")) {
            ApiManager.getHttpClient().submitTradeOrder(params, callback);
        } else if (action.equals("BONUS")) {
            ApiManager.getHttpClient().submitBonusOrder(params, callback);
        }else if(action.equals("JOIN_SPLIT_SHARES")) {
            ApiManager.getHttpClient().submitJoinSplitOrder(params, callback);
        }
    }


    @Override public SimulationOrderParamsObj buildOrderParams() {
        // Returns the live object, so changes made by the caller write straight into this
        // presenter's state.
        return orderParams;
    }


    @Override public SimulateAccount getAccount() {
        return account;
    }


    @Override public String getStockCode() {
        // Returns the order action; orderParams is never null in this class, so the empty-string
        // branch is not reached here.
        return orderParams == null ? "" : orderParams.getAction();
    }


    @Override public void cancelOrder() {
        // Every text branch reads quote.name, so a quote must have loaded before this is called.
        // An action matching no branch leaves content empty, and it is still posted.
        String action = orderParams.getAction();
        int type = orderParams.getJoinSplitType();
        String remark = orderParams.getRemark() == null ? "" : orderParams.getRemark();
        String content = "";
        if ("BUY".equals(action) || "SELL".equals(action)) {
            String actionStr = "BUY".equals(action) ? "买入" : "卖出";
            content = String.format("%s使用模拟盈亏以%s%s%s$%s(%s)$。%s", orderParams.getDate(),
                    orderParams.getOrderPrice(), getCurrencyName(quote), actionStr, quote.name.trim(),
                    orderParams.getSymbol().trim(), remark);
        } else if ("JOIN_SPLIT_SHARES".equals(action) && type == 2) {
            // The digits in %1s to %7s are minimum field widths, not argument indexes. Arguments
            // are used in order, so the second %4s prints the remark, and the double count prints
            // in a form such as "10.0".
            content = String.format("%1s$%2s(%3s)$合股，%4s合1。%4s", orderParams.getDate(),
                    quote.name, orderParams.getSymbol(), orderParams.getJoinSplitSharesCount(), remark);
        } else if ("JOIN_SPLIT_SHARES".equals(action) && type == 1) {
            content = String.format("%1s$%2s(%3s)$拆股，%4s拆1。%4s", orderParams.getDate(),
                    quote.name, orderParams.getSymbol(), orderParams.getJoinSplitSharesCount(), remark);
        } else if ("BONUS".equals(action)){
            content = String.format("%1s$%2s(%3s)$除权除息，每10股转增%4s股，每10股送%5s股，每10股红利%6s。%7s",
                    orderParams.getDate(), quote.name, orderParams.getSymbol(),
                    orderParams.getTenStocksSharesIncrease(), orderParams.getTenStocksSharesPresented(),
                    orderParams.getTenStocksBonusDividend(), remark);
        }
        // Both callbacks are empty, so the view learns nothing of whether the post succeeded.
        ApiManager.getHttpClient().postStatus(null, content, "S4hjLsK4Iv", null, null, new HttpCallback<Status>() {


            @Override
            public void onFailure(SNBFClientException e) {
                //Empty
            }

            @Override
            public void onSuccess(Status data) {
                //Empty
            }
        });
    }


    private String getCurrencyName(StockQuote quote) {
        // CNY, USD and HKD each map to their own string; a null quote or any other currency falls
        // back to the RMB yuan string.
        String c = quote != null ? quote.currency : "CNY";
        return "CNY".equals(c)
                ? ResourceUtils.getString(R.string.trade_currency_rmb_yuan) : "USD".equals(c)
                ? ResourceUtils.getString(R.string.trade_currency_usd) : "HKD".equals(c)
                ? ResourceUtils.getString(R.string.trade_currency_hkd) : ResourceUtils.getString(R.string.trade_currency_rmb_yuan);
    }


    private void updateJoinSplitResult() {
        // Shows 0.0 instead of requesting while the date, symbol, account id or a positive count
        // is missing.
        if (TextUtils.isEmpty(orderParams.getDate()) || TextUtils.isEmpty(orderParams.getSymbol())
                || orderParams.getAid() == 0
                || orderParams.getJoinSplitSharesCount() <= 0) {
            view.showPrice(0.0);
        } else {
            ApiManager.getHttpClient().fetchSharePrice(
                    String.valueOf(orderParams.getAid()),
                    orderParams.getDate(),
                    orderParams.getSymbol(),
                    new HttpCallback<Double>() {
                        @Override //成功
                        public void onSuccess(Double data) {
                            double resultPrice = 0d;
                            double splitCount = orderParams.getJoinSplitSharesCount();
                            if (orderParams.getJoinSplitType() == 1) {  //拆股
                                // For example, a price of 4.0 with a count of 2 shows 8.0 for type
                                // 1 and 2.0 for any other type. The count is read again here
                                // rather than taken from the request.
                                resultPrice = data * splitCount;  //合拆股总市值=标的当前市值*合拆股数量

                            } else {  //合股
                                resultPrice = data / splitCount;  //合拆股总市值=标的当前市值/合拆股数量
                            }
                            view.showPrice(resultPrice);
                        }

                        @Override //失败
                        public void onFailure(SNBFClientException e) {
                            ToastUtils.showError(e);
                        }
                    });
        }
    }
}
