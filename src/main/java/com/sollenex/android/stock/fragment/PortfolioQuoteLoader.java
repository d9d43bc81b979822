/*
 * Loads a portfolio's stocks, then their quotes, and hands the caller one list ordered like the
 * portfolio. For a non-VIP user, quota-limited stocks past the twentieth are flagged over-limit.
 * For type 1, symbols are requested in batches of 50, with over-limit and normal symbols kept in
 * separate groups. Each quote batch then triggers a fund-info request for the same symbols, and
 * all replies merge into one shared list. The fields fundResponseCount and totalBatchCount, shared
 * across these asynchronous callbacks, decide when the last reply has arrived and the callback
 * gets its result. A separate method applies realtime price updates to existing quotes.
 */
package com.sollenex.android.stock.fragment;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.FundInfo;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.stock.ListPartitioner;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioQuoteLoader {
	/**
	 * Set by load; of these three, only type is read later, in fetchQuotes.
	 */
	private long groupId;
	private Portfolio portfolio;
	private int type;
	/**
	 * Counts fund-info replies across every batch and is reset on each split; the result is
	 * delivered when it equals totalBatchCount.
	 */
	private int fundResponseCount = 0;
	private int pendingCount = 0;
	private int totalBatchCount;
	/**
	 * Used only in the totalBatchCount formula, while partitioning uses a literal 50, so the
	 * expected reply count holds only while both stay equal.
	 */
	private final int batchSize = 50;

	/**
	 * Stores type in the field before fetching, because fetchQuotes branches on this.type rather
	 * than on a parameter.
	 */
	public void load(long groupId, Portfolio portfolio, int type, final HttpCallback<ArrayList<StockQuote>> callback) {
		this.groupId = groupId;
		this.portfolio = portfolio;
		this.type = type;

		fetchPortfolioStocks(groupId, portfolio, type, callback);
	}

	private void fetchPortfolioStocks(long groupId, Portfolio portfolio, int type, final HttpCallback<ArrayList<StockQuote>> callback) {
		ApiManager.getInstance();
		ApiManager.getHttpClient().loadPortfolioStocks(groupId, portfolio.getId(), type, 1, 10000, new HttpCallback<List<PortfolioStock>>() {
			@Override
			public void onSuccess(List<PortfolioStock> response) {
				// A null or empty stock list ends the load at once with an empty quote list, and
				// no quote request is made.
				if(response != null && response.size() > 0) {
					onStocksFetched(response, callback);
				} else {
					callback.onSuccess(new ArrayList<StockQuote>());
				}
			}

			@Override
			public void onFailure(SNBFClientException exception) {
				callback.onFailure(exception);
			}
		});
	}

	private void onStocksFetched(List<PortfolioStock> response, final HttpCallback<ArrayList<StockQuote>> callback) {
		markExcessStocks(response);
		fetchQuotes(response, callback);
	}

	// 非VIP时超过20条的数据只做标记
	private void markExcessStocks(final List<PortfolioStock> response) {
		// position counts only quota-limited, non-exempt stocks, so other types never use up a
		// slot; with 25 such stocks, positions 20 to 24 (the last five) are flagged.
		int position = 0;
		for(PortfolioStock ps : response) {
			if(!StockTypeUtils.isQuotaLimited(ps.getType())) {
				continue;
			}
			// VIP或豁免类型不受限制
			if(AccountManager.getInstance().isVip() || StockTypeUtils.isQuotaExempt(ps.getType())) {
				continue;
			}
			// 20条以上需标记
			if(position >= 20) {
				ps.setOverLimit(true);
			}
			position++;
		}
	}

	private void fetchQuotes(final List<PortfolioStock> response, final HttpCallback<ArrayList<StockQuote>> callback) {
		if(response == null || response.size() == 0)
			return;

		// Only type 1 goes on to request quotes; for any other type no further request is made.
		if(type == 1) {
			splitAndFetchQuotes(response, callback);
		}
	}

	private void splitAndFetchQuotes(final List<PortfolioStock> response,
	        final HttpCallback<ArrayList<StockQuote>> callback) {
		final List<String> fundSymbols = new ArrayList<>();
		final List<String> stockSymbols = new ArrayList<>();
		for ( int i = 0; i < response.size(); i++) {
			PortfolioStock ps = response.get(i);
			// Over-limit stocks go to fundSymbols, which are later requested with the flag set to
			// true.
			if(ps.isOverLimit()) {
				fundSymbols.add(ps.getSymbol());
			} else {
				stockSymbols.add(ps.getSymbol());
			}
		}

		// For a VIP user every symbol joins the unflagged group, so fundSymbols ends up empty and
		// adds no batches.
		if(AccountManager.getInstance().isVip()) {
			stockSymbols.addAll(fundSymbols);
			fundSymbols.clear();
		}

		fundResponseCount = 0;
		// One batch per 50 symbols in each group; 7 flagged and 120 normal symbols give 1 + 3 = 4
		// expected fund replies.
		totalBatchCount = (int) (Math.ceil(fundSymbols.size()/(double)batchSize) + Math.ceil(stockSymbols.size()/(double)batchSize));
		// 两组请求共用同一个结果列表
		final List<StockQuote> quotes = new ArrayList<>();
		// Both groups fill the same quotes list in whatever order the replies arrive;
		// orderQuotesByStock restores portfolio order at the end.
		fetchQuoteBatches(fundSymbols, true, quotes, response, callback);
		fetchQuoteBatches(stockSymbols, false, quotes, response, callback);

	}

	private void fetchQuoteBatches(List<String> source, final boolean flagged, final List<StockQuote> quotes, final List<PortfolioStock> response, final HttpCallback<ArrayList<StockQuote>> callback) {
		if(source == null || source.size() == 0) {
			return;
		}

		List<List<String>> groups = ListPartitioner.partition(source, 50);
		for(final List<String> batch:groups) {
			// Symbols in a batch are joined with an empty separator, and flagged is passed on to
			// the quote request.
			ApiManager.getHttpClient().loadQuotes(NumberFormatUtil.join(batch, ""), flagged, new HttpCallback<List<StockQuote>>() {
				@Override
				public void onSuccess(final List<StockQuote> quoteResponse) {
					if(flagged) {
						markQuotes(quoteResponse);
					}
					applyRemarks(quoteResponse, response);
					quotes.addAll(quoteResponse);
					// One fund request per quote batch, so the number of fund replies matches
					// totalBatchCount.
					fetchFundInfo(batch, quotes, response, callback);
				}

				@Override
				public void onFailure(SNBFClientException exception) {
					callback.onFailure(exception);
				}
			});
		}
	}

	private void fetchFundInfo(List<String> symbols, final List<StockQuote> quotes, final List<PortfolioStock> response, final HttpCallback<ArrayList<StockQuote>> callback) {
		ApiManager.getHttpClient().loadFunds(NumberFormatUtil.join(symbols, ""), new HttpCallback<ArrayList<FundInfo>>() {
			@Override
			public void onSuccess(final ArrayList<FundInfo> fundResponse) {
				// The counter rises before the emptiness check, so an empty reply still counts.
				fundResponseCount++;
				if(fundResponse != null && fundResponse.size() > 0) {
					// Fund data is applied to the whole shared list, including quotes from earlier
					// batches, not only this batch.
					applyFundInfo(quotes, fundResponse);
					if(fundResponseCount == totalBatchCount) {
						final ArrayList<StockQuote> result = orderQuotesByStock(quotes, response);
						callback.onSuccess(result);
					}
				} else {
					// An empty fund reply is reported as a NO_FUND failure, just as a failed
					// request is.
					callback.onFailure(new SNBFClientException("NO_FUND"));
				}
			}

			@Override
			public void onFailure(SNBFClientException exception) {
				callback.onFailure(new SNBFClientException("NO_FUND"));
			}
		});
	}

	private ArrayList<StockQuote> orderQuotesByStock(final List<StockQuote> quotes, final List<PortfolioStock> response) {
		final ArrayList<StockQuote> result = new ArrayList<>();
		// The result follows portfolio order; a symbol listed twice adds its quote twice, and
		// quotes whose symbol is not in the portfolio are dropped.
		for(PortfolioStock ps:response) {
			for(StockQuote quote:quotes) {
				if(ps.getSymbol().equals(quote.symbol)) {
					result.add(quote);
				}
			}
		}
		return result;
	}

	private void markQuotes(final List<StockQuote> quoteResponse) {
		if(quoteResponse == null || quoteResponse.size() <= 0)
			return;

		for(StockQuote quote:quoteResponse) {
			quote.setOverLimit(true);
		}
	}

	private void applyFundInfo(final List<StockQuote> quotes, final ArrayList<FundInfo> fundResponse) {
		if(quotes == null || quotes.size() <= 0)
			return;

		for(FundInfo info:fundResponse) {
			for(StockQuote quote:quotes) {
				// The six fund fields are copied onto every quote whose symbol matches.
				if(quote.symbol.equals(info.getSymbol())) {
					quote.setAmountNet(info.getAmount());
					quote.setAmountRatio(info.getAmountRatio());
					quote.setSum3(info.getSum3());
					quote.setSum3Ratio(info.getSum3Ratio());
					quote.setSum10(info.getSum10());
					quote.setSum10Ratio(info.getSum10Ratio());
				}
			}
		}
	}

	private void applyRemarks(final List<StockQuote> quotes, final List<PortfolioStock> response) {
		for(StockQuote quote:quotes) {
			for(PortfolioStock ps:response) {
				// If several portfolio entries share a symbol, the last one's remark wins.
				if(quote.symbol.equals(ps.getSymbol())) {
					quote.remark = ps.getRemark();
				}
			}
		}
	}

	public Map<String, Double> updateQuotesFromRealtime(List<StockQuote> quotes, List<QuoteUpdate> quoteUpdatesTmp) {
		Map<String, Double> updates = new HashMap<>();
		for(int i = 0, l = quoteUpdatesTmp.size(); i<l; i++) {
			QuoteUpdate update = quoteUpdatesTmp.get(i);

			for(StockQuote quote : quotes) {
				if(update.symbol.equals(quote.symbol)) {
					// A null price is treated as 0, so the delta becomes minus the old price; an
					// old price of 10.5 and a new one of 11.0 store 0.5.
					double newPrice = update.current == null ? 0 : update.current;
					double oldPrice = quote.getCurrent();

					double marketValue = newPrice - oldPrice;
					// A later update for the same symbol overwrites the earlier delta in the map.
					updates.put(update.symbol, marketValue);

					quote.setCurrent(newPrice);
					quote.setChange(update.change == null ? 0 : update.change);
					quote.setPercent(update.percent == null ? 0.0F : update.percent.floatValue());
				}
			}
		}

		return updates;
	}
}
