package com.sollenex.android.trade.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.log.debug.logger.DebugLogger;
import com.sollenex.android.R;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.ViewUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.StockKeyboard;
import com.sollenex.android.common.widget.StockKeyboard.OnKeyboardVisibilityListener;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.TradeUrls;
import com.sollenex.android.trade.contract.OrderConfirmContract;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeAccount.HKTradeableAccount;
import com.sollenex.android.trade.presenter.OrderConfirmPresenterImpl;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.PositionRatioView;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the presenter's view; presenter is cast to OrderConfirmPresenter at every call, so
 * createPresenter must keep returning that type.
 */
public class OrderCoreFragment extends PresenterFragment implements OrderConfirmContract.OrderConfirmView {
    /**
     * Currently selected stock; null until setStockInfo succeeds, and compared by stock code so
     * repeated pushes of the same stock are ignored.
     */
    protected TradableStockInfo tradableStockInfo;
    /**
     * Account in use; null means no account, which switches the submit button into the
     * account-opening flow through accountState.
     */
    protected TradeAccount tradeAccount;
    private StockColorHelper colorHelper;
    /**
     * Order side as a string; only "BUY" is tested, so any other non-null value is styled and
     * handled as a sell. It stays null until the first setDirection, which uses that to tell the
     * first call from a real change.
     */
    private String direction = null;
    private ViewHolder viewHolder = new ViewHolder();
    /**
     * Last current price from onQuoteUpdated, used unformatted when the current-price label is
     * tapped.
     */
    private double nowPrice;
    /**
     * Tick size passed to StockTypeUtils.formatPrice for every displayed or filled price; 0 means
     * unknown, and then values are shown with String.valueOf instead. onQuoteUpdated only
     * overwrites it with a non-zero tick size.
     */
    private double basePrice;
    private StockKeyboard keyboard = null;
    /**
     * Every assignment here sets 0 when an account is present and 1 when it is absent; the value
     * selects the submit label, keeps the button enabled for account opening at 1 and routes the
     * click in submitClickListener.
     */
    private int accountState = 0;
    /**
     * Read from arguments in onCreate; when true the order-type menu falls back to OLS only and
     * the position picker starts at type 1.
     */
    private boolean isZeroSell = false;
    /**
     * Lite mode suppresses the HK privilege dialog, selects other tracking ids and is handed to
     * the presenter.
     */
    private boolean isLite = false;
    /**
     * Last HK sub-account popup, kept so onStop and the item clicks can dismiss it.
     */
    private PopupWindow menuPopup = null;
    /**
     * Held so a listener set before the keyboard exists is still attached when initKeyboard
     * creates it.
     */
    private OnKeyboardVisibilityListener keyboardListener = null;

    /**
     * Delegates to the public buildPresenter, so the presenter type is decided in that one
     * overridable method.
     */
    @Override
    public Presenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Only the lite flag is set; with no arg_direction, onViewCreated falls back to "BUY", and no
     * stock or account is preset.
     */
    public static OrderCoreFragment newInstance(boolean isLite) {
        OrderCoreFragment fragment = new OrderCoreFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_is_lite", isLite);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes a prepared bundle; the keys read are arg_is_zero_sell and arg_is_lite in onCreate, and
     * arg_direction, arg_trade_stock_info, arg_tradeaccount, arg_amount and arg_price in
     * onViewCreated.
     */
    public static OrderCoreFragment newInstance(Bundle args) {
        OrderCoreFragment fragment = new OrderCoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags are read here, before the view exists, because resetViews in onViewCreated already
        // depends on isZeroSell; a missing key yields false.
        if (getArguments() != null) {
            isZeroSell = getArguments().getBoolean("arg_is_zero_sell");
            isLite = getArguments().getBoolean("arg_is_lite");
        }
        // Needed by resetViews and onQuoteUpdated to color prices by the sign of the change.
        colorHelper = StockColorHelper.getInstance();
    }

    /**
     * The presenter gets direction as it stands at this moment, which is null before setDirection
     * has run; later directions reach it through onCodeChanged.
     */
    public OrderConfirmContract.OrderConfirmPresenter buildPresenter() {
        return new OrderConfirmPresenterImpl(this, direction, isLite);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_core, container, false);
        // Fills the annotated ViewHolder fields from the inflated layout.
        ButterKnife.bind(viewHolder, view);
        // Both input layouts contain an EditText with the same id, so each lookup is scoped to its
        // own container rather than to the whole view.
        viewHolder.amountEditText = (EditText) viewHolder.amountInputLayout.findViewById(R.id.order_input_editText);
        viewHolder.priceEditText = (EditText) viewHolder.priceInputLayout.findViewById(R.id.order_input_editText);
        viewHolder.priceInputLayout.setTrackIds(1505, 6);
        viewHolder.amountInputLayout.setTrackIds(1505, 7);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are reset and the keyboard created before bindListeners, so the clearing done in
        // resetViews happens before the input listeners are attached.
        resetViews();
        initKeyboard();
        bindListeners();
        // Sets the opacity even when there are no arguments and the rest of this method is
        // skipped.
        updateSubmitAlpha();
        // 根据传入的参数按顺序设定样式
        if (getArguments() != null) {
            String direction = getArguments().getString("arg_direction");
            // Direction goes first, so this first setDirection only styles the form and informs
            // the presenter, without a position refresh.
            setDirection(direction != null ? direction : "BUY");
            TradableStockInfo stockInfo = (TradableStockInfo) getArguments().getParcelable("arg_trade_stock_info");
            if (stockInfo != null) {
                // Stock info before account: setStockInfo sets the tick size, stop prices and
                // order-type menu, and both it and setTradeAccount rebuild the HK section with
                // whatever stock or account is already present.
                setStockInfo(stockInfo);
            }
            TradeAccount account = (TradeAccount) getArguments().getParcelable("arg_tradeaccount");
            if (account != null) {
                setTradeAccount(account);
            }
            String amount = getArguments().getString("arg_amount");
            // Saved amount and price are restored after stock and account, so the text-change
            // handlers run with the final stock and tick size.
            if (!TextUtils.isEmpty(amount)) {
                viewHolder.amountEditText.setText(amount);
            }
            String price = getArguments().getString("arg_price");
            if (!TextUtils.isEmpty(price)) {
                viewHolder.priceEditText.setText(price);
            }

            // Recomputed here because setTradeAccount is skipped when the argument is missing; a
            // missing account yields 1.
            accountState = account == null ? 1 : 0;
            // The three submit properties are refreshed after the inputs are restored, so
            // canSubmit is asked with the restored price and amount already applied.
            updateSubmitText();
            updateSubmitAlpha();
            updateSubmitEnabled();
        }
    }

    /**
     * Returns every display to its empty state: "--" placeholders, cleared inputs and hints, no
     * position selection, hidden bank-transfer link and HK account row, and HK input modes off.
     */
    private void resetViews() {
        int colorLevel2 = ResourceUtils.getAttrColor(R.attr.attr_text_level2_color, getActivity());
        viewHolder.nowPriceTv.setText("--");
        viewHolder.nowPriceTv.setTextColor(colorLevel2);
        viewHolder.riseStopTv.setText("--");
        viewHolder.fallStopTv.setText("--");
        // Limit-up and limit-down labels take the colors StockColorHelper gives a positive and a
        // negative change.
        viewHolder.riseStopTv.setTextColor(colorHelper.getColor(1.0));
        viewHolder.fallStopTv.setTextColor(colorHelper.getColor(-1.0));
        viewHolder.totalPriceTv.setText("--");
        viewHolder.enableBalanceTv.setText("--");
        viewHolder.enableBalanceTv.setTextColor(colorLevel2);
        viewHolder.priceInputLayout.reset();
        // Re-enables price entry in case the MKT order type had disabled it.
        viewHolder.priceInputLayout.setEnabled(true);
        viewHolder.priceEditText.setText("");
        viewHolder.amountEditText.setText("");
        viewHolder.priceInputLayout.setEditTextHint("输入价格");
        viewHolder.amountInputLayout.setEditTextHint("输入数量");
        viewHolder.amountInputLayout.setSelectorText("仓位");
        viewHolder.positionRatioView.clearSelection();
        viewHolder.bankTransferTv.setVisibility(View.GONE);

        viewHolder.hkTradableAccountContainer.setVisibility(View.GONE);
        viewHolder.priceInputLayout.setHkMode(false);
        viewHolder.priceInputLayout.setHkStepMode(false);
        viewHolder.amountInputLayout.setHkMode(false);
        viewHolder.amountInputLayout.setHkStepMode(false);
        // Zero-sell forms get a single OLS order type and position type 1 as default; setStockInfo
        // later replaces the menu with buildOtypeMenu.
        if (isZeroSell) {
            setOlsMenu();
            viewHolder.positionRatioView.setDefaultType(1);
        }
    }

    /**
     * Clears the form and asks the presenter to load the account again; the stock, direction and
     * account fields are left as they are.
     */
    public void reset() {
        resetViews();
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).loadAccount();
    }

    private void setOlsMenu() {
        // One-entry menu whose key is the displayed label and whose value is the code handed to
        // the presenter through setStockCode.
        LinkedHashMap<String, String> list = new LinkedHashMap<>();
        list.put(getString(R.string.label_otype_ols), "OLS");
        viewHolder.priceInputLayout.setMenu(list);
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).setStockCode("OLS");
    }

    public void setStockInfo(TradableStockInfo stockInfo) {
        // Ignored before the fragment is added, since the method writes to views through
        // viewHolder.
        if (!isAdded()) {
            return;
        }
        // A null stock clears the selection and tells the presenter, but leaves the displayed
        // values as they were.
        if (stockInfo == null) {
            tradableStockInfo = null;
            ((OrderConfirmContract.OrderConfirmPresenter) presenter).onStockInfoLoaded((TradableStockInfo) null);
            return;
        } else if (tradableStockInfo != null && TextUtils.equals(stockInfo.getStock().getCode(), tradableStockInfo.getStock().getCode())) {
            return;
        }
        // Assigned before the calls below because updateStopVisibility and updateHkAccountSection
        // read tradableStockInfo.
        tradableStockInfo = stockInfo;

        // Tick size is taken first so setStopPrices and onQuoteUpdated format with it.
        basePrice = stockInfo.getStock().getTickSize();
        updateStopVisibility(stockInfo.getTrade().getEtype());
        setStopPrices(stockInfo.getStock().getLimitUp(), stockInfo.getStock().getLimitDown());

        updateHkAccountSection();
        // Default steps of 0.01 in price and 100 in quantity; the presenter can replace them later
        // through showPriceLimit.
        showPriceLimit(0.01, 100);

        // Seeds the current-price display from the stock snapshot before any live quote arrives.
        onQuoteUpdated(stockInfo.getStock());
        DebugLogger.debug(" 最新: " + stockInfo.getStock().getCurrent() + " | from: stock/query");

        ((OrderConfirmContract.OrderConfirmPresenter) presenter).onStockInfoLoaded(stockInfo);

        // The first menu entry becomes the active order type: an otype list of MKT then LMT makes
        // MKT the default, and with no list and no zero-sell flag it is LMT.
        LinkedHashMap<String, String> otypeList = buildOtypeMenu();
        viewHolder.priceInputLayout.setMenu(otypeList);
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).setStockCode(new ArrayList<String>(otypeList.values()).get(0));
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).onStockInfoApplied();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the HK account popup so it does not stay on a window the user has left.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    public void setTradeAccount(TradeAccount account) {
        if (!isAdded()) {
            return;
        }
        // Two accounts with the same aid count as one and skip all updates; the incoming account's
        // aid must be non-null when both are set. Passing null after an account clears it and
        // switches to the account-opening state.
        boolean sameAccount = tradeAccount != null && account != null && account.getAid().equals(tradeAccount.getAid());
        if (sameAccount) {
            return;
        }
        tradeAccount = account;
        accountState = account != null ? 0 : 1;
        updateSubmitText();
        updateSubmitAlpha();
        updateSubmitEnabled();
        // The HK section is rebuilt because the HK sub-accounts belong to the account.
        updateHkAccountSection();
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).onAccountLoaded(account);
    }

    public void setDirection(String direction) {
        if (!isAdded()) {
            return;
        }
        // Null and unchanged directions are ignored, so repeated calls do no work.
        if (direction == null || direction.equals(this.direction)) {
            return;
        }
        // Example: null to "BUY" styles the form and informs the presenter only; a later "BUY" to
        // "SELL" also runs onDirectionChanged and its position refresh.
        boolean firstTime = this.direction == null;
        this.direction = direction;
        updateDirectionStyle();
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).onCodeChanged(direction);
        if (!firstTime) {
            onDirectionChanged();
        }
    }


    /**
     * Called by setDirection on every change after the first; asks the presenter to refresh
     * position data.
     */
    public void onDirectionChanged() {
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).refreshPosition();
    }

    public void dismissKeyboard() {
        if (keyboard != null) {
            keyboard.dismiss();
        }
    }

    /**
     * Null until onViewCreated has run initKeyboard.
     */
    public StockKeyboard getKeyboard() {
        return keyboard;
    }


    /**
     * Screen y-coordinate of the submit button's top edge, read with getLocationOnScreen.
     */
    public int getSubmitButtonTop() {
        int[] outLocation = new int[2];
        viewHolder.submitButton.getLocationOnScreen(outLocation);
        return outLocation[1];
    }

    public void openFullOrder() {
        // The quote carries only symbol, type, exchange and subtype; without a selected stock it
        // stays empty and the stock info passed on is null.
        StockQuote stockQuote = new StockQuote();
        if (tradableStockInfo != null) {
            stockQuote.setSymbol(tradableStockInfo.getStock().getSymbol());
            stockQuote.setType(tradableStockInfo.getStock().getType());
            stockQuote.setExchange(tradableStockInfo.getStock().getExchange());
            stockQuote.setSubType(tradableStockInfo.getStock().getSubType());
        }
        // Passes the raw input texts and the position selection so the full order screen opens
        // with the same entries.
        startActivity(OrderFullActivity.newIntent(getActivity(), stockQuote, tradableStockInfo,
                direction, viewHolder.priceEditText.getText().toString(), viewHolder.amountEditText.getText().toString(), viewHolder.positionRatioView.getSelectedType()));
    }

    private void updateDirectionStyle() {
        // Every non-"BUY" direction gets the sell styles; buy uses blue and sell orange for the
        // ratio text and the submit gradient.
        boolean ifBuy = "BUY".equals(direction);
        viewHolder.positionRatioView.setEnabled(true);
        int colorBlue = R.color.button_blue_text_color;
        int colorOrange = R.color.org;
        int orderEditBg = ifBuy ? R.attr.attr_bg_order_edittext_buy_selector : R.attr.attr_bg_order_edittext_sell_selector;
        int orderPlus = ifBuy ? R.drawable.order_plus_buy : R.drawable.order_plus_sell;
        int orderMinus = ifBuy ? R.attr.attr_order_minus_buy_selector : R.attr.attr_order_minus_sell_selector;
        int orderSubmitBg = ifBuy ? R.drawable.bg_gradient_blu_selector : R.drawable.bg_gradient_org_selector;
        viewHolder.priceInputLayout.setLeftContainerBackground(ResourceUtils.getAttrDrawable(orderEditBg, getActivity()));
        viewHolder.amountInputLayout.setLeftContainerBackground(ResourceUtils.getAttrDrawable(orderEditBg, getActivity()));
        viewHolder.positionRatioView.setTextColor(getResources().getColor(ifBuy ? colorBlue : colorOrange));
        viewHolder.priceInputLayout.setPlusButtonImage(ResourceUtils.getDrawableById(orderPlus));
        viewHolder.amountInputLayout.setPlusButtonImage(ResourceUtils.getDrawableById(orderPlus));
        viewHolder.priceInputLayout.setMinusButtonImage(ResourceUtils.getAttrDrawable(orderMinus, getActivity()));
        viewHolder.amountInputLayout.setMinusButtonImage(ResourceUtils.getAttrDrawable(orderMinus, getActivity()));
        ViewUtils.setBackground(viewHolder.submitButton, ResourceUtils.getDrawableById(orderSubmitBg));
        // The submit label depends on direction too, so it is rewritten with the styles.
        updateSubmitText();
    }

    private void updateSubmitText() {
        // With an account the label names the side; any other state shows the account-opening
        // label.
        if (accountState == 0) {
            boolean ifBuy = "BUY".equals(direction);
            viewHolder.submitButton.setText(getResources().getString(ifBuy ? R.string.trans_type_buy_in : R.string.trans_type_sale_out));
        } else {
            viewHolder.submitButton.setText("开户");
        }
    }

    private void updateSubmitAlpha() {
        // States 0 and 1 render at full opacity; any other value dims the button to 0.3.
        boolean ifEnabled = accountState == 1 || accountState == 0;
        viewHolder.submitButton.setAlpha(ifEnabled ? 1 : 0.3f);
    }

    private void updateSubmitEnabled() {
        // Without an account the button stays enabled so the user can reach account opening; with
        // one, the presenter's canSubmit decides.
        boolean ifEnabled = accountState == 1 || ((OrderConfirmContract.OrderConfirmPresenter) presenter).canSubmit();
        viewHolder.submitButton.setEnabled(ifEnabled);
    }

    private void initKeyboard() {
        // A new keyboard for each created view; a listener stored earlier by setKeyboardListener
        // is attached here.
        keyboard = new StockKeyboard(getActivity(), 2);
        if (keyboardListener != null) {
            keyboard.setOnKeyboardVisibilityListener(keyboardListener);
        }
    }

    private void bindListeners() {
        // 设置提交点击事件
        viewHolder.submitButton.setOnClickListener(submitClickListener);
        // 设置价格快捷点击事件
        viewHolder.nowPriceTv.setOnClickListener(priceTipClickListener);
        // All three price labels share one listener that copies the tapped price into the price
        // input through fillPrice.
        viewHolder.riseStopTv.setOnClickListener(priceTipClickListener);
        viewHolder.fallStopTv.setOnClickListener(priceTipClickListener);
        // 设置 可用余额 提示点击事件
        viewHolder.faqImageView.setOnClickListener(faqClickListener);
        // 设置仓位按钮点击事件
        viewHolder.positionRatioView.setOnPositionRatioSelectListener(positionRatioListener);
        // 设置 价格数量更改事件
        viewHolder.priceInputLayout.setInputLayoutListener(priceInputListener);
        viewHolder.amountInputLayout.setInputLayoutListener(amountInputListener);
        // The transfer link is only made visible by showCondition; its URL embeds the account's
        // tid and aid, read at click time.
        viewHolder.bankTransferTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlRouter.open(String.format("%s/broker/transfer?tid=%s&aid=%s", "https://main.example", tradeAccount.getTid(), tradeAccount.getAid()), getActivity());
            }
        });
    }

    public void fillPrice(String price) {
        // Skipped while price input is disabled, as for MKT orders, and for non-numeric text such
        // as the "--" placeholder.
        if (!viewHolder.priceInputLayout.isInputEnabled()) {
            return;
        }
        if (!NumberUtils.isNumeric(price)) {
            return;
        }
        // The parsed value is also pushed to the presenter directly after the field is filled.
        double tempPrice = NumberUtils.parseDouble(price);
        // Formats to the tick size when it is known, otherwise keeps the given text.
        viewHolder.priceEditText.setText(basePrice != 0 ? StockTypeUtils.formatPrice(basePrice, tempPrice) : price);
        // 移动光标到末尾
        viewHolder.priceEditText.setSelection(viewHolder.priceEditText.getText().length());
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).setPrice(tempPrice);
    }

    private void updateHkAccountSection() {
        // The HK account row appears only for an HK Connect stock when the account has at least
        // one HK sub-account; updateHkAccountSelection can hide it again if none has trade
        // privilege.
        if (tradableStockInfo != null && TradeHelper2.isHkConnect(tradableStockInfo.getStock().getIssueTypeOrTagValue()) && !(tradeAccount == null ||
                tradeAccount.getHkTradeableAccounts() == null || tradeAccount.getHkTradeableAccounts().size() == 0)) {
            viewHolder.hkTradableAccountContainer.setVisibility(View.VISIBLE);

            // 点击事件
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHkAccountMenu(viewHolder.hkTradableAccountSelectedTv, tradeAccount.getHkTradeableAccounts());
                }
            };
            viewHolder.hkTradableAccountSelectedTv.setOnClickListener(listener);
            viewHolder.hkTradableAccountContainer.findViewById(R.id.hk_tradable_accounts_arrow).setOnClickListener(listener);
            updateHkAccountSelection();
            // The privilege dialog is limited to the full, non-lite form.
            if (!isLite) {
                showHkPrivilegeDialog();
            }
        } else {
            // Otherwise the row is hidden and the presenter's HK account is cleared.
            viewHolder.hkTradableAccountContainer.setVisibility(View.GONE);
            ((OrderConfirmContract.OrderConfirmPresenter) presenter).onHkAccountLoaded((HKTradeableAccount) null);
        }

        // Input HK modes follow the stock alone, whether or not any sub-account exists.
        if (tradableStockInfo != null && TradeHelper2.isHkConnect(tradableStockInfo.getStock().getIssueTypeOrTagValue())) {
            viewHolder.priceInputLayout.setHkMode(true);
            viewHolder.priceInputLayout.setHkStepMode(true);
            viewHolder.amountInputLayout.setHkMode(true);
            viewHolder.amountInputLayout.setHkStepMode(true);
        } else {
            viewHolder.priceInputLayout.setHkMode(false);
            viewHolder.priceInputLayout.setHkStepMode(false);
            viewHolder.amountInputLayout.setHkMode(false);
            viewHolder.amountInputLayout.setHkStepMode(false);
        }
    }

    /**
     * 如果没有港股权限，弹出提示窗口
     */
    private void showHkPrivilegeDialog() {
        // Returns early when there are no sub-accounts or when the trade's exchange type is not
        // HKEX, so the dialog can only appear in that case.
        if (tradeAccount.getHkTradeableAccounts() == null || tradeAccount.getHkTradeableAccounts().size() == 0) {
            return;
        }

        if (tradableStockInfo == null
                || !"HKEX".equals(tradableStockInfo.getTrade().getEtype())) {
            return;
        }

        // The dialog is shown only if not one sub-account has HK trade privilege.
        boolean hasHKPrivilege = false;
        for (HKTradeableAccount account : tradeAccount.getHkTradeableAccounts()) {
            if (account.hasHkTradePrivilege()) {
                hasHKPrivilege = true;
                break;
            }
        }
        if (!hasHKPrivilege) {
            CommonDialog commonDialog = CommonDialog.create(getActivity(), new CommonDialog.OnButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int which) {
                    // The button handler casts the host to OrderFullActivity, so this dialog
                    // relies on running inside that activity.
                    if (getActivity() != null) {
                        ((OrderFullActivity) getActivity()).onDialogButtonClicked();
                    }
                    // 点击开通按钮
                    if (which == 2) {
                        openHkHelp();
                    }
                }
            }).withTitle("温馨提示").withMessage(getString(R.string.trade_tip_has_no_hk_privilege))
                    .withMessageGravity(3)
                    .withLeftButton(getString(R.string.cancel))
                    .withRightButton("开通");
            // Neither a touch outside nor back closes the dialog; the user must press one of its
            // two buttons.
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setCancelable(false);
            commonDialog.show();
        }
    }

    private void openHkHelp() {
        // An empty tid opens nothing, and tids other than the three listed below also open
        // nothing.
        String tid = tradeAccount.getTid();
        if (TextUtils.isEmpty(tid)) {
            return;
        }
        if ("PAMID".equals(tid)) {
            UrlRouter.open("https://m.broker-partner.example/static/sbp/ggtsurvey/index.html?aid=YOUR_AID&sid=YOUR_SID&ouid=YOUR_OUID", getContext());
        } else if ("GJZQ".equals(tid)) {
            UrlRouter.open("https://broker.main.example/help/hk-stocks-through/gjzq", getContext());
        } else if ("GLZQ".equals(tid)) {
            UrlRouter.open("https://broker.main.example/help/hk-stocks-through/glzq", getContext());
        }
    }


    @Override
    public void showTip(String exchange) {
        // Exits when the account has no HK sub-accounts.
        if (tradeAccount == null || tradeAccount.getHkTradeableAccounts() == null || tradeAccount.getHkTradeableAccounts().size() == 0) {
            return;
        }
        HKTradeableAccount selectedAccount = null;
        /*
         * 找出列表中符合的账户
         */
        for (HKTradeableAccount account : tradeAccount.getHkTradeableAccounts()) {
            // The argument is matched against each sub-account's id, and the first match is
            // selected.
            if (exchange.equals(account.getId())) {
                selectedAccount = account;
                break;
            }
        }

        // A sub-account whose exchange is SHEX gets the SH label and any other gets the SZ label;
        // the row text joins the label and the id with a dash.
        String type = getString(selectedAccount.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);

        viewHolder.hkTradableAccountSelectedTv.setText(String.format("%s-%s", type, exchange));

        ((OrderConfirmContract.OrderConfirmPresenter) presenter).onHkAccountLoaded(selectedAccount);
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).refreshPosition();
    }

    /**
     * 更新所选的港股账户
     */
    private void updateHkAccountSelection() {
        // Reached only from the guarded branch of updateHkAccountSection, where tradeAccount and
        // tradableStockInfo are both set.
        if (tradeAccount.getHkTradeableAccounts() == null || tradeAccount.getHkTradeableAccounts().size() == 0) {
            return;
        }

        String issuesType = tradableStockInfo.getStock().getIssueTypeOrTagValue();
        // Exchange last picked in the popup, stored by showHkAccountMenu; the empty default means
        // no pick has been stored.
        String typeSelected = AppPreferences.getHkTradeableAccountTypeSelected("");
        HKTradeableAccount selectedAccount = null;

        /*
         * 找出列表中符合条件的账户
         */
        for (HKTradeableAccount account : tradeAccount.getHkTradeableAccounts()) {
            // Sub-accounts without trade privilege are never candidates.
            if (!account.hasHkTradePrivilege()) {
                continue;
            }
            // The first privileged sub-account is the fallback; a later one replaces it and ends
            // the search when the issue type is "2" and it is on SH, or "4" and it is on SZ.
            // Example: sub-accounts SZ then SH with issue type "2" select the SH one.
            if (selectedAccount == null) {
                selectedAccount = account;
            } else if (("2".equals(issuesType) && account.isSHExchange())
                    || ("4".equals(issuesType) && account.isSZExchange())) {
                selectedAccount = account;
                break;
            } else if ("5".equals(issuesType)) {
                if (TextUtils.isEmpty(typeSelected)
                        || typeSelected.equals(account.getExchange())) {
                    if (!TextUtils.isEmpty(typeSelected)) {
                        selectedAccount = account;
                    }
                    break;
                } else {
                    continue;
                }
            }
        }

        // No privileged sub-account: the row is hidden and the presenter gets null.
        if (selectedAccount == null) {
            viewHolder.hkTradableAccountContainer.setVisibility(View.GONE);
            ((OrderConfirmContract.OrderConfirmPresenter) presenter).onHkAccountLoaded((HKTradeableAccount) null);
        } else {
            viewHolder.hkTradableAccountContainer.setVisibility(View.VISIBLE);

            String type = getString(selectedAccount.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);
            viewHolder.hkTradableAccountSelectedTv.setText(String.format("%s-%s", type, selectedAccount.getId()));

            ((OrderConfirmContract.OrderConfirmPresenter) presenter).onHkAccountLoaded(selectedAccount);
        }
    }

    /**
     * 港股通可选账户
     *
     * @param accounts 可选子账户
     */
    private void showHkAccountMenu(View anchor, List<HKTradeableAccount> accounts) {
        // The popup is rebuilt on every click from the widget_order_select_menu layout and is
        // focusable, so it takes touches while open.
        LinearLayout itemList = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_order_select_menu, null);
        menuPopup = new PopupWindow(itemList, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < accounts.size(); i++) {
            HKTradeableAccount account = accounts.get(i);
            // Only privileged sub-accounts become items, matching the rule in
            // updateHkAccountSelection.
            if (!account.hasHkTradePrivilege()) {
                continue;
            }
            TextView item = new TextView(getContext());
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // textview 位置信息
            item.setGravity(Gravity.CENTER);
            item.setTypeface(Typeface.MONOSPACE);
            item.setTextColor(ResourceUtils.resolveThemeColor(R.attr.attr_text_level2_color, getContext().getTheme()));
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            int paddingHorizontal = (int) DisplayUtils.dip2px(getContext(), 12);
            int paddingVertical = (int) DisplayUtils.dip2px(getContext(), 8);
            item.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

            // The tag carries the sub-account so the click handler recovers it without an index.
            item.setTag(account);
            String type = getString(account.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);
            item.setText(String.format("%s-%s", type, account.getId()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting an item copies its label to the row, hands the sub-account to the
                    // presenter, refreshes position, closes the popup and stores its exchange as
                    // the preference updateHkAccountSelection reads next time.
                    viewHolder.hkTradableAccountSelectedTv.setText(((TextView) view).getText());
                    ((OrderConfirmContract.OrderConfirmPresenter) presenter).onHkAccountLoaded((HKTradeableAccount) view.getTag());
                    ((OrderConfirmContract.OrderConfirmPresenter) presenter).refreshPosition();
                    menuPopup.dismiss();
                    AppPreferences.setHkTradeableAccountTypeSelected(((HKTradeableAccount) view.getTag()).getExchange());
                }
            });

            itemList.addView(item);
            // A 1px divider with 11dp side margins follows each item except at the last index of
            // the list.
            if (i < accounts.size() - 1) {
                View segmentView = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                int margin = (int) DisplayUtils.dip2px(getContext(), 11);
                params.leftMargin = margin;
                params.rightMargin = margin;
                params.gravity = Gravity.CENTER;
                segmentView.setLayoutParams(params);
                segmentView.setBackgroundColor(ResourceUtils.resolveThemeColor(R.attr.attr_cell_stroke_color, getContext().getTheme()));
                itemList.addView(segmentView);
            }
        }
        // A background drawable together with outside-touchable lets taps outside close the popup.
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        menuPopup.setOutsideTouchable(true);
        // Dropped below the anchor, shifted 5dp left and 2dp down.
        menuPopup.showAsDropDown(anchor, (int) DisplayUtils.dpToPx(-5), (int) DisplayUtils.dpToPx(2));
    }


    /**
     * 展示键盘
     *
     * @param target amount or price that user is tapping on
     */
    private void showKeyboard(EditText target) {
        // Keyboard mode 1 for the amount field and 2 for the price field.
        int fragment = target == viewHolder.amountEditText ? 1 : 2;
        keyboard.show(fragment, target, new StockKeyboard.OnKeyClickListener() {

            @Override
            public void onKeyClick(EditText editText, int keyCode) {
                if (editText == viewHolder.priceEditText) {
                    if (keyCode == 100031 && editText == viewHolder.priceEditText) {
                        viewHolder.amountEditText.requestFocus();
                        return;
                    }
                }
                switch (keyCode) {
                    case -3:
                        //隐藏键盘后，显示提交按钮
                        viewHolder.submitButton.setVisibility(View.VISIBLE);
                        break;
                    case 100013:
                        viewHolder.amountEditText.getText().insert(viewHolder.amountEditText.length(), "00");
                        ((OrderConfirmContract.OrderConfirmPresenter) presenter).submitOrder();
                        viewHolder.positionRatioView.clearSelection();
                        break;
                    // Keys 100020 to 100023 select position ratio types 1 to 4 in turn.
                    case 100020:
                        viewHolder.positionRatioView.setPositionRatio(1);
                        break;
                    case 100021:
                        viewHolder.positionRatioView.setPositionRatio(2);
                        break;
                    case 100022:
                        viewHolder.positionRatioView.setPositionRatio(3);
                        break;
                    case 100023:
                        viewHolder.positionRatioView.setPositionRatio(4);
                        break;

                    default:
                        ((OrderConfirmContract.OrderConfirmPresenter) presenter).submitOrder();
                        viewHolder.positionRatioView.clearSelection();
                        break;
                }
            }
        });
        // Price taps are tracked only in lite mode; amount taps in both modes, with separate ids.
        if (target == viewHolder.priceEditText && isLite) {
            EventTracker.trackClick(1517, 14);
        } else if (target == viewHolder.amountEditText) {
            EventTracker.trackClick(1517, isLite ? 3 : 15);
        }
    }

    /**
     * 构建订单类型
     *
     * @return 订单类型
     */
    private LinkedHashMap<String, String> buildOtypeMenu() {
        // Insertion order matters: keys are the labels shown in the menu, values are the codes,
        // and setStockInfo takes the first value as the default.
        LinkedHashMap<String, String> menu = new LinkedHashMap<>();
        if (tradableStockInfo != null
                && tradableStockInfo.getTrade() != null
                && tradableStockInfo.getTrade().getOtypeList() != null) {
            List<String> orders = tradableStockInfo.getTrade().getOtypeList();
            // Known codes get localized labels and any other code is shown as its raw text; a code
            // listed twice keeps its first position.
            for (String order : orders) {
                if (order.equals("LMT")) {
                    menu.put(getString(R.string.label_otype_lmt), "LMT");
                } else if (order.equals("MKT")) {
                    menu.put(getString(R.string.label_otype_mkt), "MKT");
                } else if (order.equals("ELO")) {
                    menu.put(getString(R.string.label_otype_elo), "ELO");
                } else if (order.equals("ALO")) {
                    menu.put(getString(R.string.label_otype_alo), "ALO");
                } else if (order.equals("OLS")) {
                    menu.put(getString(R.string.label_otype_ols), "OLS");
                } else {
                    // default behavior
                    menu.put(order, order);
                }
            }
        }
        // With no usable list, zero-sell forms get OLS only and others LMT followed by MKT, so the
        // menu is never empty.
        if (menu.size() == 0) {
            // Zero Sell
            if (isZeroSell) {
                menu.put(getString(R.string.label_otype_ols), "OLS");
            } else {
                menu.put(getString(R.string.label_otype_lmt), "LMT");
                menu.put(getString(R.string.label_otype_mkt), "MKT");
            }
        }
        return menu;
    }

    public void onQuoteUpdated(StockQuote stockQuote) {
        // Ignored before the fragment is added.
        if (!isAdded()) {
            return;
        }
        viewHolder.nowPriceTv.setTextColor(colorHelper.getColor(stockQuote.getPercent()));
        nowPrice = stockQuote.getCurrent();
        // A zero tick size keeps the previous basePrice.
        if (stockQuote.getTickSize() != 0) {
            basePrice = stockQuote.getTickSize();
        }
        // Change percent with two decimals and a plus sign when positive: 1.5 becomes "+1.50",
        // -0.3 becomes "-0.30", 0 becomes "0.00".
        String roseR = stockQuote.getPercent() > 0 ? "+" + new DecimalFormat("0.00").format(stockQuote.getPercent()) :
                new DecimalFormat("0.00").format(stockQuote.getPercent());
        String nowTextContent = basePrice != 0 ? StockTypeUtils.formatPrice(basePrice, nowPrice) : String.valueOf(nowPrice);
        viewHolder.nowPriceTv.setText(getString(R.string.trade_lite_now_price, nowTextContent, roseR));
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).onQuoteLoaded(stockQuote);
    }

    private void updateStopVisibility(String eType) {
        // Limit-up and limit-down rows are hidden for fund, US and HK Connect stocks;
        // tradableStockInfo must already be set.
        if (StockTypeUtils.isFundType(eType) || StockTypeUtils.isUsType(eType)
                || TradeHelper2.isHkConnect(tradableStockInfo.getStock().getIssueTypeOrTagValue())) {
            viewHolder.riseStopTv.setVisibility(View.GONE);
            viewHolder.fallStopTv.setVisibility(View.GONE);
            viewHolder.riseStopLabelTv.setVisibility(View.GONE);
            viewHolder.fallStopLabelTv.setVisibility(View.GONE);
        } else {
            viewHolder.riseStopTv.setVisibility(View.VISIBLE);
            viewHolder.fallStopTv.setVisibility(View.VISIBLE);
            viewHolder.riseStopLabelTv.setVisibility(View.VISIBLE);
            viewHolder.fallStopLabelTv.setVisibility(View.VISIBLE);
        }
    }

    public void setStopPrices(double riseStop, double dropStop) {
        // A zero limit is shown as "--", otherwise it is formatted to the tick size when known.
        if (riseStop != 0) {
            String riseRreserved = basePrice != 0 ? StockTypeUtils.formatPrice(basePrice, riseStop) : String.valueOf(riseStop);
            viewHolder.riseStopTv.setText(riseRreserved);
        } else {
            viewHolder.riseStopTv.setText("--");
        }
        if (dropStop != 0) {
            String dropReserved = basePrice != 0 ? StockTypeUtils.formatPrice(basePrice, dropStop) : String.valueOf(dropStop);
            viewHolder.fallStopTv.setText(dropReserved);
        } else {
            viewHolder.fallStopTv.setText("--");
        }
    }

    @Override
    public void showMaxAmount(Double maxQuantity) {
        // A null maximum leaves the current hint.
        if (maxQuantity == null) {
            return;
        }
        String hint = "BUY".equals(direction) ? "可买" : "可卖";
        // intValue truncates, so 1234.9 appears as 1234 after the buy or sell wording.
        viewHolder.amountEditText.setHint(hint + maxQuantity.intValue());
    }

    @Override
    public void showStockCode(String stockCode) {
        viewHolder.amountEditText.setText(stockCode);
    }

    @Override
    public void showQuantity(String quantity) {
        // The value goes into the price field, formatted to the tick size when it parses to
        // non-zero and the tick size is known; a zero parse writes the text unchanged.
        double price = NumberUtils.parseDouble(quantity);
        if (price != 0) {
            viewHolder.priceEditText.setText(basePrice != 0 ? StockTypeUtils.formatPrice(basePrice, price) : quantity);
            // 移动光标到末尾
            viewHolder.priceEditText.setSelection(viewHolder.priceEditText.getText().length());
        } else {
            viewHolder.priceEditText.setText(quantity);
        }
    }

    @Override
    public String getQuantityText() {
        return viewHolder.priceEditText.getText().toString();
    }

    /**
     * Asks the presenter to reload the quote.
     */
    public void requestRefresh() {
        ((OrderConfirmContract.OrderConfirmPresenter) presenter).loadQuote();
    }


    @Override
    public void showCondition(OrderCondition condition, double total) {
        if (!isAdded()) {
            return;
        }
        // total price
        if (TextUtils.isEmpty(viewHolder.priceEditText.getText())
                || TextUtils.isEmpty(viewHolder.amountEditText.getText())) {
            // The total shows only when both inputs have text.
            viewHolder.totalPriceTv.setText("--");
        } else {
            viewHolder.totalPriceTv.setText(NumberFormatUtil.formatAmount(total));
        }
        // balance
        if (condition == null) {
            // Without condition data only the total is updated.
            return;
        }
        Double available = condition.getEnableBalance();
        if (available != null) {
            // Balance after the order: a buy subtracts the total and a sell adds it. Example: 5000
            // available and a 4500 total gives 500 for a buy and 9500 for a sell.
            double diff = "BUY".equals(direction) ? -total : total;
            viewHolder.enableBalanceTv.setText(NumberFormatUtil.formatAmount(available + diff));
        } else {
            viewHolder.enableBalanceTv.setText("--");
        }
        // 买入时检查可用余额
        if ("BUY".equals(direction) && condition.getEnableBalance() != null && condition.getEnableBalance() - total < 1000) {

            viewHolder.bankTransferTv.setVisibility(View.VISIBLE);
            viewHolder.enableBalanceTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            viewHolder.bankTransferTv.setVisibility(View.GONE);
            viewHolder.enableBalanceTv.setTextColor(getResources().getColor(R.color.text_level2_color));
        }
    }

    @Override
    public void showPriceLimit(double stepPrice, double stepQuantity) {
        // Price step goes to the price input and quantity step to the amount input.
        viewHolder.priceInputLayout.setStepSize(stepPrice);
        viewHolder.amountInputLayout.setAmountStep(stepQuantity, 0);
    }


    public void setKeyboardListener(OnKeyboardVisibilityListener listener) {
        // Can be called before or after the view exists; the listener is kept for initKeyboard.
        keyboardListener = listener;
        if (keyboard != null) {
            keyboard.setOnKeyboardVisibilityListener(keyboardListener);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the custom keyboard and consumes the event.
        if (keyboard.isShowing()) {
            keyboard.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    OrderInputLayout.InputLayoutListener priceInputListener = new OrderInputLayout.InputLayoutListener() {
        @Override
        public boolean isInputValid(CharSequence input) {

            // 小数点后位数随 basePrice 动态变化
            int digits = String.valueOf(basePrice).length() > 2 ? String.valueOf(basePrice).length() - 2 : 2;
            // Accepts 1 to 6 integer digits with an optional point and up to that many decimals,
            // an empty string, or the market-price text; 123456.78 passes with 2 decimals, 1234567
            // does not.
            return input.toString().matches(String.format("(\\d{1,6}([\\.]\\d{0,%s})?)|(\\s{0})", digits)) || TextUtils.equals(input, "市价");
        }

        @Override
        public void onInputClick(View inputView) {
            showKeyboard((EditText) inputView);
        }

        @Override
        public void onTextChanged(CharSequence inputText, int a, int b, int c) {
            if (isAdded()) {
                // Clearing the price clears the total display.
                if (inputText.length() == 0) {
                    viewHolder.totalPriceTv.setText("--");
                }
                updateSubmitAlpha();
                // The presenter receives the parsed price before updateSubmitEnabled asks
                // canSubmit.
                double price = NumberUtils.parseDouble(inputText.toString());
                ((OrderConfirmContract.OrderConfirmPresenter) presenter).setPrice(price);
                updateSubmitEnabled();
            }
        }

        @Override
        public void onStepClick() {
            if (viewHolder.positionRatioView != null) {
                viewHolder.positionRatioView.clearSelection();
                ((OrderConfirmContract.OrderConfirmPresenter) presenter).submitOrder();
            }
            ((OrderConfirmContract.OrderConfirmPresenter) presenter).submitOrder();
        }

        @Override
        public void onFocusChanged(boolean isFocus) {
            if (isFocus) {
                // 对焦事件
                showKeyboard(viewHolder.priceEditText);
            }
        }

        @Override
        public void onMenuSelected(String menuStockCode) {
            // MKT disables price entry and relabels the total as a reference amount; any other
            // code restores normal entry.
            if (TextUtils.equals("MKT", menuStockCode)) {
                // MKT
                viewHolder.totalPriceTip.setText(R.string.trade_order_reference_balance);
                viewHolder.priceInputLayout.setEnabled(false);
            } else {
                viewHolder.totalPriceTip.setText(R.string.trade_order_balance);
                viewHolder.priceInputLayout.setEnabled(true);
            }
            ((OrderConfirmContract.OrderConfirmPresenter) presenter).setStockCode(menuStockCode);
        }
    };

    OrderInputLayout.InputLayoutListener amountInputListener = new OrderInputLayout.InputLayoutListener() {
        @Override
        public boolean isInputValid(CharSequence input) {
            // 正则
            return input.toString().matches("(\\d{1,8})|(\\s{0})");
        }

        @Override
        public void onInputClick(View inputView) {
            showKeyboard((EditText) inputView);
        }

        @Override
        public void onTextChanged(CharSequence inputText, int a, int b, int c) {
            if (isAdded()) {
                if (inputText.length() == 0) {
                    viewHolder.totalPriceTv.setText("--");
                }
                updateSubmitAlpha();
                int amount = 0;
                // Empty text, or text Integer.valueOf rejects, sends 0 to the presenter.
                try {
                    if (!TextUtils.isEmpty(inputText)) {
                        amount = Integer.valueOf(inputText.toString());
                    }
                } catch (NumberFormatException ignored) {
                }
                ((OrderConfirmContract.OrderConfirmPresenter) presenter).setQuantity(amount);
                updateSubmitEnabled();
            }
        }

        @Override
        public void onStepClick() {
            if (viewHolder.positionRatioView != null) {
                viewHolder.positionRatioView.clearSelection();
                ((OrderConfirmContract.OrderConfirmPresenter) presenter).submitOrder();
            }
        }

        @Override
        public void onFocusChanged(boolean isFocus) {
            if (isFocus) {
                // 对焦事件
                showKeyboard(viewHolder.amountEditText);
            }
        }

        @Override
        public void onMenuSelected(String menuStockCode) {

        }
    };

    private View.OnClickListener priceTipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = "";
            // The current price is passed raw and the stop prices as displayed; a "--" placeholder
            // or the empty default is rejected by fillPrice.
            if (v == viewHolder.nowPriceTv) {
                text = String.valueOf(nowPrice);
            } else if (v == viewHolder.riseStopTv) {
                text = viewHolder.riseStopTv.getText().toString();
            } else if (v == viewHolder.fallStopTv) {
                text = viewHolder.fallStopTv.getText().toString();
            }
            fillPrice(text);
        }
    };

    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Explains the available balance in a dialog with a custom content view, a close icon
            // and no buttons.
            View contentView = View.inflate(getActivity(), R.layout.order_dialog_faq, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(16);
            layoutParams.topMargin = (int) DisplayUtils.dpToPx(12);
            layoutParams.leftMargin = (int) DisplayUtils.dpToPx(20);
            layoutParams.rightMargin = (int) DisplayUtils.dpToPx(20);
            contentView.setLayoutParams(layoutParams);
            String tip = ((TextView) findView(R.id.order_enable_balance_tip)).getText().toString();
            // The title reuses the balance tip label, dropping its last character and adding a
            // suffix.
            tip = TextUtils.substring(tip, 0, tip.length() - 1) + "计算";
            CommonDialog.create(getActivity(), new CommonDialog.OnButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int which) {

                }
            }).withTitle(tip).withContentView(contentView).withButtons(false).withCloseIcon(true).show();
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without an account, submit starts account opening: US and HK stocks go to one
            // external page, everything else to the URL built by TradeUrls.
            if (accountState == 1) {
                if (tradableStockInfo != null && tradableStockInfo.getStock() != null &&
                        (StockTypeUtils.isUsType(tradableStockInfo.getStock().getType())
                                || StockTypeUtils.isHkType(tradableStockInfo.getStock().getType()))) {
                    String url = "https://www.securities.example/?snb_from=xqorder";
                    UrlRouter.open(url, getActivity());
                } else {
                    UrlRouter.open(TradeUrls.buildOpenAccountUrl("snb_from=orderlite&group=trade"), getActivity());
                }
            } else {
                // With an account, the presenter checks limits unless the state is 5; the click is
                // tracked either way.
                if (accountState != 5) {
                    ((OrderConfirmContract.OrderConfirmPresenter) presenter).checkLimit();
                }
                TrackEvent event;
                // Lite tracking carries the account's tid; full tracking picks its id by side.
                if (isLite) {
                    event = new TrackEvent(1505, 9);
                    event.addProperty("tid", tradeAccount.getTid());
                } else {
                    int tid = "BUY".equals(direction) ? 16 : 17;
                    event = new TrackEvent(1517, tid);
                }
                EventTracker.track(event);
            }
        }
    };

    /**
     * Passes the chosen ratio type to the presenter's setMaxQuantity.
     */
    private PositionRatioView.OnPositionRatioSelectListener positionRatioListener = new PositionRatioView.OnPositionRatioSelectListener() {
        @Override
        public void onPositionRatioSelected(int type) {
            ((OrderConfirmContract.OrderConfirmPresenter) presenter).setMaxQuantity(type);
        }
    };

    /**
     * Holds the views ButterKnife binds in onCreateView.
     */
    public static class ViewHolder {

        @BindView(R.id.order_new_price)
        TextView nowPriceTv;

        @BindView(R.id.order_rise_stop)
        TextView riseStopTv;

        @BindView(R.id.order_fall_stop)
        TextView fallStopTv;

        @BindView(R.id.order_price_input_container)
        OrderInputLayout priceInputLayout;

        @BindView(R.id.order_amount_input_container)
        OrderInputLayout amountInputLayout;

        @BindView(R.id.order_position_type_view)
        PositionRatioView positionRatioView;

        @BindView(R.id.order_total_price)
        TextView totalPriceTv;

        @BindView(R.id.order_enable_balance)
        TextView enableBalanceTv;

        @BindView(R.id.order_faq)
        ImageView faqImageView;

        @BindView(R.id.order_submit)
        TextView submitButton;

        @BindView(R.id.order_enable_balance_tip)
        TextView enableBalanceTip;

        @BindView(R.id.order_total_price_title)
        TextView totalPriceTip;

        @BindView(R.id.order_bank_transfer)
        TextView bankTransferTv;

        @BindView(R.id.order_rise_stop_label)
        TextView riseStopLabelTv;

        @BindView(R.id.order_fall_stop_label)
        TextView fallStopLabelTv;

        @BindView(R.id.hk_tradable_accounts_container)
        View hkTradableAccountContainer;

        @BindView(R.id.hk_tradable_accounts_selected)
        TextView hkTradableAccountSelectedTv;

        /**
         * Not annotated: both are looked up inside their input layouts in onCreateView because
         * they share one id.
         */
        EditText priceEditText;
        EditText amountEditText;
    }
}
