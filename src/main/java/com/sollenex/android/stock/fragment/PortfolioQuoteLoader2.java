/*
 * Loads the stocks of a portfolio or an account and turns them into StockQuote objects through
 * chained asynchronous HTTP calls, then delivers them in portfolio order to one callback.
 * loadQuotes stores the mode in a field and fetches the stock list. It then marks stocks beyond
 * the first twenty tradable ones and dispatches on syncMode: split quote batches with follow-up
 * field requests (1), flagged and plain batch quotes (2), or 200-symbol snapshots (3). Each path
 * keeps a done/total counter pair in fields and reports success only when the two meet.
 * refreshQuoteDetails and applyRealtimeUpdates later fetch and merge live values into the
 * delivered quotes.
 */
package com.sollenex.android.stock.fragment;

import android.text.TextUtils;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.cache.StockSettingManager;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.StockExtraFields;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.stock.ListPartitioner;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteV4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioQuoteLoader2 {


    private long requestId;
    private Portfolio portfolio;
    //同步方式 分页 snapshot
    private int syncMode;
    /**
     * Each done/total pair belongs to one load path. The total is set from the batch count when
     * that path starts, and the done count rises per finished response. Starting another load of
     * the same mode before the first finishes resets counts that pending responses still use.
     */
    private int snapshotsDone = 0;
    private int quoteBatchTotal, quoteBatchesDone = 0;
    private int extraBatchTotal, extraBatchesDone = 0;
    private int detailBatchTotal, detailBatchesDone = 0;
    /**
     * Symbols per snapshot request in mode 3.
     */
    private final int snapshotChunkSize = 200;
    /**
     * Symbols per request in the quote, field and detail batches.
     */
    private final int batchSize = 50;


    /**
     * The fields are set before any request because dispatchByMode and fetchQuotesByBatch read
     * syncMode from the field, not a parameter. Portfolio id -24 routes to the account stock
     * query; any other id queries the portfolio's stocks.
     */
    public void loadQuotes(long requestId, Portfolio portfolio, int syncMode, HttpCallback<List<StockQuote>> callBack) {
        this.requestId = requestId;
        this.portfolio = portfolio;
        this.syncMode = syncMode;

        // A negative requestId makes the account query use the session uid instead of requestId.
        boolean isAllAccount = requestId < 0;
        if (portfolio.getId() == -24) {
            loadAllAccountStocks(requestId, callBack, isAllAccount);
        } else {
            loadPortfolioStocks(requestId, portfolio, syncMode, callBack);
        }
    }

    private void loadPortfolioStocks(long requestId, Portfolio portfolio, int syncMode, HttpCallback<List<StockQuote>> callBack) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().queryPortfolioStocks(requestId, portfolio.getId(), syncMode, 1, 10000, new HttpCallback<List<PortfolioStock>>() {
            @Override
            public void onSuccess(List<PortfolioStock> stocks) {
                // A null or empty stock list finishes at once with an empty quote list. Otherwise
                // the mode path that runs answers the callback.
                if (stocks != null && stocks.size() > 0) {
                    fetchQuotesFor(stocks, callBack);
                } else {
                    callBack.onSuccess(new ArrayList<StockQuote>());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                callBack.onFailure(exception);
            }
        });
    }

    private void loadAllAccountStocks(long requestId, HttpCallback<List<StockQuote>> callBack, boolean isAllAccount) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().queryAccountStocks(isAllAccount ? AccountSession.getInstance().getUid() : requestId, 1, 50, new HttpCallback<ArrayList<PortfolioStock>>() {
            @Override
            public void onSuccess(ArrayList<PortfolioStock> stocks) {
                if (stocks != null && stocks.size() > 0) {
                    fetchQuotesFor(stocks, callBack);
                } else {
                    callBack.onSuccess(new ArrayList<StockQuote>());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                callBack.onFailure(exception);
            }
        });
    }

    private void fetchQuotesFor(List<PortfolioStock> stocks, HttpCallback<List<StockQuote>> callBack) {
        // Marking must come first, because fetchSplitQuotes splits on isSelected.
        flagExcessStocks(stocks);
        dispatchByMode(stocks, callBack);
    }

    /**
     * Counts only tradable non-index stocks and marks every such stock after the first twenty;
     * e.g. 25 of them leave the first 20 unmarked and mark the last 5. For a demo user the
     * condition never holds, so nothing is marked.
     */
    private void flagExcessStocks(List<PortfolioStock> portfolioStocks) {
        int maxQuotesCount = 20;
        int index = 0;
        for (int i = 0, length = portfolioStocks.size(); i < length; i++) {

            PortfolioStock stock = portfolioStocks.get(i);
            if (StockTypeUtils.isTradable(stock.getType()) && !AccountManager.getInstance().isDemoUser() && !StockTypeUtils.isIndexType(stock.getType())) {
                if (index >= maxQuotesCount) {
                    stock.setSelected(true);
                }
                index++;
            }
        }
    }

    /**
     * A syncMode other than 1, 2 or 3 sends no request and never answers the callback.
     */
    private void dispatchByMode(List<PortfolioStock> stocks, HttpCallback<List<StockQuote>> callBack) {
        if (stocks != null && stocks.size() != 0) {
            if (syncMode == 1) {
                fetchSplitQuotes(stocks, callBack);
            } else if (syncMode == 3) {
                fetchSnapshotsByChunk(stocks, callBack);
            } else if (syncMode == 2) {
                fetchSplitByPageMode(stocks, callBack);
            }
        }
    }

    /**
     * Marked stocks go to the flagged group A and the rest to group B.
     */
    private void fetchSplitQuotes(List<PortfolioStock> stocks, HttpCallback<List<StockQuote>> callBack) {

        List<String> symbolsA = new ArrayList();
        List<String> symbolsB = new ArrayList();

        for (int i = 0; i < stocks.size(); i++) {
            PortfolioStock stock = stocks.get(i);
            if (stock.isSelected()) {
                symbolsA.add(stock.getSymbol());
            } else {
                symbolsB.add(stock.getSymbol());
            }
        }

        //如果是模拟用户，所有的都走B批次
        if (AccountManager.getInstance().isDemoUser()) {
            // Moving A into B leaves A empty, so fetchQuoteBatches returns early for it.
            symbolsB.addAll(symbolsA);
            symbolsA.clear();
        }

        // Start both stages, now:
        extraBatchesDone = 0;
        // Each batch later fires two requests in fetchExtraFields, hence the doubling; e.g. 25
        // symbols in A and 60 in B give (1 + 2) * 2 = 6 expected responses. The total must be set
        // before either group's requests go out.
        extraBatchTotal = 2 * (int) (Math.ceil(symbolsA.size() / (double) batchSize) + Math.ceil(symbolsB.size() / (double) batchSize));
        // 两个批次共用同一个结果列表
        List<StockQuote> quotes = new ArrayList<>();
        // Both groups append to the same list, so the final result is built only after every batch
        // of both groups has finished.
        fetchQuoteBatches(symbolsA, true, quotes, stocks, callBack);
        fetchQuoteBatches(symbolsB, false, quotes, stocks, callBack);
    }

    //查询行情，随后查询字段，最后更新界面
    private void fetchQuoteBatches(List<String> symbols, boolean isFlagged, List<StockQuote> quotes, List<PortfolioStock> stocks, HttpCallback<List<StockQuote>> callBack) {
        // An empty group sends nothing, matching its zero share in extraBatchTotal.
        if (symbols == null || symbols.size() == 0) {
            return;
        }
        for (final List<String> symbolBatch : ListPartitioner.partition(symbols, batchSize)) {
            ApiManager.getHttpClient().queryQuotes(NumberFormatUtil.join(symbolBatch, ""), isFlagged, new HttpCallback<List<StockQuote>>() {
                @Override
                public void onSuccess(List<StockQuote> object) {

                    // Only quotes from flagged batches are marked, which later places them in
                    // refreshQuoteDetails's flagged group.
                    if (isFlagged) {
                        markQuotesLoaded(object);
                    }
                    // Remarks are copied from the portfolio before the quotes join the shared
                    // list.
                    applyRemarks(object, stocks);
                    quotes.addAll(object);
                    // The follow-up requests cover only this batch's symbols, but their results
                    // are matched by symbol against the whole shared list.
                    fetchExtraFields(symbolBatch, quotes, stocks, callBack);
                }

                @Override
                public void onFailure(SNBFClientException exception) {
                    callBack.onFailure(exception);
                }
            });
        }
    }

    /**
     * Sends two requests for the batch, and each success counts toward extraBatchesDone. Whichever
     * response brings the count to extraBatchTotal builds the ordered result and reports success.
     */
    private void fetchExtraFields(List<String> symbols, List<StockQuote> quotes, List<PortfolioStock> stocks, HttpCallback<List<StockQuote>> callBack) {

        ApiManager.getHttpClient().queryExtraFields(NumberFormatUtil.join(symbols, ""), new HttpCallback<List<StockExtraFields>>() {
            @Override
            public void onSuccess(List<StockExtraFields> object) {
                extraBatchesDone++;

                if (object != null && object.size() > 0) {
                    // Entries from this query fill the trend fields through applyPriceTrends.
                    applyPriceTrends(quotes, object);
                }
                if (extraBatchesDone == extraBatchTotal) {
                    List<StockQuote> stockQuoteList = matchPortfolioQuotes(quotes, stocks);
                    callBack.onSuccess(stockQuoteList);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                callBack.onFailure(exception);
            }
        });

        // The enabled index types from settings are joined and sent along with this batch's
        // symbols.
        ArrayList<String> indexTypes = StockSettingManager.getEnabledIndexTypes();
        ApiManager.getHttpClient().queryPriceTrends(NumberFormatUtil.join(symbols, ""), NumberFormatUtil.join(indexTypes, ""), new HttpCallback<List<StockExtraFields>>() {
            @Override
            public void onSuccess(List<StockExtraFields> object) {

                extraBatchesDone++;
                if (object != null && object.size() > 0) {
                    // Entries from this query fill the valuation and flow fields through
                    // applyExtraFields.
                    applyExtraFields(quotes, object);
                }
                if (extraBatchesDone == extraBatchTotal) {
                    List<StockQuote> stockQuoteList = matchPortfolioQuotes(quotes, stocks);
                    callBack.onSuccess(stockQuoteList);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                callBack.onFailure(exception);
            }
        });

    }


    /**
     * Each entry updates every quote with the same symbol. A null field becomes 0 rather than
     * keeping the old value.
     */
    private void applyExtraFields(List<StockQuote> quotes, List<StockExtraFields> extraFields) {
        if (quotes == null || quotes.size() <= 0) {
            return;
        }
        for (StockExtraFields extraField : extraFields) {
            for (StockQuote quote : quotes) {
                if (quote.symbol.equals(extraField.getSymbol())) {

                    quote.setDividendYield(extraField.getDividendYield() == null ? 0 : extraField.getDividendYield());
                    quote.setPs(extraField.getPs() == null ? 0 : extraField.getPs());
                    quote.setPeForecast(extraField.getPeForecast() == null ? 0 : extraField.getPeForecast());
                    quote.setTotalShares(extraField.getTotalShares() == null ? 0 : extraField.getTotalShares());
                    quote.setFloatShares(extraField.getFloatShares() == null ? 0 : extraField.getFloatShares());
                    quote.setCapitalNetInflows(extraField.getCapitalNetInflows() == null ? 0 : extraField.getCapitalNetInflows());
                    quote.setMainNetInflows(extraField.getMainNetInflows() == null ? 0 : extraField.getMainNetInflows());
                    quote.setFollowers(extraField.getFollowers() == null ? 0 : extraField.getFollowers());
                    quote.setPcf(extraField.getPcf() == null ? 0 : extraField.getPcf());
                    quote.setAccer(extraField.getAccer() == null ? 0 : extraField.getAccer());
                    quote.setRoeTtm(extraField.getRoeTtm() == null ? 0 : extraField.getRoeTtm());
                    quote.setIncomeCagr(extraField.getIncomeCagr() == null ? 0 : extraField.getIncomeCagr());
                    quote.setNetProfitCagr(extraField.getNetProfitCagr() == null ? 0 : extraField.getNetProfitCagr());
                }
            }
        }

    }


    /**
     * Only pt_cy is defaulted to 0 when null; the other trend values go to the setters as
     * returned.
     */
    private void applyPriceTrends(List<StockQuote> quotes, List<StockExtraFields> priceTrends) {
        if (quotes == null || quotes.size() <= 0) {
            return;
        }
        for (StockExtraFields stockExtraFields : priceTrends) {
            for (StockQuote quote : quotes) {
                if (quote.symbol.equals(stockExtraFields.getSymbol())) {
                    quote.setPtCy(stockExtraFields.getPt_cy() == null ? 0 : stockExtraFields.getPt_cy());
                    quote.setPt5(stockExtraFields.getPt5());
                    quote.setPt10(stockExtraFields.getPt10());
                    quote.setPt20(stockExtraFields.getPt20());
                    quote.setPt60(stockExtraFields.getPt60());
                    quote.setPt120(stockExtraFields.getPt120());
                    quote.setPt250(stockExtraFields.getPt250());
                }
            }
        }
    }

    /**
     * If several portfolio entries share a symbol, the last entry's remark is kept.
     */
    private void applyRemarks(List<StockQuote> quotes, List<PortfolioStock> stocks) {
        for (StockQuote quote : quotes) {
            for (PortfolioStock stock : stocks) {
                if (quote.symbol.equals(stock.getSymbol())) {
                    quote.remark = stock.getRemark();
                }
            }
        }
    }

    /**
     * Used in mode 2, where quotes take their name and type from the portfolio entry; with
     * duplicate symbols the last entry wins.
     */
    private void applyNamesAndTypes(List<StockQuote> quotes, List<PortfolioStock> stocks) {
        for (StockQuote quote : quotes) {
            for (PortfolioStock stock : stocks) {
                if (quote.symbol.equals(stock.getSymbol())) {
                    quote.name = stock.getStockName();
                    quote.type = stock.getType();
                }
            }
        }
    }


    /**
     * Sets the flag that refreshQuoteDetails uses to choose the flagged detail query.
     */
    private void markQuotesLoaded(List<StockQuote> quotes) {
        if (quotes == null || quotes.size() <= 0) {
            return;
        }
        for (StockQuote quote : quotes) {
            quote.setFlagged(true);
        }
    }

    //按自选列表的顺序挑出对应的行情
    private List<StockQuote> matchPortfolioQuotes(List<StockQuote> quoteList, List<PortfolioStock> portfolioList) {
        // Output order follows the portfolio, not the responses. For example, portfolio [A, B] and
        // quotes [B, C, A] give [A, B] and drop C. A symbol listed twice in the portfolio yields
        // its quote twice.
        List<StockQuote> stocks = new ArrayList<>();
        for (PortfolioStock portfolioStock : portfolioList) {
            for (StockQuote quote : quoteList) {
                if (portfolioStock.getSymbol().equals(quote.symbol)) {
                    stocks.add(quote);
                }
            }
        }
        return stocks;
    }

    /**
     * Mode 3 requests snapshots for all symbols in fixed-size chunks and converts the merged map
     * once every chunk has answered.
     */
    private void fetchSnapshotsByChunk(List<PortfolioStock> stocks, final HttpCallback<List<StockQuote>> callBack) {
        final List<String> name = new ArrayList();

        for (PortfolioStock stock : stocks) {
            name.add(stock.getSymbol());
        }

        snapshotsDone = 0;
        // e.g. 450 symbols give ceil(450 / 200) = 3 chunks covering 0-200, 200-400 and 400-450.
        int chunkCount = (int) Math.ceil(name.size() / (float) snapshotChunkSize);
        // Shared by all chunk callbacks. Keying by symbol merges the chunks, and a symbol returned
        // twice keeps one entry.
        final Map<String, StockQuoteV4> snapshots = new HashMap<>();

        for (int i = 0; i < chunkCount; i++) {
            int chunkStart = i * snapshotChunkSize;
            int chunkEnd = Math.min(chunkStart + snapshotChunkSize, name.size());
            final List<String> subSymbols = name.subList(chunkStart, chunkEnd);

            ApiManager.peekInstance();
            ApiManager.getHttpClient().queryQuotesV4(subSymbols, null, new HttpCallback<Map<String, StockQuoteV4>>() {
                @Override
                public void onFailure(SNBFClientException exception) {
                    // A failed chunk still counts toward snapshotsDone, shows a toast and passes
                    // the error to the callback.
                    snapshotsDone++;
                    ToastUtils.show(exception);
                    callBack.onFailure(exception);
                }

                @Override
                public void onSuccess(Map<String, StockQuoteV4> object) {
                    snapshotsDone++;
                    snapshots.putAll(object);
                    // toQuotes follows the map's order, so matchPortfolioQuotes restores portfolio
                    // order.
                    if (snapshotsDone == chunkCount) {
                        List<StockQuote> stockQuotes = toQuotes(snapshots);
                        List<StockQuote> quotes = matchPortfolioQuotes(stockQuotes, stocks);
                        callBack.onSuccess(quotes);
                    }
                }
            });
        }
    }

    /**
     * One callback serves every batch of both groups. It adds names and types, appends to the
     * shared list and reports success when quoteBatchesDone reaches quoteBatchTotal.
     */
    private void fetchQuotesByBatch(List<String> symbols, boolean isFlagged, final List<StockQuote> quotes, final List<PortfolioStock> stocks, final HttpCallback<List<StockQuote>> callBack) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }

        HttpCallback<List<StockQuote>> batchCallback = new HttpCallback<List<StockQuote>>() {
            @Override
            public void onSuccess(List<StockQuote> data) {
                quoteBatchesDone++;
                applyNamesAndTypes(data, stocks);
                quotes.addAll(data);

                if (quoteBatchesDone == quoteBatchTotal) {

                    List<StockQuote> stockQuotes = matchPortfolioQuotes(quotes, stocks);
                    callBack.onSuccess(stockQuotes);
                }

            }

            @Override
            public void onFailure(SNBFClientException exception) {
                callBack.onFailure(exception);
            }
        };

        for (List<String> subList : ListPartitioner.partition(symbols, batchSize)) {
            // fetchSplitByPageMode is the only caller and runs only in mode 2, so this check
            // passes there.
            if (syncMode == 2) {
                if (isFlagged) {
                    // The flagged group uses queryQuotesFlagged, and the other group uses
                    // queryQuotesPlain.
                    ApiManager.getHttpClient().queryQuotesFlagged(NumberFormatUtil.join(subList, ""), batchCallback);
                } else {
                    ApiManager.getHttpClient().queryQuotesPlain(NumberFormatUtil.join(subList, ""), batchCallback);
                }
            }
        }
    }

    /**
     * Mode 2 splits symbols by type. Prefixed types go to the flagged group with their first
     * character removed; all others go unchanged to the plain group.
     */
    private void fetchSplitByPageMode(List<PortfolioStock> stocks, final HttpCallback<List<StockQuote>> callBack) {
        final List<String> symbolsA = new ArrayList();
        final List<String> symbolsB = new ArrayList();

        for (int i = 0; i < stocks.size(); i++) {
            PortfolioStock portfolioStock = stocks.get(i);
            if (StockTypeUtils.isPrefixedType(portfolioStock.getType())) {
                symbolsA.add(removeFirstChar(portfolioStock.getSymbol()));
            } else {
                symbolsB.add(portfolioStock.getSymbol());
            }
        }

        quoteBatchesDone = 0;
        // e.g. 30 prefixed and 120 other symbols give 1 + 3 = 4 expected batches. The total is set
        // before any request so that early replies compare against it.
        quoteBatchTotal = (int) (Math.ceil(symbolsA.size() / (double) batchSize) + Math.ceil(symbolsB.size() / (double) batchSize));

        // 两个批次共用同一个结果列表
        List<StockQuote> quotes = new ArrayList<>();
        fetchQuotesByBatch(symbolsA, true, quotes, stocks, callBack);
        fetchQuotesByBatch(symbolsB, false, quotes, stocks, callBack);
    }

    /**
     * Groups the quotes by the flag that markQuotesLoaded set, fetches details in batches of 50
     * per group and answers once with every update merged. With no quotes the total is 0, no
     * request is sent and the callback is not called.
     */
    public void refreshQuoteDetails(final List<StockQuote> quotes, final HttpCallback<ArrayList<QuoteUpdate>> callback) {

        List<String> symbolsA = new ArrayList<String>();
        List<String> symbolsB = new ArrayList<String>();
        for (int i = 0; i < quotes.size(); i++) {

            StockQuote quote = quotes.get(i);
            if (quote.isFlagged()) {
                symbolsA.add(quote.getSymbol());
            } else {
                symbolsB.add(quote.getSymbol());
            }
        }

        detailBatchesDone = 0;
        // e.g. 10 flagged and 51 other quotes give 1 + 2 = 3 batches.
        detailBatchTotal = (int) (Math.ceil(symbolsA.size() / (double) batchSize) + Math.ceil(symbolsB.size() / (double) batchSize));

        final ArrayList<QuoteUpdate> quoteUpdates = new ArrayList<>();

        if (symbolsA.size() > 0) {
            fetchDetailBatches(symbolsA, true, quoteUpdates, callback);
        }

        if (symbolsB.size() > 0) {
            fetchDetailBatches(symbolsB, false, quoteUpdates, callback);
        }
    }

    private void fetchDetailBatches(List<String> symbols, boolean isFlagged, final ArrayList<QuoteUpdate> quoteUpdates, final HttpCallback<ArrayList<QuoteUpdate>> callback) {
        // Shared by every batch of the group. The response that brings detailBatchesDone to
        // detailBatchTotal, counted across both groups, delivers the merged list.
        HttpCallback<ArrayList<QuoteUpdate>> batchCallback = new HttpCallback<ArrayList<QuoteUpdate>>() {
            @Override
            public void onSuccess(ArrayList<QuoteUpdate> updates) {
                detailBatchesDone++;
                quoteUpdates.addAll(updates);

                if (detailBatchesDone == detailBatchTotal) {
                    callback.onSuccess(quoteUpdates);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                callback.onFailure(exception);
            }
        };

        for (List<String> subList : ListPartitioner.partition(symbols, batchSize)) {
            ApiManager.getHttpClient().queryQuoteDetails(NumberFormatUtil.join(subList, ""), isFlagged, batchCallback);
        }
    }

    /**
     * Null or empty input is returned as is; otherwise "abc" becomes "bc".
     */
    private String removeFirstChar(String name) {
        if (!TextUtils.isEmpty(name)) {
            return name.substring(1);
        }
        return name;
    }

    /**
     * Converts each snapshot with StockUtils.quoteFromV4, in the map's iteration order.
     */
    private List<StockQuote> toQuotes(Map<String, StockQuoteV4> snapshotResult) {
        List<StockQuote> quotes = new ArrayList<>();
        for (String symbol : snapshotResult.keySet()) {
            quotes.add(StockUtils.quoteFromV4(snapshotResult.get(symbol)));
        }
        return quotes;
    }

    /**
     * Merges live updates into the quotes by symbol and returns each updated symbol's price delta.
     * Updates whose tradeSession is set and not 2 touch only pp fields, and only on derivative
     * types; all other updates change the main fields.
     */
    public Map<String, Double> applyRealtimeUpdates(List<StockQuote> quotes, List<QuoteUpdate> updates) {

        Map<String, Double> moneyChange = new HashMap<String, Double>();
        for (int i = 0; i < updates.size(); i++) {
            QuoteUpdate update = updates.get(i);
            for (StockQuote quote : quotes) {
                if (update.symbol.equals(quote.symbol)) {
                    // tradeSession 不为 2 时只更新 pp 开头的数据
                    if (update.tradeSession != null && update.tradeSession.intValue() != 2) {
                        // Non-derivative quotes skip this update through the continue below.
                        if (StockTypeUtils.isDerivativeType(quote.type)) {
                            double oldPpCurrent = quote.ppCurrent;
                            quote.setPpChange(update.change == null ? quote.ppChange : update.change.floatValue());
                            quote.setPpCurrent(update.current == null ? quote.ppCurrent : update.current.doubleValue());
                            quote.setPpPercent(update.percent == null ? quote.ppPercent : update.percent.floatValue());
                            quote.setPpTimestamp(update.timestamp);
                            // Delta of the pp price; e.g. ppCurrent 10.0 updated to 10.5 records
                            // 0.5.
                            double priceChange = quote.ppCurrent - oldPpCurrent;
                            moneyChange.put(update.symbol, priceChange);
                        }
                        continue;
                    }
                    // A missing current keeps the old price, so the recorded delta is 0.
                    // Otherwise, e.g., old 20.0 and new 19.6 record -0.4.
                    double currentValue = update.current == null ? quote.current : update.current;
                    double oldValue = quote.getCurrent();
                    double priceChange = currentValue - oldValue;
                    moneyChange.put(update.symbol, priceChange);
                    quote.setCurrent(currentValue);
                    quote.setChange(update.change == null ? quote.change : update.change.doubleValue());
                    quote.setPercent(update.percent == null ? quote.percent : update.percent.floatValue());
                    quote.setVolume(update.volume == null ? quote.volume : update.volume.doubleValue());
                    quote.setAmount(update.amount == null ? quote.amount : update.amount.doubleValue());
                    quote.setTurnoverRate(update.turnoverRate == null ? "--" : String.format("", update.turnoverRate));
                    quote.setMarketCapital(update.marketCapital == null ? quote.marketCapital : update.marketCapital.doubleValue());
                    quote.setFloatMarketCapital(update.floatMarketCapital == null ? quote.floatMarketCapital : update.floatMarketCapital.doubleValue());
                    quote.setYearChange(update.current_year_percent == null ? quote.current_year_percent : update.current_year_percent.doubleValue());
                }
            }
        }
        // Keyed by symbol, so a later update for the same symbol replaces the earlier delta.
        return moneyChange;
    }
}
