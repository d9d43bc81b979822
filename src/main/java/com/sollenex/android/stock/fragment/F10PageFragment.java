/*
 * Shows one F10 page of tables for a symbol as a list. start opens it in a SingleFragmentActivity
 * with the symbol and page type as arguments. onCreate reads those arguments, and onCreateView
 * builds the list and adapter and requests the page. The returned tables go to the adapter, and an
 * OnTablesLoadedListener, if set, is notified. Once a load has succeeded, the loaded flag makes
 * every later load, including those from refresh, return at once.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.Refreshable;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.F10TableAdapter;
import com.sollenex.android.stock.model.F10Page;
import com.sollenex.android.stock.model.F10Table;
import com.sollenex.android.trade.view.FullHeightListView;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * F10行情页面 fragment
 *
 * 注意：继承 {@link BaseFragment}
 */
public class F10PageFragment extends BaseFragment implements Refreshable {

    /**
     * Symbol and page type come from the arguments and are the two request parameters; the page
     * type also configures the adapter.
     */
    private String symbol;
    private int pageType;
    private View rootView;

    private FullHeightListView tableList;
    private F10TableAdapter tableAdapter;

    /**
     * Set only after tables are shown; from then on loadTables does nothing. A failed request
     * leaves it false, so a later refresh tries again.
     */
    private boolean loaded = false;
    /**
     * Only read in onCreateView, where it is applied to the list.
     */
    private boolean fullHeight = false;
    /**
     * Notified from showTables when it is non-null.
     */
    private OnTablesLoadedListener listener;

    /**
     * Opens the page in its own activity. The two keys stored here are the ones onCreate reads,
     * and the title is given to the hosting activity.
     */
    public static void start(Context context, String symbol, int pageType, String title) {
        Bundle args = new Bundle();
        args.putString("arg_symbol", symbol);
        args.putInt("arg_page", pageType);
        Intent intent = SingleFragmentActivity.createIntent(context, F10PageFragment.class, args, title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so the fragment needs them set, as start
        // does.
        symbol = getArguments().getString("arg_symbol");
        pageType = getArguments().getInt("arg_page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_f10_page, container, false);

        tableList = (FullHeightListView) rootView.findViewById(R.id.f10_table_list);
        // Applies the full-height setting to the list before any data arrives.
        tableList.setFullHeightEnabled(fullHeight);

        // The adapter is built with the page type before any tables are loaded.
        tableAdapter = new F10TableAdapter(getContext(), pageType);

        tableList.setAdapter(tableAdapter);
        // Data is requested right away, once the adapter is attached to the list.
        loadTables();
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadTables() {
        if (loaded) return;

        final ClientCallback<F10Page> callback = new ClientCallback<F10Page>(this) {
            @Override
            public void onError(SNBFClientException e) {
                // Errors are only shown as a toast; loaded stays false.
                ToastUtils.showError(e, true);
            }

            @Override
            public void onResponse(F10Page pageData) {
                // Copies the returned array into an ArrayList, the type the adapter takes.
                ArrayList<F10Table> tables = new ArrayList<>(Arrays.asList(pageData.getTables()));
                showTables(tables);
            }
        };

        ApiManager.peekInstance();
        ApiManager.getHttpClient()
                .getF10Page(symbol, pageType, callback);
    }

    private void showTables(ArrayList<F10Table> tables) {
        // The adapter receives the tables first; only then is the page marked loaded and the
        // listener told.
        tableAdapter.setTables(tables);
        loaded = true;
        if (listener != null) {
            listener.onTablesLoaded();
        }
    }

    @Override
    public void refresh() {
        // Before the view exists there is no adapter, so refresh does nothing.
        if (rootView != null) {
            loadTables();
        }
    }

    /**
     * Callback for a host that needs to know when the tables are on screen.
     */
    public interface OnTablesLoadedListener {
        void onTablesLoaded();
    }
}
