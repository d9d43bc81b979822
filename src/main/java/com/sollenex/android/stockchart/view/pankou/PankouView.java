/*
 * Shows a stock's order book (five price levels, or ten in level2 mode) above a scrolling list of
 * trade details, and shows an opening countdown instead of the details before trading starts. The
 * view owns a PanKouBuilder; calling apply() on it runs applyBuilderState, which derives the
 * level2 state from Level2Manager and redraws the buttons and rows. Data arrives as sticky
 * EventBus events filtered by the current symbol, so nothing is shown until setStock has run.
 * Detail events either replace the list, append to it or add a single tick. A Handler holding a
 * weak reference drives a once-per-second countdown loop while the view is attached.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.SharedTempUtil;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.android.stockchart.view.AlwaysScrollListView;
import com.sollenex.base.level2.Level2Manager;
import com.sollenex.market.StockTypeUtil;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.TradeTick;
import com.sollenex.temp.stock.event.DetailUpdateEvent;
import com.sollenex.temp.stock.event.PankouEvent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 盘口类
 */
public class PankouView extends FrameLayout {

    private Context context;

    //颜色工具类
    private ChartColorUtil colorUtil;

    /**
     * Labels passed to StockTradePankou whenever order book rows are built.
     */
    private String buyText, sellText;

    //买卖盘列表
    private AlwaysScrollListView level2List;

    //明细列表
    private ListView detailList;

    //当前个股的数据
    private ChartStock stock;

    //盘口最新的数据
    private PankouEvent pankouData;

    //盘口配置builder
    private PanKouBuilder builder = new PanKouBuilder(this);

    //是否可以点击价格选取
    private boolean pricePickEnabled = false;

    //明细开关按钮
    private View detailBtnWrapper = null;

    //明细空数据页面
    private View emptyView = null;

    //明细是展开还是收起(默认展开)
    private boolean expanded = true;

    //倒计时刷新handler
    private UpdateHandler handler = null;

    //是否正在倒计时
    private boolean countingDown = false;

    //是否可以展开收起明细
    private boolean detailVisible = true;

    //是否是横屏
    private boolean landscape = false;

    //是否允许显示明细
    private boolean detailEnabled = true;

    //期权个股时明细隐藏
    private boolean detailHidden = false;

    //是否自动滚动到最新一条
    private boolean autoScroll = true;

    //是否已重置（重置后应用builder时使用默认盘口数据）
    private boolean paused = false;

    //明细列表默认的selector
    private Drawable selector;

    /**
     * Touch-down point on the detail list, compared with each move to tell horizontal drags from
     * vertical ones; reset to 0 on up, cancel and pointer-up.
     */
    private float downX, downY;

    //level2按钮
    private TextView getLevel2Button;

    //展开盘口按钮
    private LinearLayout fullPankouLayout;

    //全部交易盘口按钮
    private LinearLayout allTransactionLayout;

    private TextView detailText;

    private DetailAdapter detailAdapter;

    private Level2Adapter level2Adapter;

    //tab点击监听器
    public interface TabClickListener {
        void onTabClick(String text, int position);
    }

    private TabClickListener tabClickListener;

    public void setOnPankouTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    private PanKouClickListener clickListener;

    public interface PanKouClickListener {
        void onPanKouClick(View view, com.sollenex.android.stockchart.view.pankou.PanKouClickViewEnum clickEnum);
    }

    public void setPankouClickListener(PanKouClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Inflates the layout, finds the child views and wires the click handlers before the adapters
     * exist. Orientation is sampled once here, so landscape stays fixed for this view's life.
     */
    public PankouView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_pankou_level2_view, this);

        this.context = context;
        this.colorUtil = new ChartColorUtil(context);
        this.buyText = context.getString(R.string.pk_buy);
        this.sellText = context.getString(R.string.pk_sell);
        this.handler = new UpdateHandler(this);
        this.landscape = isLandscapeScreen();

        detailBtnWrapper = findViewById(R.id.pankou_detail_btn_wrapper);
        level2List = (AlwaysScrollListView) findViewById(R.id.lv_level2);
        emptyView = findViewById(R.id.detail_empty_view);
        detailList = (ListView) findViewById(R.id.detail_list);
        fullPankouLayout = (LinearLayout) findViewById(R.id.ll_full_pankou);
        allTransactionLayout = (LinearLayout) findViewById(R.id.ll_all_transaction);
        getLevel2Button = (TextView) findViewById(R.id.tv_get_level2);
        detailText = (TextView) findViewById(R.id.pankou_detail);

        bindClickListeners();

        // The default selector is kept so setPankouPricePickEnable can restore it after swapping
        // in a transparent one.
        selector = detailList.getSelector();

        detailList.setVerticalScrollBarEnabled(false);
        detailAdapter = new DetailAdapter(context, colorUtil);
        detailList.setAdapter(detailAdapter);

        level2List.setVerticalScrollBarEnabled(false);
        level2Adapter = new Level2Adapter(context, colorUtil);
        //横屏状态下五档最大高度为控件高度的11/14
        if (this.landscape) {
            // A 200dp cap applies at once; applyMaxHeight later replaces it with 11/14 of the
            // measured height.
            level2List.setmMaxHeight(ChartFormatUtil.dp2px(context, 200.0F));
            applyMaxHeight();
        }
        level2List.setAdapter(level2Adapter);
    }

    /**
     * Reposts itself until layout has given this view a height. For example, a height of 700px
     * caps the list at 550px. If the height never leaves 0, it keeps reposting.
     */
    private void applyMaxHeight() {
        //post后，再动态设置listview的高度；高度还是0时再次post
        post(new Runnable() {
            @Override
            public void run() {
                float height = getHeight();
                if (height != 0.0) {
                    level2List.setmMaxHeight(11 * height / 14.0f);
                } else {
                    applyMaxHeight();
                }
            }
        });
    }

    /**
     * Sets the header text by level2Mode. It then loads expanded from storage (default true) when
     * expandState is on, or forces it to true otherwise. saveExpandState writes that value back
     * and refreshes the adapter and the buttons.
     */
    private void refreshHeaderText() {
        if (this.builder == null) {
            return;
        }

        if (this.builder.level2Mode) {
            detailText.setText("逐笔成交");
        } else {
            detailText.setText("明细");
        }

        if (this.builder.expandState) {
            this.expanded = SharedTempUtil.getInstance(getContext()).getBoolean("is_expanding_state", true);
        } else {
            this.expanded = true;
        }
        saveExpandState();
    }

    /**
     * 获取builder
     *
     * @return builder
     */
    public PanKouBuilder getPanKouBuilder() {
        return builder;
    }

    /**
     * 应用builder的设置状态
     */
    public void applyBuilderState() {
        //设置level2开关是否开启了
        builder.level2Available = isLevel2Active();

        //能显示level2的话，是支持level2 且开启了level2
        builder.level2Mode = builder.supported && builder.level2Available;

        //设置level2是否可以用
        builder.tradeEnabled = isLevel2Enabled();

        //设置是否支持level2
        builder.marketSupported = isAnyLevel2Supported();

        // Both adapters receive the freshly derived mode before any rows are built below.
        level2Adapter.setLevel2Mode(builder.level2Mode);
        detailAdapter.setLevel2Mode(builder.level2Mode);

        //不记住展开状态时默认展开
        if (!builder.expandState) {
            expanded = true;
        }

        // updateVisibility reads stock.getType(), so this path needs setStock to have run first.
        updateVisibility();
        updateFullPankouVisibility();
        if (builder.level2Mode) {
            //如果已经是level2了就隐藏level2按钮
            getLevel2Button.setVisibility(View.GONE);
        } else {
            // The main-device check below runs afterwards and can override this text and clear the
            // tag. The click handler sends GETLEVEL2 for a non-null tag (an empty freeTrialTag
            // still counts) and SETMAINDEVICE for a null tag.
            if (builder.isLevel2Ready()) {
                getLevel2Button.setVisibility(View.VISIBLE);
                getLevel2Button.setText(TextUtils.isEmpty(builder.freeTrialText) ? "Lv2交易免费领" : builder.freeTrialText);
                getLevel2Button.setTag(builder.freeTrialTag);
            }
            if (!builder.isAvailableNow()) {
                getLevel2Button.setVisibility(View.VISIBLE);
                getLevel2Button.setText("去设置主设备");
                getLevel2Button.setTag(null);
            }
        }

        // Applies the full-pankou rule without the expanded check. refreshHeaderText runs next
        // and, through saveExpandState, applies the expanded-aware rule last.
        if (builder.level2Mode && builder.showFullPankou) {
            fullPankouLayout.setVisibility(View.VISIBLE);
        } else {
            fullPankouLayout.setVisibility(View.GONE);
        }

        refreshHeaderText();

        // Landscape or a hidden pankou overrides every button decision made above.
        if (!builder.showPankou || landscape) {
            fullPankouLayout.setVisibility(View.GONE);
            allTransactionLayout.setVisibility(View.GONE);
            getLevel2Button.setVisibility(View.GONE);
            //如果是横屏or不显示盘口，则隐藏这些按钮
        }

        // When interceptTouch is on, a touch on the order book stops parent views from taking the
        // gesture; returning false still lets the list handle it.
        if (builder.interceptTouch) {
            level2List.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        } else {
            level2List.setOnTouchListener(null);
        }

        // These rows are used only for the placeholder rows below; loadPankouData derives its own
        // count.
        int rows = 5;
        if (builder.level2Mode) {
            rows = 10;
        }

        PankouEvent pankouEvent = this.pankouData;
        // Real data is used only when an event has arrived and the view is not paused; otherwise
        // static placeholder rows of the chosen size are shown.
        if (pankouEvent != null && !paused) {
            loadPankouData(pankouEvent.pankou);
        } else {
            List<StockTradePankou.VerticalPankouItem> verticalPankouItems = StockTradePankou.buildVerticalItemsStatic(buyText, sellText, rows);
            level2Adapter.setItems(verticalPankouItems);
        }

        scrollToDefaultPosition();
    }

    /**
     * Only in level2 mode: after 350ms, once the list has laid out, row 10 is scrolled to sit just
     * above mid-height. For example, a 400px list with 2dp = 6px gives an offset of 200 - 6 - 1 =
     * 193px.
     */
    private void scrollToDefaultPosition() {
        if (builder.level2Mode) {
            //滚动到默认的盘口位置
            level2List.postDelayed(new Runnable() {
                @Override
                public void run() {
                    level2List.requestFocusFromTouch();
                    //默认位置是买一和卖一中间
                    int mPos = (int) ((level2List.getHeight() / 2.0f) - ChartFormatUtil.dp2px(context, 2.0F) - 1.0f);
                    level2List.smoothScrollToPositionFromTop(10, mPos);
                }
            }, 350);
        }
    }

    /**
     * 绑定监听点击事件
     */
    private void bindClickListeners() {
        //设置明细打开/关闭事件
        detailBtnWrapper.setOnClickListener(toggleListener);
        emptyView.setOnClickListener(toggleListener);

        //交易盘口点击事件监听，如果开启了价格选取功能，则回调选中的价格，否则切换明细
        level2List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.price);
                if (pricePickEnabled && builder.pricePickListener != null && tv != null) {
                    try {
                        float price = Float.parseFloat(tv.getText().toString());
                        builder.pricePickListener.onPricePick(price);
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    if (toggleListener != null) {
                        toggleListener.onClick(null);
                    }
                }
            }
        });

        //交易明细点击（点击后展开盘口）事件监听
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleListener.onClick(null);
            }
        });

        //盘口触摸事件
        detailList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX() - downX;
                        float moveY = event.getY() - downY;
                        if (Math.abs(moveX) > Math.abs(moveY)) {
                            requestDisallowInterceptTouchEvent(false);
                        } else {
                            requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        downX = 0;
                        downY = 0;
                        requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        downX = 0;
                        downY = 0;
                        requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        break;
                }

                // 触摸取消时重新设置一次可见性以刷新控件
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                    return true;
                } else {
                    boolean end = ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP));
                    // Counts as the bottom when the last visible row is within two of the end,
                    // e.g. row 48 of 50.
                    final boolean bottom = detailList.getLastVisiblePosition() >= detailAdapter.getCount() - 2;
                    // 触摸结束后隐藏滚动条，滑动中未到底部时显示滚动条
                    if (end) {
                        // The scrollbar is hidden 300ms after the finger lifts.
                        detailList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                detailList.setVerticalScrollBarEnabled(false);
                            }
                        }, 300);
                    } else if (!bottom) {
                        if (!detailList.isVerticalScrollBarEnabled()) detailList.setVerticalScrollBarEnabled(true);
                    }

                    // 记录是否滑到底部，到底部时新明细自动滚动到最新一条
                    detailAdapter.setAtBottom(bottom);
                    // onNewDetail follows new ticks only while this is true, so a user who has
                    // scrolled up is not pulled back to the newest tick.
                    autoScroll = bottom;
                    return false;
                }
            }
        });

        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more needs the first row flush with the top, at least 30 details and an
                // adapter timestamp other than -1. It then passes the symbol and that timestamp to
                // the listener, and can fire on every scroll callback while these conditions hold.
                if (firstVisibleItem == 0 && detailList != null) {
                    View firstView = detailList.getChildAt(0);
                    if (firstView != null && firstView.getTop() == 0 && builder.loadMoreListener != null
                            && detailAdapter != null && stock != null && detailAdapter.getCount() >= 30) {
                        long timestamp = detailAdapter.getLatestTimestamp();
                        if (timestamp != -1) {
                            builder.loadMoreListener.onLoadMore(stock.getSymbol(), timestamp);
                        }
                    }
                }
            }
        });

        getLevel2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The tag is set in applyBuilderState: the trial button has one, the
                    // main-device button has none.
                    if (v != null && v.getTag() != null) {//有tag时去领取level2
                        clickListener.onPanKouClick(v, PanKouClickViewEnum.GETLEVEL2);
                    } else {//否则去设置主设备
                        clickListener.onPanKouClick(v, PanKouClickViewEnum.SETMAINDEVICE);
                    }
                }
            }
        });
        //展开盘口的事件监听
        fullPankouLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPanKouClick(v, PanKouClickViewEnum.FULLPANKOU);
                }
            }
        });

        //全部交易监听
        allTransactionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPanKouClick(v, PanKouClickViewEnum.ALLTRANS);
                }
            }
        });
    }

    /**
     * Shared by the header, the empty view and both lists' item clicks. It does nothing when
     * details can't be shown or price picking is on. Otherwise it flips and persists expanded,
     * refreshes the buttons, selects the last detail after layout, swaps the arrow and reports tab
     * 1 for expanded or 2 for collapsed.
     */
    private OnClickListener toggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!detailVisible) return;
            if (pricePickEnabled) {
                return;
            }

            expanded = !expanded;
            saveExpandState();
            scrollToDefaultPosition();

            detailList.post(new Runnable() {
                @Override
                public void run() {
                    detailList.setSelection(detailAdapter.getCount() - 1);
                }
            });

            int imageResId = R.drawable.trade_detail_arrow_up;
            if (!expanded) {
                imageResId = R.drawable.trade_detail_arrow_down;
            }
            ImageView detailArrow = (ImageView) detailBtnWrapper.findViewById(R.id.detail_arrow);
            detailArrow.setImageResource(imageResId);

            if (tabClickListener != null) {
                String title = expanded ? "五档" : "明细";
                int tab = expanded ? 1 : 2;
                tabClickListener.onTabClick(title, tab);
            }
        }
    };

    /**
     * Posted sticky with the current symbol when the opening countdown reaches its last second.
     */
    public static class SymbolEvent {
        public String symbol;
    }

    /**
     * Message 1 calls refreshData, which sends message 1 again one second later while the
     * countdown lasts, giving a once-per-second loop.
     */
    private static class UpdateHandler extends Handler {

        private final static int WHAT_UPDATE_DATA = 1;

        //用WeakReference避免handler内存泄漏
        private final WeakReference<PankouView> ownerRef;

        public UpdateHandler(PankouView view) {
            ownerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_UPDATE_DATA && ownerRef.get() != null) {
                ownerRef.get().refreshData();
            }
        }
    }

    /**
     * 设置股票数据
     *
     * @param stock
     */
    public void setStock(ChartStock stock) {
        // A null stock is ignored. An equal stock is skipped so the adapters are not reset and the
        // countdown is not restarted.
        if (stock == null) {
            return;
        }

        if (isSameStock(stock)) {
            return;
        }

        this.stock = stock;
        detailAdapter.setStock(stock);
        level2Adapter.setStock(stock);

        updateVisibility();
        refreshData();
    }

    /**
     * 判断是不是同一只股票
     *
     * @param stock 新的个股数据
     * @return 只要有一个不等于，就认定是不一样的股票
     */
    private boolean isSameStock(ChartStock stock) {
        // Equality is judged by comparing the two Gson JSON strings, so any serialized field
        // difference counts as a different stock.
        return this.stock != null && TextUtils.equals(new Gson().toJson(stock), new Gson().toJson(this.stock));
    }

    /**
     * 刷新开盘倒计时状态
     */
    private void refreshData() {
        // A positive countdown shows the timer and schedules the next tick; zero or less restores
        // the detail list.
        long countdown = ChartFormatUtil.getCountdownMillis(stock);
        if (countdown > 0) {
            countingDown = true;
            this.showCountdownView();
            this.showCountdown(countdown);
        } else {
            countingDown = false;
            this.hideCountdown();
        }
    }

    /**
     * 显示盘口的倒计时数据
     *
     * @param countdown 距离开盘的时间
     */
    private void showCountdown(long countdown) {
        // Hours, minutes and seconds are taken directly from the remaining duration.
        long totalSeconds = countdown / 1000;
        // For example, 3,725,000 ms is 3725 s, shown as 01:02:05. Hours are not wrapped, so 100
        // hours show as 100.
        String countdownText = String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
        TextView tv_countdown = (TextView) emptyView.findViewById(R.id.count_down);
        ChartViewUtil.applyCountdownStyle(tv_countdown);
        tv_countdown.setVisibility(View.VISIBLE);
        tv_countdown.setText(countdownText);

        // Any pending tick is dropped first so that only one stays queued.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }

        //倒计时结束
        if (countdown <= 1000) {
            countingDown = false;
            SymbolEvent event = new SymbolEvent();
            event.symbol = stock.getSymbol();
            EventBus.getDefault().postSticky(event);
        } else {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 显示盘口倒计时图片
     */
    private void showCountdownView() {
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // The image shows only while the details are collapsed.
        emptyView.findViewById(R.id.empty_image).setVisibility(expanded ? View.GONE : View.VISIBLE);
        TextView tv_desc = (TextView) emptyView.findViewById(R.id.empty_desc);
        TextView tv_countdown = (TextView) emptyView.findViewById(R.id.count_down);

        if (countingDown) {
            tv_desc.setText("开盘倒计时");
            // In landscape the description is hidden while expanded.
            tv_desc.setVisibility(landscape && expanded ? View.GONE : View.VISIBLE);
            tv_countdown.setVisibility(View.VISIBLE);
            detailList.setVisibility(View.GONE);
        }
    }

    /**
     * Compares width with height: API 13 and later use getSize, older devices use getWidth and
     * getHeight.
     */
    private boolean isLandscapeScreen() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            display.getSize(point);
            return point.x > point.y;
        }
        return display.getWidth() > display.getHeight();
    }

    /**
     * 隐藏倒计时相关的UI
     */
    private void hideCountdown() {
        if (detailList.getVisibility() == View.GONE) {
            detailList.setVisibility(View.VISIBLE);
        }
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 保存展开状态
     */
    private void saveExpandState() {
        // Saved only when the builder asks for the state to be remembered; the adapter and the
        // buttons are updated either way.
        if (builder.expandState) {
            SharedTempUtil.getInstance(getContext()).putBoolean("is_expanding_state", this.expanded);
        }
        level2Adapter.setExpanded(this.expanded);
        //没在level2里面，是没有展开盘口和全部交易这两个盘口按钮的
        updateFullPankouVisibility();
    }

    /**
     * 更新全部交易和展开盘口按钮的展示状态
     */
    private void updateFullPankouVisibility() {
        if (builder == null) {
            return;
        }
        if (landscape || !builder.showPankou) {
            fullPankouLayout.setVisibility(View.GONE);
            allTransactionLayout.setVisibility(View.GONE);
            //横屏或不显示盘口时隐藏展开盘口按钮和全部交易按钮
        } else {
            //level2且明细收起时显示全部交易
            if (builder.level2Mode && !expanded) {
                allTransactionLayout.setVisibility(View.VISIBLE);
            } else {
                allTransactionLayout.setVisibility(View.GONE);
            }
            //level2且允许展开盘口时，展开状态下显示展开盘口按钮
            if (builder.level2Mode && builder.showFullPankou) {
                if (expanded) {
                    fullPankouLayout.setVisibility(View.VISIBLE);
                } else {
                    fullPankouLayout.setVisibility(View.GONE);
                }
            } else {
                fullPankouLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置盘口数据
     *
     * @param pankou 盘口数据
     */
    private void loadPankouData(StockTradePankou pankou) {
        // The row count follows level2Mode at call time, so applyBuilderState must set the mode
        // before data is reloaded.
        int rows = 5;
        //level2显示10档，否则5档
        if (builder.level2Mode) {
            rows = 10;
        }
        List<StockTradePankou.VerticalPankouItem> items = pankou.buildVerticalItems(buyText, sellText, rows);
        level2Adapter.setItems(items);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown check. Registering makes EventBus deliver any sticky pankou and
        // detail events still held.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the adapter, stops the countdown loop and unregisters, undoing
        // onAttachedToWindow.
        if (detailAdapter != null) {
            detailAdapter.release();
        }
        handler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPankouUpdate(final PankouEvent event) {
        //当数据更新的个股是该个股时，进行更新
        if (stock != null && TextUtils.equals(stock.getSymbol(), event.symbol)) {
            pankouData = event;
            // The sticky copy is removed once consumed, so it is not replayed to later
            // subscribers. pankouData is kept so applyBuilderState can redraw from it.
            EventBus.getDefault().removeStickyEvent(event);
        } else {
            return;
        }

        // Rows are built later on the list's message queue.
        level2List.post(new Runnable() {
            @Override
            public void run() {
                if (builder == null) {
                    return;
                }
                //level2模式下，满足条件的个股每天第一次收到盘口数据时提示已连接
                if (builder.level2Mode
                        && builder.connectTipShown
                        && ChartFormatUtil.isMarketOpen()
                        && stock.getType() > 10
                        && stock.getType() < 18 && stock.getType() != 16) {
                    // Today's date string is compared with the last one stored, so the toast shows
                    // at most once per day. It also requires level2 mode, connectTipShown, an open
                    // market, and a stock type between 10 and 18 other than 16.
                    String lastConnectDate = SharedTempUtil.getInstance(getContext()).getString("CONN_LEVEL2_TIME", "");
                    String today = dateFormat.format(new Date());
                    if (!today.equals(lastConnectDate)) {
                        builder.connectTipShown = false;
                        SharedTempUtil.getInstance(getContext()).putString("CONN_LEVEL2_TIME", today);
                        Toast.makeText(context, "已连接沪深Lv2专线", Toast.LENGTH_SHORT).show();
                    }
                }
                loadPankouData(event.pankou);
            }
        });
    }

    /**
     * Day-granularity format for the daily connection-toast check, in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDetailUpdate(final DetailUpdateEvent event) {
        if (stock == null || !TextUtils.equals(stock.getSymbol(), event.symbol)) { //只处理当前个股的明细更新
            return;
        } else if (event.hours != null && event.hours != QuoteUpdateHours.TRADING && !ChartFormatUtil.isTradingType(stock.getType())) {
            return;
        }

        // The sticky event is removed before the countdown check, so details sent during a
        // countdown are discarded rather than replayed.
        EventBus.getDefault().removeStickyEvent(event);

        if (countingDown) {
            return;
        }

        final List<TradeTick> list = event.ticks;
        //翻转明细的顺序
        Collections.reverse(list);

        try {
            hideCountdown();
            // A snapshot without the incremental flag replaces the list, a snapshot with it
            // appends, and anything else adds one tick. An empty list in that last case throws,
            // and the catch prints the error.
            if (event.snapshot && !event.incremental) {
                //全量快照直接替换明细
                replaceDetails(list);
            } else if (event.snapshot && event.incremental) {
                //增量快照追加明细
                appendDetails(list);
            } else {
                //添加最新的一条交易记录进去即可
                onNewDetail(list.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void appendDetails(List<TradeTick> ticks) {
        if (ticks == null || ticks.size() <= 0) {
            return;
        }
        detailAdapter.appendDetails(ticks);
        // 定位到新加载数据之后的位置
        detailList.setSelection(ticks.size());
    }

    /**
     * 设置详细的交易数据明细
     *
     * @param ticks
     */
    private void replaceDetails(List<TradeTick> ticks) {
        // An empty snapshot clears the list; selecting Integer.MAX_VALUE then lands on the last
        // row.
        if (ticks.size() == 0) {
            detailAdapter.clearDetails();
        } else {
            detailAdapter.replaceDetails(ticks);
        }
        // 滚动到最后一条明细
        detailList.setSelection(Integer.MAX_VALUE);
        detailList.setVerticalScrollBarEnabled(false);
    }

    /**
     * 更新交易明细。会执行添加动画
     *
     * @param tick
     */
    public void onNewDetail(TradeTick tick) {
        //判断当前展示的个股是不是订阅的个股
        if (detailList == null || !TextUtils.equals(stock.getSymbol(), tick.getSymbol())) {
            return;
        }

        // autoScroll tells the adapter whether the user was at the bottom.
        detailAdapter.addDetail(tick, autoScroll);

        if (autoScroll && detailList.isVerticalScrollBarEnabled()) {
            detailList.setVerticalScrollBarEnabled(false);
        }

        //在底部时滚动到最新一条
        if (autoScroll) {
            // Follows the newest tick only when the user was last at the bottom.
            detailList.smoothScrollToPosition(Integer.MAX_VALUE);
        }
    }

    /**
     * Turning picking on restores the default selector on the detail list and also makes
     * toggleListener ignore clicks; turning it off makes the selector transparent.
     */
    public void setPankouPricePickEnable(boolean enabled) {
        pricePickEnabled = enabled;
        if (pricePickEnabled) {
            detailList.setSelector(selector);
        } else {
            detailList.setSelector(R.color.transparent);
        }
    }

    /**
     * Takes effect at the next updateVisibility, through setStock or applyBuilderState.
     */
    public void disableDetailScroll() {
        detailEnabled = false;
    }

    /**
     * Pausing hides the view, drops cached pankou data, shows placeholder rows and clears the
     * details. Unpausing only clears the flag and leaves the visibility unchanged.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            setVisibility(View.GONE);

            pankouData = null;

            int rows = 5;
            //level2显示10档，否则5档
            if (builder.level2Mode) {
                rows = 10;
            }
            List<StockTradePankou.VerticalPankouItem> list = StockTradePankou.buildVerticalItemsStatic(buyText, sellText, rows);
            level2Adapter.setItems(list);
            detailAdapter.clearDetails();
        }
    }

    private void updateVisibility() {
        int type = stock.getType();
        boolean level2Visible = true;
        // Index, fund and bond types hide the order book.
        if (ChartFormatUtil.isIndexType(type) || ChartFormatUtil.isFundType(type) || ChartFormatUtil.isBondType(type)) {
            level2Visible = false;
        }

        // Details need pankou support for the type and market plus detailEnabled. Option types are
        // also hidden once markDetailHidden has been called.
        detailVisible = ChartFormatUtil.isPankouSupported(type, builder.marketSupported) && detailEnabled;

        //期权个股时明细隐藏
        if (ChartFormatUtil.isOptionType(type)) {
            detailVisible &= !detailHidden;
        }

        View detailParent = findViewById(R.id.detail_list_wrapper);
        detailParent.setVisibility(detailVisible ? View.VISIBLE : View.GONE);

        level2List.setVisibility(level2Visible ? View.VISIBLE : View.GONE);

        // The toggle button appears only when both the book and the details are visible.
        boolean show = (level2Visible && detailParent.getVisibility() == View.VISIBLE);
        detailBtnWrapper.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * level2是否可以用
     *
     * @return boolean
     */
    public boolean isLevel2Enabled() {
        return Level2Manager.getInstance().isLevel2Enabled();
    }

    /**
     * 当前A股个股是否开启了level2
     *
     * @return boolean
     */
    public boolean isLevel2Active() {
        if (stock == null) {
            return false;
        }

        // Only A-share types consult the global level2 switch; other types report inactive.
        if (StockTypeUtil.isAShare(stock.getType())) {
            return Level2Manager.getInstance().isLevel2Active();
        }
        return false;
    }

    /**
     * 当前个股是否支持level2行情
     *
     * @return boolean
     */
    public boolean isAnyLevel2Supported() {
        if (stock == null) {
            return false;
        }

        return Level2Manager.getInstance().isLevel2Supported(stock.getType());
    }

    /**
     * Takes effect at the next updateVisibility, and only for option types.
     */
    public void markDetailHidden() {
        detailHidden = true;
    }

    /** Stops the opening countdown's ticks while the chart is hidden. */
    public void pauseRefresh() {
        // Removing message 1 breaks the reschedule chain in showCountdown.
        handler.removeMessages(1);
    }

    /** Starts the countdown check again after pauseRefresh. */
    public void resumeRefresh() {
        // The guard keeps at most one chain running.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
    }

}
