package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.stock.Level2DetailActivity;
import com.sollenex.android.stock.Level2PanKouHistoryActivity;
import com.sollenex.android.stockchart.fragment.listener.chart.ChartSettingsAdapter;
import com.sollenex.android.stockchart.fragment.IndicatorSelectFragment;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.android.stockchart.listener.DragListener;
import com.sollenex.android.stockchart.view.pankou.PanKouClickViewEnum;
import com.sollenex.android.stockchart.view.pankou.listener.PankouPriceListener;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * The stock page's chart: the time-sharing/K-line chart (IndicatorSelectFragment) for
 * one quote, with the page's press and drag listeners, price picking from the order book, a tip
 * for a suspended stock and a full-screen button that asks the host for the big chart.
 */
public class QuoteChartFragment extends Fragment {

    private static final String ARG_QUOTE = "extra_quote";
    private static final String CHART_TAG = "quote_indicator_chart";

    /** Posted when the full-screen button is tapped: the host opens the big chart. */
    public static class FullScreenClickEvent {
        public final String symbol;

        public FullScreenClickEvent(String symbol) {
            this.symbol = symbol;
        }
    }

    private StockQuote quote;
    private IndicatorSelectFragment chart;
    private ChartPressListener pressListener;
    private DragListener dragListener;
    private PankouPriceListener pankouListener;
    private RelativeLayout tipContainer;
    private TextView tipView;
    private boolean interactive = true;
    private boolean refreshing;

    public static QuoteChartFragment newInstance(StockQuote quote) {
        QuoteChartFragment fragment = new QuoteChartFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUOTE, quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (quote == null && getArguments() != null) {
            quote = getArguments().getParcelable(ARG_QUOTE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // While not interactive (the order panel is open) touches stop here and never reach the chart.
        FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return !interactive || super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return !interactive || super.onTouchEvent(event);
            }
        };
        inflater.inflate(R.layout.fragment_quote_chart, root, true);
        root.findViewById(R.id.quote_chart_full_screen).setOnClickListener(v -> {
            if (quote != null) {
                EventBus.getDefault().post(new FullScreenClickEvent(quote.symbol));
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chart = (IndicatorSelectFragment) getChildFragmentManager().findFragmentByTag(CHART_TAG);
        if (chart == null && quote != null) {
            chart = new IndicatorSelectFragment();
            Bundle args = new Bundle();
            args.putParcelable("extra_stock", StockUtils.toChartStock(quote));
            args.putInt("extra_direction", 2);
            args.putBoolean("extra_is_stock_detail", true);
            chart.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.quote_chart_container, chart, CHART_TAG).commitNow();
        }
        applyListeners();
        showKlineInfo();
        showSuspensionTip();
    }

    public void setQuote(StockQuote quote) {
        this.quote = quote;
        if (chart != null && chart.getView() != null) {
            chart.updateStock(StockUtils.toChartStock(quote), true, refreshing);
        }
        showKlineInfo();
        showSuspensionTip();
    }

    /**
     * While refreshing (a new stock or the page paused) the chart stops updating and drops what it
     * shows; when the fresh quote is in, it loads again.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (chart == null || chart.getView() == null) {
            return;
        }
        chart.setSuspended(refreshing);
        if (!refreshing && quote != null) {
            chart.updateStock(StockUtils.toChartStock(quote), true, false);
        }
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
        applyListeners();
    }

    public void setPressListener(ChartPressListener listener) {
        this.pressListener = listener;
        applyListeners();
    }

    /** A price tapped in the order book goes to the listener (the order form). */
    public void setPankouListener(PankouPriceListener listener) {
        this.pankouListener = listener;
        applyListeners();
    }

    public void setTipContainer(RelativeLayout container) {
        this.tipContainer = container;
        showSuspensionTip();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** A pushed quote: the host has already applied it to the quote that this chart shows. */
    public void updateQuote(QuoteUpdate update, QuoteUpdateHours hours) {
        if (chart != null && chart.getView() != null && quote != null) {
            chart.updateQuote(StockUtils.toChartQuote(quote));
        }
    }

    public IndicatorSelectFragment getIndicatorSelectFragment() {
        return chart;
    }

    /** Shows the period the big chart ended on. */
    public void switchChartPeriod(String period) {
        if (chart != null && chart.getView() != null && period != null && !period.equals(chart.getPeriod())) {
            chart.changePeriod(period);
        }
    }

    private void applyListeners() {
        if (chart == null) {
            return;
        }
        chart.pressListener = pressListener;
        chart.dragListener = dragListener;
        // The order book's level-2 entries: the full order book and all the trades.
        chart.setChartSettingsAdapter(new ChartSettingsAdapter() {
            @Override
            public void onPanKouClick(View v, PanKouClickViewEnum nowType) {
                if (nowType == PanKouClickViewEnum.FULLPANKOU) {
                    Level2DetailActivity.Companion.startQjpk(getActivity(), quote);
                } else if (nowType == PanKouClickViewEnum.ALLTRANS) {
                    Level2PanKouHistoryActivity.Launcher.launch(getActivity(), quote);
                }
            }
        });
        if (chart.getView() != null) {
            chart.setPricePickEnabled(pankouListener != null);
            chart.applyPankouBuilder(builder -> {
                builder.pricePickListener = price -> {
                    if (pankouListener != null) {
                        pankouListener.onPriceSelected(price);
                    }
                };
                builder.apply();
            });
        }
    }

    /** The K-line info row that a long press shows over the period tabs, a STAR stock's own. */
    private void showKlineInfo() {
        if (chart != null && quote != null && getView() != null) {
            chart.setKlineInfoView((ViewGroup) getView().findViewById(R.id.quote_chart_kline_info), StockTypeUtils.isKcbMarket(quote.type));
        }
    }

    /** A suspended stock gets a tip over the page; any other status clears it. */
    private void showSuspensionTip() {
        if (tipContainer == null || quote == null) {
            return;
        }
        Context context = tipContainer.getContext();
        if (quote.status == StockStatus.SUSPEND.value()) {
            if (tipView == null) {
                tipView = (TextView) LayoutInflater.from(context).inflate(R.layout.quote_chart_suspension_tip, tipContainer, false);
                tipContainer.addView(tipView);
            }
            tipView.setText(R.string.quote_chart_suspended_tip);
            tipView.setVisibility(View.VISIBLE);
        } else if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }
}
