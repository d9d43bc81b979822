/*
 * Runs a two-grid screen where the user picks stocks or assets to follow, seeded from intent
 * extras or a server list, and can search to add more. The `type` argument chooses the title
 * texts, the tracking source and which list endpoint is called. Typing into the search box hides
 * the picker grid and, after a 500 ms pause, runs a search through a Handler message. Picking a
 * search result fetches its quote and adds it to the picker adapter. The next button follows every
 * selected symbol and, on success, hands control to the registered SnowballStarter.
 */
package com.sollenex.android.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.SettingsHelper;
import com.sollenex.android.base.util.PortfolioGroupHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.adapter.InterestSearchAdapter;
import com.sollenex.android.common.adapter.InterestStockAdapter;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class InterestedStockFragment extends Fragment {

    @BindView(R.id.rl_bottom)
    RelativeLayout bottomLayout;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.search_input_text)
    EditText inputText;
    @BindView(R.id.action_delete_text)
    ImageView deleteText;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.gird_assets)
    GridView stockGridView;
    @BindView(R.id.gird_search)
    GridView searchGridView;
    @BindView(R.id.tv_add_other)
    TextView tvAddOther;

    private InterestStockAdapter stockAdapter;
    private InterestSearchAdapter searchAdapter;
    /**
     * Holds "guide" for the guide variant; anything else, including null when no arguments were
     * passed, selects the assets variant.
     */
    private String type;

    private Boolean checkedFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interested_stock, container, false);
        // Views must be bound before bindListeners runs, because it attaches listeners to the
        // bound fields.
        ButterKnife.bind(this, view);
        bindListeners();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated in the fragment lifecycle, so `type` is already set when the
        // adapter and the list loader read it.
        setupViews();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // With arguments but no "type" key this yields "splash"; with no arguments `type`
            // stays null, and both cases take the else branch below.
            type = getArguments().getString("type", "splash");
        }

        TrackEvent te = new TrackEvent(999, 10);
        if ("guide".equals(type)) {
            tvTitle.setText(R.string.add_interest_stock);
            tvContent.setText(R.string.public_timeline_stock_discuss);
            tvNext.setText(R.string.quick_add_stock);
            te.put("source", "noa");
        } else {
            tvTitle.setText(R.string.add_interest_assets);
            tvContent.setText(R.string.public_timeline_assets_discuss);
            tvNext.setText(R.string.complete);
            te.put("source", "nga");
        }
        EventTracker.track(te);
    }

    private void setupViews() {
        // 按配置显示“添加其他”入口
        int permission = SettingsHelper.getInstance().getAddOtherFlag();
        // Only the value 1 shows the entry; every other value hides it.
        if (permission == 1) {
            tvAddOther.setVisibility(View.VISIBLE);
        } else {
            tvAddOther.setVisibility(View.GONE);
        }

        // Cleared when intent extras already supply a non-empty stock list, so the server list is
        // not fetched.
        boolean needLoad = true;
        stockAdapter = new InterestStockAdapter(getContext(), type);
        stockGridView.setAdapter(stockAdapter);

        searchAdapter = new InterestSearchAdapter(getContext());
        searchGridView.setAdapter(searchAdapter);

        searchAdapter.setListener(new InterestSearchAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(Stock stock) {
                inputText.setText("");
                addStock(stock);
                TrackEvent te = new TrackEvent(999, 8);
                te.put("click_symbol", stock.getSymbol());
                EventTracker.track(te);
            }
        });
        // Stays disabled until a loaded or added item leaves the adapter with a selection.
        tvNext.setEnabled(false);

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            if (!bundle.isEmpty()) {
                // A null or empty "stock" list falls through to the network load.
                ArrayList stocks = bundle.getParcelableArrayList("stock");
                if(stocks != null && stocks.size() > 0) {
                    stockAdapter.setInterestStocks(stocks);
                    tvNext.setEnabled(stockAdapter.hasSelection());
                    // White text marks the button as usable; otherwise the theme's level-3 text
                    // colour is used.
                    tvNext.setTextColor(stockAdapter.hasSelection() ? ResourceUtils.getColor(R.color.white) : ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
                    needLoad = false;
                }
            }
        }

        if (needLoad) {
            loadInterestStocks();
        }
    }

    /**
     * Adds a search result by first fetching its quote; only the returned quote reaches the picker
     * adapter, so a failed request adds nothing and shows no message.
     */
    private void addStock(Stock stock) {
        List<String> symbols = new ArrayList<>();
        symbols.add(stock.getSymbol());
        // The host activity is cast to AliveCheck here, so the fragment must sit in an activity
        // that implements it.
        ApiManager.getHttpClient().fetchStockQuote(stock.getSymbol(),
                new ClientCallback<StockQuote>((AliveCheck) getActivity()) {
                    @Override
                    public void onResponse(StockQuote stockQuote) {
                        stockAdapter.addQuote(stockQuote);
                        tvNext.setEnabled(stockAdapter.hasSelection());
                        tvNext.setTextColor(stockAdapter.hasSelection() ? ResourceUtils.getColor(R.color.white) : ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {

                    }
                });
    }

    /**
     * One callback serves both endpoints; it replaces the adapter's list and recomputes the next
     * button, while errors leave the grid empty.
     */
    private void loadInterestStocks() {
        HttpCallback httpCallback = new HttpCallback<ArrayList<InterestStock>>() {
            @Override
            public void onResponse(ArrayList<InterestStock> interestStocks) {
                stockAdapter.setInterestStocks(interestStocks);
                tvNext.setEnabled(stockAdapter.hasSelection());
                tvNext.setTextColor(stockAdapter.hasSelection() ? ResourceUtils.getColor(R.color.white) : ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        };
        if ("guide".equals(type)) {
            ApiManager.getHttpClient().getGuideInterestStocks(httpCallback);
        } else {
            ApiManager.getHttpClient().getInterestAssets(httpCallback);
        }
    }

    private void bindListeners() {
        inputText.addTextChangedListener(inputTextWatcher);
        stockGridView.setOnItemClickListener(stockItemClickListener);
        tvNext.setOnClickListener(nextClickListener);
        inputText.setOnEditorActionListener(editorActionListener);
        tvAddOther.setOnClickListener(addOtherClickListener);
    }

    /**
     * Must be set through setSnowballListener before a follow request can succeed, since the
     * success path calls it.
     */
    private SnowballStarter snowballListener;

    /**
     * Sends every symbol the adapter reports to the follow request; on failure the error is shown
     * as a toast and the user stays on this screen.
     */
    private void submitSelected() {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().followStocks(stockAdapter.getSymbols(), 1,
                new ClientCallback<ResultBean>((AliveCheck) getActivity()) {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtils.showError(e);
                    }

                    @Override
                    public void onResponse(ResultBean resultBean) {
                        snowballListener.startSnowball();
                    }
                });
    }

    /**
     * Created with the default constructor, so it delivers on the looper of the thread that builds
     * the fragment; only `what` 0, carrying the trimmed query string, triggers a search.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String searchString = (String) msg.obj;
                    searchStocks(searchString);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Each result replaces the search grid's contents, and the picker's current selection is
     * passed along with it.
     */
    private void searchStocks(final String str) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().searchStock(str, 1, 50, AccountManager.getInstance().getAccountId(),
                new ClientCallback<ArrayList<Stock>>((AliveCheck) getActivity()) {
                    @Override
                    public void onResponse(ArrayList<Stock> stockArrayList) {
                        // If the text was cleared while the request was in flight, the search grid
                        // is already hidden and the late result is dropped.
                        if (searchGridView.getVisibility() == View.GONE)
                            return;
                        if (stockArrayList != null && stockArrayList.size() != 0) {
                            emptyLayout.setVisibility(View.GONE);
                            searchGridView.setVisibility(View.VISIBLE);
                            searchAdapter.setKeyword(str);
                            searchAdapter.setStocks(stockArrayList, stockAdapter.getSelectedStocks());
                        } else {
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {

                    }
                });

    }

    /**
     * Hides both grids and shows the empty layout; the search adapter is cleared so no stale
     * results reappear when the grid is shown again.
     */
    private void showEmptyState() {
        searchAdapter.setStocks(new ArrayList<Stock>(), stockAdapter.getSelectedStocks());
        stockGridView.setVisibility(View.GONE);
        searchGridView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Searches at once when the keyboard action fires with non-blank text; returning false for
     * blank text lets the default action handling run.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (!TextUtils.isEmpty(inputText.getText().toString().trim())) {
                PortfolioGroupHelper.hideSoftInput((AppBaseActivity) getActivity());
                // Drops any search still waiting from the text watcher's delay, so the same query
                // is not sent twice.
                messageHandler.removeCallbacksAndMessages(null);
                Message message = new Message();
                message.what = 0;
                message.obj = inputText.getText().toString().trim();
                messageHandler.sendMessage(message);

                EventTracker.track(new TrackEvent(999, 7));
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Sends the follow request for the current selection; the button can only be clicked while it
     * is enabled.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitSelected();
            EventTracker.track(new TrackEvent(999, 5));
        }
    };

    /**
     * Focuses the search box and asks for the soft keyboard; nothing is shown if the input service
     * is unavailable.
     */
    private View.OnClickListener addOtherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputText.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(inputText, 0);
            }
            EventTracker.track(999, 11);
        }
    };
    /**
     * Passes the tapped position to the adapter, then recomputes the next button from the result.
     */
    private AdapterView.OnItemClickListener stockItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            stockAdapter.select(position);
            tvNext.setEnabled(stockAdapter.hasSelection());
            tvNext.setTextColor(stockAdapter.hasSelection() ? ResourceUtils.getColor(R.color.white) : ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
            TrackEvent event = new TrackEvent(999, 6);
            event.put("symbol_name", stockAdapter.getSymbol(position));
            EventTracker.track(event);
        }
    };

    /**
     * Logs the text before clearing it; clearing fires the text watcher's empty branch, which
     * restores the picker grid.
     */
    @OnClick(R.id.action_delete_text)
    public void clickDelete(View v) {
        TrackEvent te = new TrackEvent(999, 9);
        te.put("search_content", inputText.getText().toString());
        EventTracker.track(te);
        inputText.setText("");
    }

    /**
     * Switches between picker mode (empty or blank text) and search mode, and debounces searches.
     */
    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty, so "  " restores the picker and bottom bar
            // instead of searching.
            if (s.toString().trim().length() == 0) {
                stockGridView.setVisibility(View.VISIBLE);
                searchAdapter.setStocks(new ArrayList<Stock>(), stockAdapter.getSelectedStocks());
                searchGridView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.GONE);
            } else {
                stockGridView.setVisibility(View.GONE);
                searchGridView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                deleteText.setVisibility(View.VISIBLE);
                // For example, typing "a" then "b" within 500 ms removes the queued "a" search, so
                // only "ab" is searched, 500 ms after the last keystroke.
                messageHandler.removeCallbacksAndMessages(null);
                Message message = new Message();
                message.what = 0;
                message.obj = s.toString().trim();
                messageHandler.sendMessageDelayed(message, 500);
            }

        }
    };


    /**
     * Stores the callback that submitSelected runs after a successful follow request.
     */
    public void setSnowballListener(SnowballStarter listener) {
        snowballListener = listener;
    }

    interface SnowballStarter {
        void startSnowball();
    }
}
