/*
 * Shows a swipeable pager of stock detail pages, one per quote, built from the stock list cached
 * in StockHolder or from a single stock passed in the Intent extras. onCreate picks the quotes and
 * the starting index, closes the screen if none is usable, then wires the pager, the back and
 * arrow buttons, and binds MessageService so the selected fragment can receive it. currentIndex is
 * the shared cursor into quotes: page selection, arrow clicks, the full-screen chart result and
 * the duration reports all read or move it. Quote updates arrive through EventBus between onStart
 * and onStop and reach only the selected fragment while resumed. Chart and bottom timers add up
 * time per stock and are reported on pause and before an arrow switch.
 */
package com.sollenex.android.stock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollenex.android.R;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.NotificationUtils;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.common.widget.banner.util.ScreenUtils;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.adapter.StockDetailPagerAdapter;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.android.stock.fragment.QuoteChartFragment;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.stockdetail.StockDetailFragment;
import com.sollenex.android.stock.view.StockDetailViewPager;
import com.sollenex.android.stockchart.fragment.IndicatorSelectFragment;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockDetailActivity extends AppBaseActivity {

  private StockDetailViewPager viewPager = null;
  private StockDetailPagerAdapter pagerAdapter = null;
  private ViewGroup actionBarView = null;
  private ArrayList<StockQuote> quotes = null;
  private StockDetailFragment currentFragment = null;
  /**
   * Index into quotes of the stock on screen; arrow clicks and syncViewPagerPosition wrap it back
   * into 0..quotes.size()-1, and the title, reports and full-screen chart all read it.
   */
  private int currentIndex;
  private String chartPeriod = null;
  private int fromType = 0;
  private String fromStatusId;
  private String fromStatusSource;
  /**
   * Set by onActivityResult when the big chart came back on another stock; the pager is moved
   * later, in onResume, rather than during the result callback.
   */
  private boolean needsPositionSync = false;
  /**
   * Starts true and is false only between onResume and onPause; quote updates and full-screen
   * clicks are ignored while it is true.
   */
  private boolean paused = true;
  /**
   * Set in onStart; the stop event's duration is measured from it.
   */
  private long pageStartTime3 = 0;
  private MessageService messageService;
  /**
   * Holds the result of bindService; onDestroy unbinds only when it is true and clears it first,
   * so unbinding happens at most once.
   */
  private boolean serviceBound = false;

  private Portfolio portfolio;

  private ServiceConnection serviceConnection =
      new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          // The binder is cast to LocalBinder to reach the in-process service; until this runs the
          // field is null, so a page selected before the connection hands null to
          // setMessageService.
          messageService = (MessageService) ((LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          messageService = null;
        }
      };

  /**
   * Only the single stock goes into the extras; the StockHolder cache is left as it is, and
   * onCreate drops it when its current symbol differs from this stock.
   */
  public static void start(Context context, Stock stock) {
    Intent intent = new Intent(context, com.sollenex.android.stock.StockDetailActivity.class);
    intent.putExtra("extra_stock", stock);
    context.startActivity(RouteCodeUtil.attachComeFrom(context, intent));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Resets the static scale shared by every KlineChartView, so a zoom from an earlier screen
    // does not carry over; onDestroy resets it again.
    KlineChartView.scale = 1;
    setContentView(R.layout.activity_stock_detail);

    getSupportActionBar().hide();

    ChartViewUtil.applyFontSize(FontSizeUtil.getFontSize(this));
    // The StockHolder singleton supplies the list and position set by the caller; validateStocks
    // may empty this list and move currentIndex back to 0.
    List<Stock> stocks = StockHolder.Companion.getInstance().takeStocks();
    currentIndex = StockHolder.Companion.getInstance().getStockPosition();
    validateStocks(stocks);
    fromType = getIntent().getIntExtra("extra_type_from", 0);
    fromStatusId = getIntent().getStringExtra("extra_from_status_id");
    fromStatusSource = getIntent().getStringExtra("extra_from_status_source");
    if (getIntent() != null && getIntent().getExtras() != null) {
      portfolio = getIntent().getParcelableExtra("extra_portfolio");
    }

    // Quotes come from the cached list first, then from resolveQuote's single quote built from the
    // extras, then from a plain "extra_stock" extra as the last fallback.
    if (stocks != null && stocks.size() > 0) {
      quotes = StockUtils.toStockQuotes(stocks);
    } else {
      ArrayList<StockQuote> tempQuotes = new ArrayList<>();
      StockQuote resolvedQuote = resolveQuote();
      if (resolvedQuote != null) {
        tempQuotes.add(resolvedQuote);
      }
      quotes = tempQuotes;
    }
    if (quotes == null || quotes.size() == 0) {
      if (getIntent().hasExtra("extra_stock")) {
        StockQuote quote = new StockQuote((Stock) getIntent().getParcelableExtra("extra_stock"));
        quotes = new ArrayList<>();
        quotes.add(quote);
      }
    }
    // With no quote, or an index outside the list, the screen closes before any view is set up;
    // the return keeps later steps from indexing into quotes.
    if (quotes == null || quotes.size() == 0 || currentIndex < 0 || currentIndex >= quotes.size()) {
      finish();
      return;
    }

    setupViewPager();

    actionBarView = (ViewGroup) findViewById(R.id.stock_detail_action_bar);
    actionBarView
        .findViewById(R.id.action_back)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                com.sollenex.android.stock.StockDetailActivity.this.finish();
              }
            });
    // The arrows appear only when there is more than one stock; with a single stock the title
    // block is stretched to full width instead.
    if (quotes.size() > 1) {
      View btnLeft = actionBarView.findViewById(R.id.arrow_left);
      View btnRight = actionBarView.findViewById(R.id.arrow_right);
      btnLeft.setVisibility(View.VISIBLE);
      btnRight.setVisibility(View.VISIBLE);
      btnLeft.setOnClickListener(arrowClickListener);
      btnRight.setOnClickListener(arrowClickListener);

      // Example: 720 px wide at density 2.25 is 320 dp, so the padding drops from 16 to 5 dp
      // before conversion to pixels. The density check keeps a zero density out of the division.
      DisplayMetrics dm =
          ScreenUtils.getDisplayMetrics(getApplicationContext());
      int padding = 16;
      // 窄屏（宽度不超过320dp）时缩小箭头边距
      if (dm.density > 0) {
        if (dm.widthPixels / dm.density <= 320) {
          padding = 5;
        }
      }

      padding = (int) DisplayUtils.dipToPx(getApplicationContext(), padding);
      // Only the outer edges change: the left arrow's left padding and the right arrow's right
      // padding.
      btnLeft.setPadding(
          padding, btnLeft.getPaddingTop(), btnLeft.getPaddingRight(), btnLeft.getPaddingBottom());
      btnRight.setPadding(
          btnRight.getPaddingLeft(),
          btnRight.getPaddingTop(),
          padding,
          btnRight.getPaddingBottom());

    } else {
      View titleContent = actionBarView.findViewById(R.id.ll_title_content);
      ViewGroup.LayoutParams layoutParams = titleContent.getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      titleContent.setLayoutParams(layoutParams);
    }

    if (NotificationUtils.isEnabled()) {
      NotificationUtils.show(
          this,
          getString(R.string.tips_for_system_notification),
          new NotificationUtils.Callback() {
            @Override
            public void onSettingChanged(boolean isOpen) {
              // Records whether the user turned system notifications on or off from the prompt.
              TrackEvent event =
                  new TrackEvent(1000, isOpen ? 26 : 27);
              event.put("page", "个股页");
              EventTracker.track(event);
            }
          });
    }

    // Entry event carrying the symbol of the stock the screen opens on.
    TrackEvent event = new TrackEvent(1600, 1);
    event.put("symbol", quotes.get(currentIndex).symbol);
    EventTracker.track(event);

    // reportComeFrom reads quotes.get(currentIndex), so it must run after the guard above.
    reportComeFrom();
    // The bind result is kept so onDestroy knows whether there is a binding to release.
    serviceBound =
        bindService(new Intent(this, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
  }

  private void setupViewPager() {
    int index = currentIndex;
    viewPager = (StockDetailViewPager) findViewById(R.id.viewPager);
    // Touch downs are intercepted by default; enterPinnedTab and exitPinnedTab switch this off and
    // on.
    viewPager.setInterceptDownTouch(true);
    pagerAdapter =
        new StockDetailPagerAdapter(
            getSupportFragmentManager(),
            this,
            quotes,
            fromType,
            getIntent().getStringExtra("extra_tab_name"));
    ViewPager.OnPageChangeListener pageListener;
    pageListener =
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(
              int position, float positionOffset, int positionOffsetPixels) {}

          @Override
          public void onPageSelected(int position) {
            // Maps the pager position to an index into quotes, updates the title, then walks every
            // fragment the adapter holds: the selected one becomes currentFragment and gets the
            // service and its quote, each other one is reset to the quote for its own position.
            currentIndex = pagerAdapter.toRealPosition(position);
            AutoResizeTextView tvName =
                (AutoResizeTextView) actionBarView.findViewById(R.id.action_bar_stock_name);
            tvName.setText(quotes.get(currentIndex).name);
            // The minimum size is raised to 13 dp only while it still equals 10, so later
            // selections leave it alone.
            if (tvName.getMinTextSize() == 10) {
              tvName.setMinTextSize(ChartFormatUtil.dipToPx(com.sollenex.android.stock.StockDetailActivity.this, 13));
            }

            Map<StockDetailFragment, Integer> fragmentPairs = pagerAdapter.getAllFragments();
            // If no fragment is registered for this position yet, nothing is updated and
            // currentFragment keeps its earlier value.
            if (fragmentPairs.containsValue(position)) {
              for (Map.Entry<StockDetailFragment, Integer> entry : fragmentPairs.entrySet()) {
                if (entry.getValue() != position) {
                  StockDetailFragment fragment = entry.getKey();
                  int realPos = entry.getValue();
                  fragment.resetQuote(quotes.get(pagerAdapter.toRealPosition(realPos)));
                } else {
                  StockDetailFragment fragment = entry.getKey();
                  currentFragment = fragment;
                  currentFragment.setMessageService(messageService);
                  currentFragment.setQuote(quotes.get(currentIndex));
                }
              }
            }
          }

          @Override
          public void onPageScrollStateChanged(int state) {}
        };
    viewPager.addOnPageChangeListener(pageListener);
    // Keeps one page on each side of the selected page alive.
    viewPager.setOffscreenPageLimit(1);
    viewPager.setAdapter(pagerAdapter);
    // Posted so it runs once the pager has its adapter. A single page never changes selection, so
    // the listener is called by hand for position 0; otherwise the pager jumps to count/2 +
    // currentIndex, for example count 100 and index 3 gives item 53, and that change calls
    // onPageSelected.
    viewPager.post(
        new Runnable() {
          @Override
          public void run() {
            if (pagerAdapter.getCount() == 1) {
              pageListener.onPageSelected(0);
            } else {
              viewPager.setCurrentItem(pagerAdapter.getCount() / 2 + currentIndex, false);
            }
          }
        });
  }

  /**
   * A null list or an index outside it empties the list and sets the index to 0; otherwise, if the
   * intent's stock has another symbol than the cached entry at the index, the cache is dropped
   * too. An empty list makes onCreate fall back to resolveQuote.
   */
  private void validateStocks(List<Stock> stocks) {
    if (stocks == null
        || currentIndex < 0
        || currentIndex >= stocks.size()) {
      if (stocks != null) {
        stocks.clear();
      }
      currentIndex = 0;
    } else { // 传入的股票与缓存中当前的不一致时丢弃缓存
      if (getIntent().getExtras() != null) {
        Stock current = stocks.get(currentIndex);
        Stock another = getIntent().getExtras().getParcelable("extra_stock");
        if (another != null && !TextUtils.equals(current.getSymbol(), another.getSymbol())) {
          stocks.clear();
          currentIndex = 0;
        }
      }
    }
  }

  private StockQuote resolveQuote() {
    StockQuote quote = null;
    // The first source that yields a quote wins: a symbol string, then a JSON quote, then a
    // parcelable stock.
    String symbol = getIntent().getStringExtra("extra_string_symbol");
    if (!TextUtils.isEmpty(symbol)) {
      quote = new StockQuote(new Stock(symbol));
    }
    if (quote == null && getIntent().getStringExtra("extra_json_stock") != null) {
      quote = GsonProvider.getGson().fromJson(getIntent().getStringExtra("extra_json_stock"), StockQuote.class);
    }
    if (quote == null && getIntent().getExtras() != null) {
      Stock tmp = getIntent().getExtras().getParcelable("extra_stock");
      if (tmp != null) {
        quote = new StockQuote(tmp);
      }
    }

    // The type and underlying symbol overrides apply only to a found quote; -1 marks a missing
    // type extra.
    if (getIntent() != null && getIntent().getIntExtra("extra_stock_type", -1) != -1 && quote != null) {
      quote.type = getIntent().getIntExtra("extra_stock_type", -1);
    }

    String underlyingSymbol = getIntent().getStringExtra("extra_stock_underline_symbol");
    if (getIntent() != null && !TextUtils.isEmpty(underlyingSymbol) && quote != null) {
      quote.underlyingSymbol = underlyingSymbol;
    }

    // finish() only schedules the close; the caller still receives null and onCreate's guard
    // returns early.
    if (quote == null) {
      finish();
    }

    return quote;
  }

  /**
   * Wraps the index, past the end to 0 and below 0 to the last stock, then jumps the pager there
   * without animation using the same count/2 offset as setupViewPager.
   */
  private void syncViewPagerPosition() {
    if (currentIndex >= quotes.size()) {
      currentIndex = 0;
    }
    if (currentIndex < 0) {
      currentIndex = quotes.size() - 1;
    }
    if (viewPager != null) {
      viewPager.setCurrentItem(pagerAdapter.getCount() / 2 + currentIndex, false);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // On back release: in landscape the screen turns to portrait and the key is consumed; in
    // portrait the current page may consume it; otherwise the default back handling runs.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      boolean landscape =
          this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      if (landscape) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
      } else if (getCurrentFragment() != null && getCurrentFragment().onBackPressed()) {
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  protected boolean supportsSwipeBack() {
    // Swipe-back is allowed only outside landscape, where the full chart is shown.
    return this.getResources().getConfiguration().orientation
        != Configuration.ORIENTATION_LANDSCAPE;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger.Logger.debug("onConfigurationChanged");
  }

  @Override
  protected void initAppRouter() {
    // In night mode the night theme is set directly and the base routing setup is not called.
    if (AppEngine.getInstance().isNightMode()) {
      setTheme(R.style.SNB_Theme_Night);
    } else {
      super.initAppRouter();
    }
  }

  @Override
  protected void onDestroy() {
    KlineChartView.scale = 1;
    super.onDestroy();
    // Unbinding happens only when the bind call succeeded; otherwise there is nothing to unbind.
    if (serviceBound) {
      serviceBound = false;
      unbindService(serviceConnection);
    }
    // pagerAdapter is still null when onCreate closed the screen early.
    if (pagerAdapter != null) {
      pagerAdapter.onDestory();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Applies a position change from the big chart screen; onActivityResult runs before onResume,
    // so the flag is already set here.
    if (needsPositionSync) {
      needsPositionSync = false;
      syncViewPagerPosition();
    }
    paused = false;
    if (currentFragment != null) {
      // Lets the selected page restart its view timers after a pause.
      currentFragment.syncActivityTimers();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    pageStartTime3 = System.currentTimeMillis();
    // Registered in onStart and unregistered in onStop, so events arrive only while the screen is
    // visible.
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stop event with the current time and the time since onStart.
    TrackEvent event = new TrackEvent(1600, 57);
    long ts = System.currentTimeMillis();
    event.put("timestamp", String.valueOf(ts));
    event.put("duration", String.valueOf(ts - pageStartTime3));
    EventTracker.track(event);
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onPause() {
    // Stops both timers and sends this stock's totals before the screen pauses.
    reportDurations();
    super.onPause();
    this.paused = true;
  }

  private boolean isCurrentSymbol(String symbol) {
    // Compares against the quote at currentIndex, the stock now on screen.
    return TextUtils.equals(resolveCurrentQuote().symbol, symbol);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onQuotecUpdate(QuoteUpdateEvent event) {
    // Delivered on the main thread; updates for other symbols, or while paused, are dropped.
    if (getCurrentFragment() != null && isCurrentSymbol(event.quote.symbol)) {
      if (!paused) {
        getCurrentFragment().onQuoteUpdate(event.quote, event.hours);
      }
    }
  }

  @Subscribe
  public void onFullScreenClick(QuoteChartFragment.FullScreenClickEvent event) {
    if (!paused) {
      // The whole quote list is handed to StockHolder so the big chart screen can page through the
      // same stocks; request code 1001 is matched in onActivityResult.
      StockHolder.Companion.getInstance().setStockQuotes(quotes);
      IndicatorSelectFragment chartFragment = currentFragment.chartFragment.getIndicatorSelectFragment();
      Intent intent = new Intent(this, com.sollenex.android.stock.StockBigChartActivity.class);
      intent.putExtra("extra.chart_period", chartFragment.getPeriod());
      intent.putExtra("extra_stock_index", currentIndex);
      startActivityForResult(intent, 1001);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A different index only sets the flag read in onResume; the returned period is stored and
    // passed to the current chart, even when it is null.
    if (requestCode == 1001 && data != null) {
      int index = data.getIntExtra("extra_stock_index", 0);
      if (index != currentIndex) {
        currentIndex = index;
        needsPositionSync = true;
      }
      String chartPeriod = data.getStringExtra("extra.chart_period");
      if (!TextUtils.equals(this.chartPeriod, chartPeriod)) {
        this.chartPeriod = chartPeriod;
      }
      if (currentFragment != null && currentFragment.chartFragment != null) {
        currentFragment.chartFragment.switchChartPeriod(chartPeriod);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Passes a fresh empty bundle to super, so whatever the framework saves goes into that bundle
    // and outState gets none of it.
    super.onSaveInstanceState(new Bundle());
  }

  private StockQuote resolveCurrentQuote() {
    return quotes.get(currentIndex);
  }

  public String initCustomTitle() {
    return chartPeriod;
  }

  public void setChartPeriod(String chartPeriod) {
    this.chartPeriod = chartPeriod;
  }

  private StockDetailFragment getCurrentFragment() {
    // Looks the fragment up by the pager's current item each time rather than using
    // currentFragment.
    return pagerAdapter.getCurrentFragment(viewPager.getCurrentItem());
  }

  private View.OnClickListener arrowClickListener =
      new SafeClickListener(300, true) {
        @Override
        protected void onSafeClick(View v) {
          // Reports time for the stock being left, then moves currentIndex and the pager one step
          // with animation and wraps the index. Example: three stocks at index 2, right arrow
          // gives 3, which wraps to 0. Any exception is sent to crash reporting and logged instead
          // of ending the screen.
          if (quotes.size() <= 1) {
            return;
          }
          // 切换股票之前先汇报之前股票的停留时长
          reportDurations();

          int vid = v.getId();
          if (vid == R.id.arrow_left) {
            currentIndex--;
          } else {
            currentIndex++;
          }
          try {
            if (viewPager != null) {
              if (vid == R.id.arrow_left) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
              } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
              }
              EventTracker.track(1600, 65);
            }
            if (currentIndex >= quotes.size()) {
              currentIndex = 0;
            }
            if (currentIndex < 0) {
              currentIndex = quotes.size() - 1;
            }
            RouteCodeUtil.trackSymbolView(resolveCurrentQuote().symbol);
          } catch (Exception er) {
            CrashReport.postCatchedException(er);
            Logger.Logger.recordError(er);
          }
        }
      };


  public Portfolio getPortfolio() {
    return portfolio;
  }

  /** Adds where this screen was opened from (source type, status and its source) to an event. */
  public void appendTrackParams(TrackEvent event) {
    event.put("from_type", String.valueOf(fromType));
    if (!TextUtils.isEmpty(fromStatusId)) {
      event.put("status_id", fromStatusId);
    }
    if (!TextUtils.isEmpty(fromStatusSource)) {
      event.put("source", fromStatusSource);
    }
  }

  /**
   * The stock's quote header is in view again: the arrows to the neighbouring stocks come back
   * (when there are several stocks) and the stock pager again yields drags on the chart.
   */
  public void onHeaderExpanded() {
    setArrowsVisible(quotes != null && quotes.size() > 1);
  }

  /** The quote header scrolled away: the arrows are hidden until it returns. */
  public void onHeaderCollapsed() {
    setArrowsVisible(false);
  }

  /** A tab page fills the screen: with no chart in view, the stock pager pages on any drag. */
  public void enterPinnedTab() {
    if (viewPager != null) {
      viewPager.setInterceptDownTouch(false);
    }
  }

  /** The tab page is no longer pinned: drags on the chart belong to the chart again. */
  public void exitPinnedTab() {
    if (viewPager != null) {
      viewPager.setInterceptDownTouch(true);
    }
  }

  /**
   * actionBarView is null when onCreate closed the screen early; GONE also frees the arrows'
   * space.
   */
  private void setArrowsVisible(boolean visible) {
    if (actionBarView == null) {
      return;
    }
    actionBarView.findViewById(R.id.arrow_left).setVisibility(visible ? View.VISIBLE : View.GONE);
    actionBarView.findViewById(R.id.arrow_right).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  // 行情图功能的累计时长和开始时间
  public long chartDuration = 0;
  /**
   * A start time of 0 means the timer is not running; the stop methods rely on this.
   */
  public long chartStartTime = 0;

  // 底部行情功能的累计时长和开始时间
  public long bottomDuration = 0;
  public long bottomStartTime = 0;

  public void startChartTimer() {
    // Calling this again while running overwrites the start, so time since the earlier start is
    // not counted.
    chartStartTime = System.currentTimeMillis();
  }

  public void stopChartTimer() {
    // 未开始计时则直接返回
    if (chartStartTime == 0) {
      return;
    }
    // Example: started at 10,000 ms and stopped at 13,500 ms adds 3,500 ms; the start goes back to
    // 0, so a second stop adds nothing.
    chartDuration += (System.currentTimeMillis() - chartStartTime);
    chartStartTime = 0;
    Log.e("dev", "行情图时长：" + chartDuration + "___底部行情功能时长：" + bottomDuration);
  }

  public void startBottomTimer() {
    bottomStartTime = System.currentTimeMillis();
  }

  public void stopBottomTimer() {
    // 未开始计时则直接返回
    if (bottomStartTime == 0) {
      return;
    }
    bottomDuration += (System.currentTimeMillis() - bottomStartTime);
    bottomStartTime = 0;
    Log.e("dev", "行情图时长：" + chartDuration + "___底部行情功能时长：" + bottomDuration);
  }

  public void reportDurations() {
    // quotes is null when onCreate closed the screen before setting it, and onPause still calls
    // this.
    if (quotes == null) {
      return;
    }
    stopChartTimer();
    stopBottomTimer();
    // 当前股票的最终总时长
    long totalDuration = bottomDuration + chartDuration;
    String symbol = quotes.get(currentIndex).symbol;
    String type = String.valueOf(quotes.get(currentIndex).type);
    // 个股页总停留时长
    if (totalDuration != 0) {
      TrackEvent event = new TrackEvent(1600,
          123);
      event.put("symbol", symbol);
      event.put("type", type);
      event.put("duration", totalDuration + "");
      EventTracker.track(event);
    }
    // 行情图功能停留时间
    if (chartDuration != 0) {
      TrackEvent event = new TrackEvent(1600,
          124);
      event.put("symbol", symbol);
      event.put("type", type);
      event.put("duration", chartDuration + "");
      EventTracker.track(event);
    }
    Log.e("dev",
        "symbol:" + symbol + "__type:" + type + "__" + "行情图时长：" + chartDuration + "__底部行情功能时长:" + bottomDuration
            + "__总时长：" + totalDuration);
    // All four fields return to 0 so the next stock starts counting from zero.
    resetDurations();
  }

  private void resetDurations() {
    chartDuration = 0;
    chartStartTime = 0;
    bottomDuration = 0;
    bottomStartTime = 0;
  }

  /**
   * 记录入口页面
   */
  private void reportComeFrom() {
    if (getIntent() == null) {
      return;
    }

    String comeFrom;
    // Type 0 uses the tab name when present, else the name "0" plus the activity name; any other
    // type is sent as the name.
    int comeFromType = getIntent().getIntExtra("extra_come_from_type", 0);
    TrackEvent event = new TrackEvent(1600, 133);
    event.put("symbol", quotes.get(currentIndex).symbol);

    if (comeFromType == 0) {
      String comeFromActivity =
          getIntent().getStringExtra("extra_come_from_activity");
      String comeFromTab = getIntent().getStringExtra("extra_come_from_tab");
      // 如果返回的tabName为空, 则降级到使用Activity
      if (!TextUtils.isEmpty(comeFromTab)) {
        comeFrom = comeFromTab;
        event.put("name", comeFrom);
      } else {
        comeFrom = String.valueOf(comeFromType);
        event.put("name", comeFrom);
        event.put("activity", comeFromActivity);
      }
    } else {
      comeFrom = String.valueOf(comeFromType);
      event.put("name", comeFrom);
    }
    EventTracker.track(event);
  }

  public void addFromStatusParams(TrackEvent event) {
    // Unlike appendTrackParams, both keys are put even when the values are null or empty.
    event.put("from_status_id", fromStatusId);
    event.put("from_status_source", fromStatusSource);
  }
}
