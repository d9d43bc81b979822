/*
 * Shows a stock's broker queue as two fixed columns of rows, buy on one side and sell on the
 * other. onCreate reads the quote, registers a sticky main-thread EventBus subscriber and binds
 * MessageService, then inflates 40 rows per column and fills them from any lists already
 * delivered. Each BrokerListEvent for the same symbol updates the stored buy and sell lists, which
 * the fill methods lay out one broker per row through bindRow. The push controller gets the
 * service once it is bound, is started in onResume and stopped in onPause, and onDestroy
 * unregisters and unbinds.
 */
package com.sollenex.android.stock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockchart.view.broker.BrokerDataManager;
import com.sollenex.android.stockchart.view.broker.BrokerDataParser;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.PankouSubscription;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradeBroker;
import com.sollenex.temp.stock.SubscriptionParam;
import com.sollenex.temp.stock.event.BrokerListEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrokerDetailActivity extends AppBaseActivity {
    private ViewGroup buyContainer;
    private ViewGroup sellContainer;
    private Drawable buyIndicator;
    private Drawable sellIndicator;

    /**
     * Static, so the 100 ms gate in initCustomTitle is shared by every instance of this activity
     * and outlives recreation.
     */
    private static long lastClickTime;

    /**
     * Push controller for broker data: it gets its subscription in requestBrokerData and its
     * connection in setMessageService, and onResume and onPause drive it.
     */
    private PushController throttle = new PushController(new PankouSubscription(2000L));
    private StockQuote stockQuote;

    /**
     * Supplies the broker code to name map that bindRow reads; onCreate initialises it before any
     * row is bound.
     */
    private BrokerDataManager brokerDataManager = new BrokerDataManager();

    private ServiceConnection serviceConnection;
    private MessageService messageService;
    /**
     * Holds the result of bindService so onDestroy unbinds only when that call returned true.
     */
    private boolean serviceBound;

    /**
     * Each StockTradeBroker is one level holding its trade items; the list stays null until an
     * event for this symbol arrives.
     */
    private List<StockTradeBroker> buyBrokers;


    private List<StockTradeBroker> sellBrokers;

    /**
     * Cap checked by the fill methods before each level; it equals the 40 rows per column that
     * initViews inflates.
     */
    private final int maxBrokerRows = 40;


    /**
     * The quote travels as a parcelable extra under "extra_stock"; without it the title has no
     * stock name and updateBrokerList ignores every event, because it needs a quote with a
     * matching symbol.
     */
    public static void launch(Context context, StockQuote quote) {
        Intent intent = new Intent(context, BrokerDetailActivity.class);
        intent.putExtra("extra_stock", quote);
        context.startActivity(intent);
    }

    public BrokerDetailActivity() {
        // The connection is built in the constructor so it already exists when onCreate passes it
        // to bindService.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // The binder is cast to LocalBinder to reach the service object, which is then
                // handed to the push controller.
                messageService = (MessageService) ((LocalBinder) service).getService();
                setMessageService(messageService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Passes null to the controller in place of the disconnected service.
                BrokerDetailActivity.this.setMessageService(null);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_detail);
        getSupportActionBar().hide();
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }
        // Registering a sticky subscriber can deliver the latest BrokerListEvent right away,
        // before initViews creates the containers. In that case the lists are stored and drawn
        // once initViews has run.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent messageIntent = new Intent(BrokerDetailActivity.this, MessageService.class);
        serviceBound = bindService(messageIntent, serviceConnection, BIND_AUTO_CREATE);
        // Must run before the fill calls below, because bindRow looks broker names up in this
        // manager's map.
        brokerDataManager.init(this);
        initViews();
        // Both fill calls return at once when no event has stored a list yet.
        fillBuyBrokers();
        fillSellBrokers();

    }



    private void initViews() {
        buyContainer = (ViewGroup) findViewById(R.id.buy_broker_container);
        sellContainer = (ViewGroup) findViewById(R.id.sell_broker_container);
        ImageView back = (ImageView) findViewById(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView brokerList = (TextView) findViewById(R.id.action_bar_broker_name);
        if (stockQuote != null) {
            brokerList.setText(stockQuote.name + "-" + "经纪商队列");
        } else {
            brokerList.setText("经纪商队列");
        }

        // 初始化 Views
        populateRows(40, 0);
    }

    /**
     * 填充 Views
     * @param num 行数
     * @param offset Level 偏移量
     */
    private void populateRows(int num, int offset) {
        // The indicator drawables are loaded and tinted once, buy with the theme blue attribute
        // and sell with the gold one, and the numbered rows share them.
        LayoutInflater inflater = LayoutInflater.from(this);
        buyIndicator = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellIndicator = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
        buyIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getThemeColor(R.attr.attr_pankou_bar_blue, this), PorterDuff.Mode.SRC_ATOP));
        sellIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getThemeColor(R.attr.attr_color_gold, this), PorterDuff.Mode.SRC_ATOP));

        for (int i = 0; i < num; i++) {
            View viewBuy = inflater.inflate(R.layout.broker_item, buyContainer, false);
            View viewSell = inflater.inflate(R.layout.broker_item, sellContainer, false);

            // Only the first 20 rows get a level number and an indicator; the text is offset + i +
            // 1, so with offset 0 rows 0 to 19 read "1" to "20", while rows 20 to 39 have their
            // three text views cleared.
            if (i < 20) {

                String level = String.valueOf(offset + i + 1);
                TextView levelBuy = (TextView) viewBuy.findViewById(R.id.broker_level);
                TextView levelSell = (TextView) viewSell.findViewById(R.id.broker_level);
                levelBuy.setText(level);
                levelSell.setText(level);

                levelBuy.setBackgroundDrawable(buyIndicator);
                levelSell.setBackgroundDrawable(sellIndicator);
            }
            if (i >= 20) {
                TextView levelBuy = (TextView) viewBuy.findViewById(R.id.broker_level);
                levelBuy.setText("");
                ((TextView) viewBuy.findViewById(R.id.broker_code)).setText("");
                ((TextView) viewBuy.findViewById(R.id.broker_name)).setText("");

                TextView levelSell = (TextView) viewSell.findViewById(R.id.broker_level);
                levelSell.setText("");
                ((TextView) viewSell.findViewById(R.id.broker_code)).setText("");
                ((TextView) viewSell.findViewById(R.id.broker_name)).setText("");
            }

            buyContainer.addView(viewBuy);
            sellContainer.addView(viewSell);
        }
    }

    private void fillSellBrokers() {
        // With no list the column is left as it was drawn before.
        if (sellBrokers == null || sellBrokers.size() <= 0) {
            return;
        }

        // commView is the next row to bind; it moves on once per trade item and once per empty
        // level.
        int commView = 0;
        for (int i = 0; i < sellBrokers.size(); ++i) {
            // The cap is checked only between levels, so a level's items keep going until the
            // container runs out of rows. Example: levels 1 {A, B}, 2 {}, 3 {C} give row 0 "1 A",
            // row 1 blank level and "B", row 2 "2 --", row 3 "3 C"; rows after the last bound one
            // keep their old contents.
            if (commView >= maxBrokerRows) {
                break;
            }
            StockTradeBroker sellBroker = sellBrokers.get(i);
            List<StockTradeBroker.TradeItem> tradeItems = sellBroker.getTradeItems();
            // An empty level still takes one row, showing its number with "--" as code, as long as
            // a row is left.
            if (tradeItems == null || tradeItems.size() <= 0) {
                if (sellContainer.getChildCount() > commView) {
                    bindRow(sellContainer.getChildAt(commView), sellBroker.getLevel(), "--", true, false);
                    ++commView;
                }
                continue;
            }
            for (int j = 0; j < tradeItems.size(); ++j) {
                if (sellContainer.getChildCount() <= commView) {
                    break;
                }
                // Only a level's first item shows the level number and indicator, so later items
                // read as part of the same group.
                if (j == 0) {
                    bindRow(sellContainer.getChildAt(commView), sellBroker.getLevel(), tradeItems.get(j).getBrokerCode(), true, false);
                } else {
                    bindRow(sellContainer.getChildAt(commView), sellBroker.getLevel(), tradeItems.get(j).getBrokerCode(), false, false);
                }
                ++commView;
            }
        }
    }

    /**
     * Same layout walk as fillSellBrokers for the buy column, passing isBuy true so level cells
     * get the blue indicator.
     */
    private void fillBuyBrokers() {
        if (buyBrokers == null || buyBrokers.size() <= 0) {
            return;
        }

        int commView = 0;
        for (int i = 0; i < buyBrokers.size(); ++i) {
            if (commView >= maxBrokerRows) {
                break;
            }
            StockTradeBroker buyBroker = buyBrokers.get(i);
            List<StockTradeBroker.TradeItem> tradeItems = buyBroker.getTradeItems();
            if (tradeItems == null || tradeItems.size() <= 0) {
                if (sellContainer.getChildCount() > commView) {
                    bindRow(buyContainer.getChildAt(commView), buyBroker.getLevel(), "--", true, true);
                    ++commView;
                }
                continue;
            }
            for (int j = 0; j < tradeItems.size(); ++j) {
                if (buyContainer.getChildCount() <= commView) {
                    break;
                }
                if (j == 0) {
                    bindRow(buyContainer.getChildAt(commView), buyBroker.getLevel(), tradeItems.get(j).getBrokerCode(), true, true);
                } else {
                    bindRow(buyContainer.getChildAt(commView), buyBroker.getLevel(), tradeItems.get(j).getBrokerCode(), false, true);
                }
                ++commView;
            }
        }
    }

    private void bindRow(View row, int level, String brokerCode, boolean firstRow, boolean isBuy) {
        if (row == null) {
            return;
        }
        // A code with no name, or an empty one, in the manager's map shows "--"; a null code is
        // also shown as "--".
        String brokerName = brokerDataManager.getBrokerNameMap().get(brokerCode);
        if (TextUtils.isEmpty(brokerName)) {
            brokerName = "--";
        }
        if (brokerCode == null) {
            brokerCode = "--";
        }
        String brokerLevelText = firstRow ? String.valueOf(level) : "";
        TextView levelTextView = (TextView) row.findViewById(R.id.broker_level);
        // A first row gets its level text and a freshly tinted indicator; any other row loses
        // both, so a reused row that once started a level does not keep its number or indicator.
        if (firstRow) {
            levelTextView.setText(brokerLevelText);

            if (isBuy) {
                Drawable buyIndicator = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
                buyIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getThemeColor(R.attr.attr_pankou_bar_blue, this), PorterDuff.Mode.SRC_ATOP));
                levelTextView.setBackgroundDrawable(buyIndicator);
            } else {
                Drawable sellIndicator = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
                sellIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getThemeColor(R.attr.attr_color_gold, this), PorterDuff.Mode.SRC_ATOP));
                levelTextView.setBackgroundDrawable(sellIndicator);
            }
        } else {
            levelTextView.setBackgroundDrawable(null);
            levelTextView.setText("");
        }


        ((TextView) row.findViewById(R.id.broker_code)).setText(brokerCode);
        ((TextView) row.findViewById(R.id.broker_name)).setText(brokerName);
    }

    /**
     * Sticky on the main thread: the latest posted event is also delivered during register in
     * onCreate, and handlers always run on the UI thread.
     */
    @SuppressWarnings("unused")
    @Subscribe(
            threadMode = ThreadMode.MAIN,
            sticky = true
    )
    public void updateBrokerList(BrokerListEvent event) {
        if (event.buyBrokers == null && event.sellBrokers == null) {
            return;
        }

        // Events for other symbols are ignored, and so is every event when no quote was passed.
        if (stockQuote == null || !TextUtils.equals(stockQuote.symbol, event.symbol)) {
            return;
        }
        // 移除粘性事件
        EventBus.getDefault().removeStickyEvent(event);
        // For unparsed events only the first element of each raw list is parsed into levels, and a
        // side whose raw list is null or empty keeps its previous list; parsed events replace both
        // lists as they are, nulls included.
        if (!event.parsed) {
            if (event.buyBrokers != null && event.buyBrokers.size() > 0) {
                buyBrokers = BrokerDataParser.getInstance().parseBuyBrokers(event.buyBrokers.get(0));
            }
            if (event.sellBrokers != null && event.sellBrokers.size() > 0) {
                sellBrokers = BrokerDataParser.getInstance().parseSellBrokers(event.sellBrokers.get(0));
            }
        } else {
            buyBrokers = event.buyBrokers;
            sellBrokers = event.sellBrokers;
        }
        if (buyContainer == null || sellContainer == null) {
            return;
        }
        if (!event.parsed) {
            // initCustomTitle returns true within 100 ms of its last accepted call; the lists are
            // already stored then, so a skipped update appears only when a later event passes the
            // gate.
            if (initCustomTitle()) {
                return;
            }
            // An unparsed event redraws one column: buy if it carried buy data, otherwise sell.
            if (event.buyBrokers != null && event.buyBrokers.size() > 0) {
                fillBuyBrokers();
            } else if (event.sellBrokers != null && event.sellBrokers.size() > 0) {
                fillSellBrokers();
            }
        } else {
            fillBuyBrokers();
            fillSellBrokers();
        }
    }

    @Override
    protected void initAppRouter() {
        // Night mode sets the night theme in place of the default routing setup.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    private void startRefresh() {
        requestBrokerData();
        // Realtime types use the controller's default start; any other type uses a 200 ms
        // interval. stockQuote.type is read here, so a quote is expected.
        if (StockTypeUtils.isRealtimeType(stockQuote.type)) {
            throttle.start();
        } else {
            throttle.startWithInterval(200L);
        }
    }

    private void requestBrokerData() {
        final SubscriptionParam param = new SubscriptionParam(stockQuote, 1);
        // The subscription is set before start so the controller has a target when it begins.
        throttle.bindSubscription(param);
    }

    private void stopRefresh() {
        throttle.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing runs only while the activity is in the foreground: it starts here and stops
        // in onPause.
        startRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register in onCreate.
        EventBus.getDefault().unregister(this);
        // 解绑 MessageService
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    public void setMessageService(MessageService messageService) {
        // Called from the connection callbacks, with null after a disconnect.
        throttle.bindConnection(messageService);
    }

    // 距上次调用不足 100ms 时返回 true
    public static boolean initCustomTitle(){
        // Returns true when 0 < dt < 100 without moving lastClickTime; otherwise records now.
        // Example: accepted at 1000, a call at 1050 gives true, a call at 1100 gives dt 100, so
        // false, and 1100 becomes the new mark. A dt of 0 or less also counts as accepted.
        long now = System.currentTimeMillis();
        long dt = now - lastClickTime;
        if (0 < dt && dt < 100) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
