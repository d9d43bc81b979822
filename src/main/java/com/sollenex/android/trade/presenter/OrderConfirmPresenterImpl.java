package com.sollenex.android.trade.presenter;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.OrderSubmitPresenter;
import com.sollenex.android.trade.contract.OrderConfirmContract;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The order form's rules: the total of the order, what the account may trade (from the account's
 * condition that the server gives: its available balance and the shares it may sell), the
 * quantity a position ratio comes to, and the checks an order passes before it is sent. The order
 * itself goes through {@link OrderSubmitPresenter}: fee, confirmation, the account's verification
 * and placing it at the server.
 */
public class OrderConfirmPresenterImpl implements OrderConfirmContract.OrderConfirmPresenter {

    /** Shares in one lot where the stock names none. */
    static final int DEFAULT_LOT = 100;

    private final OrderConfirmContract.OrderConfirmView view;
    private final boolean isLite;
    private final List<HttpRequest<?>> requests = new ArrayList<>();
    private String direction;
    private TradeAccount account;
    private TradeAccount.HKTradeableAccount hkAccount;
    private TradableStockInfo stockInfo;
    private StockQuote quote;
    private OrderCondition condition;
    private String priceType = "LMT";
    private double price;
    private int quantity;

    public OrderConfirmPresenterImpl(OrderConfirmContract.OrderConfirmView view, String direction, boolean isLite) {
        this.view = view;
        this.direction = direction;
        this.isLite = isLite;
    }

    @Override
    public void start() {
        loadAccount();
    }

    @Override
    public void stop() {
        for (HttpRequest<?> request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    @Override
    public void setPrice(double price) {
        this.price = price;
        showMaxAmount();
        showTotal();
    }

    /** The order type: LMT, MKT or another code of the stock's order types. */
    @Override
    public void setStockCode(String priceType) {
        this.priceType = priceType;
        showMaxAmount();
        showTotal();
    }

    @Override
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        showTotal();
    }

    @Override
    public boolean isOrderValid() {
        return checkOrder() == 0;
    }

    /** The form is complete: an account, a stock, a quantity and, but for market orders, a price. */
    @Override
    public boolean canSubmit() {
        return account != null && stockInfo != null && quantity > 0 && (isMarketOrder() || price > 0);
    }

    /** Loads what the account may trade in the stock. */
    @Override
    public void loadAccount() {
        if (account == null || stockInfo == null || stockInfo.getStock() == null) {
            return;
        }
        final String symbol = stockInfo.getStock().getSymbol();
        keep(ApiManager.getHttpClient().getOrderCondition(account.getTid(), account.getAid(), symbol,
                new ClientCallback<OrderCondition>(owner()) {
                    @Override
                    public void onResponse(OrderCondition response) {
                        if (stockInfo == null || !symbol.equals(stockInfo.getStock().getSymbol())) {
                            return;
                        }
                        condition = response;
                        showMaxAmount();
                        showTotal();
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtils.showToast(error);
                    }
                }));
    }

    /** Shows the order's total again, after a key or a step changed the form. */
    @Override
    public void submitOrder() {
        showTotal();
    }

    /**
     * Fills the quantity for a position ratio (1 all, 2 a half, 3 a third, 4 a quarter) of what
     * the account may trade, in whole lots.
     */
    @Override
    public void setMaxQuantity(int ratioType) {
        if (ratioType < 1) {
            return;
        }
        int ratioQuantity = quantityForRatio(ratioType);
        view.showStockCode(String.valueOf(ratioQuantity));
        quantity = ratioQuantity;
        showTotal();
    }

    @Override
    public void resetInput() {
        price = 0;
        quantity = 0;
        view.showQuantity("");
        view.showStockCode("");
    }

    /** Loads the stock's quote again, then the account's condition (after an order both changed). */
    @Override
    public void loadQuote() {
        if (stockInfo == null || stockInfo.getStock() == null) {
            return;
        }
        keep(ApiManager.getHttpClient().fetchStockQuote(stockInfo.getStock().getSymbol(),
                new ClientCallback<StockQuote>(owner()) {
                    @Override
                    public void onResponse(StockQuote response) {
                        if (response != null) {
                            onQuoteLoaded(response);
                        }
                        loadAccount();
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtils.showToast(error);
                    }
                }));
    }

    @Override
    public void onAccountLoaded(TradeAccount account) {
        this.account = account;
        condition = null;
        showMaxAmount();
        showTotal();
        loadAccount();
    }

    /** Keeps the quote; an empty price field takes its current price. */
    @Override
    public void onQuoteLoaded(StockQuote quote) {
        this.quote = quote;
        if (quote.getCurrent() > 0 && !isMarketOrder() && view.getQuantityText().isEmpty()) {
            view.showQuantity(String.valueOf(quote.getCurrent()));
        }
        showMaxAmount();
    }

    @Override
    public void onStockInfoLoaded(TradableStockInfo stockInfo) {
        this.stockInfo = stockInfo;
        condition = null;
        if (stockInfo == null) {
            quote = null;
        }
    }

    /** The stock's tick and lot step the form's inputs; then the account's condition loads. */
    @Override
    public void onStockInfoApplied() {
        if (stockInfo == null) {
            return;
        }
        view.showPriceLimit(tickSize(), lotSize());
        loadAccount();
    }

    @Override
    public void onHkAccountLoaded(TradeAccount.HKTradeableAccount hkAccount) {
        this.hkAccount = hkAccount;
    }

    /**
     * The submit button: an order that passes the checks goes to the server through the
     * submission steps; one that fails says why.
     */
    @Override
    public void checkLimit() {
        int error = checkOrder();
        if (error != 0) {
            ToastUtils.showToast(ResourceUtils.getString(error));
            return;
        }
        double amount = isMarketOrder() ? referencePrice() * quantity : price * quantity;
        OrderSubmitPresenter submitter = new OrderSubmitPresenter();
        // The lite panel sits on the stock's own page, which has its own follow button.
        submitter.setOrderParams((BaseFragment) view, account, stockInfo, direction, priceType,
                isMarketOrder() ? 0 : price, quantity, round(amount), isLite, hkAccount);
        submitter.start();
    }

    @Override
    public void onCodeChanged(String direction) {
        this.direction = direction;
        showMaxAmount();
        showTotal();
    }

    @Override
    public void refreshPosition() {
        loadAccount();
    }

    /**
     * 0 when the order may go, else the text that says why not: no account, no quantity, a
     * quantity off the lot (a sell of all the shares held may end in an odd lot), no price, a price
     * off the tick or outside the day's limits, more than the balance buys or more shares than
     * may be sold.
     */
    int checkOrder() {
        if (account == null || stockInfo == null || stockInfo.getStock() == null) {
            return R.string.trade_error_no_account;
        }
        if (quantity <= 0) {
            return R.string.trade_error_no_quantity;
        }
        Double sellable = condition == null ? null : condition.getEnableAmount();
        boolean sellAll = isSell() && sellable != null && quantity == sellable.intValue();
        if (quantity % lotSize() != 0 && !sellAll) {
            return R.string.trade_error_quantity_lot;
        }
        if (!isMarketOrder()) {
            if (price <= 0) {
                return R.string.trade_error_no_price;
            }
            BigDecimal ticks = BigDecimal.valueOf(price).divide(BigDecimal.valueOf(tickSize()), 6, BigDecimal.ROUND_HALF_UP);
            if (ticks.stripTrailingZeros().scale() > 0) {
                return R.string.trade_error_price_tick;
            }
            StockQuote stock = stockInfo.getStock();
            if ((stock.getLimitUp() > 0 && price > stock.getLimitUp())
                    || (stock.getLimitDown() > 0 && price < stock.getLimitDown())) {
                return R.string.trade_error_price_limit;
            }
        }
        if (isSell()) {
            if (sellable != null && quantity > sellable) {
                return R.string.trade_error_over_position;
            }
        } else if (condition != null && condition.getEnableBalance() != null
                && (isMarketOrder() ? referencePrice() : price) * quantity > condition.getEnableBalance()) {
            return R.string.trade_error_over_balance;
        }
        return 0;
    }

    /**
     * The quantity for a ratio: the ratio of the most the account may buy (its balance at the
     * price) or sell (its sellable shares), down to whole lots. All of a sell is all the shares.
     */
    int quantityForRatio(int ratioType) {
        Double most = mostTradable();
        if (most == null || most <= 0) {
            return 0;
        }
        if (isSell() && ratioType == 1) {
            return most.intValue();
        }
        int lot = lotSize();
        return (int) (Math.floor(most / ratioType / lot + 1e-9) * lot);
    }

    /** The most shares the account may trade in this direction, or null while unknown. */
    private Double mostTradable() {
        if (condition == null) {
            return null;
        }
        if (isSell()) {
            return condition.getEnableAmount();
        }
        double at = isMarketOrder() || price <= 0 ? referencePrice() : price;
        if (condition.getEnableBalance() == null || at <= 0) {
            return null;
        }
        int lot = lotSize();
        return Math.floor(condition.getEnableBalance() / at / lot + 1e-9) * lot;
    }

    private void showMaxAmount() {
        view.showMaxAmount(mostTradable());
    }

    private void showTotal() {
        double at = isMarketOrder() ? referencePrice() : price;
        view.showCondition(condition, round(at * quantity));
    }

    private double referencePrice() {
        if (quote != null && quote.getCurrent() > 0) {
            return quote.getCurrent();
        }
        return stockInfo != null && stockInfo.getStock() != null ? stockInfo.getStock().getCurrent() : 0;
    }

    private double tickSize() {
        double tick = stockInfo == null || stockInfo.getStock() == null ? 0 : stockInfo.getStock().getTickSize();
        return tick > 0 ? tick : 0.01;
    }

    private int lotSize() {
        int lot = stockInfo == null || stockInfo.getStock() == null ? 0 : stockInfo.getStock().getLotSize();
        return lot > 0 ? lot : DEFAULT_LOT;
    }

    private boolean isSell() {
        return "SELL".equals(direction);
    }

    private boolean isMarketOrder() {
        return "MKT".equals(priceType);
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private AliveCheck owner() {
        return view instanceof AliveCheck ? (AliveCheck) view : null;
    }

    /** Keeps the request for stop() to cancel; finished ones are let go. */
    private void keep(HttpRequest<?> request) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).isFinished() || requests.get(i).isCanceled()) {
                requests.remove(i);
            }
        }
        if (request != null) {
            requests.add(request);
        }
    }
}
