/*
 * Shows the detail of one cleared position passed in through the arguments: a header summary, then
 * a statement list grouped by month with every group expanded and a floating group header.
 * onCreate reads the position and the trade account. onViewCreated builds the list, then requests
 * the detail by aid, tid, stock code, open date and clearance date. bindPosition merges the
 * response into the argument position before rendering, and that one position object is what the
 * title, header, adapter and quote button read.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.trade.adapter.TradeClearedPositionStatementExpandListAdapter;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.ClearedPositionDetailHeadView;
import com.sollenex.android.trade.view.FloatHeaderExpandableListView;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.Stock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClearedPositionDetailFragment extends BaseFragment {
    private Unbinder unbinder;
    @BindView(R.id.title)
    TextView uiTitle;
    private ClearedPositionDetailHeadView headView;
    private FloatHeaderExpandableListView listView;
    private TradeClearedPositionStatementExpandListAdapter statementAdapter;
    private ClearedPosition clearedPosition;
    private TradeAccount tradeAccount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppBaseActivity) getActivity()).getSupportActionBar().hide();
        clearedPosition = getArguments().getParcelable("arg_cleared_position");
        // Without a position the activity is finished and tradeAccount stays unset; onViewCreated
        // checks the same condition and skips the request.
        if (clearedPosition == null) {
            getActivity().finish();
            return;
        }
        tradeAccount = getArguments().getParcelable("arg_trade_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cleared_position_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding targets the activity, so the @BindView and @OnClick ids are looked up in the
        // activity's view hierarchy; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, getActivity());
        // The list is built even when the position is missing, so headView and the adapter exist
        // for onDestroyView and onResume.
        initListView();
        if (clearedPosition == null) {
            return;
        }
        loadPositionDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are refreshed on return only once data has been bound.
        if (statementAdapter != null && statementAdapter.getGroupCount() > 0) {
            statementAdapter.notifyDataSetChanged();
        }
    }

    private void initListView() {
        listView = (FloatHeaderExpandableListView) findViewByIdSafe(R.id.list);

        View groupHeader = LayoutInflater.from(getContext()).inflate(R.layout.trade_cleared_position_statement_list_group_item, listView, false);
        listView.setFloatHeader(groupHeader);
        listView.setRefreshHeaderHandler(new FloatHeaderExpandableListView.RefreshHeaderHandler() {
            @Override
            public void onRefreshHeader(View groupHeaderView, Object groupValue) {
                // The floating header shows the month of the top group: the "yyyy-MM" string is
                // rewritten as year and month in Chinese, and if parsing fails the header keeps
                // its previous text.
                if (groupValue instanceof ClearedPositionStatementMonthGroup) {
                    TextView dateTV = groupHeaderView.findViewById(R.id.list_group_date);
                    ClearedPositionStatementMonthGroup groupData = (ClearedPositionStatementMonthGroup) groupValue;
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM").parse(groupData.getMonthDate());
                        dateTV.setText(new SimpleDateFormat("yyyy年MM月").format(date));
                    } catch (Exception e) {

                    }

                }
            }
        });
        // The adapter is reused if the fragment outlives its view, so its data survives view
        // recreation until the next response.
        if (statementAdapter == null) {
            statementAdapter = new TradeClearedPositionStatementExpandListAdapter(getContext());
        }
        listView.setAdapter(statementAdapter);
        listView.setOnScrollListener(listView.getScrollListener());

        listView.setGroupIndicator(null);
        listView.setChildDivider(null);
        listView.setDivider(null);
        headView = new ClearedPositionDetailHeadView(getContext());
        // The header is added after setAdapter; its summary is only filled later by bindPosition.
        listView.addHeaderView(headView.getView());
    }

    private void loadPositionDetail() {
        ApiManager.getHttpService().fetchClearedPositionDetail(tradeAccount.getAid(), tradeAccount.getTid(), clearedPosition.getStockCode(),
                clearedPosition.getOpenDate(), clearedPosition.getClearanceDate(), new ClientCallback<ClearedPosition>(this) {
                    @Override
                    public void onResponse(ClearedPosition clearedPosition) {
                        bindPosition(clearedPosition);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.handleException(exception);
                    }
                });
    }

    private void bindPosition(ClearedPosition clearedPosition) {
        // Only cost, income, fee and detail are taken from the response; name, symbol and the
        // other fields stay as they came in the arguments, and a null response still renders the
        // argument data.
        if (clearedPosition != null) {
            this.clearedPosition.setCostTotalAmount(clearedPosition.getCostTotalAmount());
            this.clearedPosition.setIncomeTotalAmount(clearedPosition.getIncomeTotalAmount());
            this.clearedPosition.setMatchedFee(clearedPosition.getMatchedFee());
            this.clearedPosition.setDetail(clearedPosition.getDetail());
        }

        uiTitle.setText(this.clearedPosition.getStockName());
        headView.bindData(this.clearedPosition);
        statementAdapter.setData(this.clearedPosition.getDetail());

        List<ClearedPositionStatementMonthGroup> monthGroups = this.clearedPosition.getDetail();
        if (monthGroups != null && monthGroups.size() > 0) {
            // Every month group is expanded, so all statement rows show without any taps.
            for (int i = 0; i < monthGroups.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    @OnClick(R.id.back)
    void back() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.toQuote)
    void toQuote() {
        // Needs a non-empty symbol; only the symbol is set on the Stock passed to
        // StockDetailActivity.
        if (getContext() != null && !TextUtils.isEmpty(this.clearedPosition.getSymbol())) {
            Stock stock = new Stock();
            stock.setSymbol(this.clearedPosition.getSymbol());
            StockDetailActivity.start(getContext(), stock);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // headView is released before the ButterKnife bindings are undone.
        headView.destroy();
        unbinder.unbind();
    }
}
