/*
 * Holds a list of index quotes and draws it two ways, a weighted single line and a row of cells,
 * rebuilding both on each render. setStockQuoteList must come before showQuotes or startRefresh,
 * since fetching does nothing on an empty list; fetched prices are written into the held quote
 * objects, then rendered. Polling is one self-reposting task on a main-looper handler, stopped by
 * stopRefresh, pause or detaching. The gesture detector and the cells' touch listener share the
 * pressing flag and pressedIndex, which render reads to highlight one cell.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The index quotes of one market. Collapsed (state 1, idle) it is one line of names and percents,
 * and a tap on that line asks its owner to expand it; expanded (state 2) each index gets a cell
 * with price, change and percent. While refreshing, the quotes are fetched again every few seconds.
 * A long press on the cells is reported as a chart press (so an outer pager can hold still) and
 * marks the cell under the finger.
 */
public class StockIndexQuoteView extends FrameLayout implements AliveCheck {

    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_EXPANDED = 2;
    /**
     * Milliseconds passed to postDelayed after each fetch is sent, so requests start about five
     * seconds apart.
     */
    static final long REFRESH_INTERVAL = 5000;

    /**
     * Bound to the main looper, so the refresh task and its renders run on the UI thread whichever
     * thread calls startRefresh.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout singleLineView;
    private final LinearLayout cellsView;
    private final ArrayList<StockQuote> quotes = new ArrayList<>();
    private int state = STATE_COLLAPSED;
    private boolean refreshing;
    private boolean pressing;
    private int pressedIndex = -1;
    private Fragment containerFragment;
    private MessageService service;
    private ChartPressListener pressListener;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself on every run, so one post keeps polling until stopRefresh
            // removes it; an early return in loadQuotes does not end the chain.
            loadQuotes();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public StockIndexQuoteView(@NonNull Context context) {
        this(context, null);
    }

    public StockIndexQuoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        singleLineView = new LinearLayout(context);
        singleLineView.setOrientation(LinearLayout.HORIZONTAL);
        addView(singleLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cellsView = new LinearLayout(context);
        cellsView.setOrientation(LinearLayout.HORIZONTAL);
        cellsView.setVisibility(GONE);
        addView(cellsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // From here on the touch listener treats moves as a drag across cells; the event
                // carries the position where the press began, which picks the first highlighted
                // cell.
                pressing = true;
                markPressed(e.getX());
                if (pressListener != null) {
                    pressListener.onPressStart(e.getX(), e.getY());
                }
            }
        });
        cellsView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the detector first, so a long press can begin within this
                // same gesture; the branch below acts only once onLongPress has set pressing.
                detector.onTouchEvent(event);
                if (pressing) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_MOVE) {
                        markPressed(event.getX());
                        if (pressListener != null) {
                            pressListener.onPressMove(event.getX(), event.getY());
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        pressing = false;
                        markPressed(-1);
                        if (pressListener != null) {
                            pressListener.onPressEnd();
                        }
                    }
                }
                // Returning true keeps the cells receiving the rest of each gesture, which the
                // move and up handling needs.
                return true;
            }
        });
    }

    public void setOnChartPressListener(ChartPressListener listener) {
        this.pressListener = listener;
    }

    public void setOnSingleLineViewClickListener(OnClickListener listener) {
        singleLineView.setOnClickListener(listener);
    }

    public void setContainerFragment(Fragment fragment) {
        this.containerFragment = fragment;
    }

    /** The quote push service of the screen; kept for the owner, quotes come by polling. */
    public void setService(MessageService service) {
        this.service = service;
    }

    /** 1 shows the single line, 2 the cells. */
    public void setPageState(int pageState) {
        // Any value other than 2 collapses, so 0 or 3 shows the single line.
        state = pageState == STATE_EXPANDED ? STATE_EXPANDED : STATE_COLLAPSED;
        singleLineView.setVisibility(state == STATE_COLLAPSED ? VISIBLE : GONE);
        cellsView.setVisibility(state == STATE_EXPANDED ? VISIBLE : GONE);
    }

    public int getState() {
        return state;
    }

    /** The indexes to show; their quotes are kept until new ones arrive. */
    public void setStockQuoteList(List<StockQuote> list) {
        // The list keeps the caller's quote objects rather than copies, so applyQuotes later
        // changes their current, change and percent. Nothing is rendered here, and a null list
        // leaves no quotes.
        quotes.clear();
        if (list != null) {
            quotes.addAll(list);
        }
    }

    /** Shows the quotes held now, then fetches fresh ones once. */
    public void showQuotes() {
        render();
        loadQuotes();
    }

    public void startRefresh() {
        // The flag stops repeated calls from posting a second, parallel polling chain; the first
        // fetch runs at once, not after the interval.
        if (!refreshing) {
            refreshing = true;
            handler.post(refreshTask);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        handler.removeCallbacks(refreshTask);
    }

    public void pause() {
        stopRefresh();
    }

    @Override
    public boolean isAlive() {
        // Given to each fetch's callback as its AliveCheck: true only while attached and, when a
        // container fragment is set, while that fragment is added.
        return isAttachedToWindow() && (containerFragment == null || containerFragment.isAdded());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the self-reposting task would keep fetching for a view that is off screen.
        stopRefresh();
    }

    private void loadQuotes() {
        // Skipped while there are no symbols or the container fragment is not resumed; polling
        // keeps ticking, so fetching resumes on the first tick after the fragment resumes.
        if (quotes.isEmpty() || (containerFragment != null && !containerFragment.isResumed())) {
            return;
        }
        List<String> symbols = new ArrayList<>();
        for (StockQuote quote : quotes) {
            symbols.add(quote.symbol);
        }
        ApiManager.getHttpClient().fetchQuotes(symbols, false, false, new ClientCallback<ArrayList<StockQuote>>(this) {
            @Override
            public void onSuccess(ArrayList<StockQuote> result) {
                applyQuotes(result);
            }
        });
    }

    /** Copies the prices of the fetched quotes onto the shown ones, matched by symbol. */
    void applyQuotes(List<StockQuote> fetched) {
        if (fetched == null) {
            return;
        }
        for (StockQuote quote : quotes) {
            for (StockQuote fresh : fetched) {
                // Symbols match ignoring case; a shown quote with a null symbol is never updated,
                // one without a fetched match keeps its old figures, and if several fetched quotes
                // match, the last wins.
                if (fresh != null && quote.symbol != null && quote.symbol.equalsIgnoreCase(fresh.symbol)) {
                    quote.current = fresh.current;
                    quote.change = fresh.change;
                    quote.percent = fresh.percent;
                }
            }
        }
        render();
    }

    private void markPressed(float x) {
        // Splits the cells' width into equal slots: with 900 px and 3 quotes, x = 450 gives
        // 450*3/900 = 1.5, cell 1; x at or past the right edge is clamped to cell 2. Negative x,
        // zero width before layout, or no quotes gives -1.
        int index = x < 0 || cellsView.getWidth() == 0 || quotes.isEmpty()
                ? -1 : Math.min(quotes.size() - 1, (int) (x * quotes.size() / cellsView.getWidth()));
        if (index != pressedIndex) {
            pressedIndex = index;
            render();
        }
    }

    private void render() {
        // Both views are rebuilt from scratch whichever one is visible, discarding the previous
        // children each time.
        singleLineView.removeAllViews();
        cellsView.removeAllViews();
        StockColorHelper colors = StockColorHelper.getInstance();
        for (int i = 0; i < quotes.size(); i++) {
            StockQuote quote = quotes.get(i);
            // One color per quote from its percent, shared by the line and the cell's price and
            // change; the cell's name keeps a fixed color.
            int color = colors.getColor(quote.percent);
            TextView line = text(quote.name + " " + price(quote.current) + " " + percent(quote), color, 12);
            singleLineView.addView(line, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // Only the cell at pressedIndex gets the highlight background; -1 highlights none.
            cell.setBackgroundColor(i == pressedIndex ? 0xFFE3EEFB : 0x00000000);
            cell.addView(text(quote.name, 0xFF333333, 13));
            cell.addView(text(price(quote.current), color, 16));
            // Change -12.5 with percent -0.8 gives "-12.50  -0.80%"; the change is printed even
            // when the price shows as --.
            cell.addView(text(String.format(Locale.US, "%+.2f  %s", quote.change, percent(quote)), color, 11));
            cellsView.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private TextView text(String value, int color, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        // The one-argument setTextSize takes sp, while the padding below is in raw pixels.
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 6, 0, 6);
        return view;
    }

    private static String price(double value) {
        return value == 0 ? "--" : String.format(Locale.US, "%.2f", value);
    }

    private static String percent(StockQuote quote) {
        // Keyed on the price, not the percent: with current 0 this shows -- whatever the percent;
        // otherwise 1.234 gives "+1.23%", sign always shown.
        return quote.current == 0 ? "--" : String.format(Locale.US, "%+.2f%%", quote.percent);
    }
}
