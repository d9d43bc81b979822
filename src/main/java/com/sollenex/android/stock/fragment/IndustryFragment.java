package com.sollenex.android.stock.fragment;

import android.os.Handler;
import android.os.Looper;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.F10IndBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The industries and concepts section of the F10 tab, reloaded every POLL_INTERVAL_MS while the tab
 * is shown.
 */
public class IndustryFragment extends F10SectionFragment {

    static final long POLL_INTERVAL_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public static IndustryFragment newInstance(StockQuote quote) {
        return withQuote(new IndustryFragment(), quote);
    }

    @Override
    protected String getTitle() {
        return "所属行业";
    }

    @Override
    protected void load() {
        ApiManager.getHttpClient().getF10Industry(quote.symbol, "", new ClientCallback<ArrayList<F10IndBean>>(this) {
            @Override
            public void onResponse(ArrayList<F10IndBean> industries) {
                List<String[]> rows = new ArrayList<>();
                for (F10IndBean industry : industries) {
                    rows.add(new String[]{industry.name, industry.symbol});
                }
                showRows(rows);
            }

            @Override
            public void onError(SNBFClientException exception) {
                showFailed();
            }
        });
    }

    /**
     * Starts reloading at the interval; a second start doesn't add a second poll.
     */
    public void startPolling() {
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    public void stopPolling() {
        handler.removeCallbacks(poll);
    }

    @Override
    public void onDestroyView() {
        stopPolling();
        super.onDestroyView();
    }
}
