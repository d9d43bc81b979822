/*
 * Base for fragments that show live quotes for symbols chosen by a subclass. onCreate binds
 * MessageService, and once it connects, the service is handed to the PushController. The
 * subscription is rebuilt from getSymbols() and started on resume, when the fragment is shown or
 * when it becomes visible to the user. It is stopped on pause, when hidden or when no longer
 * visible. Quote events arrive through EventBus only between onStart and onStop, on the main
 * thread. They are filtered by the last symbol list, then queued in pendingQuotes and handed to
 * onQuotesUpdated in batches through a main-looper Handler.
 */
package com.sollenex.android.stock.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockSubscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class QuoteSubscriptionFragment extends BaseFragment {
	private PushController pusher = new PushController(new StockQuoteSubscriber(2000L));
	private ArrayList<String> symbols;
	private MessageService messageService;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getContext(), MessageService.class);
		// The fragment's context binds the service, and onDestroy unbinds it.
		getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			startUpdates();
		} else {
			stopUpdates();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			startUpdates();
		} else {
			stopUpdates();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startUpdates();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopUpdates();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This drops a pending delayed flush, so onQuotesUpdated is not called after destroy.
		flushHandler.removeCallbacks(flushTask);
		// messageService is set only in onServiceConnected, so the unbind happens only after a
		// connection was made.
		if (messageService != null && getContext() != null) {
			getContext().unbindService(serviceConnection);
		}
	}

	// Collects quotes of subscribed symbols and delivers them at most every 100 ms; those that
	// come sooner go out with the next quote or, failing one, once the 100 ms have passed
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onQuotecUpdate(QuoteUpdateEvent event) {
		// Filtering uses the list from the last subscribeSymbols call. Quotes for symbols added
		// later are dropped until the subscription is rebuilt.
		if (event != null && event.quote != null && symbols != null && symbols.size() > 0 && symbols.contains(event.quote.symbol)) {
			pendingQuotes.add(event.quote);
			flushHandler.removeCallbacks(flushTask);
			// For example, with the last flush at t=0, a quote at t=40 is posted for t=140. A
			// second quote at t=90 replaces that with t=190. A quote at t=120 flushes at once with
			// all three.
			if (System.currentTimeMillis() - lastFlushTime >= 100L) {
				flushTask.run();
			} else {
				flushHandler.postDelayed(flushTask, 100L);
			}
		}
	}

	protected abstract void onQuotesUpdated(List<QuoteUpdate> quotes);
	protected abstract ArrayList<String> getSymbols();

	private List<QuoteUpdate> pendingQuotes = new ArrayList<>();
	private long lastFlushTime = 0L;

	private final Handler flushHandler = new Handler(Looper.getMainLooper());
	/**
	 * The subclass gets a copy of the queue, so clearing the queue afterwards does not empty the
	 * list it was handed. The time is taken after the callback returns.
	 */
	private final Runnable flushTask = () -> {
		onQuotesUpdated(new ArrayList<>(pendingQuotes));
		pendingQuotes.clear();
		lastFlushTime = System.currentTimeMillis();
	};

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			messageService = (MessageService) ((LocalBinder) binder).getService();
			setMessageService(messageService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			setMessageService(null);
		}
	};

	private void startUpdates() {
		subscribeSymbols();
	}

	/**
	 * An empty or null list leaves the pusher unstarted but still replaces symbols, so the event
	 * filter then drops every quote.
	 */
	private void subscribeSymbols() {
		symbols = getSymbols();
		if (symbols != null && symbols.size() > 0) {
			// The symbols are joined with an empty separator and passed with 3.
			StockSubscription subscription = new StockSubscription(NumberFormatUtil.join(symbols, ""), 3);
			pusher.bindSubscription(subscription);
			pusher.start();
		}
	}

	private void stopUpdates() {
		pusher.stop();
	}

	/**
	 * Passing null, as onServiceDisconnected does, hands the pusher a null connection.
	 */
	public void setMessageService(MessageService messageService) {
		pusher.bindConnection(messageService);
	}

	/**
	 * Subclasses call this when their symbol list changes. It stops the pusher, then reads
	 * getSymbols again and restarts it.
	 */
	protected void refreshSubscription() {
		stopUpdates();
		startUpdates();
	}
}
