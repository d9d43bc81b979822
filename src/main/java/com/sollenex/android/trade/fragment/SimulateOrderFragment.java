/*
 * Builds an order form in code as one vertical column of views and drives it through an
 * OrderPresenter. onViewCreated creates that presenter from the account id and name in the
 * arguments and hands it this fragment as its view. The buttons and the text watcher call
 * presenter methods, and the view-interface methods below each write into one view of the form.
 * onCreateView must run before onViewCreated, which fills symbolInput. The presenter must exist
 * before any click or text change reaches it.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.trade.contract.SimulateTradeContract;
import com.sollenex.android.trade.live.OrderPresenter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The simulated order form of one simulated account: the stock, the direction, the date, the
 * price and the amount; submitting records the order on that account ({@link OrderPresenter}).
 */
public class SimulateOrderFragment extends BaseFragment implements SimulateTradeContract.SimulateTradeView {

    /** Told when an order was recorded, so the account's records can show it. */
    public interface OnOrderPlacedListener {
        /**
         * Called with the same text that showOrderStatus shows. It is told only when the hosting
         * activity implements this interface.
         */
        void onOrderPlaced(String action);
    }

    /**
     * Argument keys: newInstance writes all four and onViewCreated reads them back.
     */
    static final String ARG_AID = "arg_simulate_aid";
    static final String ARG_NAME = "arg_simulate_name";
    static final String ARG_DIRECTION = "arg_direction";
    static final String ARG_SYMBOL = "arg_symbol";

    private SimulateTradeContract.SimulateTradePresenter presenter;
    private EditText symbolInput;
    private EditText priceInput;
    private EditText amountInput;
    private TextView messageView;
    private TextView dateView;
    private TextView actionView;
    private TextView quoteView;
    private TextView statusView;
    private Button submitButton;

    /**
     * Copies only the account's aid and name, so onViewCreated rebuilds a SimulateAccount from
     * those two fields alone. A null account throws here; direction and symbol may be null.
     */
    public static SimulateOrderFragment newInstance(SimulateAccount account, String direction, String symbol) {
        SimulateOrderFragment fragment = new SimulateOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AID, account.getAid());
        args.putString(ARG_NAME, account.getName());
        args.putString(ARG_DIRECTION, direction);
        args.putString(ARG_SYMBOL, symbol);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every view is made in code and added top to bottom in the order shown. The views are kept in
     * fields because the presenter's callbacks write into them later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        TextView accountView = new TextView(getContext());
        accountView.setText(getArguments().getString(ARG_NAME));
        form.addView(accountView);
        actionView = new TextView(getContext());
        form.addView(actionView);
        dateView = new TextView(getContext());
        form.addView(dateView);
        symbolInput = input(form, R.string.trade_simulate_symbol);
        Button find = new Button(getContext());
        find.setText(R.string.trade_simulate_find);
        form.addView(find);
        messageView = new TextView(getContext());
        form.addView(messageView);
        quoteView = new TextView(getContext());
        form.addView(quoteView);
        priceInput = input(form, R.string.trade_simulate_price);
        amountInput = input(form, R.string.trade_simulate_amount);
        LinearLayout sides = new LinearLayout(getContext());
        Button buy = new Button(getContext());
        buy.setText(R.string.trade_simulate_buy);
        Button sell = new Button(getContext());
        sell.setText(R.string.trade_simulate_sell);
        sides.addView(buy);
        sides.addView(sell);
        form.addView(sides);
        submitButton = new Button(getContext());
        submitButton.setText(R.string.trade_simulate_submit);
        // Submit starts disabled; setLoading(true) turns it back on.
        submitButton.setEnabled(false);
        form.addView(submitButton);
        statusView = new TextView(getContext());
        form.addView(statusView);

        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The symbol is trimmed and upper-cased with Locale.US, so " aapl " becomes "AAPL"
                // whatever the device's language. An empty field passes "".
                presenter.setOrderType(symbolInput.getText().toString().trim().toUpperCase(Locale.US));
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing side also reloads the quote. "BUY" and "SELL" are the only values this
                // fragment passes to onCodeChanged.
                presenter.onCodeChanged("BUY");
                presenter.loadQuote();
            }
        });
        sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCodeChanged("SELL");
                presenter.loadQuote();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the call, so a second tap cannot submit again while the
                // presenter is working.
                submitButton.setEnabled(false);
                presenter.refreshAccount();
            }
        });
        // One watcher serves both price and amount, so an edit in either field re-reads both.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                readInput();
            }
        };
        priceInput.addTextChangedListener(watcher);
        amountInput.addTextChangedListener(watcher);
        return form;
    }

    /**
     * Adds a single-line input, with the given string resource as hint, to the bottom of form and
     * returns it for the caller to keep.
     */
    private EditText input(LinearLayout form, int hint) {
        EditText input = new EditText(getContext());
        input.setHint(hint);
        input.setSingleLine();
        form.addView(input);
        return input;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimulateAccount account = new SimulateAccount();
        account.setAid(getArguments().getString(ARG_AID));
        account.setName(getArguments().getString(ARG_NAME));
        presenter = new OrderPresenter(this, account);
        String direction = getArguments().getString(ARG_DIRECTION);
        // Any direction other than exactly "SELL", including null, starts the order as "BUY".
        presenter.onCodeChanged("SELL".equals(direction) ? "SELL" : "BUY");
        // Today's date as four-digit year, month and day joined by dashes, taken in the device's
        // default time zone.
        presenter.onSideChanged(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        String symbol = getArguments().getString(ARG_SYMBOL);
        // A non-empty symbol is filled in and looked up at once. Otherwise the user must type a
        // symbol and press find.
        if (!TextUtils.isEmpty(symbol)) {
            symbolInput.setText(symbol);
            presenter.setOrderType(symbol);
        }
    }

    /** The typed price and amount go into the order, and the form says whether it is complete. */
    private void readInput() {
        // The price is passed on as the trimmed text, unparsed; the amount is parsed to a number
        // first.
        presenter.buildOrderParams().setOrderPrice(priceInput.getText().toString().trim());
        double amount = 0;
        // Text that is empty or not a number, such as "" or "1a", yields 0 instead of an
        // exception; "1e3" parses as 1000.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        presenter.buildOrderParams().setOrderAmount(amount);
        // Every edit of price or amount reloads the quote.
        presenter.loadQuote();
    }

    @Override
    public void showOrderStatus(String statusName) {
        // The status text follows the placed label after one space.
        statusView.setText(getString(R.string.trade_simulate_placed) + " " + statusName);
        // Only an activity host is told; a parent fragment that implements the listener is not.
        if (getActivity() instanceof OnOrderPlacedListener) {
            ((OnOrderPlacedListener) getActivity()).onOrderPlaced(statusName);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The submit button's enabled state follows the argument directly.
        submitButton.setEnabled(loading);
    }

    @Override
    public void showQuote(StockQuote result) {
        // Fills the price from the quote only while the price box is empty, so a typed price is
        // never replaced. Setting it fires the watcher, so readInput runs once more.
        if (TextUtils.isEmpty(priceInput.getText())) {
            priceInput.setText(String.valueOf(result.current));
        }
    }

    @Override
    public void showQuoteDetail(StockQuote stockQuote) {
        quoteView.setText(String.valueOf(stockQuote.current));
    }

    /** The presenter hands the order's date here. */
    @Override
    public void showError(String errorMsg) {
        dateView.setText(errorMsg);
    }

    @Override
    public void showMessage(String message) {
        messageView.setText(message);
    }

    /** After an order the form starts over, keeping the direction and the date. */
    @Override
    public void hideLoading() {
        // Each of the two cleared inputs with a watcher fires it, so readInput runs with an empty
        // price and an amount of 0.
        symbolInput.setText("");
        priceInput.setText("");
        amountInput.setText("");
        submitButton.setEnabled(false);
    }

    @Override
    public void clearInput() {
        // The symbol and the submit state stay as they were, and each cleared field still fires
        // the watcher.
        priceInput.setText("");
        amountInput.setText("");
    }

    /** The order's action (BUY or SELL). */
    @Override
    public void showStockName(String name) {
        // Anything other than exactly "SELL" shows the buy label.
        actionView.setText("SELL".equals(name) ? R.string.trade_simulate_sell : R.string.trade_simulate_buy);
    }

    @Override
    public void showPrice(double price) {
        // Shares quoteView with showQuoteDetail, so whichever runs last is what shows.
        quoteView.setText(String.valueOf(price));
    }

    @Override
    public void showWarning(String warn) {
        // The warning replaces the price box's hint, so it is seen only while the box is empty.
        priceInput.setHint(warn);
    }
}
