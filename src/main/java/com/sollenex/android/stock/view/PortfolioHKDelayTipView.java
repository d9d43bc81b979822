/*
 * Shows a dismissible tip over the portfolio list while the list holds HK stocks. updateQuotes
 * keeps the latest list and sets visibility. The tip stays gone once the user has closed it, when
 * the list is null or empty, when no HK stock other than type 31 is present, or when
 * QuoteLevelManager reports blocked. The close button stores that choice and posts a
 * PortfolioFragment event on the default EventBus, tapping elsewhere opens a page through
 * UrlRouter, and refresh reruns the check on the stored list.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.stock.fragment.PortfolioFragment;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.market.level.QuoteLevelManager;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PortfolioHKDelayTipView extends FrameLayout {
    private TextView tipsText;
    private List<StockQuote> quotes;

    public PortfolioHKDelayTipView(Context context) {
        this(context, null);
    }

    public PortfolioHKDelayTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated once here, so the tip text and close button exist from construction on.
        LayoutInflater.from(context).inflate(R.layout.view_portfolio_hk_delay_tip, this);

        tipsText = (TextView)findViewById(R.id.tips);
        findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                // Persisted, so each later updateQuotes or refresh keeps the view hidden.
                AppPreferences.setPortfolioHkDelayClosed(true);
                EventBus.getDefault().post(new PortfolioFragment.PortfolioEvent());
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlRouter.open("https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo", getContext());
            }
        });
        // Starts hidden until updateQuotes decides.
        setVisibility(GONE);
    }

    public void updateQuotes(List<StockQuote> quotes) {
        // Kept even when the view ends up hidden, so refresh can reuse it.
        this.quotes = quotes;

        boolean userClosed = AppPreferences.getPortfolioHkDelayClosed(false);
        if (userClosed || quotes == null || quotes.size() == 0) {
            setVisibility(GONE);
            return;
        }

        // show only if there is at least one HK stock of a type other than 31
        boolean reachStockCount = false;
        for (StockQuote q : quotes) {
            if (StockTypeUtils.isHkStock(q.getType()) && q.getType() != 31) {
                reachStockCount = true;
                break;
            }
        }

        // Even with a matching HK stock, a blocked state from QuoteLevelManager hides the tip.
        if (reachStockCount && !QuoteLevelManager.getInstance().isBlocked()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Before any updateQuotes, quotes is null and this just hides the view.
     */
    public void refresh() {
        updateQuotes(quotes);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
