/*
 * Shows a compact order panel that embeds the order-form child fragment, overlays the result of a
 * submitted order, and shifts itself when the form's keyboard opens or closes. The host calls
 * onStockInfoLoaded to supply the stock and its supported accounts, and onOrderPlaced to open the
 * panel for a side. Order results then arrive as OrderStatusEvent through EventBus, and
 * onOrderStatusChanged switches the overlay between submitting, success, failure and unknown. The
 * fields orderStatus, startTime, side and account are shared across these paths. When the panel is
 * dismissed, the host's onHide learns whether the last status was 2, and one timing event reports
 * how long the panel was open. EventBus registration lasts from onViewCreated to onDestroyView.
 */
package com.sollenex.android.trade.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.StockKeyboard.OnKeyboardVisibilityListener;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.trade.OrderLiteListener;
import com.sollenex.android.trade.SdkAccountEvent;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.TradeEvents.OrderStatusEvent;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.BrokerInfoView;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * 下单回调{@link OrderLiteFragment#onOrderStatusChanged} 控制是否显示下单结果
 */
public class OrderLiteFragment extends BaseFragment {


    public static OrderLiteFragment newInstance() {
        OrderLiteFragment fragment = new OrderLiteFragment();
        return fragment;
    }

    @BindView(R.id.broker_info_view)
    BrokerInfoView mBrokerInfoView;
    OrderCoreFragment orderCoreFragment;
    @BindView(R.id.result_next_step)
    TextView nextStepBtnInResult;
    @BindView(R.id.order_result_layout)
    RelativeLayout orderResultLayout;
    @BindView(R.id.order_result_status)
    ImageView orderResultStatusIv;
    @BindView(R.id.order_result_status_tip)
    TextView orderResultStatusTipTv;
    @BindView(R.id.close_button)
    ImageView closeBtn;
    @BindView(R.id.full_order_button)
    ImageView fullOrderBtn;
    @BindView(R.id.share)
    TextView shareBtn;
    /**
     * The same rotating animation is reused for every submitting state; it stops only when the
     * status icon's animation is cleared.
     */
    private Animation loadingAnimation;
    /**
     * Status 0 means the form is shown with no result; onOrderPlaced resets it to 0 and each
     * OrderStatusEvent replaces it.
     */
    private int orderStatus;
    /**
     * Zero means no open-time is pending; dismissOrderResult reports one duration and clears it.
     */
    private long startTime;
    /**
     * Set by onOrderPlaced and read when an SDK account is chosen, so an order must have been
     * started before the account picker is used.
     */
    private String side;

    private OrderLiteListener tradeCallback = null;

    private TradeAccount account;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.prograss_rotate);
        // The loading rotation repeats indefinitely until the status icon changes.
        loadingAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_lite, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView; registering here instead of in onCreate
        // keeps status events from arriving without bound views.
        EventBus.getDefault().register(this);
        FrameLayout orderCardFragLayout = (FrameLayout) findViewByIdSafe(R.id.order_core);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 下单核心逻辑fragment
        orderCoreFragment = (OrderCoreFragment) fragmentManager.
                findFragmentByTag("order_base_fragment_tag");
        if (orderCoreFragment == null) {
            orderCoreFragment = OrderCoreFragment.newInstance(true);
            ft.add(orderCardFragLayout.getId(), orderCoreFragment, "order_base_fragment_tag");
            ft.commitAllowingStateLoss();
        }
        // Runs on both the new and the restored child, so keyboard changes always move this panel.
        orderCoreFragment.setKeyboardListener(layoutListener);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tradeCallback != null) {
                    tradeCallback.onClose();
                }
                // The close button passes true so the host may hide the keyboard with the panel.
                dismissOrderResult(true);
                EventTracker.trackAction(1505, 8);
            }
        });
        fullOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tradeCallback != null) {
                    tradeCallback.onViewOrders();
                }
                orderCoreFragment.openFullOrder();
                EventTracker.trackAction(1505, 10);
            }
        });
        mBrokerInfoView.setOnAccountChangedListener(accountChangeListener);
    }


    // 通知交易参数
    public void onStockInfoLoaded(TradableStockInfo tradableStockInfo) {
        // The stock's supported aids choose both the list offered in the broker picker and the
        // default account pre-selected in it.
        List<String> aidList = TradeHelper2.getSupportedAids(tradableStockInfo);
        ArrayList<TradeAccount> list = TradeHelper2.getAccountsByAids(aidList);
        account = TradeHelper2.getDefaultAccount(aidList);


        // The account is given to the form before the stock info, in the same order the reset
        // clears them.
        orderCoreFragment.setTradeAccount(account);
        mBrokerInfoView.setAccounts(account, list);
        orderCoreFragment.setStockInfo(tradableStockInfo);
    }

    // 开始下单 side为"BUY"或"SELL"
    public void onOrderPlaced(String side) {
        this.side = side;
        // Marks when the panel opened; a later dismissal turns it into the cost_time property.
        startTime = System.currentTimeMillis();
        // Clears the previous stock and account so the form shows no stale data until
        // onStockInfoLoaded supplies new ones.
        resetOrderState();
        updateActionButtons(this.side);
        orderCoreFragment.reset();
        orderCoreFragment.setDirection(side);
        if (tradeCallback != null) {
            tradeCallback.onShow(true);
        }
        // 用户点击买入 卖出 先埋点
        EventTracker.trackAction(1505, 0);
    }

    //更新"查看订单"和"重新下单"按钮的背景。
    private void updateActionButtons(String side) {
        // Setting status 0 directly means a later status-0 event changes nothing, because
        // onOrderStatusChanged ignores repeats.
        orderStatus = 0;
        fullOrderBtn.setVisibility(View.VISIBLE);
        orderResultLayout.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        boolean buy = "BUY".equals(side);
        // 根据买卖方向，显示在结果页面的按钮背景
        int buttonBgRes = buy ? R.drawable.bg_gradient_blu_selector : R.drawable.bg_gradient_org_selector;
        DrawableUtils.setBackground(nextStepBtnInResult, ResourceUtils.getDrawable(buttonBgRes));
    }

    public void dismissOrderResult(boolean dismissKeyboard) {
        // The keyboard is closed even when no host callback is set, but timing and onHide run only
        // when one is set.
        orderCoreFragment.dismissKeyboard();
        if (tradeCallback != null) {
            // For example, opened at 1000 ms and dismissed at 4500 ms sends cost_time "3500";
            // startTime is then zeroed, so a second dismissal sends no event.
            if (startTime != 0) {
                TrackEvent event = new TrackEvent(1505, 5);
                event.addProperty("cost_time", String.valueOf(System.currentTimeMillis() - startTime));
                EventTracker.track(event);
                startTime = 0;
            }
            // The host is told true only when the last status was 2, the state that shows the
            // succeed icon.
            tradeCallback.onHide(orderStatus == 2, dismissKeyboard);
        }
    }

    private OnKeyboardVisibilityListener layoutListener = new OnKeyboardVisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean isOpen) {
            // The keyboard view's measured height sets how far the panel moves, so it must have
            // been measured before this callback fires.
            int keyboardHeight = orderCoreFragment.getKeyboard().getKeyboardView().getMeasuredHeight();
            if (isOpen) {
                animateHide(keyboardHeight);
            } else {
                animateRestore(keyboardHeight);
            }
        }
    };

    private void resetOrderState() {
        orderCoreFragment.setStockInfo((TradableStockInfo) null);
        orderCoreFragment.setTradeAccount((TradeAccount) null);
        this.account = null;
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry acts like a status-0 event, hiding the overlay and showing the form again.
            onOrderStatusChanged(new OrderStatusEvent(0));
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Share only asks the form to refresh.
            orderCoreFragment.requestRefresh();
        }
    };

    private View.OnClickListener checkOrdersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs a non-null account; account is cleared on each new order until stock info or a
            // picker choice sets it.
            String format = "%s/broker/trade-history?tid=%s&aid=%s";
            UrlRouter.open(String.format(format, "https://stocks.example", account.getTid(),
                                      account.getAid()), getActivity());
        }
    };
    private BrokerInfoView.OnAccountChangedListener accountChangeListener = new BrokerInfoView.OnAccountChangedListener() {
        @Override
        public void onAccountChanged(TradeAccount account) {
            // Choosing the account already in use does nothing.
            if (OrderLiteFragment.this.account != null && account != null && account.getAid() != null
                    && account.getAid().equals(OrderLiteFragment.this.account.getAid())) {
                return;
            }
            // An SDK account is not kept here: an event with a sell flag taken from side is posted
            // and the panel is dismissed, leaving the current account unchanged.
            if (account.isSDKAccount()) {
                // 用户从券商选择弹窗中选择了sdk账户
                EventBus.getDefault().post(new SdkAccountEvent(account, side.equals("SELL")));
                dismissOrderResult(false);
            } else {
                OrderLiteFragment.this.account = account;
                orderCoreFragment.setTradeAccount(account);
                // Re-applying the direction lets the form update for the new account.
                orderCoreFragment.onDirectionChanged();
                // The choice is saved only while attached; the account switch itself applies
                // either way.
                if (getContext() != null) {
                    TradeHelper2.saveSelectedTrader(AccountManager.getInstance().getUid(), OrderLiteFragment.this.account.getTid(), getContext());
                }
            }

        }
    };

    /**
     * 更新下单结果状态。 不同状态显示不同界面
     */
    @Subscribe
    public void onOrderStatusChanged(OrderStatusEvent statusEvent) {
        // Repeated statuses are ignored, so a running animation is not restarted.
        if (orderStatus == statusEvent.getStatus()) {
            return;
        }
        orderStatus = statusEvent.getStatus();
        // Stops the loading rotation or an earlier zoom before the new state starts its own.
        orderResultStatusIv.clearAnimation();
        Animation zoomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
        zoomOutAnimation.setInterpolator(new BounceInterpolator());
        // 只显示成功、提交中、失败、未知 四个信号
        switch (orderStatus) {
            // Status 0 hides the overlay and makes the broker picker selectable again.
            case 0:
                mBrokerInfoView.setSelectable(true);
                fullOrderBtn.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.GONE);
                orderResultLayout.setVisibility(View.GONE);
                break;
            // Success shows the share button, and the result button opens the trade history.
            case 2:
                // 成功
                mBrokerInfoView.setSelectable(false);
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(shareClickListener);
                orderResultStatusIv.setBackgroundResource(R.drawable.icon_trade_succeed);
                orderResultStatusIv.startAnimation(zoomOutAnimation);
                orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_has_been_submitted));
                nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_check_orders));
                nextStepBtnInResult.setOnClickListener(checkOrdersClickListener);
                fullOrderBtn.setVisibility(View.INVISIBLE);
                break;
            // The overlay is made visible only here, sized to the form's current height; statuses
            // 2, 3 and 4 change its contents but not its visibility, so they show in the overlay
            // after a status 5.
            case 5:
                // 提交中
                orderResultLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = orderResultLayout.getLayoutParams();
                params.height = orderCoreFragment.getView().getHeight();
                orderResultLayout.setLayoutParams(params);
                orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_is_submitting));
                orderResultStatusIv.setBackgroundResource(R.drawable.icon_trade_loading);
                orderResultStatusIv.startAnimation(loadingAnimation);
                break;
            case 3:
                // 失败
                mBrokerInfoView.setSelectable(false);
                orderResultStatusIv.setBackgroundResource(R.drawable.icon_trade_failed);
                orderResultStatusIv.startAnimation(zoomOutAnimation);
                // An empty or missing message falls back to the generic failure text.
                if (TextUtils.isEmpty(statusEvent.getMessage())) {
                    orderResultStatusTipTv.setText(getResources().getString(R.string.submitting_trade_order_is_failed));
                } else {
                    orderResultStatusTipTv.setText(statusEvent.getMessage());
                }
                nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_replace));
                // On failure, the result button retries instead of opening the history.
                nextStepBtnInResult.setOnClickListener(retryClickListener);
                fullOrderBtn.setVisibility(View.INVISIBLE);
                break;
            case 4:
                // 未知
                mBrokerInfoView.setSelectable(false);
                fullOrderBtn.setVisibility(View.INVISIBLE);
                orderResultStatusIv.setBackgroundResource(R.drawable.icon_trade_unknown);
                orderResultStatusIv.startAnimation(zoomOutAnimation);
                orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_status_is_unknown));
                nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_check_orders));
                nextStepBtnInResult.setOnClickListener(checkOrdersClickListener);
                break;
            // Other values are stored as the status but change no view.
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen dismisses the panel without asking to hide the keyboard.
        dismissOrderResult(false);
    }

    // 横屏画面之后隐藏结果布局
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to landscape dismisses the panel; portrait changes keep it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismissOrderResult(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void updatePrice(float suggestedPrice) {
        // The float is turned into text by concatenation, so 12.5f becomes "12.5".
        orderCoreFragment.fillPrice(suggestedPrice + "");
    }

    public void updateQuote(StockQuote stockQuote) {
        // Quotes may arrive before the form child exists and are dropped then.
        if (orderCoreFragment != null) {
            orderCoreFragment.onQuoteUpdated(stockQuote);
        }
    }

    /**
     * The back key closes the order form's keyboard first; true when it did.
     */
    @Override
    public boolean onBackPressed() {
        // False when there is no form or its view is gone, letting the back press go on to the
        // host.
        return orderCoreFragment != null && orderCoreFragment.getView() != null && orderCoreFragment.onBackPressed();
    }

    /**
     * Closes the panel as its close button does; the host animates it away when immediately.
     */
    public void hide(boolean immediately) {
        dismissOrderResult(immediately);
    }

    public void setTradeCallback(OrderLiteListener tradeCallback) {
        this.tradeCallback = tradeCallback;
    }

    private void animateRestore(int keyboardHeight) {
        // 50 dp is subtracted from the keyboard height; an 800 px keyboard at 3x density gives an
        // offset of 800 - 150 = 650 px.
        int WEB_HEADER_HEIGHT = (int) DisplayUtils.dpToPx(50.0F);
        // Slides the panel down by the offset, from where animateHide raised it, while its margin
        // still holds it up.
        TranslateAnimation currentAnim = new TranslateAnimation(0, 0, 0, keyboardHeight - WEB_HEADER_HEIGHT);
        currentAnim.setDuration(200);
        final LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The listener is set after start; this still works because the end callback fires only
        // after later frames.
        getView().startAnimation(currentAnim);
        currentAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation can end after the fragment is detached, when getView would be
                // null.
                if (!isAdded()) {
                    return;
                }
                // The bottom margin is cleared only when the slide ends, so the view does not jump
                // before the animation finishes.
                webParams.bottomMargin = 0;
                getView().setLayoutParams(webParams);
                getView().invalidate();
                // A zero-distance animation replaces the finished translate so the restored layout
                // is not shifted again.
                TranslateAnimation currentAnim = new TranslateAnimation(0,0,  0,  0);
                getView().setAnimation(currentAnim);
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * 按键盘高度设置底部边距并播放位移动画
     */
    private void animateHide(int keyboardHeight) {
        int WEB_HEADER_HEIGHT = (int) DisplayUtils.dpToPx(50.0F);
        // The margin is applied first, raising the view at once; animating from the offset back to
        // 0 makes it appear to slide up from its old place.
        TranslateAnimation currentAnim = new TranslateAnimation(0, 0, keyboardHeight - WEB_HEADER_HEIGHT, 0);
        currentAnim.setDuration(200);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same offset as animateRestore, for example 650 px for an 800 px keyboard at 3x density.
        webParams.bottomMargin = keyboardHeight - WEB_HEADER_HEIGHT;
        View orderView = getView();
        orderView.setLayoutParams(webParams);
        orderView.invalidate();
        orderView.startAnimation(currentAnim);
    }

}
