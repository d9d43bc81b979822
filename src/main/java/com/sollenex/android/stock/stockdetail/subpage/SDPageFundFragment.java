/*
 * Shows a stock's capital-related data as switchable tabs inside one RecyclerView, whose single
 * adapter is refilled with a different list for each tab. loadData builds the list and its tab-bar
 * header, and picks the tab set from the quote's type and tags. After that, tab clicks, onShown
 * and the load-more callback all route through the shared currentTab field to the matching
 * presenter. Each presenter is created on first show and receives the same list object the adapter
 * displays, so returning to a tab reuses its cached rows. The adapter also reads currentTab to
 * choose view types and item counts, so currentTab is always set before a tab's list is handed to
 * the adapter.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.CommonLinearLayoutManager;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.fund.longhu.DragonTigerHolder;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.stockdetail.StockDetailSubPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.stockdetail.subpage.fund.BigDealHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.BigDealPresenter;
import com.sollenex.android.stock.stockdetail.subpage.fund.DragonTigerPresenter;
import com.sollenex.android.stock.stockdetail.subpage.fund.FundDirectionHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.FundFlowPresenter;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginPresenter;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginTradingHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.ShareHoldRefresher;
import com.sollenex.android.stock.stockdetail.subpage.fund.ShortHkPresenter;
import com.sollenex.android.stock.stockdetail.subpage.fund.ShortUsPresenter;
import com.sollenex.android.stock.stockdetail.subpage.fund.TongHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.ZuoKongHKHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.ZuoKongUSHolder;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.StatusLoadMoreView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hooks inherited from StockDetailSubPage (beforeInflate, loadData, onShown, onHidden,
 * prepareData) drive this page, and stockQuote is a base-class field, since it is not declared
 * here.
 */
public class SDPageFundFragment extends StockDetailSubPage {
    private RecyclerView recyclerView;
    private FundPageAdapter adapter;

    /**
     * Each presenter stays null until its tab is first shown, which is why every caller
     * null-checks it before use.
     */
    FundFlowPresenter fundFlowPresenter;
    DragonTigerPresenter dragonTigerPresenter;
    BigDealPresenter bigDealPresenter;
    MarginPresenter marginPresenter;
    ShortHkPresenter shortHkPresenter;
    ShortUsPresenter shortUsPresenter;
    ShareHoldRefresher sharePresenter;

    private SNBTabSwitchButtonGroup tabGroup;
    /**
     * Read from the "type" argument in beforeInflate; the value 1000 makes loadData preselect the
     * dragon tiger tab when that tab exists.
     */
    private int pageType;
    /**
     * Button labels in display order; the index reported by a tab click is looked up in this
     * array.
     */
    private String[] tabNames;

    /**
     * These labels also serve as routing keys: currentTab is compared to them with equals
     * everywhere, and the same strings are passed to createButtons, so changing one changes both
     * the button text and the routing.
     */
    private final String tabFundFlow = "资金流向";
    private final String tabDragonTiger = "龙虎榜";
    private final String tabBigDeal = "大宗交易";
    private final String tabMargin = "融资融券";
    private final String tabShanghaiConnect = "沪股通";
    private final String tabShenzhenConnect = "深股通";
    private final String tabHongKongConnect = "港股通";
    private final String tabShortSelling = "做空数据";

    /**
     * View type ids paired with layouts in FundPageAdapter and switched on in bindItem; they must
     * stay distinct, and being compile-time constants lets them serve as case labels.
     */
    private final int itemTypeFundFlow = 0;
    private final int itemTypeDragonTiger = 1;
    private final int itemTypeBigDeal = 2;
    private final int itemTypeMarginHeader = 3;
    private final int itemTypeMarginItem = 4;
    private final int itemTypeShortHkHeader = 5;
    private final int itemTypeShortUsHeader = 6;
    private final int itemTypeShortItem = 7;
    private final int itemTypeShareHeader = 8;
    private final int itemTypeShareItem = 9;


    /**
     * Starts on the fund flow tab; the adapter reads this field on every view-type and count
     * query.
     */
    private String currentTab = tabFundFlow;
    /**
     * One list per tab, kept for the fragment's lifetime and never cleared here, so loaded rows
     * survive tab switches.
     */
    ArrayList<CapitalFlowData> fundFlowItems = new ArrayList<>();
    ArrayList<CapitalFlowData> dragonTigerItems = new ArrayList<>();
    ArrayList<CapitalFlowData> bigDealItems = new ArrayList<>();
    ArrayList<CapitalFlowData> marginItems = new ArrayList<>();
    ArrayList<CapitalFlowData> shortHkItems = new ArrayList<>();
    ArrayList<CapitalFlowData> shortUsItems = new ArrayList<>();
    ArrayList<CapitalFlowData> shareItems = new ArrayList<>();

    /**
     * Packs the quote, type and title into the arguments bundle; only "type" is read in this
     * class.
     */
    public static SDPageFundFragment newInstance(StockQuote stockQuote, TabPageController.TabTitle title, int type) {
        SDPageFundFragment SDPageFundFragment = new SDPageFundFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putInt("type", type);
        bundle.putString("title", title.value);
        SDPageFundFragment.setArguments(bundle);

        return SDPageFundFragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_page_list_fragment;
    }


    @Override
    public void beforeInflate() {
        super.beforeInflate();

        // Arguments are absent if the fragment was built without newInstance; pageType then stays
        // 0, so no tab is preselected.
        if (getArguments() != null) {
            pageType = getArguments().getInt("type");
        }
    }

    @Override
    public void loadContent() {
        // Only scrolls back to the top; fetching is started from onShown through loadTab.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onHidden() {
        // Resets the fund flow presenter each time the page is hidden; other presenters keep their
        // state.
        resetFundFlow();
    }

    @Override
    public void onShown() {
        // Reloads whichever tab was last selected, so the page comes back on the same tab.
        loadTab(currentTab);
    }

    private void resetFundFlow() {
        if (fundFlowPresenter != null) {
            fundFlowPresenter.reset();
        }
    }

    @Override
    public void loadData() {
        recyclerView = (RecyclerView) findViewById(R.id.nested_list_view);

        recyclerView.setLayoutManager(new CommonLinearLayoutManager(getContext()));
        adapter = new FundPageAdapter(getContext());

        // Inflated against the list with attach set to false so it gets the list's layout params,
        // then added as an adapter header rather than a direct child.
        View indicatorView = LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_fund_indicator, recyclerView, false);
        adapter.addHeaderView(indicatorView);
        adapter.setLoadMoreView(new StatusLoadMoreView());
        adapter.setEmptyView(R.layout.empty_view, recyclerView);
        // Keeps the tab-bar header on screen while the empty view shows, so the user can still
        // switch away from a tab with no rows.
        adapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(adapter);

        tabGroup = (SNBTabSwitchButtonGroup) indicatorView.findViewById(R.id.bg_fund_indicator);
        // Fund flow is always the first tab, and at most one of the three connect tabs is ever
        // included. For example, type 11 with tag6 and tag1 gives five tabs; type 30 with neither
        // tag7 nor tags 2/4/5 gives fund flow alone; any type not listed also gives fund flow
        // only.
        if (stockQuote.type == 11) {
            if (stockQuote.hasTag6()) {
                if (stockQuote.hasTag1()) {
                    tabNames = new String[]{tabFundFlow, tabShanghaiConnect, tabDragonTiger, tabBigDeal, tabMargin};
                } else if (stockQuote.hasTag3()) {
                    tabNames = new String[]{tabFundFlow, tabShenzhenConnect, tabDragonTiger, tabBigDeal, tabMargin};
                } else {
                    tabNames = new String[]{tabFundFlow, tabDragonTiger, tabBigDeal, tabMargin};
                }
            } else {
                if (stockQuote.hasTag1()) {
                    tabNames = new String[]{tabFundFlow, tabShanghaiConnect, tabDragonTiger, tabBigDeal};
                } else if (stockQuote.hasTag3()) {
                    tabNames = new String[]{tabFundFlow, tabShenzhenConnect, tabDragonTiger, tabBigDeal};
                } else {
                    tabNames = new String[]{tabFundFlow, tabDragonTiger, tabBigDeal};
                }
            }

        } else if (stockQuote.type == 30) {
            if (stockQuote.hasTag7()) {
                if (stockQuote.hasTag2Or4Or5()) {
                    tabNames = new String[]{tabFundFlow, tabShortSelling, tabHongKongConnect};
                } else {
                    tabNames = new String[]{tabFundFlow, tabShortSelling};
                }
            } else {
                if (stockQuote.hasTag2Or4Or5()) {
                    tabNames = new String[]{tabFundFlow, tabHongKongConnect};
                } else {
                    tabNames = new String[]{tabFundFlow};
                }
            }
        } else if (stockQuote.type == 33) {
            tabNames = new String[]{tabFundFlow, tabShortSelling};
        } else if (stockQuote.type == 0) {
            if (stockQuote.hasTag7()) {
                tabNames = new String[]{tabFundFlow, tabShortSelling};
            } else {
                tabNames = new String[]{tabFundFlow};
            }
        } else {
            tabNames = new String[]{tabFundFlow};
        }

        ViewGroup.LayoutParams lp = tabGroup.getLayoutParams();
        // Starts from the height set in the layout and keeps it unless only one tab exists.
        int dh = lp.height;

        if (tabNames.length == 1) {
            // INVISIBLE still takes up layout space, so the height is also cut to 1 pixel to
            // collapse the header when there is nothing to switch.
            tabGroup.setVisibility(View.INVISIBLE);
            dh = 1;
        } else {
            tabGroup.setVisibility(View.VISIBLE);
        }

        lp.height = dh;
        tabGroup.setLayoutParams(lp);
        tabGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String label, int index) {
                // 后台埋点
                try {
                    TrackEvent trackEvent = new TrackEvent(1600, 97);
                    trackEvent.addProperty("type", String.valueOf(stockQuote.type));
                    trackEvent.addProperty("symbol", stockQuote.symbol);
                    trackEvent.addProperty("tab_name", tabNames[index]);
                    EventTracker.track(trackEvent);
                } catch (Exception e) {
                }

                // currentTab must change before loadTab so that, when setNewData runs, the adapter
                // already answers view types and counts for the new tab.
                currentTab = tabNames[index];
                loadTab(currentTab);
            }
        });

        int indexTab = 0;
        if (pageType == 1000) {
            // indexOf returns -1 when the quote's tab set lacks dragon tiger (any type other than
            // 11), and the fallback below then selects the first tab.
            indexTab = Arrays.asList(tabNames).indexOf(tabDragonTiger);
            if (indexTab < 0) {
                indexTab = 0;
            }
        }
        tabGroup.createButtons(tabNames, indexTab);

        // Load-more requests are sent to the current tab's presenter. The fund flow tab and the
        // Hong Kong short-selling tab have no branch, so a request on either of them does nothing.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (tabDragonTiger.equals(currentTab) && dragonTigerPresenter != null) {
                    dragonTigerPresenter.loadMore();
                } else if (tabBigDeal.equals(currentTab) && bigDealPresenter != null) {
                    bigDealPresenter.loadMore();
                } else if (tabMargin.equals(currentTab) && marginPresenter != null) {
                    marginPresenter.loadMore();
                } else if (tabShortSelling.equals(currentTab) && StockTypeUtils.isUsMarket(stockQuote.type) && shortUsPresenter != null) {
                    shortUsPresenter.loadMore();
                } else if (tabShanghaiConnect.equals(currentTab) || tabShenzhenConnect.equals(currentTab) || tabHongKongConnect.equals(currentTab)
                        && sharePresenter != null) {
                    sharePresenter.loadMore();
                }
            }
        }, recyclerView);

    }

    private void loadTab(String tabName) {
        // Resetting first means fund flow is reset on every tab load, including a reload of fund
        // flow itself just before its presenter's load() runs again.
        resetFundFlow();
        if (tabFundFlow.equals(tabName)) {
            showFundFlow();
        } else if (tabDragonTiger.equals(tabName)) {
            showDragonTiger();
        } else if (tabBigDeal.equals(tabName)) {
            showBigDeal();
        } else if (tabMargin.equals(tabName)) {
            showMargin();
        } else if (tabShortSelling.equals(tabName)) {
            // The short-selling tab picks its presenter by market; a quote that is neither US nor
            // HK market loads nothing.
            if (StockTypeUtils.isUsMarket(stockQuote.type)) {
                showShortUs();
            } else if (StockTypeUtils.isHkMarket(stockQuote.type)) {
                showShortHk();
            }
        } else if ((tabShanghaiConnect.equals(tabName)) || tabShenzhenConnect.equals(tabName)
                || tabHongKongConnect.equals(tabName)) {
            showShareHolding();
        }
    }

    private void showFundFlow() {
        // Every show method returns early before loadData has created the adapter.
        if (adapter == null) return;
        // Fund flow always has exactly one placeholder item. The presenter is bound to that object
        // when it is created, so the item must never be replaced.
        if (fundFlowItems.size() == 0) {
            fundFlowItems.add(new CapitalFlowData());
        }
        if (fundFlowPresenter == null) {
            fundFlowPresenter = new FundFlowPresenter(fundFlowItems.get(0), stockQuote, (FundPageAdapter) adapter);
        }

        adapter.setNewData(fundFlowItems);
        // Unlike the other tabs, fund flow calls load() on every show, not only when its list is
        // empty.
        fundFlowPresenter.load();
    }

    private void showDragonTiger() {
        if (adapter == null) return;

        if (dragonTigerPresenter == null) {
            // Created once, using the same list the adapter displays.
            dragonTigerPresenter = new DragonTigerPresenter(dragonTigerItems, stockQuote, adapter);
        }

        adapter.setNewData(dragonTigerItems);
        // Fetches only on the first visit. A return visit to a tab that already holds, say, 20
        // rows shows them again without a new request.
        if (dragonTigerItems.size() == 0) {
            prepareData();
        }
    }

    private void showBigDeal() {
        if (adapter == null) return;
        
        // Same lazy pattern as dragon tiger: create the presenter once, show the cached list, and
        // refresh only while the list is empty.
        if (bigDealPresenter == null) {
            bigDealPresenter = new BigDealPresenter(bigDealItems, stockQuote, adapter);
        }

        adapter.setNewData(bigDealItems);
        if (bigDealItems.size() == 0) {
            prepareData();
        }
    }

    private void showMargin() {
        if (adapter == null) return;

        // Same lazy pattern. The first item of this list becomes the margin header row, as decided
        // in getViewType.
        if (marginPresenter == null) {
            marginPresenter = new MarginPresenter(marginItems, stockQuote, adapter);
        }

        adapter.setNewData(marginItems);
        if (marginItems.size() == 0) {
            prepareData();
        }
    }

    private void showShortHk() {
        if (adapter == null) return;

        // The placeholder is added only when the presenter is first created, so the list holds
        // exactly one item. Its nested shortSellingHistory decides whether data still needs loading,
        // not the outer list size.
        if (shortHkPresenter == null) {
            shortHkItems.add(new CapitalFlowData());
            shortHkPresenter = new ShortHkPresenter(shortHkItems, stockQuote, (FundPageAdapter) adapter);
        }

        adapter.setNewData(shortHkItems);
        if (shortHkItems.get(0).shortSellingHistory.size() == 0) {
            prepareData();
        }
    }

    private void showShortUs() {
        if (adapter == null) return;

        // Same lazy pattern. The first item of shortUsItems is rendered as the US header row, and
        // the rest as ordinary short-selling rows.
        if (shortUsPresenter == null) {
            shortUsPresenter = new ShortUsPresenter(shortUsItems, stockQuote, adapter);
        }

        adapter.setNewData(shortUsItems);
        if (shortUsItems.size() == 0) {
            prepareData();
        }
    }

    private void showShareHolding() {
        if (adapter == null) return;

        // One list serves all three connect tabs. That is sufficient because the tab sets built in
        // loadData never contain more than one of them.
        if (sharePresenter == null) {
            sharePresenter = new ShareHoldRefresher(shareItems, stockQuote, (FundPageAdapter) adapter);
        }

        adapter.setNewData(shareItems);
        if (shareItems.size() == 0) {
            prepareData();
        }
    }

    @Override
    public void prepareData() {
        if (adapter == null) return;

        // Load more is re-enabled on every refresh request, even when no branch below matches, as
        // on the fund flow tab, which is fetched by showFundFlow instead.
        adapter.setEnableLoadMore(true);

        // Only the presenter for the current tab is refreshed; each branch returns after calling
        // it.
        if (tabDragonTiger.equals(currentTab)) {
            if (dragonTigerPresenter != null) {
                dragonTigerPresenter.refresh();
                return;
            }
        }

        if (tabBigDeal.equals(currentTab)) {
            if (bigDealPresenter != null) {
                bigDealPresenter.refresh();
                return;
            }
        }

        if (tabMargin.equals(currentTab)) {
            if (marginPresenter != null) {
                marginPresenter.refresh();
                return;
            }
        }

        // Short selling is split by market, so only one of these two branches can match for a
        // given quote.
        if (tabShortSelling.equals(currentTab) && StockTypeUtils.isHkMarket(stockQuote.type)) {
            if (shortHkPresenter != null) {
                shortHkPresenter.refresh();
                return;
            }
        }

        if (tabShortSelling.equals(currentTab) && StockTypeUtils.isUsMarket(stockQuote.type)) {
            if (shortUsPresenter != null) {
                shortUsPresenter.refresh();
                return;
            }
        }

        if (tabShanghaiConnect.equals(currentTab) || tabShenzhenConnect.equals(currentTab)
                || tabHongKongConnect.equals(currentTab) && sharePresenter != null) {
            sharePresenter.refresh();
            return;
        }
    }


    /**
     * Rows always come from the current tab's list, while view type and item count are decided
     * from currentTab rather than from the items themselves.
     */
    public class FundPageAdapter extends BaseQuickAdapter<CapitalFlowData, BaseViewHolder> {

        public FundPageAdapter(Context context) {
            // Starts without data; each tab supplies its own list through setNewData.
            super(null);

            setMultiTypeDelegate(new MultiTypeDelegate<CapitalFlowData>(){
                @Override
                protected int getItemType(CapitalFlowData o) {
                    return getViewType(o);
                }

                // For the margin, US short-selling and connect tabs, indexOf finds the item's
                // first match in that tab's list, and index 0 becomes the header type. For
                // example, with marginItems [a, b, c], a maps to 3 and b and c map to 4. The HK
                // tab's single item is always its header, and any unmatched case falls back to 0,
                // the fund flow type.
                protected int getViewType(CapitalFlowData itemData) {
                    if (tabFundFlow.equals(currentTab)) {
                        return itemTypeFundFlow;
                    } else if (tabDragonTiger.equals(currentTab)) {
                        return itemTypeDragonTiger;
                    } else if (tabBigDeal.equals(currentTab)) {
                        return itemTypeBigDeal;
                    } else if (tabMargin.equals(currentTab)) {
                        int pos = marginItems.indexOf(itemData);
                        return pos == 0 ? itemTypeMarginHeader : itemTypeMarginItem;
                    } else if (tabShortSelling.equals(currentTab)) {
                        if (StockTypeUtils.isUsMarket(stockQuote.type)) {
                            int pos = shortUsItems.indexOf(itemData);
                            return pos == 0 ? itemTypeShortUsHeader : itemTypeShortItem;
                        } else if (StockTypeUtils.isHkMarket(stockQuote.type)) {
                            return itemTypeShortHkHeader;
                        }

                    } else if (tabShanghaiConnect.equals(currentTab)
                            || tabShenzhenConnect.equals(currentTab)
                            || tabHongKongConnect.equals(currentTab)) {
                        int pos = shareItems.indexOf(itemData);
                        return pos == 0 ? itemTypeShareHeader : itemTypeShareItem;
                    }
                    return 0;
                }
            });
            // Each view type is paired with its own layout. Holder choice switches on the layout
            // id, so no two types may share one.
            getMultiTypeDelegate().registerItemType(itemTypeFundFlow, R.layout.stock_detail_fund_tab_view)
                    .registerItemType(itemTypeDragonTiger, R.layout.item_dragon_tiger)
                    .registerItemType(itemTypeBigDeal, R.layout.itemview_big_deal)
                    .registerItemType(itemTypeMarginHeader, R.layout.item_fund_margin_trading_header)
                    .registerItemType(itemTypeMarginItem, R.layout.item_fund_margin_trading)
                    .registerItemType(itemTypeShortHkHeader, R.layout.item_fund_short_selling_hk_header)
                    .registerItemType(itemTypeShortUsHeader, R.layout.item_fund_short_selling_us_header)
                    .registerItemType(itemTypeShortItem, R.layout.item_fund_short_selling)
                    .registerItemType(itemTypeShareHeader, R.layout.item_fund_share_holding_header)
                    .registerItemType(itemTypeShareItem, R.layout.item_fund_share_holding);
        }


        // layoutResId 是 registerItemType 中注册的布局 id
        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            View v = getItemView(layoutResId, parent);

            // The fund flow layout has no case of its own and reaches the default, which builds a
            // FundDirectionHolder. The header holders receive whichever presenter instance exists
            // at the time they are created.
            switch (layoutResId) {
                case R.layout.item_dragon_tiger:
                    return new DragonTigerHolder(SDPageFundFragment.this.getContext(), v, stockQuote);
                case R.layout.itemview_big_deal:
                    return new BigDealHolder(SDPageFundFragment.this.getContext(), v, stockQuote);
                case R.layout.item_fund_margin_trading_header:
                    return new MarginTradingHolder.Header(SDPageFundFragment.this.getContext(), v, stockQuote);
                case R.layout.item_fund_margin_trading:
                    return new MarginTradingHolder.Item(SDPageFundFragment.this.getContext(), v, stockQuote);
                case R.layout.item_fund_short_selling_hk_header:
                    return new ZuoKongHKHolder(SDPageFundFragment.this.getContext(), v, stockQuote, shortHkPresenter);
                case R.layout.item_fund_short_selling_us_header:
                    return new ZuoKongUSHolder.HeaderHolder(SDPageFundFragment.this.getContext(), v, stockQuote, shortUsPresenter);
                case R.layout.item_fund_short_selling:
                    return new ZuoKongUSHolder.Holder(SDPageFundFragment.this.getContext(), v, stockQuote);
                case R.layout.item_fund_share_holding_header:
                    return new TongHolder.HeaderHolder(SDPageFundFragment.this.getContext(), v, stockQuote, sharePresenter);
                case R.layout.item_fund_share_holding:
                    return new TongHolder.Holder(SDPageFundFragment.this.getContext(), v, stockQuote);
                default:
                    return new FundDirectionHolder(SDPageFundFragment.this.getContext(), v, stockQuote);
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, CapitalFlowData item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, CapitalFlowData itemData) {
            // Each case checks the holder class before casting, so a holder that does not match
            // its view type is simply not bound.
            switch (helper.getItemViewType()) {
                case itemTypeFundFlow:
                    if (helper instanceof FundDirectionHolder) {
                        ((FundDirectionHolder) helper).update(itemData);
                    }
                    break;
                case itemTypeDragonTiger: // 龙虎榜
                    // The data index is the layout position minus the header count. With the
                    // single tab-bar header, layout position 3 binds as index 2.
                    if (helper instanceof DragonTigerHolder && itemData != null
                            && dragonTigerPresenter != null) {
                        ((DragonTigerHolder) helper).bind(itemData.dragonTigerList,
                                helper.getLayoutPosition() - getHeaderLayoutCount(), dragonTigerPresenter.displayType);
                    }
                    break;
                case itemTypeBigDeal: // 大宗交易
                    if (helper instanceof BigDealHolder && itemData != null) {
                        ((BigDealHolder) helper).bindWithoutSeparator(itemData.bigDealBean);
                    }
                    break;
                case itemTypeMarginHeader:
                    // The header is bound with the whole margin list rather than just its own
                    // item.
                    if (helper instanceof MarginTradingHolder.Header && itemData != null) {
                        ((MarginTradingHolder.Header) helper).bind(marginItems, null, false);
                    }
                    break;
                case itemTypeMarginItem:
                    if (helper instanceof MarginTradingHolder.Item && itemData != null) {
                        ((MarginTradingHolder.Item) helper).bind(itemData);
                    }
                    break;

                case itemTypeShortHkHeader:
                    if (helper instanceof ZuoKongHKHolder && itemData != null) {
                        // The reset flag is consumed once: the holder is reset and the flag
                        // cleared, so later rebinds of the same item keep the holder's state.
                        if (itemData.needReset) {
                            ((ZuoKongHKHolder) helper).reset();
                            itemData.needReset = false;
                        }
                        ((ZuoKongHKHolder) helper).bind(itemData.shortSellingHistory);
                    }
                    break;
                case itemTypeShortUsHeader:
                    // The US header is bound with the whole shortUsItems list and, unlike its
                    // neighbours, does not check itemData for null.
                    if (helper instanceof ZuoKongUSHolder.HeaderHolder) {
                        ((ZuoKongUSHolder.HeaderHolder) helper).bind(shortUsItems);
                    }
                    break;
                case itemTypeShortItem:
                    if (helper instanceof ZuoKongUSHolder.Holder && itemData != null) {
                        ((ZuoKongUSHolder.Holder) helper).bind(itemData);
                    }
                    break;
                case itemTypeShareHeader:
                    // Like the margin header, the connect header receives the whole shareItems
                    // list, while each following row binds only its own shareHolding.
                    if (helper instanceof TongHolder.HeaderHolder && itemData != null) {
                        ((TongHolder.HeaderHolder) helper).bind(shareItems);
                    }
                    break;
                case itemTypeShareItem:
                    if (helper instanceof TongHolder.Holder && itemData != null) {
                        ((TongHolder.Holder) helper).bind(itemData.shareHolding);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Fund flow and HK short selling always show exactly one row after the headers,
            // whatever their lists contain. With the single tab-bar header the count is 2. The
            // other tabs use the library's own count.
            if (tabFundFlow.equals(currentTab)) {
                return getHeaderLayoutCount() + 1;
            } else if (tabDragonTiger.equals(currentTab)) {
                return super.getItemCount();
            } else if (tabBigDeal.equals(currentTab)) {
                return super.getItemCount();
            } else if (tabMargin.equals(currentTab)) {
                return super.getItemCount();
            } else if (tabShortSelling.equals(currentTab)) {
                if (StockTypeUtils.isUsMarket(stockQuote.type)) {
                    return super.getItemCount();
                } else if (StockTypeUtils.isHkMarket(stockQuote.type)) {
                    return getHeaderLayoutCount() + 1;
                }
            } else if (tabShanghaiConnect.equals(currentTab)
                    || tabShenzhenConnect.equals(currentTab)
                    || tabHongKongConnect.equals(currentTab)) {
                return super.getItemCount();
            }

            // Reached only on the short-selling tab for a quote that is neither US nor HK market,
            // which leaves just the header rows.
            return getHeaderLayoutCount();
        }
    }
}
