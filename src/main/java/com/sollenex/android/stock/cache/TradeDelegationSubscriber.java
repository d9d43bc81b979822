package com.sollenex.android.stock.cache;

import com.snowballfinance.messageplatform.io.Request;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.push.event.TradeDelegationEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.TradeDelegationDataBean;
import com.sollenex.temp.stock.CommandChannel;
import com.sollenex.temp.stock.HeartbeatPushClient;
import com.sollenex.temp.stock.SubscriptionParam;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps a stock's level-2 delegations fresh. No push channel carries them, so the connection is
 * not kept and each beat loads the latest page over HTTP, posted as a sticky TradeDelegationEvent.
 */
public class TradeDelegationSubscriber extends HeartbeatPushClient {

    public TradeDelegationSubscriber(long intervalMs) {
        super(intervalMs);
    }

    @Override
    public void setConnection(CommandChannel connection) {
        super.setConnection(null);
    }

    @Override
    protected boolean isPollingNeeded() {
        return getSubscription() != null;
    }

    @Override
    protected void refreshData() {
        final SubscriptionParam param = (SubscriptionParam) getSubscription();
        if (param == null || param.quote == null) {
            return;
        }
        ApiManager.getHttpClient().fetchTradeDelegations(param.quote.symbol, System.currentTimeMillis(),
                new HttpCallback<TradeDelegationDataBean>() {
                    @Override
                    public void onSuccess(TradeDelegationDataBean data) {
                        if (data != null && data.getItems() != null) {
                            EventBus.getDefault().postSticky(new TradeDelegationEvent(param.quote.symbol, true, data.getItems()));
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                    }
                });
    }

    @Override
    protected Request buildSubscribeRequest() {
        return null;
    }

    @Override
    protected Request buildCancelRequest() {
        return null;
    }

    @Override
    protected void onStart() {
    }
}
