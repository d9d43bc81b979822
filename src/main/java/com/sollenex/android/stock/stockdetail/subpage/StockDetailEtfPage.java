/*
 * Shows a stock's ETF tab as three lists of index quotes, loaded from the stock's symbol and kept
 * fresh by polling or by a tap. loadData finds the views and gives each list its own adapter.
 * prepareData or onFirstShown then fetch the ETF data, keep its three code arrays in cnCodes,
 * hkCodes and usCodes, and send each array that is present to requestIndexQuotes for full quotes.
 * startPolling then schedules a fetch of price updates every 5 seconds, and bindIndexQuotes merges
 * them into the same adapters. Which list a market's tag fills depends on the viewed stock's
 * market, and both methods share that mapping.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.CommonLinearLayoutManager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockDetailETFAdapter;
import com.sollenex.android.stock.stockdetail.StockDetailPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class StockDetailEtfPage extends StockDetailPage {
    private NestedScrollView nestedScrollView;
    private View etfView;
    /**
     * cnAdapter backs the first list, hkAdapter the second and usAdapter the third. Which market's
     * quotes each one shows is chosen by the viewed stock's type in requestIndexQuotes and
     * bindIndexQuotes. setQuotes fills an adapter with full quotes, and updateQuotes patches
     * prices into it.
     */
    private StockDetailETFAdapter cnAdapter;
    private StockDetailETFAdapter usAdapter;
    private StockDetailETFAdapter hkAdapter;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;
    private RecyclerView recyclerView3;
    /**
     * Handles for the fixed-rate poll tasks. They stay null until startPolling schedules a task,
     * and stopPolling unsubscribes whichever ones are set.
     */
    private Subscription cnPollSubscription, usPollSubscription, hkPollSubscription;
    /**
     * Tags that tell requestIndexQuotes and bindIndexQuotes which market a response belongs to.
     * Both methods compare them with ==, so callers must pass these constants themselves, not
     * equal strings built elsewhere.
     */
    private static final String cnIndexTag = "cn_index";
    private static final String usIndexTag = "us_index";
    private static final String hkIndexTag = "hk_index";
    /**
     * Used as the keys read from the ETF data, as the three list titles, and in the checks in
     * handleEtfData.
     */
    private final String blankText1 = "";
    private final String blankText2 = "";
    private final String blankText3 = "";
    /**
     * Index codes from the latest ETF response, null until one arrives. Each poll tick reads these
     * fields again, and refreshHkIndexQuotes reads hkCodes.
     */
    private java.util.List<String> cnCodes;
    private java.util.List<String> usCodes;
    private java.util.List<String> hkCodes;

    /**
     * Per-list refresh row, button and block. rootLayoutN is made visible when its list gets its
     * first full quotes.
     */
    private RelativeLayout refreshContainer1, refreshContainer2, refreshContainer3;
    private ImageView refreshButton1, refreshButton2, refreshButton3;
    private LinearLayout rootLayout1, rootLayout2, rootLayout3;
    /**
     * Created on the first tap and reused on every later tap.
     */
    private ObjectAnimator refreshAnimator;

    /**
     * Puts the quote under "quote" and the tab title under "title" in the fragment arguments.
     */
    public static StockDetailEtfPage newInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        StockDetailEtfPage instance = new StockDetailEtfPage();
        Bundle data = new Bundle();
        data.putParcelable("quote", stockQuote);
        data.putString("title", tabTitle.value);
        instance.setArguments(data);
        return instance;
    }

    @Override
    public void loadContent() {
        // Returns the page to the top whenever the tab content is loaded.
        nestedScrollView.scrollTo(0, 0);
    }

    @Override
    public void prepareData() {
        // Runs the same fetch as onFirstShown. Each completed load replaces the code fields it
        // finds and restarts polling through handleEtfData.
        loadEtfData();
    }

    @Override
    public void onFirstShown() {
        loadEtfData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_etf_view;
    }

    @Override
    public void loadData() {

        // The request callbacks use the views and adapters set up here, so this setup has to
        // finish before any response is handled.
        nestedScrollView = (NestedScrollView) findViewByIdSafe(R.id.nested_scroll_view);
        etfView = findViewByIdSafe(R.id.stock_detail_etf);
        emptyLayout = (LinearLayout) findViewByIdSafe(R.id.ll_empty_layout);
        emptyText = (TextView) emptyLayout.findViewById(R.id.tv_main_text);
        emptyText.setText("");
        initRefreshViews();
        initRecyclerViews();
    }

    private void initRefreshViews() {

        // All three buttons refresh the same HK codes. toggleRowVisibility only ever shows or
        // hides container 2 or container 1, depending on the viewed stock's market.
        refreshContainer1 = (RelativeLayout) findViewByIdSafe(R.id.hk_refresh1);
        refreshContainer2 = (RelativeLayout) findViewByIdSafe(R.id.hk_refresh2);
        refreshContainer3 = (RelativeLayout) findViewByIdSafe(R.id.hk_refresh3);
        rootLayout1 = (LinearLayout) findViewByIdSafe(R.id.root1);
        rootLayout2 = (LinearLayout) findViewByIdSafe(R.id.root2);
        rootLayout3 = (LinearLayout) findViewByIdSafe(R.id.root3);
        title1 = (TextView) findViewByIdSafe(R.id.title1);
        title2 = (TextView) findViewByIdSafe(R.id.title2);
        title3 = (TextView) findViewByIdSafe(R.id.title3);
        refreshButton1 = (ImageView) refreshContainer1.findViewById(R.id.refresh_btn1);
        refreshButton2 = (ImageView) refreshContainer2.findViewById(R.id.refresh_btn2);
        refreshButton3 = (ImageView) refreshContainer3.findViewById(R.id.refresh_btn3);
        

        // Add the click listener here
        refreshButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the rotation animation
                startRefreshRotation(refreshButton1);
                // Refresh the HK index quotes
                refreshHkIndexQuotes();
            }
        });

          refreshButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the rotation animation
                startRefreshRotation(refreshButton2);
                // Refresh the HK index quotes
                refreshHkIndexQuotes();
            }
        });

        refreshButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the rotation animation
                startRefreshRotation(refreshButton3);
                // Refresh the HK index quotes
                refreshHkIndexQuotes();
            }
        });
    }
    /**
     * Manual refresh for accounts that get no HK poll. It asks for updates to all HK codes in one
     * request and merges them through bindIndexQuotes with the HK tag. It does nothing until the
     * ETF data has supplied a non-empty code list.
     */
    private void refreshHkIndexQuotes() {
        // Fetch the latest quotes from the server
        if (hkCodes != null && hkCodes.size() > 0) {
            ApiManager.getHttpClient().requestQuoteUpdates(
                    NumberFormatUtil.join(hkCodes, ""),
                    false,
                    new ClientCallback<ArrayList<QuoteUpdate>>(this) {
                        @Override
                        public void onResponse(ArrayList<QuoteUpdate> response) {
                            bindIndexQuotes(response, hkIndexTag);
                        }
                        @Override
                        public void onError(SNBFClientException e) {
                            // Handle error
                            Logger.logError(e);
                        }
                    }
            );
        }
    }

    /**
     * Each list is laid out vertically with nested scrolling off, so it moves with the outer
     * NestedScrollView instead of scrolling on its own. Each list is also made non-focusable.
     */
    private void initRecyclerViews() {
        recyclerView1 = (RecyclerView) findViewByIdSafe(R.id.listview1);
        cnAdapter = new StockDetailETFAdapter(getContext());
        LinearLayoutManager layoutManager1 = new CommonLinearLayoutManager(getContext());
        layoutManager1.setOrientation(RecyclerView.VERTICAL);
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setFocusable(false);
        recyclerView1.setLayoutManager(layoutManager1);
        recyclerView1.setAdapter(cnAdapter);

        recyclerView2 = (RecyclerView) findViewByIdSafe(R.id.listview2);
        hkAdapter = new StockDetailETFAdapter(getContext());
        LinearLayoutManager layoutManager2 = new CommonLinearLayoutManager(getContext());
        layoutManager2.setOrientation(RecyclerView.VERTICAL);
        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setFocusable(false);
        recyclerView2.setLayoutManager(layoutManager2);
        recyclerView2.setAdapter(hkAdapter);

        recyclerView3 = (RecyclerView) findViewByIdSafe(R.id.listview3);
        usAdapter = new StockDetailETFAdapter(getContext());
        LinearLayoutManager layoutManager3 = new CommonLinearLayoutManager(getContext());
        layoutManager3.setOrientation(RecyclerView.VERTICAL);
        recyclerView3.setNestedScrollingEnabled(false);
        recyclerView3.setHasFixedSize(true);
        recyclerView3.setFocusable(false);
        recyclerView3.setLayoutManager(layoutManager3);
        recyclerView3.setAdapter(usAdapter);
    }

    private void loadEtfData() {
        ApiManager.peekInstance();
        // A failed request shows the empty layout. A response with data hands the codes on and
        // then hides the empty layout.
        ApiManager.getHttpClient().requestStockEtfData(this.stockQuote.symbol, new ClientCallback<JsonObject>(StockDetailEtfPage.this) {
            @Override
            public void onError(SNBFClientException e) {
                setEmptyVisible(true);

            }

            @Override
            public void onResponse(JsonObject response) {
                JsonObject dataObject = response.getAsJsonObject("data");

                // The empty check compares the serialized object. So a data object with any field
                // at all, even one not read here, counts as non-empty.
                if (dataObject == null || TextUtils.equals("{}", dataObject.toString())) {
                    setEmptyVisible(true);
                } else {

                    handleEtfData(dataObject);
                    setEmptyVisible(false);
                }

            }
        });
    }

    private void handleEtfData(JsonObject etfData) {
        // getAsJsonArray gives null for a missing key. A missing array therefore leaves that code
        // field as an earlier response set it, and no quotes are requested for it.
        JsonArray hkIndices = etfData.getAsJsonArray(blankText1);
        JsonArray cnIndices = etfData.getAsJsonArray(blankText2);
        JsonArray usIndices = etfData.getAsJsonArray(blankText3);

        // 当字段不是空的，符号代码变成一个list并且转发到requestIndexQuotes方法，
        // 在方法中，查询指数快照。
        if (hkIndices != null && hkIndices.toString() != blankText1) {
            hkCodes = JsonUtils.toStringList(hkIndices);
            requestIndexQuotes(hkCodes, hkIndexTag);
        }

        if (cnIndices != null && cnIndices.toString() != blankText2) {
            cnCodes = JsonUtils.toStringList(cnIndices);
            requestIndexQuotes(cnCodes, cnIndexTag);
        }

        if (usIndices != null && usIndices.toString() != blankText3) {
            usCodes = JsonUtils.toStringList(usIndices);
            requestIndexQuotes(usCodes, usIndexTag);
        }
        // 每5s刷新一次指数快照。
        this.stopPolling();
        // The stopPolling call above cancels the tasks from an earlier load, so repeated loads
        // keep one poller per market instead of stacking them.
        this.startPolling();
    }

    /**
     * Schedules one task per market that has codes. Each task fires first after 5 seconds and then
     * every 5 seconds on the background scheduler. HK updates are polled only for VIP accounts,
     * and toggleRowVisibility shows the manual button to everyone else. Each tick joins the
     * current code field, so a reload's new codes are picked up. Call stopPolling first: a second
     * call overwrites the subscription fields, and the earlier tasks then have no handle left to
     * cancel them.
     */
    public void startPolling() {
        boolean isVip = AccountManager.getInstance().isVip();
        // 如果账号是Vip，查询hk指数信息自动刷新
        if (isVip && hkCodes != null && hkCodes.size() > 0) {
            this.hkPollSubscription = ThreadUtils.BackgroundScheduler.scheduleAtFixedRate(new Action0() {
                @Override
                public void call() {
                    ApiManager.getHttpClient().requestQuoteUpdates(
                            NumberFormatUtil.join(hkCodes, ""),
                            false,
                            new ClientCallback<ArrayList<QuoteUpdate>>(StockDetailEtfPage.this) {
                                @Override
                                public void onResponse(ArrayList<QuoteUpdate> response) {
                                    StockDetailEtfPage.this.bindIndexQuotes(response, hkIndexTag);
                                }

                                @Override
                                public void onError(SNBFClientException e) {
                                    Logger.logError(e);
                                }
                            }
                    );
                }
            }, 5, 5, TimeUnit.SECONDS);
        }

        // 查询cn指数快照
        if (cnCodes != null && cnCodes.size() > 0) {
            // CN and US codes are polled whatever the account's VIP status.
            this.cnPollSubscription = ThreadUtils.BackgroundScheduler.scheduleAtFixedRate(new Action0() {
                @Override
                public void call() {
                    ApiManager.getHttpClient().requestQuoteUpdates(
                            NumberFormatUtil.join(cnCodes, ""),
                            false,
                            new ClientCallback<ArrayList<QuoteUpdate>>(StockDetailEtfPage.this) {
                                @Override
                                public void onResponse(ArrayList<QuoteUpdate> response) {

                                    StockDetailEtfPage.this.bindIndexQuotes(response, cnIndexTag);
                                }

                                @Override
                                public void onError(SNBFClientException e) {
                                    Logger.logError(e);
                                }
                            }
                    );
                }
            }, 5, 5, TimeUnit.SECONDS);
        }
        //查询us指数快照
        if (usCodes != null && usCodes.size() > 0) {
            this.usPollSubscription = ThreadUtils.BackgroundScheduler.scheduleAtFixedRate(new Action0() {
                @Override
                public void call() {
                    ApiManager.getHttpClient().requestQuoteUpdates(
                            NumberFormatUtil.join(usCodes, ""),
                            false,
                            new ClientCallback<ArrayList<QuoteUpdate>>(StockDetailEtfPage.this) {
                                @Override
                                public void onResponse(ArrayList<QuoteUpdate> response) {
                                    StockDetailEtfPage.this.bindIndexQuotes(response, usIndexTag);
                                }

                                @Override
                                public void onError(SNBFClientException e) {
                                    Logger.logError(e);
                                }
                            }
                    );
                }
            }, 5, 5, TimeUnit.SECONDS);

        }

    }

    // 传递一个代码列表，以请求相应代码的股票信息列表。
    private void requestIndexQuotes(java.util.List<String> codes, String indexTag) {
        // Fetches full quotes for all the codes in one request, then fills one list, makes its
        // block visible and sets its title. For a CN stock, each tag fills its like-named adapter.
        // For an HK stock, the cn tag fills the third list and the us tag the first. For a US
        // stock, hk fills the first list, us the second and cn the third. The refresh row shown or
        // hidden is the one in the block that holds HK codes. Errors are dropped and leave the
        // block as it was.
        ApiManager.getHttpClient().requestStockQuoteList(NumberFormatUtil.join(codes, ""), false, new ClientCallback<java.util.List<StockQuote>>(this) {
            @Override
            public void onResponse(java.util.List<StockQuote> response) {
                Log.i("StockDetailETFPage", "requestStockQuoteList onResponse:" + response.toString());

                // A stock that is none of the three market types gets no list filled.
                if (StockTypeUtils.isCnType(StockDetailEtfPage.this.stockQuote.type)) {
                    if (indexTag == cnIndexTag) {//查询到的是cn指数
                        cnAdapter.setQuotes(response, stockQuote);
                        cnAdapter.notifyDataSetChanged();
                        rootLayout1.setVisibility(View.VISIBLE);
                        title1.setText(blankText1);
                    } else if (indexTag == hkIndexTag) {
                        hkAdapter.setQuotes(response, stockQuote);
                        hkAdapter.notifyDataSetChanged();
                        rootLayout2.setVisibility(View.VISIBLE);
                        toggleRowVisibility(refreshContainer2);
                        title2.setText(blankText2);
                    } else if (indexTag == usIndexTag) {
                        usAdapter.setQuotes(response, stockQuote);
                        usAdapter.notifyDataSetChanged();
                        rootLayout3.setVisibility(View.VISIBLE);
                        title3.setText(blankText3);
                    }
                } else if (StockTypeUtils.isHkType(StockDetailEtfPage.this.stockQuote.type)) {
                    if (indexTag == cnIndexTag) {//查询到的是cn指数
                        usAdapter.setQuotes(response, stockQuote);
                        usAdapter.notifyDataSetChanged();
                        rootLayout3.setVisibility(View.VISIBLE);
                        title3.setText(blankText3);
                    } else if (indexTag == hkIndexTag) {
                        hkAdapter.setQuotes(response, stockQuote);
                        hkAdapter.notifyDataSetChanged();
                        rootLayout2.setVisibility(View.VISIBLE);
                        toggleRowVisibility(refreshContainer2);
                        title2.setText(blankText2);
                    } else if (indexTag == usIndexTag) {
                        cnAdapter.setQuotes(response, stockQuote);
                        cnAdapter.notifyDataSetChanged();
                        rootLayout1.setVisibility(View.VISIBLE);
                        title1.setText(blankText1);
                    }
                } else if (StockTypeUtils.isUsType(StockDetailEtfPage.this.stockQuote.type)) {
                    if (indexTag == cnIndexTag) {//查询到的是cn指数
                        rootLayout3.setVisibility(View.VISIBLE);
                        title3.setText(blankText3);
                        usAdapter.setQuotes(response, stockQuote);
                        usAdapter.notifyDataSetChanged();
                    } else if (indexTag == hkIndexTag) {
                        rootLayout1.setVisibility(View.VISIBLE);
                        toggleRowVisibility(refreshContainer1);
                        title1.setText(blankText1);
                        cnAdapter.setQuotes(response, stockQuote);
                        cnAdapter.notifyDataSetChanged();
                    } else if (indexTag == usIndexTag) {
                        rootLayout2.setVisibility(View.VISIBLE);
                        title2.setText(blankText2);
                        hkAdapter.setQuotes(response, stockQuote);
                        hkAdapter.notifyDataSetChanged();
                    }
                }

            }


            @Override
            public void onError(SNBFClientException e) {
            }
        });
    }

    /**
     * Accounts that are not VIP get no HK poll, so they see the manual refresh row. VIP accounts
     * have the row hidden.
     */
    private void toggleRowVisibility(View refreshContainer) {
        boolean isVip = AccountManager.getInstance().isVip();
        // 非Vip账号显示手动刷新按钮
        if (!isVip) {
            refreshContainer.setVisibility(View.VISIBLE);
        } else {
            refreshContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Merges price updates into the list that requestIndexQuotes filled for the same tag, using
     * the same market-to-list mapping. Change the two methods together, or updates will land in
     * the wrong list. Called from poll ticks and from manual refresh.
     */
    private void bindIndexQuotes(ArrayList<QuoteUpdate> response, String indexTag) {
        if (StockTypeUtils.isCnType(stockQuote.type)) {
            if (indexTag == cnIndexTag) {//查询到的是cn指数
                cnAdapter.updateQuotes(response);
                cnAdapter.notifyDataSetChanged();

            } else if (indexTag == hkIndexTag) {
                hkAdapter.updateQuotes(response);
                hkAdapter.notifyDataSetChanged();

            } else if (indexTag == usIndexTag) {
                usAdapter.updateQuotes(response);
                usAdapter.notifyDataSetChanged();

            }
        } else if (StockTypeUtils.isHkType(stockQuote.type)) {
            if (indexTag == cnIndexTag) {//查询到的是cn指数
                usAdapter.updateQuotes(response);
                usAdapter.notifyDataSetChanged();

            } else if (indexTag == hkIndexTag) {
                hkAdapter.updateQuotes(response);
                hkAdapter.notifyDataSetChanged();

            } else if (indexTag == usIndexTag) {
                cnAdapter.updateQuotes(response);
                cnAdapter.notifyDataSetChanged();

            }
        } else if (StockTypeUtils.isUsType(stockQuote.type)) {
            if (indexTag == cnIndexTag) {//查询到的是cn指数
                usAdapter.updateQuotes(response);
                usAdapter.notifyDataSetChanged();
            } else if (indexTag == hkIndexTag) {
                cnAdapter.updateQuotes(response);
                cnAdapter.notifyDataSetChanged();
            } else if (indexTag == usIndexTag) {
                hkAdapter.updateQuotes(response);
                hkAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The animator targets the button passed on the first call, and later calls restart that same
     * animator. No repeat count is set, so each tap plays one full turn in 1500 ms.
     */
    private void startRefreshRotation(ImageView refreshButton) { // Initialize the refresh animator
        if (refreshAnimator == null) {
            refreshAnimator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0f, 360f);
            refreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
            refreshAnimator.setDuration(1500); // Duration in milliseconds for a full rotation
        }

        // Start the refresh animation
        refreshAnimator.start();
    }

    private void setEmptyVisible(boolean visible) {
        emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHidden() {
        // Cancels all poll tasks so no requests run while the tab is hidden.
        super.onHidden();
        stopPolling();
    }

    @Override
    public void onReShown() {
        super.onReShown();
        // Restarts polling with the codes kept from the last load. If there are no codes yet,
        // nothing is scheduled.
        startPolling();
    }

    /**
     * Unsubscribing stops future ticks. The fields keep their old subscriptions, and calling this
     * again on them has no further effect.
     */
    public void stopPolling() {
        if (cnPollSubscription != null) {
            cnPollSubscription.unsubscribe();
        }
        if (usPollSubscription != null) {
            usPollSubscription.unsubscribe();
        }
        if (hkPollSubscription != null) {
            hkPollSubscription.unsubscribe();
        }
    }

}
