/*
 * Shows one trade account's orders as rows added to a LinearLayout, either every order or only
 * those whose state is FILLED, optionally capped at COMPACT_ROWS rows and headed by broker name
 * and account number. Settings come from arguments written by Builder and read in onCreate. load
 * runs once the views exist, and again on setAccount after that. load fills the header, then takes
 * the account's orders from a static cache shared by every instance, or fetches and caches them.
 * show filters them, adds rows, toggles the empty text and reports the first matching order to the
 * listener.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.BaseFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The orders of one trade account, newest first: all of them ("tab_trust_deed") or the filled
 * ones ("tab_transaction"). What the server gave is kept for each account until the trade
 * session is reset.
 */
public class TradeHistoryFragment extends BaseFragment {

    public static final String TAB_TRUST_DEED = "tab_trust_deed";
    public static final String TAB_TRANSACTION = "tab_transaction";
    /**
     * Compared with each order's "state" field, case-sensitively, when the transaction tab filters
     * orders.
     */
    static final String STATE_FILLED = "FILLED";
    /** How many orders the compact list shows. */
    static final int COMPACT_ROWS = 3;

    /** Told whether the account has orders, and the state of its newest one. */
    public interface OnHistoryListener {
        void onHistoryEmpty();

        void onHistoryChanged(String state, String stateName);
    }

    /**
     * Collects the arguments in a Bundle; when setTab is never called, onCreate falls back to
     * TAB_TRUST_DEED.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        /**
         * @param showAccount whether the list is headed by the account's broker and number
         * @param compact     whether only the newest orders are shown
         */
        public Builder(TradeAccount account, boolean showAccount, boolean compact) {
            args.putParcelable("arg_account", account);
            args.putBoolean("arg_show_account", showAccount);
            args.putBoolean("arg_compact", compact);
        }

        public Builder setTab(String tab) {
            args.putString("arg_tab", tab);
            return this;
        }

        public TradeHistoryFragment build() {
            TradeHistoryFragment fragment = new TradeHistoryFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Keyed by account id only, so both tabs share one fetched array and filter it in show. Every
     * access is synchronized on the map itself.
     */
    private static final Map<String, JsonArray> CACHE = new HashMap<>();

    private TradeAccount account;
    private String tab = TAB_TRUST_DEED;
    private boolean showAccount;
    private boolean compact;
    private OnHistoryListener historyListener;
    private TextView accountView;
    private LinearLayout listView;
    private TextView emptyView;

    /** Drops the orders kept for every account, so the next showing asks the server again. */
    public static void reset() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            account = args.getParcelable("arg_account");
            // The two-argument getString gives TAB_TRUST_DEED when no tab was stored, so an
            // unknown tab string shows every order, as the trust-deed tab does.
            tab = args.getString("arg_tab", TAB_TRUST_DEED);
            showAccount = args.getBoolean("arg_show_account");
            compact = args.getBoolean("arg_compact");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_history, container, false);
        accountView = view.findViewById(R.id.trade_history_account);
        listView = view.findViewById(R.id.trade_history_list);
        emptyView = view.findViewById(R.id.trade_history_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // load touches accountView and listView, so it may only run after onCreateView has set
        // them.
        load();
    }

    public void setHistoryListener(OnHistoryListener listener) {
        this.historyListener = listener;
    }

    /** Shows the orders of another account (none for null). */
    public void setAccount(TradeAccount account) {
        this.account = account;
        // Before the view exists, only the field changes; onViewCreated then loads the new
        // account.
        if (listView != null) {
            load();
        }
    }

    public TradeAccount getAccount() {
        return account;
    }

    private void load() {
        // The header needs a broker. Without an account number it shows the broker's trader name
        // alone, else the name, a space and the number.
        if (showAccount && account != null && account.getTradeBroker() != null) {
            accountView.setVisibility(View.VISIBLE);
            accountView.setText(TextUtils.isEmpty(account.getRealAccountId()) ? account.getTradeBroker().getTraderName()
                    : account.getTradeBroker().getTraderName() + " " + account.getRealAccountId());
        } else {
            accountView.setVisibility(View.GONE);
        }
        // No account, or an empty account id, shows an empty list and makes no request.
        if (account == null || TextUtils.isEmpty(account.getAid())) {
            show(new JsonArray());
            return;
        }
        final String aid = account.getAid();
        JsonArray kept;
        synchronized (CACHE) {
            kept = CACHE.get(aid);
        }
        // A cached array, even an empty one, is shown without asking the server again until reset
        // clears it.
        if (kept != null) {
            show(kept);
            return;
        }
        // Clears the old rows and hides the empty text while the request is pending, so the
        // previous account's orders are not left on screen.
        listView.removeAllViews();
        emptyView.setVisibility(View.GONE);
        ApiManager.getHttpClient().fetchTransactionHistory(aid, null, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject result) {
                // A null result, or one without a "list" array, counts as no orders and is cached
                // as such.
                JsonArray orders = result != null && result.has("list") && result.get("list").isJsonArray()
                        ? result.getAsJsonArray("list") : new JsonArray();
                synchronized (CACHE) {
                    CACHE.put(aid, orders);
                }
                // If setAccount switched to another account before this reply came back, the
                // orders are cached but not shown, so a late reply cannot overwrite the newer
                // list.
                if (account != null && aid.equals(account.getAid())) {
                    show(orders);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // A failure is not cached, so the next load asks again; rows already on screen
                // stay as they were.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.trade_history_error);
            }
        });
    }

    /**
     * The first order that passes the filter is taken as the newest, so this relies on the server
     * listing orders newest first.
     */
    private void show(JsonArray orders) {
        listView.removeAllViews();
        JsonObject newest = null;
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (TAB_TRANSACTION.equals(tab) && !STATE_FILLED.equals(JsonUtils.getString(order, "state"))) {
                continue;
            }
            if (newest == null) {
                newest = order;
            }
            // Compact mode stops adding rows at COMPACT_ROWS but keeps looping, so newest and the
            // empty check still cover every order.
            if (!compact || listView.getChildCount() < COMPACT_ROWS) {
                listView.addView(row(order));
            }
        }
        emptyView.setText(R.string.trade_history_empty);
        // The empty text depends on whether any order matched, not on the row count.
        emptyView.setVisibility(newest == null ? View.VISIBLE : View.GONE);
        if (historyListener == null) {
            return;
        }
        // The listener hears about the newest matching order on every show, including from the
        // cache, not only when it changes.
        if (newest == null) {
            historyListener.onHistoryEmpty();
        } else {
            historyListener.onHistoryChanged(JsonUtils.getString(newest, "state"), JsonUtils.getString(newest, "stateName"));
        }
    }

    private View row(JsonObject order) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.trade_history_item, listView, false);
        ((TextView) row.findViewById(R.id.trade_history_name)).setText(JsonUtils.getString(order, "name"));
        // Only "SELL", in any case, counts as a sell; any other side, or none, is shown as a buy.
        boolean sell = "SELL".equalsIgnoreCase(JsonUtils.getString(order, "side"));
        TextView detail = row.findViewById(R.id.trade_history_detail);
        // The price is formatted with two decimals in Locale.US, so 12.5 gives "12.50" and a
        // missing price gives "0.00"; a missing quantity gives 0.
        detail.setText(getString(sell ? R.string.trade_history_sell : R.string.trade_history_buy,
                String.format(Locale.US, "%.2f", order.has("price") ? order.get("price").getAsDouble() : 0d),
                order.has("quantity") ? order.get("quantity").getAsLong() : 0L));
        detail.setTextColor(getResources().getColor(sell ? R.color.trade_sell : R.color.trade_buy));
        ((TextView) row.findViewById(R.id.trade_history_state)).setText(JsonUtils.getString(order, "stateName"));
        return row;
    }
}
