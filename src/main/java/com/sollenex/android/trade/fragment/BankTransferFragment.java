/*
 * Form for one bank-transfer direction: action 1 moves money in, any other value moves it out,
 * with the account and bank info passed in as arguments. The bank info decides which password rows
 * show, and a shared text watcher enables the submit button only when the amount and every visible
 * password are filled. Balance queries and the order itself go to the presenter from
 * buildPresenter, which answers through the OrderView methods below. After a successful submit the
 * form clears itself, asks the parent container to show the record tab, queries balances again and
 * sends a local transfer-success broadcast.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.contract.TradeOrderContract;
import com.sollenex.android.trade.live.OrderSubmitPresenter;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;

import org.jetbrains.annotations.NotNull;

public class BankTransferFragment extends PresenterFragment implements TradeOrderContract.OrderView {
    @BindView(R.id.bank_name)
    TextView bankNameIv;

    @BindView(R.id.bank_available_balance)
    TextView bankAvailableBalanceTv;

    @BindView(R.id.bank_password_row)
    View bankPasswordRow;

    @BindView(R.id.bank_password)
    EditText bankPasswordEt;

    @BindView(R.id.amount)
    EditText amountEt;

    @BindView(R.id.fetch_balance_row)
    View fetchBalanceRow;

    @BindView(R.id.fetch_balance_row_divider)
    View fetchBalanceRowDivider;

    @BindView(R.id.fetch_balance_value)
    TextView fetchBalanceValueTv;

    @BindView(R.id.fetch_balance_faq)
    ImageView fetchBalanceFaq;

    @BindView(R.id.transfer_out_all)
    View transferOutAll;

    @BindView(R.id.fund_password_row)
    View fundPasswordRow;

    @BindView(R.id.fund_password)
    EditText fundPasswordEt;

    @BindView(R.id.transfer_action)
    TextView transferActionTv;

    @BindView(R.id.customer_service)
    TextView customerServiceTv;

    @BindView(R.id.password_group_view)
    View passwordGroupView;

    @BindView(R.id.password_divider)
    View passwordDivider;

    @BindView(R.id.xjb_available)
    TextView xjbAvailableTv;

    /**
     * 1 for transfer in, 2 for transfer out as passed by the container; onViewCreated treats any
     * value other than 1 as out, while queryBalance acts only on 1 or 2.
     */
    private int action;
    private TradeAccount account = null;
    private BankInfo bankInfo = null;

    /**
     * Last amount shown by showAvailableFund; the transfer-all click copies it into the amount
     * field and does nothing while it is null.
     */
    private String balanceValue = null;

    @Override
    public Presenter createPresenter() {
        return buildPresenter();
    }

    /**
     * The values travel in the arguments bundle, so they come back with the fragment after
     * recreation; onCreate reads them from there.
     */
    public static BankTransferFragment newInstance(int action, TradeAccount account, BankInfo bankInfo) {
        BankTransferFragment fragment = new BankTransferFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("arg_action", action);
        bundle.putParcelable("arg_trade_account", account);
        bundle.putParcelable("arg_bank_info", bankInfo);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = getArguments().getInt("arg_action");
        account = getArguments().getParcelable("arg_trade_account");
        bankInfo = getArguments().getParcelable("arg_bank_info");

        // The container passes null bank info when its request failed; an empty BankInfo keeps the
        // getters below from hitting null.
        if (bankInfo == null) {
            bankInfo = new BankInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bank_transfer,
                container, false);
        ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bankNameIv.setText(bankInfo.getBankName());

        transferActionTv.setOnClickListener(transferClickListener);
        customerServiceTv.setOnClickListener(dialListener);

        if (action == 1) {
            //资金转入
            transferActionTv.setText(R.string.bank_transfer_in);
            transferActionTv.setBackgroundResource(R.drawable.bg_gradient_blu_radius3_selector);

            updatePasswordVisibility(bankInfo.getIntoPasswordNeed());
        } else {
            fetchBalanceRowDivider.setVisibility(View.VISIBLE);
            fetchBalanceRow.setVisibility(View.VISIBLE);

            transferActionTv.setText(R.string.bank_transfer_out);
            transferActionTv.setBackgroundResource(R.drawable.bg_gradient_org_radius3_selector);

            transferOutAll.setOnClickListener(transferAllListener);

            updatePasswordVisibility(bankInfo.getOutPasswordNeed());

            // Only when the account tid equals "PAMID" does the outbound form show the balance
            // explanation icon and ask the presenter for trade status.
            if ("PAMID".equals(account.getTid())) {
                fetchBalanceFaq.setVisibility(View.VISIBLE);
                fetchBalanceFaq.setOnClickListener(balanceFaqListener);

                ((TradeOrderContract.OrderPresenter) presenter).queryTradeStatus();
            }
        }

        // One watcher serves all three fields and runs only on edits, so the button's enabled
        // state is first recomputed on the first change.
        amountEt.addTextChangedListener(textWatcher);
        fundPasswordEt.addTextChangedListener(textWatcher);
        bankPasswordEt.addTextChangedListener(textWatcher);

        queryBalance();
    }

    /**
     * Inbound with a queryable bank: if a password is needed, the balance line becomes a tap
     * target that opens the password dialog; otherwise the balance is fetched at once with a null
     * password. Outbound asks the presenter for fund info instead.
     */
    private void queryBalance() {
        if (action == 1 && bankInfo.isCanQueryBalance()) {
            if (bankInfo.isNeedQueryPassword()) {
                bankAvailableBalanceTv.setText(R.string.bank_available_query);
                bankAvailableBalanceTv.setVisibility(View.VISIBLE);

                bankAvailableBalanceTv.setOnClickListener(queryBalanceListener);
            } else {
                ((TradeOrderContract.OrderPresenter) presenter).queryBankBalance(bankInfo.getBankNo(), null);
            }
        } else if (action == 2){
            ((TradeOrderContract.OrderPresenter) presenter).queryFundInfo();
        }
    }

    //submit transfer event
    private View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //submit
            String action = (BankTransferFragment.this.action == 1 ? "1" : "2");
            double amount = NumberUtils.parseDouble(amountEt.getText().toString());

            String bankPassword = bankPasswordEt.getText().toString();
            String fundPassword = fundPasswordEt.getText().toString();

            ((TradeOrderContract.OrderPresenter) presenter).submitOrder(action, amount,
                    TextUtils.isEmpty(bankPassword) ? null : bankPassword,
                    TextUtils.isEmpty(fundPassword) ? null : fundPassword,
                    bankInfo.getBankNo());
        }
    };

    //输入文本改变处理，提交按钮可用性
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            transferActionTv.setEnabled(isInputValid());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Empty setting hides the whole group, "both" shows both rows, "bank" or "fund" shows just
     * that row, and any other non-empty value shows the group with neither row; e.g. "fund" gives
     * only the fund password row.
     */
    private void updatePasswordVisibility(String passwordSetting) {
        if (TextUtils.isEmpty(passwordSetting)) {
            passwordGroupView.setVisibility(View.GONE);
        } else {
            passwordGroupView.setVisibility(View.VISIBLE);

            if ("both".equals(passwordSetting)) {
                bankPasswordRow.setVisibility(View.VISIBLE);
                fundPasswordRow.setVisibility(View.VISIBLE);
            } else {
                bankPasswordRow.setVisibility("bank".equals(passwordSetting) ? View.VISIBLE : View.GONE);
                fundPasswordRow.setVisibility("fund".equals(passwordSetting) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Hidden password rows are skipped; e.g. with setting "bank", amount "100" and an empty bank
     * password give false, and filling the bank password gives true.
     */
    private boolean isInputValid() {
        if (TextUtils.isEmpty(amountEt.getText().toString())) {
            return false;
        }

        if (bankPasswordRow.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(bankPasswordEt.getText().toString())) {
            return false;
        }

        if (fundPasswordRow.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(fundPasswordEt.getText().toString())) {
            return false;
        }

        return true;
    }

    //拨打客服电话
    private View.OnClickListener dialListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
            startActivity(intent);
        }
    };

    //全部转出
    private View.OnClickListener transferAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (balanceValue != null) {
                amountEt.setText(balanceValue);
            }
        }
    };

    private View.OnClickListener queryBalanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPasswordDialog(true);
        }
    };

    /**
     * The first dialog opens with isFirstInput true; a retry dismisses it and opens a new one with
     * false, and a confirm queries the bank balance with the entered password.
     */
    private void showPasswordDialog(boolean isFirstInput) {
        final PasswordDialog passwordDialog = new PasswordDialog((AppBaseActivity) getActivity(),
                isFirstInput, bankInfo.getQueryPasswordType());
        passwordDialog.setListener(new PasswordDialog.Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String password) {
                ((TradeOrderContract.OrderPresenter) presenter).queryBankBalance(bankInfo.getBankNo(), password);
            }

            @Override
            public void onRetry() {
                passwordDialog.dismiss();

                showPasswordDialog(false);
            }
        });
        passwordDialog.show();
    }

    private View.OnClickListener balanceFaqListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Explains the fetch balance figure in a two-button dialog; only the right button
            // acts, and any other press does nothing in this listener.
            CommonDialog.create(getContext())
                    .setTitle(getString(R.string.fetch_balance_explain_title))
                    .setMessage(getString(R.string.fetch_balance_explain_content))
                    .setFirstButton(getString(R.string.fetch_balance_explain_action_know))
                    .setSecondButton(getString(R.string.fetch_balance_explain_action_to_xjb))
                    .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int which) {
                            // The second button leads to the cash page.
                            if (which == CommonDialog.RIGHT) {
                                UrlRouter.route("https://m.securities.example/omm/mobile/map.html?target=cash_xq", getContext());
                            }
                        }
                    })
                    .show();
        }
    };

    /**
     * The presenter is tied to this view and to the account read from the arguments.
     */
    public TradeOrderContract.OrderPresenter buildPresenter() {
        return new OrderSubmitPresenter(this, account);
    }

    @Override
    public void showBankBalance(String balance) {
        // Empty results leave the line as it is; a real balance replaces the query prompt and
        // removes its click listener, so the password dialog can no longer be opened from it.
        if (!TextUtils.isEmpty(balance)) {
            bankAvailableBalanceTv.setVisibility(View.VISIBLE);
            bankAvailableBalanceTv.setOnClickListener(null);
            bankAvailableBalanceTv.setText(getString(R.string.bank_available_balance, balance));
        }
    }

    @Override
    public void showSubmitResult(boolean result) {
        // A failed submit, or a form not hosted by BankTransferContainerFragment, changes nothing
        // here; clearing the inputs fires the text watcher, which disables the button because the
        // amount is now empty.
        if (result && getParentFragment() instanceof BankTransferContainerFragment) {
            clearInputs();

            ((BankTransferContainerFragment) getParentFragment()).showRecordTab();

            // Balances are queried again so the shown values reflect the completed transfer.
            queryBalance();

            // Local receivers registered for this action learn that a transfer succeeded.
            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(new Intent("com.sollenex.android.action.TRADE_BANK_TRANSFER_SUCCESS"));
        }
    }

    @Override
    public void showAvailableFund(String available) {
        balanceValue = available;
        fetchBalanceValueTv.setText(available);
    }

    @Override
    public void showTradeAvailable() {
        // Reveals a link to the same cash page that the explanation dialog's right button opens.
        xjbAvailableTv.setVisibility(View.VISIBLE);
        xjbAvailableTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.route("https://m.securities.example/omm/mobile/map.html?target=cash_xq", getContext());
            }
        });
    }

    @Override
    public void showLoading() {
        showRequestingDialog();
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    private void clearInputs() {
        amountEt.getText().clear();
        bankPasswordEt.getText().clear();
        fundPasswordEt.getText().clear();
    }
}
